/*
 * Runs the SDK's in-game calls, each made from SdkBridge, JallaRenSDK or JuHeSdk, against
 * HostTestBase's server and activity. It checks what each call reaches: server uploads, analytics
 * event lists, opened pages and dialogs, and the messages sent back. Pages are driven through
 * their WebView shadows and "android" script bridges. The answer helper returns results to the
 * SDK's startActivityForResult requests as the other app would. Most tests log in first through
 * loggedIn. The main looper is idled after taps, touches and results so that posted work runs
 * before the checks.
 */
package com.selmenix.sdklibrary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.models.JuHeAdjustCtrl;
import com.gartavia.models.JuHeRefundModel;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.view.JuHeRefundDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hydata.HyData;
import com.jallaren.controller.JallaRenInitController;
import com.jallaren.controller.JallaRenNoticeJs;
import com.jallaren.controller.JallaRenUserCenterJs;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.model.JallaRenUserInfo;
import com.jallaren.sdk.JallaRenSDK;
import com.jallaren.tools.JallaRenLanguage;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.views.JallaRenFloatDialog;
import com.jallaren.views.JallaRenNoticeLandscape;
import com.jallaren.views.JallaRenNoticePortrait;
import com.jallaren.views.JallaRenUserCenter;
import com.jallaren.views.JallaRenVFiveNoticeDialog;
import com.jallaren.views.JallaRenVIPInfoDialog;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Jobs 16-29, 31, 34 and 36: the in-game jobs, each from its SdkBridge call or the SDK's public call. */
public class GameJobsTest extends HostTestBase {
    /**
     * The one password given to every account these tests add.
     */
    private static final String PW = "secret12";
    /**
     * The app package: the scheme of the TikTok redirect URIs, and the package used to look up the
     * JuHe refund dialog's resource ids.
     */
    private static final String PKG = "com.synemex.mxxtt.gp";

    /**
     * The event lists are static, so they are cleared before each test, letting the containsAll
     * and size checks see only that test's events.
     */
    @Before
    public void clearStandIns() {
        AppsFlyerLib.loggedEvents.clear();
        FirebaseAnalytics.loggedEvents.clear();
        AppEventsLogger.loggedEvents.clear();
        HyData.events.clear();
        Adjust.trackedEvents.clear();
    }

    // ---- 16 role data ----

    @Test
    public void gameDataUploadsCreateLoginAndLevelUpAndTellsAnalytics() throws Exception {
        String uid = loggedIn("roler", "r@x.com").getString("userId");
        // The three submit types give one upload each to create, gameLogin and level, all with
        // role r1, server 7/S7 and the create time.
        SdkBridge.GameData(role(1, 1, "Hero"));
        SdkBridge.GameData(role(2, 1, "Hero"));
        SdkBridge.GameData(role(3, 6, "Hero"));
        waitFor(() -> server.roleUploads.size() == 3);
        Map<String, Map<String, String>> byPath = new HashMap<>();
        // Keyed by path, so the uploads may arrive in any order.
        for (Map<String, String> p : server.roleUploads) byPath.put(p.get("path"), p);
        for (String path : asList("/data/create", "/data/gameLogin", "/data/level")) {
            Map<String, String> p = byPath.get(path);
            assertEquals(asList(uid, "r1", "Hero", "7", "S7", "1700000000"), asList(p.get("user_id"), p.get("role_id"),
                    p.get("role_name"), p.get("server_id"), p.get("server_name"), p.get("role_create_time")));
        }
        assertEquals("6", byPath.get("/data/level").get("role_level"));
        assertEquals(asList("2", "900"), asList(byPath.get("/data/gameLogin").get("vip_level"), byPath.get("/data/gameLogin").get("score")));
        // create_role comes from the create upload and Lv6 from the level-6 upload; all three
        // analytics must get both events.
        List<String> both = asList("create_role", "Lv6");
        assertTrue(AppsFlyerLib.loggedEvents.containsAll(both));
        assertTrue(FirebaseAnalytics.loggedEvents.containsAll(both));
        assertTrue(AppEventsLogger.loggedEvents.containsAll(both));

        // Without battlePoint, this level-7 upload is not sent. After the level-8 one, only 4
        // uploads exist, and the fourth has role_level 8.
        SdkBridge.GameData(role(3, 7, "Hero").replace("\"battlePoint\":900,", ""));
        SdkBridge.GameData(role(3, 8, "Hero"));
        waitFor(() -> server.roleUploads.size() == 4);
        // The pause and idle give a late level-7 upload time to appear before the count is checked
        // a second time.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, server.roleUploads.size());
        assertEquals("8", server.roleUploads.get(3).get("role_level"));
    }

