/*
 * Drives the SDK's login jobs end to end under Robolectric against a BackendServer. Each test
 * seeds accounts or config on the server, calls init(), then acts as the user through SdkBridge,
 * JallaRenSDK or the login controller, typing, tapping and delivering activity results on the
 * screens that open. Outcomes are read from the Unity messages the game receives, from the
 * server's recorded accounts, codes and tokens, and from device state such as saved user rows,
 * SharedPreferences and credential pictures. Screens and network calls finish asynchronously, so
 * checks poll with waitFor or idle the main looper instead of asserting at once. Answer turns
 * controller callbacks into a value a test can wait for.
 */
package com.jallaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.login.LoginManager;
import com.jallaren.controller.JallaRenInitController;
import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenRegisterCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.sdk.JallaRenSDK;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.views.HYGlobaGeLeiLoginView;
import com.jallaren.views.JallaRenAutoGLLoginView;
import com.jallaren.views.JallaRenAutoLoginView;
import com.jallaren.views.JallaRenChangePwd;
import com.jallaren.views.JallaRenDefaultLoginView;
import com.jallaren.views.JallaRenEmailRegisterView;
import com.jallaren.views.JallaRenFloatDialog;
import com.jallaren.views.JallaRenKoreaPrivacyDialog;
import com.jallaren.views.JallaRenLoginToast;
import com.jallaren.views.JallaRenNormalRegisterView;
import com.jallaren.views.JallaRenWebXieYiDialog;
import com.navercorp.nid.NaverIdLoginSDK;
import com.selmenix.sdklibrary.SdkBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;

/**
 * The GOOGLE to TIKTOK positions inherited from LoginTestBase assume the server's default
 * login_type, so tests that change login_type avoid tapping the row by position.
 */
public class LoginJobsTest extends LoginTestBase {

    // ---- the jobs, each from its start ----

