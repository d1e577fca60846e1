package com.selmenix.sdklibrary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.jallaren.tools.JallaRenRes;
import com.jallaren.views.JallaRenDefaultLoginView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * The host as Android and the game would be: the backend replacement on the manifest's port, MainActivity launched
 * from the manifest, and the game's SdkBridge calls with the answers the system gives (permissions, activity results).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected BackendServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startHost() throws Exception {
        UnityPlayer.messages.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The backend port and app secret come from the manifest meta-data, so the server answers
        // on the address and with the secret the SDK uses.
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // A server URL without an explicit port gives -1 here, which cannot be bound.
        server = new BackendServer(Uri.parse(meta.getString("JallaRenSDK_SERVER_URL")).getPort(), meta.getString("JallaRenSDK_APPSECRET"));
        // The backend listens before MainActivity is built, so requests made while the activity is
        // created can be answered.
        server.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
        resetSingletons();
    }

    /** The next test starts as a new process would: the SDK's singletons and SdkBridge's statics are dropped. */
    private void resetSingletons() throws Exception {
        // Reads the compiled classes from target/classes relative to the working directory, so the
        // classes must be compiled there first.
        Path root = new File("target/classes").toPath();
        List<Path> classes;
        // Walking a single file yields only that file, so SdkBridge alone is taken from its
        // package.
        try (Stream<Path> s = Stream.concat(Stream.concat(Files.walk(root.resolve("com/jallaren")), Files.walk(root.resolve("com/gartavia"))),
                Files.walk(root.resolve("com/selmenix/sdklibrary/SdkBridge.class")))) {
            classes = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path p : classes) {
            String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
            // Loads without initializing, so no static initializer runs for a class the test never
            // touched.
            Class<?> c = Class.forName(name, false, getClass().getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                // Final statics are skipped. Every other SdkBridge static is set to null, so a
                // non-final primitive static there would make this throw.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && (f.getType() == c || c == SdkBridge.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** SdkBridge.Init as the game calls it, the notification permission granted as the system would. */
    protected JSONObject init() {
        SdkBridge.Init();
        // Waits up to 20 s for a permission request; if Init makes none, the test fails with
        // "timed out".
        grantPermissions(activity);
        return message("Init");
    }

    /** Logs in as a person would on the login screen (no saved account), and returns the game's Login message. */
    protected JSONObject login(String account, String password) {
        SdkBridge.Login();
        // Waits for the login screen, so a saved account that skips it ends in a timeout.
        JallaRenDefaultLoginView screen = started(activity, JallaRenDefaultLoginView.class);
        type(screen, "default_login_et_account", account);
        type(screen, "default_login_et_pwd", password);
        click(screen, "default_login_bt_login");
        return message("Login");
    }

    /** The next activity of that class that {@code from} started, created and shown as Android would. */
    protected <T extends Activity> T started(Activity from, Class<T> type) {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // Started intents for other activities, or with no component, are taken off the queue,
            // so only the wanted class can end the wait.
            if (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()))) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        // Takes the matched intent off the queue, so the next call looks past it.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    protected static void type(Activity a, String id, String text) {
        ((EditText) a.findViewById(JallaRenRes.getId(a, id))).setText(text);
    }

    protected static void click(Activity a, String id) {
        a.findViewById(JallaRenRes.getId(a, id)).performClick();
        // Runs what the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's pending permission request with "granted". */
    protected void grantPermissions(Activity a) {
        waitFor(() -> shadowOf(a).getLastRequestedPermission() != null);
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        String[] permissions = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Grants in the application first, so permission checks made from the callback already see
        // "granted".
        shadowOf(a.getApplication()).grantPermissions(permissions);
        // One result is given, so only the first requested permission is reported granted.
        a.onRequestPermissionsResult(code, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Waits for the next message the game receives with this method and returns it. */
    protected JSONObject message(String method) {
        int[] seen = {0};
        JSONObject[] found = {null};
        waitFor(() -> {
            // seen survives between rounds, so each message is parsed once; a message that is not
            // JSON fails the test.
            for (; seen[0] < UnityPlayer.messages.size(); seen[0]++) {
                JSONObject jo;
                try {
                    jo = new JSONObject(UnityPlayer.messages.get(seen[0]));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                if (method.equals(jo.optString("method"))) {
                    found[0] = jo;
                    // The match is removed and the others are left, so a later call for the same
                    // method waits for a new message.
                    UnityPlayer.messages.remove(seen[0]);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper (and lets the HTTP and image threads work) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Condition checked before the first idle; an already true one returns at once, otherwise
        // 20 s of real time at most.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the main looper's clock by 100 ms, and the real sleep lets the background
            // threads work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