    // ---- 17 user center ----

    @Test
    public void userCenterOpensForTheTokenAndItsBridgeActs() throws Exception {
        String token = loggedIn("centre", "c@x.com").getString("accessToken");
        SdkBridge.ShowUserCenter();
        JallaRenUserCenter uc = started(activity, JallaRenUserCenter.class);
        // The user center loads /center/tabs with the token and language, followed by the portrait
        // extend.
        assertEquals(center("tabs", token) + "&extend={\"isPortrait\":true}", shadowOf(web(uc)).getLastLoadedUrl());
        JallaRenUserCenterJs js = bridge(uc);
        js.bindEmail("{\"email\":\"new@x.com\"}");
        js.bindPhone("{\"phone\":\"0912\"}");
        // bindEmail and bindPhone store the new values on the newest saved account.
        assertEquals(asList("new@x.com", "0912"), asList(newest().getEmail(), newest().getPhone()));
        js.openBrowser("https://example.com/help");
        Intent view = shadowOf(uc).getNextStartedActivity();
        assertEquals(asList(Intent.ACTION_VIEW, "https://example.com/help"), asList(view.getAction(), view.getDataString()));
        File photo = new File(server.imageDir, "notice.png");
        // A camera photo comes back to the page as the compressed copy.
        Uri[] got = chooseCamera(uc, web(uc), photo, new Intent());
        assertTrue(got != null && got[0].getPath().endsWith("compress.png"));
        // With no photo, and the compressed path blocked by a folder, the page's chooser callback
        // gets null.
        assertNull(chooseCamera(uc, web(uc), null, null));
        js.closeUserCenter("");
        assertTrue(uc.isFinishing());

        // ShowContact opens the same user center screen.
        SdkBridge.ShowContact("1");
        uc = started(activity, JallaRenUserCenter.class);
        // After a password change the SDK sends Logout with result 1, stores "0" as the newest
        // account's password and closes the center.
        bridge(uc).changePwdSuccess("");
        assertEquals(1, message("Logout").getInt("result"));
        assertEquals("0", newest().getPassword());
        assertTrue(uc.isFinishing());

        SdkBridge.ShowUserCenter();
        uc = started(activity, JallaRenUserCenter.class);
        // switchUser also logs out and closes the center.
        bridge(uc).switchUser("");
        assertEquals(1, message("Logout").getInt("result"));
        assertTrue(uc.isFinishing());
    }