    /** Job 3: SdkBridge.Login with a saved account: auto-login dialog, Login result, float ball, welcome toast, notice. */
    @Test
    public void loginWithASavedAccount() throws Exception {
        // The returned record is kept so that the userId and the access token in the Login message
        // can be matched against this exact account.
        BackendServer.Account a = server.addAccount("saved01", "secret1", "");
        init();
        // The row is added after init and before Login, so SdkBridge.Login finds a saved account
        // and takes the auto-login dialog path instead of opening the full login screen.
        JallaRenUserDBManager.getInstance().addUserInfo("saved01", "secret1", "0", "0"); // left by an earlier run
        SdkBridge.Login();
        // Uses shown rather than dialog because the auto-login dialog closes itself once the login
        // completes; the final wait in this test checks that it does close.
        JallaRenAutoLoginView auto = shown(JallaRenAutoLoginView.class);
        assertEquals(String.format(str("jallaren_auto_login_account"), "saved01"),
                ((TextView) view(auto, "jallaren_auto_login_account")).getText().toString());
        // message returns the next Unity message for the Login method as JSON; a result of 1 marks
        // success, as loggedIn also requires.
        JSONObject jo = message("Login");
        assertEquals(1, jo.getInt("result"));
        JSONObject content = jo.getJSONObject("content");
        assertEquals(a.id, content.getString("userId"));
        assertEquals("gp", content.getString("channelId"));
        // assertSame rather than assertEquals: the access token must map back on the server to
        // this very Account object, not merely to an equal one.
        assertSame(a, server.tokenAccount(content.getString("accessToken")));
        assertEquals(a.id, content.getString("userName")); // the container names the user by its id
        // The float ball and the welcome toast dialog are checked only after the Login message,
        // because both are shown once the login has succeeded.
        assertTrue(dialog(JallaRenFloatDialog.class).isShowing());
        assertEquals(String.format(str("jallaren_login_toast_welcome"), "saved01"),
                ((TextView) view(dialog(JallaRenLoginToast.class), "jallaren_login_toast_welcome")).getText().toString());
        // getNextStartedActivity removes each intent it returns, so the loop keeps polling until
        // an activity whose class name starts with com.jallaren.views.JallaRenNotice has been
        // started from the host activity.
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().startsWith("com.jallaren.views.JallaRenNotice");
        });
        waitFor(() -> !auto.isShowing());
    }

    /** Job 4: the login screen; a wrong password keeps it with the server's message; the right one logs in and is saved. */
    @Test
    public void loginWithAccountAndPassword() throws Exception {
        BackendServer.Account a = server.addAccount("player01", "secret1", "");
        init();
        // No account is saved on the device, so SdkBridge.Login inside loginScreen opens the full
        // JallaRenDefaultLoginView.
        JallaRenDefaultLoginView screen = loginScreen();
        type(screen, "default_login_et_account", "player01");
        type(screen, "default_login_et_pwd", "wrong99");
        click(screen, "default_login_bt_login");
        // The expected text is the server's own error message for a bad password, not a resource
        // string.
        toast("wrong password");
        // After the failed attempt the screen stays open and the game receives no Login message.
        assertFalse(screen.isFinishing());
        noMessage("Login");
        type(screen, "default_login_et_pwd", "secret1");
        click(screen, "default_login_bt_login");
        assertEquals(a.id, loggedIn());
        assertTrue(screen.isFinishing());
        // Exactly one saved row: the account name with the MD5U hash of the correct password. The
        // failed attempt left nothing behind.
        assertEquals(Arrays.asList("player01/" + BackendServer.md5U("secret1")), savedNames());
    }

    /** Job 4: the login screen still opens when an image of the config cannot be downloaded. */
    @Test
    public void loginScreenOpensWithoutTheConfigImages() throws Exception {
        // An empty logo URL and a ball2 URL pointing at a missing image cover both kinds of broken
        // image; the test passes as long as the login screen still starts.
        server.config.put("logo", "");
        server.config.put("ball2", server.baseUrl() + "/img/none.png");
        init();
        loginScreen();
    }

    /** Jobs 4 and 30: the login screens open, and log in, when the server names no login type they know. */
    @Test
    public void loginWithNoKnownLoginType() throws Exception {
        // This value names none of the types that the GOOGLE to TIKTOK positions rely on, so this
        // test only logs in by name and password and opens the GL screen.
        server.config.put("login_type", "2");
        BackendServer.Account a = server.addAccount("player02", "secret1", "");
        init();
        // login returns the Login message JSON, so its userId is read directly here.
        assertEquals(a.id, login("player02", "secret1").getJSONObject("content").getString("userId"));
        logout();
        JallaRenSDK.geleilogin();
        // After the logout there is no active session, so geleilogin starts HYGlobaGeLeiLoginView
        // rather than the auto-GL dialog seen in geleiLogin.
        started(activity, HYGlobaGeLeiLoginView.class);
    }

    /** Job 5: register by email with a code and the picture captcha (is_email, is_captcha 1), then logged in. */
    @Test
    public void registerByEmailWithCodeAndCaptcha() throws Exception {
        // Turns on the picture captcha, so the register form needs et_piccode in addition to the
        // emailed code.
        server.config.put("is_captcha", "1");
        init();
        JallaRenDefaultLoginView screen = loginScreen();
        click(screen, "default_login_bt_register");
        JallaRenEmailRegisterView reg = started(screen, JallaRenEmailRegisterView.class);
        String p = "jallaren_email_register_view_";
        // Submitting the empty form checks the missing-email toast before anything is sent to the
        // server.
        click(reg, p + "bt_register");
        toast(str("jallaren_no_email"));
        type(reg, p + "et_user", "new@mail.test");
        click(reg, "jallaren_email_register_tv_send_code");
        // Sending the code makes the server record both an email code and a captcha code; the test
        // reads both back from the server.
        waitFor(() -> server.lastEmailCode("new@mail.test") != null && server.lastCaptchaCode() != null);
        type(reg, p + "et_code", server.lastEmailCode("new@mail.test"));
        // Five characters are rejected with the too-short toast, and the assert below proves that
        // no account reached the server.
        type(reg, p + "et_pwd1", "short");
        type(reg, p + "et_pwd2", "short");
        click(reg, p + "bt_register");
        toast(str("jallaren_password_length_too_short"));
        assertNull(server.account("new@mail.test"));
        type(reg, p + "et_pwd1", "newpass1");
        type(reg, p + "et_pwd2", "newpass1");
        type(reg, p + "et_piccode", server.lastCaptchaCode());
        click(reg, "jallaren_email_register_checkbox");
        click(reg, p + "bt_register");
        // allowStorage confirms the storage notice and grants the permission, which lets the SDK
        // save the credentials picture counted at the end of the test.
        allowStorage(reg);
        // The register screen finishes and its result is handed to the login screen, which then
        // logs in with the new account.
        returnResult(screen, reg);
        BackendServer.Account a = server.account("new@mail.test");
        assertEquals("new@mail.test", a.email);
        assertEquals(a.id, loggedIn());
        // The picture name starts with jallaren_, then the localized register string, then an
        // underscore, so the prefix depends on the app's strings.
        assertEquals(1, pictures("jallaren_" + str("jallaren_register") + "_"));
    }

    /** Jobs 5 and 10: the system back key on the register and change-password screens returns to the login screen. */
    @Test
    public void systemBackFromRegisterAndChangePassword() throws Exception {
        init();
        JallaRenDefaultLoginView screen = loginScreen();
        click(screen, "default_login_bt_register");
        JallaRenEmailRegisterView reg = started(screen, JallaRenEmailRegisterView.class);
        // onBackPressed is called directly, as the system back key would be; returnResult then
        // waits for the screen to finish before passing its result back.
        reg.onBackPressed();
        returnResult(screen, reg);
        click(screen, "default_login_tv_change_pwd");
        JallaRenChangePwd cp = started(screen, JallaRenChangePwd.class);
        cp.onBackPressed();
        returnResult(screen, cp);
        // Both child screens closed without finishing the login screen underneath them.
        assertFalse(screen.isFinishing());
    }

    /** Job 6: register without a code (is_email false), then logged in. */
    @Test
    public void registerWithoutCode() throws Exception {
        // is_email is a boolean here, while the other config values are strings. Setting it to
        // false makes the register button open JallaRenNormalRegisterView instead of the email
        // form.
        server.config.put("is_email", false);
        init();
        JallaRenDefaultLoginView screen = loginScreen();
        click(screen, "default_login_bt_register");
        JallaRenNormalRegisterView reg = started(screen, JallaRenNormalRegisterView.class);
        String p = "jallaren_normal_register_view_";
        type(reg, p + "et_user", "plainuser1");
        type(reg, p + "et_pwd1", "newpass1");
        type(reg, p + "et_pwd2", "newpass1");
        click(reg, "jallaren_normal_register_checkbox");
        click(reg, p + "bt_register");
        allowStorage(reg);
        returnResult(screen, reg);
        assertEquals(server.account("plainuser1").id, loggedIn());
        assertEquals(1, pictures("jallaren_" + str("jallaren_register") + "_"));
    }

    /** Job 7: guest login makes the device's account and its credentials picture; the next guest login finds it. */
    @Test
    public void guestLoginKeepsOneAccountPerDevice() throws Exception {
        init();
        JallaRenDefaultLoginView screen = loginScreen();
        // GUEST is the third button of the login-type row, position 2.
        tapLoginType(screen, "default_login_recyclerview", GUEST);
        allowStorage(screen);
        String id = loggedIn();
        // The account is looked up by the userId from the Login message; server-made guest names
        // start with "gu".
        assertTrue(server.account(id).username.startsWith("gu"));
        // The guest picture is named after the jallaren_quick_login string, not the register
        // prefix.
        assertEquals(1, pictures(str("jallaren_quick_login")));
        logout();
        // Same device, so the second guest tap must log in to the same userId instead of creating
        // another account.
        tapLoginType(loginScreen(), "default_login_recyclerview", GUEST);
        assertEquals(id, loggedIn());
    }

    /** Job 7 with the storage permission denied (is_exit false): logged in without the picture. */
    @Test
    public void guestLoginWithStorageDenied() throws Exception {
        init();
        JallaRenDefaultLoginView screen = loginScreen();
        tapLoginType(screen, "default_login_recyclerview", GUEST);
        // Confirms the storage notice as allowStorage would, but the permission request that
        // follows is then answered by hand with a denial.
        tap(dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null);
        // The permissions passed are the ones the screen last asked for, so the denial matches the
        // pending request.
        screen.onRequestPermissionsResult(33, shadowOf(screen).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(server.account(loggedIn()).username.startsWith("gu"));
        // The login still succeeds, but no quick-login picture is written while storage is denied.
        assertEquals(0, pictures(str("jallaren_quick_login")));
    }

    /** Job 8, Google: cancelled sign-in keeps the screen; a sign-in result makes the account and logs in. */
    @Test
    public void googleLogin() throws Exception {
        init();
        JallaRenDefaultLoginView screen = loginScreen();
        tapLoginType(screen, "default_login_recyclerview", GOOGLE);
        // answer waits until the screen has started an activity for result with request code 51,
        // then delivers the cancel to it.
        answer(screen, 51, Activity.RESULT_CANCELED, null);
        toast(str("jallaren_loginfailed_toast"));
        assertFalse(screen.isFinishing());
        noMessage("Login");
        tapLoginType(screen, "default_login_recyclerview", GOOGLE);
        // google builds the sign-in result extras; "g-1" is the Google id for which the server
        // creates a new account whose name starts with "gg".
        answer(screen, 51, Activity.RESULT_OK, google("g-1"));
        allowStorage(screen);
        // newest is the last account the server created, so the match proves that a fresh account
        // was made for this sign-in.
        assertEquals(newest().id, loggedIn());
        assertTrue(newest().username.startsWith("gg"));
        assertTrue(screen.isFinishing());
    }

    /** Job 8, Facebook (request 64206). */
    @Test
    public void facebookLogin() throws Exception {
        init();
        JallaRenDefaultLoginView screen = loginScreen();
        tapLoginType(screen, "default_login_recyclerview", FACEBOOK);
        // On a cancel the toast shows the literal text "fb login cancel", not a resource string.
        answer(screen, LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        toast("fb login cancel");
        assertFalse(screen.isFinishing());
        noMessage("Login");
        tapLoginType(screen, "default_login_recyclerview", FACEBOOK);
        // A successful result carries an access token and a user id as extras, and this leads to a
        // new account whose name starts with "fb".
        answer(screen, LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-1").putExtra(LoginManager.EXTRA_USER_ID, "fb-1"));
        allowStorage(screen);
        assertEquals(newest().id, loggedIn());
        assertTrue(newest().username.startsWith("fb"));
    }

    /** Job 8, Naver (the result handed to the pending authentication). */
    @Test
    public void naverLogin() throws Exception {
        init();
        JallaRenDefaultLoginView screen = loginScreen();
        tapLoginType(screen, "default_login_recyclerview", NAVER);
        // deliverFailure and deliverResult complete the Naver authentication that the tap left
        // pending; the failure's description becomes the toast text.
        NaverIdLoginSDK.deliverFailure(401, "user cancelled");
        toast("user cancelled");
        assertFalse(screen.isFinishing());
        noMessage("Login");
        tapLoginType(screen, "default_login_recyclerview", NAVER);
        NaverIdLoginSDK.deliverResult("naver-token-1");
        allowStorage(screen);
        assertEquals(newest().id, loggedIn());
        assertTrue(newest().username.startsWith("nv"));
    }

    /** Job 8, TikTok (the redirect intent to the login screen); a new account is registered as "tiktok". */
    @Test
    public void tiktokLogin() throws Exception {
        init();
        JallaRenDefaultLoginView screen = loginScreen();
        // The redirect URI is built from the package name, and the login screen receives it
        // through onNewIntent, as a browser redirect would arrive.
        String redirect = activity.getPackageName() + "://tiktokoauthinlogin";
        tapLoginType(screen, "default_login_recyclerview", TIKTOK);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect + "?error=access_denied")));
        toast("AuthCode isEmpty");
        assertFalse(screen.isFinishing());
        noMessage("Login");
        tapLoginType(screen, "default_login_recyclerview", TIKTOK);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect + "?code=tt-code-1&scopes=user.info.basic")));
        allowStorage(screen);
        assertEquals(newest().id, loggedIn());
        // The authorization code from the redirect is recorded on the server as the account's
        // tiktokId.
        assertEquals("tt-code-1", newest().tiktokId);
        // The first TikTok login records "tiktok" as the registration type in JallaRenStatus.
        assertEquals("tiktok", JallaRenStatus.instance().sdkUserRegType);
    }

    /** Job 8 with the server down: each provider's sign-in ends in the network error on the login screen. */
    @Test
    public void providerLoginsWithTheServerDown() throws Exception {
        init();
        JallaRenDefaultLoginView screen = loginScreen();
        // The server stops after the login screen has opened, so the screen itself loads normally,
        // but every provider's call to the server fails.
        server.stop();
        tapLoginType(screen, "default_login_recyclerview", GOOGLE);
        answer(screen, 51, Activity.RESULT_OK, google("g-1"));
        netError();
        tapLoginType(screen, "default_login_recyclerview", FACEBOOK);
        answer(screen, LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-1").putExtra(LoginManager.EXTRA_USER_ID, "fb-1"));
        netError();
        tapLoginType(screen, "default_login_recyclerview", NAVER);
        NaverIdLoginSDK.deliverResult("naver-token-1");
        netError();
        tapLoginType(screen, "default_login_recyclerview", TIKTOK);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen, new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getPackageName() + "://tiktokoauthinlogin?code=tt-code-1&scopes=user.info.basic")));
        netError();
        assertFalse(screen.isFinishing());
    }

    /**
     * Resets the recorded toasts after the match; without the reset, the next provider's wait
     * would pass at once on the previous identical error.
     */
    private void netError() {
        toast(str("jallaren_error_net"));
        ShadowToast.reset();
    }

    /** Job 9: the arrow lists saved accounts newest first; a row fills the fields; its delete removes it. */
    @Test
    public void savedAccountsListNewestFirstPickAndDelete() throws Exception {
        // Logging in and out of each account in turn saves both on the device, with second02 saved
        // last.
        server.addAccount("first01", "secret1", "");
        server.addAccount("second02", "secret2", "");
        init();
        login("first01", "secret1");
        logout();
        login("second02", "secret2");
        logout();
        JallaRenDefaultLoginView screen = loginScreen();
        // The account field is prefilled with the most recently saved account.
        assertEquals("second02", text(screen, "default_login_et_account"));
        click(screen, "default_login_arrow");
        ListView list = screen.findViewById(JallaRenRes.getId(screen, "default_login_userlist"));
        assertEquals(View.VISIBLE, list.getVisibility());
        // populateItems lays out the list rows under Robolectric, so getChildAt can return them.
        shadowOf(list).populateItems();
        assertEquals(String.format(str("jallaren_userlist_name"), "second02"), rowName(list, 0));
        assertEquals(String.format(str("jallaren_userlist_name"), "first01"), rowName(list, 1));
        // Row 1 is first01; clicking it puts the account name and the stored MD5U hash into the
        // two fields.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("first01", text(screen, "default_login_et_account"));
        assertEquals(BackendServer.md5U("secret1"), text(screen, "default_login_et_pwd"));
        // Deleting row 0 removes second02 from the database and from the adapter, leaving one row.
        tap(list.getChildAt(0).findViewById(JallaRenRes.getId(screen, "default_login_list_delete_user")));
        assertEquals(Arrays.asList("first01/" + BackendServer.md5U("secret1")), savedNames());
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Reads the name label of laid-out row i, so it only works after populateItems.
     */
    private String rowName(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(JallaRenRes.getId(activity, "default_login_list_user_name"))).getText().toString();
    }

    /** Job 10: change password by email code; the old password no longer logs in, the new one does. */
    @Test
    public void changePasswordByEmailCode() throws Exception {
        String email = "carol@mail.test";
        // The email serves as both the username and the account's email, so one string fills every
        // field of the change-password form.
        BackendServer.Account a = server.addAccount(email, "oldpass1", email);
        init();
        // Logging in once saves the account on the device, so the change must then rewrite that
        // saved row.
        login(email, "oldpass1");
        logout();
        JallaRenDefaultLoginView screen = loginScreen();
        click(screen, "default_login_tv_change_pwd");
        JallaRenChangePwd cp = started(screen, JallaRenChangePwd.class);
        type(cp, "jallaren_change_pwd_et_user", email);
        click(cp, "jallaren_change_pwd_tv_send_code");
        waitFor(() -> server.lastEmailCode(email) != null);
        type(cp, "jallaren_change_pwd_et_code", server.lastEmailCode(email));
        type(cp, "jallaren_change_pwd_et_newpwd1", "newpass2");
        type(cp, "jallaren_change_pwd_et_newpwd2", "newpass2");
        click(cp, "jallaren_change_pwd_bt_submit");
        returnResult(screen, cp);
        // After the change, the server holds the MD5U hash of the new password.
        assertEquals(BackendServer.md5U("newpass2"), a.password);
        // The saved row keeps the name, but its password becomes "0" and the password field is
        // emptied, so the old hash cannot be reused.
        assertEquals(Arrays.asList(email + "/0"), savedNames());
        assertEquals("", text(screen, "default_login_et_pwd"));
        type(screen, "default_login_et_pwd", "oldpass1");
        click(screen, "default_login_bt_login");
        toast("wrong password");
        noMessage("Login");
        type(screen, "default_login_et_pwd", "newpass2");
        click(screen, "default_login_bt_login");
        assertEquals(a.id, loggedIn());
    }

    /** Job 11: SdkBridge.Logout and the welcome toast's switch link each log out and hide the float. */
    @Test
    public void logoutBySdkBridgeAndBySwitchLink() throws Exception {
        server.addAccount("dan01", "secret1", "");
        init();
        // Logging out with nobody logged in sends no Logout message to the game.
        JallaRenSDK.logout();
        noMessage("Logout");
        login("dan01", "secret1");
        // A handle to this float ball is kept so the test can check that it hides after the
        // logout.
        JallaRenFloatDialog ball = dialog(JallaRenFloatDialog.class);
        logout();
        waitFor(() -> !ball.isShowing());
        login("dan01", "secret1");
        JallaRenFloatDialog ball2 = dialog(JallaRenFloatDialog.class);
        TextView link = (TextView) view(dialog(JallaRenLoginToast.class), "jallaren_login_toast_switch");
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals(1, message("Logout").getInt("result"));
        waitFor(() -> !ball2.isShowing());
        // After the switch, the login screen is prefilled with the account just used.
        assertEquals("dan01", text(loginScreen(), "default_login_et_account"));
    }

    /** Job 30: JallaRenSDK.geleilogin: the auto-GL dialog with a saved account, HYGlobaGeLeiLoginView after a logout. */
    @Test
    public void geleiLogin() throws Exception {
        BackendServer.Account a = server.addAccount("gl0001", "secret1", "");
        init();
        login("gl0001", "secret1");
        // With a session active, geleilogin shows the auto-GL dialog and produces another
        // successful Login message for the same account.
        JallaRenSDK.geleilogin();
        shown(JallaRenAutoGLLoginView.class);
        assertEquals(a.id, loggedIn());
        logout();
        JallaRenSDK.geleilogin();
        HYGlobaGeLeiLoginView screen = started(activity, HYGlobaGeLeiLoginView.class);
        // The GL screen has its own recycler id, but Google is still at position 0 of its row.
        tapLoginType(screen, "gelei_login_recyclerview", GOOGLE);
        answer(screen, 51, Activity.RESULT_OK, google("g-gl"));
        allowStorage(screen);
        assertEquals(newest().id, loggedIn());
        assertTrue(screen.isFinishing());
    }

    /** Job 33: the Korean consent dialog, its agreement pages, the saved choices and the callback. */
    @Test
    public void koreanConsentSavesChoicesAndOpensAgreements() throws Exception {
        init();
        boolean[] done = {false};
        // done is a one-element array so the lambda can set it.
        JallaRenInitController.instance().koreaPrivacyCheck(activity, msg -> done[0] = true);
        JallaRenKoreaPrivacyDialog consent = dialog(JallaRenKoreaPrivacyDialog.class);
        // The agreement pages are loaded from this base URL plus each page's path.
        String xy = JallaRenAppInfo.getXYUrl(activity);
        // Each row holds the consent dialog's link view, the title string expected on the page
        // dialog, and the path appended to the base URL.
        String[][] links = {{"jallaren_korea_privacy_tip1_3", "jallaren_user_agreement", "/yhxy.html"},
                {"jallaren_korea_privacy_tip2_3", "jallaren_privacy_policy", "/ysxy.html"}};
        for (String[] link : links) {
            tap(view(consent, link[0]));
            JallaRenWebXieYiDialog page = dialog(JallaRenWebXieYiDialog.class);
            assertEquals(str(link[1]), ((TextView) view(page, "jallaren_web_xieyi_dialog_title")).getText().toString());
            assertEquals(xy + link[2], shadowOf((WebView) view(page, "jallaren_web_xieyi_dialog_webview")).getLastLoadedUrl());
            tap(view(page, "jallaren_web_xieyi_dialog_bt_close"));
            assertFalse(page.isShowing());
        }
        // Agreeing with no boxes ticked shows toast1 and does not call back.
        tap(view(consent, "jallaren_korea_privacy_agree"));
        toast(str("jallaren_korea_privacy_toast1"));
        assertFalse(done[0]);
        // With all three boxes ticked, the saved choices below are push_status 1 and the three
        // agreements true, while night_push_agree stays false.
        for (int i = 1; i <= 3; i++) tap(view(consent, "jallaren_korea_privacy_checkbox_" + i));
        tap(view(consent, "jallaren_korea_privacy_agree"));
        assertTrue(done[0]);
        assertFalse(consent.isShowing());
        SharedPreferences sp = activity.getSharedPreferences("jallaren_privacy", 0);
        assertEquals(1, sp.getInt("push_status", -1));
        assertTrue(sp.getBoolean("yhxy_agree", false) && sp.getBoolean("yszc_agree", false) && sp.getBoolean("day_push_agree", false));
        assertFalse(sp.getBoolean("night_push_agree", true));
        // The push consent reaches the server asynchronously, as a push token entry whose type is
        // "1".
        waitFor(() -> server.pushTokens.values().stream().anyMatch(t -> "1".equals(t.get("type"))));
        done[0] = false;
        // With the choices now saved, a second check calls back at once; only one consent dialog
        // is ever shown.
        JallaRenInitController.instance().koreaPrivacyCheck(activity, msg -> done[0] = true);
        assertTrue(done[0]);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof JallaRenKoreaPrivacyDialog).count());
    }

    /** Job 35: username register, change password with the old one, random account. */
    @Test
    public void controllerCallsWithoutScreens() throws Exception {
        init();
        JallaRenLoginController c = JallaRenLoginController.instance();
        // Answer records the callback, and get waits for it.
        Answer register = new Answer();
        c.startNormalRegisterCtrl(activity, "named01", "secret1", "secret1", true, register);
        assertEquals("ok", register.get());
        assertEquals(BackendServer.md5U("secret1"), server.account("named01").password);
        Answer wrongOld = new Answer();
        // A wrong old password fails with the server's message, and the password stays unchanged.
        c.starChangePwdCtrl(activity, "named01", "wrong99", "newpass1", "newpass1", wrongOld);
        assertEquals("wrong password", wrongOld.get());
        Answer change = new Answer();
        c.starChangePwdCtrl(activity, "named01", "secret1", "newpass1", "newpass1", change);
        assertEquals("ok", change.get());
        assertEquals(BackendServer.md5U("newpass1"), server.account("named01").password);
        Answer random = new Answer();
        // getRandomAccount only proposes a name and a password; the server has no account under
        // that name yet.
        c.getRandomAccount(activity, random);
        assertEquals("ok", random.get());
        assertFalse(random.data.getString("userName").isEmpty());
        assertFalse(random.data.getString("passWord").isEmpty());
        assertNull(server.account(random.data.getString("userName")));
    }

    /** Jobs 35 and 10 with the server down: each controller call answers with the network error. */
    @Test
    public void controllerCallsWithTheServerDown() throws Exception {
        init();
        // The server is stopped after init, so only the controller's own requests fail.
        server.stop();
        JallaRenLoginController c = JallaRenLoginController.instance();
        // All four calls are started before any answer is awaited, and each must fail with the
        // network error text.
        Answer[] answers = {new Answer(), new Answer(), new Answer(), new Answer()};
        c.getRandomAccount(activity, answers[0]);
        c.starChangePwdCtrl(activity, "named01", "secret1", "newpass1", "newpass1", answers[1]);
        c.starChangePwdByEmailCtrl(activity, "e@mail.test", "123456", "newpass1", "newpass1", answers[2]);
        c.getPicCodeCtrl(activity, answers[3]);
        for (Answer a : answers) assertEquals(str("jallaren_error_net"), a.get());
    }

    /** Records the one answer a controller gives. */
    static class Answer implements JallaRenCommonCallBack, JallaRenRegisterCallBack {
        /**
         * volatile because the callbacks may run on a thread other than the test's, which polls
         * result in get.
         */
        volatile String result;
        volatile JSONObject data;

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // data is written before result, so once get sees result set after a success, data is
            // already visible.
            data = jsonObject;
            result = "ok";
        }

        @Override
        public void onFailed(String code, String msg, String ext) {
            // Only msg is kept; code and ext are dropped, so failures are compared by their text.
            result = msg;
        }

        /**
         * Waits until either callback has fired; a later callback would overwrite the recorded
         * result.
         */
        String get() {
            waitFor(() -> result != null);
            return result;
        }
    }

    // ---- the rules the jobs rest on ----

    /** startLogin sends a 32-character password as it is (already hashed): saved hashes and known third-party accounts. */
    @Test
    public void thirtyTwoCharacterPasswordIsSentAsItIs() throws Exception {
        BackendServer.Account a = server.addAccount("hash01", "secret1", "");
        init();
        // The saved password is already the 32-character MD5U hash, so Login must send it
        // unchanged for the server to accept it.
        JallaRenUserDBManager.getInstance().addUserInfo("hash01", BackendServer.md5U("secret1"), "0", "0");
        SdkBridge.Login();
        assertEquals(a.id, loggedIn());
        logout();
        JallaRenDefaultLoginView screen = loginScreen();
        tapLoginType(screen, "default_login_recyclerview", NAVER);
        NaverIdLoginSDK.deliverResult("naver-token-2");
        allowStorage(screen);
        String id = loggedIn();
        logout();
        tapLoginType(loginScreen(), "default_login_recyclerview", NAVER);
        // The same Naver token again finds the existing account rather than creating a new one.
        NaverIdLoginSDK.deliverResult("naver-token-2");
        assertEquals(id, loggedIn());
        // The naver_bind picture is saved once, on the first login only.
        assertEquals(1, pictures(str("jallaren_naver_bind")));
        // The saved row holds the password exactly as the server stores it, which is the case the
        // test name covers.
        assertTrue(savedNames().contains(server.account(id).username + "/" + server.account(id).password));
    }

    /** The server checks sign = MD5U(app secret + keys and raw values); values travel URL-encoded. */
    @Test
    public void signUsesTheAppSecretAndRawValues() throws Exception {
        // The name has Hangul, a space, a plus sign and an ampersand, and the password has umlauts
        // and a space. All of these need URL encoding, while the sign is computed over the raw
        // values.
        BackendServer.Account a = server.addAccount("홍 길동+1&x", "pässwörd 1", "");
        init();
        JSONObject jo = login("홍 길동+1&x", "pässwörd 1");
        assertEquals(a.id, jo.getJSONObject("content").getString("userId"));
    }
}
