package com.jallaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.model.JallaRenUserInfo;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.views.JallaRenDefaultLoginView;
import com.selmenix.sdklibrary.HostTestBase;
import com.selmenix.sdklibrary.SdkBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * Helpers of the login job tests: screens, dialogs, the answers Android gives, what the game and the server saw.
 * Native graphics, because saving a credentials picture to the gallery decodes it with ImageDecoder.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LoginTestBase extends HostTestBase {
    /** Buttons of the login-type row for the backend's login_type "1,3,4,6,7". */
    static final int GOOGLE = 0, FACEBOOK = 1, GUEST = 2, NAVER = 3, TIKTOK = 4;

    String str(String name) {
        return JallaRenRes.getString(activity, name);
    }

    /**
     * Looks the id up through the dialog's own context.
     */
    static View view(Dialog d, String id) {
        return d.findViewById(JallaRenRes.getId(d.getContext(), id));
    }

    static String text(Activity a, String id) {
        return ((TextView) a.findViewById(JallaRenRes.getId(a, id))).getText().toString();
    }

    static void tap(View v) {
        // Runs whatever the click posted to the main thread before the next check.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest showing dialog of that class, waited for. */
    static <T extends Dialog> T dialog(Class<T> type) {
        return dialog(type, true);
    }

    /** The newest dialog of that class shown so far, showing or not (for those that close on their own). */
    static <T extends Dialog> T shown(Class<T> type) {
        return dialog(type, false);
    }

    /**
     * Searches newest first. With showing false, a dialog that has closed itself still counts.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T dialog(Class<T> type, boolean showing) {
        Object[] found = {null};
        waitFor(() -> {
            List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
            Collections.reverse(shown);
            for (Dialog d : shown) {
                if (type.isInstance(d) && (d.isShowing() || !showing)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    /** Taps a button of the login-type row, as a person would. */
    static void tapLoginType(Activity screen, String recycler, int position) {
        RecyclerView rv = screen.findViewById(JallaRenRes.getId(screen, recycler));
        // The row binds asynchronously, so wait until the holder for that position exists.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        tap(rv.findViewHolderForAdapterPosition(position).itemView.findViewById(JallaRenRes.getId(screen, "jallaren_login_type_item")));
    }

    /** Confirms the SDK's storage notice and grants the permission it then asks for. */
    void allowStorage(Activity screen) {
        // Uses the newest showing AlertDialog, which must be the SDK's storage notice at this
        // point.
        tap(dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE));
        grantPermissions(screen);
    }

    /** Answers the activity's pending request for a result with this code, as the started activity would. */
    static void answer(Activity a, int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult[] r = {null};
        // Each poll takes one started activity off the queue, so requests with other codes are
        // dropped.
        waitFor(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null && r[0].requestCode == requestCode);
        shadowOf(a).receiveResult(r[0].intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result of a finished child screen back to the screen that launched it. */
    static void returnResult(Activity parent, Activity child) {
        waitFor(child::isFinishing);
        // The child's start intent lets Robolectric find the request code the parent used.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The token is derived from the id, e.g. "g-1" gives "token-of-g-1".
     */
    static Intent google(String id) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-of-" + id);
    }

    static void toast(String text) {
        // Only the latest toast counts, and an identical earlier toast already satisfies it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void noMessage(String method) {
        // Idles first so queued messages are sent. Then every message still in
        // UnityPlayer.messages is checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (String m : UnityPlayer.messages) {
            assertFalse(m, m.contains("\"method\":\"" + method + "\""));
        }
    }

    /** The userId of the next Login message, which must be a success. */
    String loggedIn() throws Exception {
        // Fails unless the next Login message reports result 1.
        JSONObject jo = message("Login");
        assertEquals(1, jo.getInt("result"));
        return jo.getJSONObject("content").getString("userId");
    }

    JallaRenDefaultLoginView loginScreen() {
        SdkBridge.Login();
        return started(activity, JallaRenDefaultLoginView.class);
    }

    void logout() throws Exception {
        SdkBridge.Logout();
        assertEquals(1, message("Logout").getInt("result"));
    }

    BackendServer.Account newest() {
        // The account added last, so this relies on server.accounts keeping insertion order.
        return server.accounts.get(server.accounts.size() - 1);
    }

    /** Pictures the SDK saved in the app's external files folder whose name starts so. */
    int pictures(String prefix) {
        // listFiles gives null when the folder cannot be listed; that counts as no pictures.
        File[] files = activity.getExternalFilesDir(null).listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(".png"));
        return files == null ? 0 : files.length;
    }

    static List<String> savedNames() {
        List<JallaRenUserInfo> list = JallaRenUserDBManager.getInstance().getAllUserInfo();
        List<String> names = new ArrayList<>();
        if (list != null) {
            // Sorted by JallaRenUserInfo's own ordering, so the result does not depend on storage
            // order. A null list gives an empty result.
            Collections.sort(list);
            for (JallaRenUserInfo u : list) names.add(u.getUserName() + "/" + u.getPassword());
        }
        return names;
    }
}