    @Test
    public void userCenterSocialSignInsAnswerThePage() throws Exception {
        loggedIn("social", "so@x.com");
        SdkBridge.ShowUserCenter();
        JallaRenUserCenter uc = started(activity, JallaRenUserCenter.class);
        WebView wv = web(uc);
        bridge(uc).startFacebookLogin("");
        // The Facebook login result's token reaches the page as facebookUserInfo("fbtok").
        answer(uc, LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fbtok").putExtra(LoginManager.EXTRA_USER_ID, "fb1"));
        assertEquals("facebookUserInfo(\"fbtok\")", shadowOf(wv).getLastEvaluatedJavascript());
        bridge(uc).startGoogleLogin("");
        // The Google result's id token reaches the page the same way, as googleUserInfo("gtok").
        answer(uc, GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gtok"));
        assertEquals("googleUserInfo(\"gtok\")", shadowOf(wv).getLastEvaluatedJavascript());
        bridge(uc).startTiktokLogin("");
        // TikTok answers through a new intent on the tiktokoauthinusercenter redirect URI, not
        // through an activity result.
        new Instrumentation().callActivityOnNewIntent(uc, new Intent(Intent.ACTION_VIEW,
                Uri.parse(PKG + "://tiktokoauthinusercenter?code=tk1&scopes=user.info.basic")));
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(wv).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("tiktokUserInfo(") && js.endsWith(")"));
        // substring(15, length - 1) strips "tiktokUserInfo(" (15 characters) and the closing
        // bracket. The argument is a quoted JSON string, so it is read as a string first and then
        // parsed; it must hold the code, the redirect URI and a non-empty PKCE code_verifier.
        JSONObject info = new JSONObject((String) new JSONTokener(js.substring(15, js.length() - 1)).nextValue());
        assertEquals(asList("tk1", PKG + "://tiktokoauthinusercenter"), asList(info.getString("code"), info.getString("redirect_uri")));
        assertFalse(info.getString("code_verifier").isEmpty());
    }

    // ---- 18 float ball ----

    @Test
    public void floatBallDragsSnapsHidesAndATapOpensTheUserCenter() throws Exception {
        String token = loggedIn("floater", "f@x.com").getString("accessToken");
        // Login shows the float ball, and this account has an email, so its icon is normal.png.
        JallaRenFloatDialog ball = dialog(JallaRenFloatDialog.class);
        assertIcon(ball, "normal.png", "notbind.png");
        View b = ball.findViewById(JallaRenRes.getId(activity, "jallaren_floatButton"));
        Display d = ball.getWindow().getWindowManager().getDefaultDisplay();
        // The touches below use the display size: w - 10 at h / 2 is on the right edge at mid
        // height.
        int w = d.getWidth(), h = d.getHeight();
        touch(b, w - 10, h / 2, w - 10, h / 2); // the first touch only brings the ball out from the edge
        touch(b, w - 10, h / 2, w - 10, h / 2);
        assertEquals(token, started(activity, JallaRenUserCenter.class).getIntent().getStringExtra("accessToken"));
        // Dragged to (100, 100) and released, the ball snaps to the left edge at x 0. Dragged from
        // the left to w - 80, it snaps to x w.
        touch(b, w - 10, h / 2, 100, 100, 100, 100);
        assertEquals(0, ball.getWindow().getAttributes().x);
        touch(b, 10, 100, w - 80, 100, w - 80, 100);
        assertEquals(w, ball.getWindow().getAttributes().x);
        assertTrue(ball.isShowing());
        Thread.sleep(3000); // the idle ticks queue up, then a touch cancels the timer before they run
        touch(b, w - 10, 100);
        // Dropping the ball at mid width, 5/16 of the height above the bottom, hides it. For
        // example, with h 640 the drop is at y 640 - 200 = 440.
        touch(b, w - 10, 100, w / 2, h - h * 5 / 16, w / 2, h - h * 5 / 16);
        assertFalse(ball.isShowing());
    }

    @Test
    public void floatIconIsTheNotBoundOneWhenTheNewestAccountHasNoEmail() throws Exception {
        loggedIn("nomail", "");
        // The account has no email, so the icon is notbind.png. After logging in as an account
        // with an email, it is normal.png.
        assertIcon(dialog(JallaRenFloatDialog.class), "notbind.png", "normal.png");
        SdkBridge.Logout();
        message("Logout");
        server.addAccount("withmail", PW, "w@x.com");
        login("withmail", PW);
        assertIcon(dialog(JallaRenFloatDialog.class), "normal.png", "notbind.png");
    }

    // ---- 19 notice after login ----

    @Test
    public void noticeAfterLoginOpensLandscapeAndItsBridgeActs() throws Exception {
        String token = loggedIn("reader", "n@x.com").getString("accessToken");
        // After login the notice opens in landscape and loads /center/notive with isPortrait
        // false.
        JallaRenNoticeLandscape notice = started(activity, JallaRenNoticeLandscape.class);
        WebView wv = notice.findViewById(JallaRenRes.getId(notice, "jallaren_notice_landscape_webview"));
        assertEquals(center("notive", token) + "&extend={\"isPortrait\":false}", shadowOf(wv).getLastLoadedUrl());
        JallaRenNoticeJs js = (JallaRenNoticeJs) shadowOf(wv).getJavascriptInterface("android");
        js.openBrowser("https://example.com/event");
        assertEquals("https://example.com/event", shadowOf(notice).getNextStartedActivity().getDataString());
        assertNull(chooseCamera(notice, wv, null, null));
        // A cancelled result for request code 2 must be handled by both the landscape and the
        // portrait notice.
        notice.onActivityResult(2, Activity.RESULT_CANCELED, null);
        // The portrait notice is built from the same intent so that its chooser can be checked
        // too.
        JallaRenNoticePortrait portrait = Robolectric.buildActivity(JallaRenNoticePortrait.class, notice.getIntent()).setup().get();
        portrait.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertNull(chooseCamera(portrait, portrait.findViewById(JallaRenRes.getId(portrait, "jallaren_notice_portrait_webview")), null, null));
        js.closeNotice("");
        assertTrue(notice.isFinishing());
    }

    // ---- 31 picture notices ----

    @Test
    public void pictureNoticesShowInOrderWithTheirImagesAndFinish() throws Exception {
        init();
        // Adds a second notice with a picture and a link, so two notice dialogs are expected in
        // turn.
        server.addNotice("2", server.baseUrl() + "/img/notice.png", "https://example.com/n2", "0");
        String[] done = {null};
        // done stays null until the last notice closes, then receives the empty string.
        JallaRenSDK.showVFiveNoticeView("t", msg -> done[0] = msg);
        JallaRenVFiveNoticeDialog first = dialog(JallaRenVFiveNoticeDialog.class);
        ImageView pic = first.findViewById(JallaRenRes.getId(activity, "jallaren_vfive_notice_pic"));
        waitFor(() -> pic.getDrawable() != null);
        Bitmap fetched = ((BitmapDrawable) pic.getDrawable()).getBitmap();
        // The picture is fetched from the server in the background, hence the poll; it must equal
        // the server's notice.png.
        assertTrue(fetched.sameAs(BitmapFactory.decodeFile(new File(server.imageDir, "notice.png").getPath())));
        // Tapping the picture opens the notice's link.
        pic.performClick();
        assertEquals("https://example.com/n2", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(first, "jallaren_vfive_notice_close");
        JallaRenVFiveNoticeDialog second = dialog(JallaRenVFiveNoticeDialog.class);
        assertNotSame(first, second);
        assertNull(done[0]);
        tap(second, "jallaren_vfive_notice_close");
        assertEquals("", done[0]);
        assertFalse(second.isShowing());
    }

    @Test
    public void pictureNoticeTickedNotTodayIsKeptForTheDay() throws Exception {
        init();
        String[] done = {null};
        JallaRenSDK.showVFiveNoticeView("t", msg -> done[0] = msg);
        JallaRenVFiveNoticeDialog notice = dialog(JallaRenVFiveNoticeDialog.class);
        // Ticking the box before closing stores false under JallaRenNotice-1- plus today's
        // yyyy-MM-dd in the vfive_notice preferences.
        tap(notice, "jallaren_vfive_notice_checkbox");
        tap(notice, "jallaren_vfive_notice_close");
        assertEquals("", done[0]);
        String key = "JallaRenNotice-1-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertFalse(activity.getSharedPreferences("vfive_notice", 0).getBoolean(key, true));
        done[0] = null;
        // The next call must finish with the empty string without adding to the shown-dialog
        // count.
        int shown = ShadowDialog.getShownDialogs().size();
        JallaRenSDK.showVFiveNoticeView("t", msg -> done[0] = msg);
        waitFor(() -> done[0] != null);
        assertEquals("", done[0]);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pictureNoticesWithoutAListFinish() throws Exception {
        init();
        server.stop();
        // A bare server on the same port answers every path with success and empty data, so there
        // is no notice list; the call then finishes with "0".
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Uri.parse(server.baseUrl()).getPort()), 0);
        bare.createContext("/", ex -> {
            byte[] body = "{\"status\":true,\"message\":\"success\",\"data\":{}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        try {
            String[] done = {null};
            JallaRenSDK.showVFiveNoticeView("t", msg -> done[0] = msg);
            waitFor(() -> done[0] != null);
            assertEquals("0", done[0]);
        } finally {
            // Stops the bare server even when the wait fails.
            bare.stop(0);
        }
    }

    // ---- 20 exit ----

    @Test
    public void exitDialogStaysOrQuits() {
        SdkBridge.ExitGame();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button keeps the game running: the dialog closes and the activity does not
        // finish.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertFalse(activity.isFinishing());
        SdkBridge.ExitGame();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(d, quit);
        // the process ends with System.exit, which must not end the test's JVM
        System.setSecurityManager(new SecurityManager() {
            // checkPermission allows everything, so checkExit is the only check that blocks.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The negative button quits; the exit status 0 comes back in the exception's message,
            // and the activity is finishing as well.
            quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the process should end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removes the manager even on failure, so later System.exit checks in the JVM are not
            // blocked.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    // ---- 21 facebook share ----

    @Test
    public void fbShareReportsTheShareResult() throws Exception {
        init();
        SdkBridge.FBShare("https://example.com/game");
        // FBShare starts the share for a result with request code 42 and the URL. An OK answer
        // gives Share result 1, and a cancel gives 0.
        ShadowActivity.IntentForResult share = answer(activity, ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent());
        assertEquals(42, share.requestCode);
        assertEquals("https://example.com/game", share.intent.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));
        assertEquals(1, message("Share").getInt("result"));
        SdkBridge.FBShare("https://example.com/game");
        answer(activity, ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null);
        assertEquals(0, message("Share").getInt("result"));
    }

    // ---- 22, 23 VIP ----

    @Test
    public void vipInfoPageCarriesTheRoleAndReportsUploads() throws Exception {
        String token = loggedIn("vipper", "v@x.com").getString("accessToken");
        SdkBridge.GameData(role(2, 30, "Hero"));
        // The VIP page URL adds the last GameData role's server, role and level, then the VIP
        // level and score given here.
        SdkBridge.ExtendsVipInfo("3", "1200");
        JallaRenVIPInfoDialog page = dialog(JallaRenVIPInfoDialog.class);
        WebView wv = page.findViewById(JallaRenRes.getId(activity, "vip_info_webview"));
        assertEquals(center("vipfrom", token) + "&server_id=7&server_name=S7&role_id=r1&role_name=Hero&role_level=30&vip_level=3&score=1200",
                shadowOf(wv).getLastLoadedUrl());
        // uploadSuccess answers ExtendsVipInfo with result 1, and closeWebView closes the dialog.
        page.uploadSuccess("");
        assertEquals(1, message("ExtendsVipInfo").getInt("result"));
        page.closeWebView("");
        assertFalse(page.isShowing());

        SdkBridge.GameData(role(2, 30, "Sir Hero&Co"));
        SdkBridge.ExtendsVipInfo("3", "1200");
        page = dialog(JallaRenVIPInfoDialog.class);
        wv = page.findViewById(JallaRenRes.getId(activity, "vip_info_webview"));
        // A name with a space and & comes back whole from the query, so it was encoded in the URL.
        assertEquals("Sir Hero&Co", Uri.parse(shadowOf(wv).getLastLoadedUrl()).getQueryParameter("role_name"));
        // After a load error, the back key still closes the page.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "offline", shadowOf(wv).getLastLoadedUrl());
        page.onBackPressed();
        assertFalse(page.isShowing());
    }

    @Test
    public void vipStatusIsTheServersAnswerForTheRole() throws Exception {
        String uid = loggedIn("vipcheck", "vc@x.com").getString("userId");
        SdkBridge.GameData(role(2, 30, "Hero"));
        SdkBridge.ExtendsCheckVipStatus();
        // Not VIP on the server gives 0; after setVip for this user, server 7 and role r1, the
        // answer is 1.
        assertEquals(0, message("ExtendsCheckVipStatus").getInt("result"));
        server.setVip(uid, "7", "r1", true);
        SdkBridge.ExtendsCheckVipStatus();
        assertEquals(1, message("ExtendsCheckVipStatus").getInt("result"));
    }

    // ---- 28, 29 extends-API ----

    @Test
    public void tiktokBindForTheGameThenTheCheckAnswersBind() throws Exception {
        String uid = loggedIn("tiktoker", "t@x.com").getString("userId");
        List<String> answers = new ArrayList<>();
        JuHeCommonCb cb = recorder(answers);
        // 1018 checks the TikTok bind and answers "not bind" at first. 1019 binds and answers once
        // the redirect with code tt77 arrives, after which a new 1018 answers "bind".
        JuHeSdk.getInstance().doJuHeExtendsApi(1018, null, cb);
        JuHeSdk.getInstance().doJuHeExtendsApi(1019, null, cb);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PKG + "://tiktokoauthforgame?code=tt77&scopes=user.info.basic")));
        // Waits for both earlier answers before asking again, so the three answers come in a fixed
        // order.
        waitFor(() -> answers.size() == 2);
        JuHeSdk.getInstance().doJuHeExtendsApi(1018, null, cb);
        assertEquals(asList("fail:not bind", "ok:bind success", "ok:bind"), answers);
        assertEquals("tt77", server.tiktokId(uid));
    }

    @Test
    public void customEventReachesAnalyticsAndPublicDataIsKept() throws Exception {
        init();
        JuHeCommonCb cb = recorder(new ArrayList<>());
        // 1010 logs event_name to all three analytics.
        JuHeSdk.getInstance().doJuHeExtendsApi(1010, new JSONObject("{\"event_name\":\"boss_killed\"}"), cb);
        assertTrue(AppsFlyerLib.loggedEvents.contains("boss_killed"));
        assertTrue(FirebaseAnalytics.loggedEvents.contains("boss_killed"));
        assertTrue(AppEventsLogger.loggedEvents.contains("boss_killed"));
        JSONObject publicData = new JSONObject("{\"server\":\"S7\"}");
        // 1011 keeps the public data. setShuShuUserData keeps the user data as the same instance,
        // as assertSame shows.
        JuHeSdk.getInstance().doJuHeExtendsApi(1011, publicData, cb);
        JSONObject userData = new JSONObject("{\"level\":3}");
        JallaRenSDK.setShuShuUserData(userData);
        assertSame(publicData, JallaRenStatus.instance().publicData);
        assertSame(userData, JallaRenStatus.instance().userData);
    }

    // ---- 24 BI, 25-27 channel id and log-only calls ----

    @Test
    public void biCallsReachHyDataAndTheEventCarriesGameAndChannel() throws Exception {
        init();
        SdkBridge.BIInit("bikey");
        SdkBridge.BISetAccountId("acc1");
        SdkBridge.BISetRoleId("r1");
        SdkBridge.BISetSuperProperty("{\"server\":\"S7\"}");
        SdkBridge.BISetUserProperty("{\"level\":3}");
        SdkBridge.BIEventReport("level_up", "{\"level\":3}");
        assertEquals(asList("bikey", "acc1", "r1", "S7", 3), asList(HyData.appKey, HyData.accountId, HyData.roleId,
                HyData.superProperty.getString("server"), HyData.userProperty.getInt("level")));
        assertEquals(1, HyData.events.size());
        HyData.Event e = HyData.events.get(0);
        // The SDK adds game_id 10001, the JuHe app id, and channel_id gp to each BI event.
        assertEquals(asList("level_up", "10001", "gp"), asList(e.name, e.properties.getString("game_id"), e.properties.getString("channel_id")));
    }

    @Test
    public void channelIdIsTheLastLoginsAndLogOnlyCallsLog() throws Exception {
        // Null before any login; after one, it is the channel id of that login.
        assertNull(SdkBridge.GetGameChannelId());
        assertEquals("gp", loggedIn("channel", "ch@x.com").getString("channelId"));
        assertEquals("gp", SdkBridge.GetGameChannelId());
        // Cleared so that only the log lines of the four calls below are searched.
        ShadowLog.clear();
        SdkBridge.GameStage("stage");
        SdkBridge.SwitchAccount();
        SdkBridge.ShowFloat();
        SdkBridge.HideFloat();
        assertTrue(ShadowLog.getLogs().stream().map(l -> l.msg).collect(Collectors.toList()).containsAll(asList(
                "[7]埋点统计(游戏cp可根据自身需要接入，接入后可进行流失统计分析)", "切换账号", "do jallaren doChannelShowFloat1", "do jallaren doChannelHideFloat")));
    }

    // ---- 34 push token ----

    @Test
    public void pushTokenReachesTheServerWithTheConsentsPushStatus() {
        // The push status is set before Init. The token upload then carries it as type "2", along
        // with the Firebase token and platform android.
        JallaRenInitController.instance().setPushStatus(activity, 2);
        init();
        waitFor(() -> !server.pushTokens.isEmpty());
        Map<String, String> p = server.pushTokens.values().iterator().next();
        assertEquals(asList(FirebaseMessaging.getInstance().getToken().getResult(), "2", "android"),
                asList(p.get("token"), p.get("type"), p.get("platform")));
    }

    // ---- 36 Adjust, JuHe config, JuHe refund dialog ----

    @Test
    public void adjustStartedByTheAppSendsEvents() {
        // Adjust was configured when the app started, with the local token in the sandbox
        // environment.
        assertEquals(asList("localadjusttoken", AdjustConfig.ENVIRONMENT_SANDBOX), asList(Adjust.config.appToken, Adjust.config.environment));
        JuHeAdjustCtrl.instance().pushAdjustEvent(activity, "evt1");
        JuHeAdjustCtrl.instance().pushPayAdjustEvent(activity, "pay1", "4.99", "USD");
        assertEquals("[evt1, pay1 4.99 USD]", Adjust.trackedEvents.toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void juheConfigValuesAndTheRefundDialogShownOnce() {
        assertEquals("10001", JuHeAppInfo.instance().getJuHeAppId(activity));
        List<String> answers = new ArrayList<>();
        JuHeRefundModel.instance().showRefundDialog(activity, recorder(answers));
        // The second call while the dialog is showing adds no second JuHeRefundDialog.
        JuHeRefundModel.instance().showRefundDialog(activity, recorder(answers));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof JuHeRefundDialog).count());
        JuHeRefundDialog refund = dialog(JuHeRefundDialog.class);
        WebView wv = refund.findViewById(activity.getResources().getIdentifier("juhe_refund_url_view", "id", PKG));
        // The refund dialog loads the server's base URL.
        assertEquals(server.baseUrl(), shadowOf(wv).getLastLoadedUrl());
        View close = refund.findViewById(activity.getResources().getIdentifier("juhe_refund_dialog_bt_close", "id", PKG));
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        close.getLocationOnScreen(at);
        // The close button must be shown and end within the screen width.
        assertTrue(close.isShown() && at[0] + close.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refund.isShowing());
        assertEquals(asList("ok:close"), answers);
        // Once the first activity is destroyed, the dialog can be shown again on a new
        // MainActivity, and dismissing it answers close once.
        controller.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> nextAnswers = new ArrayList<>();
        JuHeRefundModel.instance().showRefundDialog(next, recorder(nextAnswers));
        dialog(JuHeRefundDialog.class).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("ok:close"), nextAnswers);
    }

    // ---- helpers ----

    /** A server account, Init, and a login through the login screen; the Login message's content. */
    private JSONObject loggedIn(String account, String email) throws JSONException {
        server.addAccount(account, PW, email);
        init();
        JSONObject jo = login(account, PW);
        // Fails at once if the login did not succeed, before any caller reads the content.
        assertEquals(1, jo.getInt("result"));
        return jo.getJSONObject("content");
    }

    private static String role(int submitType, int level, String name) {
        // roleName goes through JSONObject.quote, so names with quotes stay valid JSON. Everything
        // else is fixed: role r1 on server 7/S7, VIP 2, battlePoint 900, created 1700000000.
        return "{\"roleCreateTime\":\"1700000000\",\"roleId\":\"r1\",\"roleLevel\":" + level + ",\"roleName\":" + JSONObject.quote(name)
                + ",\"serverId\":7,\"serverName\":\"S7\",\"vipLevel\":2,\"battlePoint\":900,\"submitType\":" + submitType + "}";
    }

    private String center(String page, String token) {
        // The base of every center URL: the page path, the token and the SDK's current language;
        // callers append the rest.
        return server.baseUrl() + "/center/" + page + "?access_token=" + token + "&language=" + JallaRenLanguage.getLanguage(activity);
    }

    private static WebView web(JallaRenUserCenter uc) {
        return uc.findViewById(JallaRenRes.getId(uc, "jallaren_usercenter_webview"));
    }

    private static JallaRenUserCenterJs bridge(JallaRenUserCenter uc) {
        // The bridge object the user center registered under "android" for its page script.
        return (JallaRenUserCenterJs) shadowOf(web(uc)).getJavascriptInterface("android");
    }

    private static JallaRenUserInfo newest() {
        // Sorts the saved accounts by their natural order and takes the first; these tests treat
        // that one as the newest login.
        List<JallaRenUserInfo> users = JallaRenUserDBManager.getInstance().getAllUserInfo();
        Collections.sort(users);
        return users.get(0);
    }

    /** The last shown dialog of that class that is still showing. */
    private static <T extends Dialog> T dialog(Class<T> type) {
        // Every shown dialog is scanned, so a later match overwrites an earlier one, and the last
        // one shown that is still showing is returned.
        Object[] found = {null};
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) found[0] = d;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private void tap(Dialog d, String id) {
        d.findViewById(JallaRenRes.getId(activity, id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the view: down at the first point, moves through the middle ones, up at the last. */
    private static void touch(View v, int... xy) {
        // All events share time stamp t. n coordinate pairs give one down, n - 2 moves and one up:
        // two pairs give down then up, and a single pair gives only a down.
        long t = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[2 * i], xy[2 * i + 1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertIcon(JallaRenFloatDialog ball, String shown, String other) {
        ImageView b = ball.findViewById(JallaRenRes.getId(activity, "jallaren_floatButton"));
        Bitmap icon = ((BitmapDrawable) b.getDrawable()).getBitmap();
        // Both icons are compared with the images Init downloaded into lulinimages.
        assertTrue(shown, icon.sameAs(BitmapFactory.decodeFile(new File(activity.getFilesDir(), "lulinimages/" + shown).getPath())));
        assertFalse(other, icon.sameAs(BitmapFactory.decodeFile(new File(activity.getFilesDir(), "lulinimages/" + other).getPath())));
    }

    /**
     * Opens the page's file chooser with a camera present; the camera saves photo and answers OK with data. With no photo,
     * a folder stands where the compressed copy goes, so it cannot be written.
     */
    private static Uri[] chooseCamera(Activity a, WebView wv, File photo, Intent data) throws Exception {
        // Registers a camera app for ACTION_IMAGE_CAPTURE, so the page's chooser offers a shoot
        // intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.packageName = camera.activityInfo.applicationInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // got starts as an empty array, so a callback that passed null can be told apart from one
        // that never ran.
        Uri[][] got = {{}};
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, v -> got[0] = v, null);
        Intent chooser = shadowOf(a).peekNextStartedActivityForResult().intent;
        // The chooser's first initial intent is the camera's; its EXTRA_OUTPUT names the file the
        // photo must be written to.
        Intent shoot = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File out = new File(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (photo != null) Files.copy(photo.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        else new File(Environment.getExternalStorageDirectory(), "QWB/temp/compress.png/in-the-way").mkdirs();
        answer(a, Intent.ACTION_CHOOSER, Activity.RESULT_OK, data);
        return got[0];
    }

    /** Answers the activity's request started with that action, as the other app would. */
    private static ShadowActivity.IntentForResult answer(Activity a, String action, int resultCode, Intent data) {
        ShadowActivity.IntentForResult[] found = {null};
        waitFor(() -> {
            ShadowActivity.IntentForResult r;
            // Consumes started-for-result requests until one with the action turns up; earlier
            // ones with other actions are dropped.
            while (found[0] == null && (r = shadowOf(a).getNextStartedActivityForResult()) != null) {
                if (action.equals(r.intent.getAction())) found[0] = r;
            }
            return found[0] != null;
        });
        // Delivers the result to the activity and idles the main looper so its result handler runs
        // before returning.
        shadowOf(a).receiveResult(found[0].intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }

    private static JuHeCommonCb recorder(List<String> answers) {
        // Records each answer in arrival order, prefixed ok: for success and fail: for failure.
        return new JuHeCommonCb() {
            @Override
            public void onJuHeSuccess(String s) {
                answers.add("ok:" + s);
            }

            @Override
            public void onJuHeFail(String s) {
                answers.add("fail:" + s);
            }
        };
    }
}
