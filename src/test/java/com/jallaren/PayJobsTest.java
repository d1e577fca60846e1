/*
 * Drives the SDK's payment paths end to end against the BackendServer that HostTestBase holds.
 * Each path starts from SdkBridge.Pay or JallaRenSDK.checkRefund, and the test checks the Pay
 * message it sends back together with the order the server recorded. Google Play outcomes are
 * steered through the static purchase switch and owned-purchase list of BillingClient. Web pay is
 * driven through the JallaRenPayView page's back key and its "android" script bridge, and the
 * choice dialogs through taps on their buttons. Tests that pay more than once sleep past the 5 s
 * repeat guard between payments. loggedIn must run first, because it fills userId and token.
 */
package com.jallaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.jallaren.sdk.JallaRenSDK;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.views.JallaRenIsPayDialog;
import com.jallaren.views.JallaRenIsPayGoogleDialog;
import com.jallaren.views.JallaRenPayView;
import com.jallaren.views.JallaRenRefund;
import com.selmenix.sdklibrary.HostTestBase;
import com.selmenix.sdklibrary.SdkBridge;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

/** Jobs 12-15 and 32: Google Play and web pay, the pay-choice dialogs, restore at login, refund repay. */
public class PayJobsTest extends HostTestBase {
    /**
     * Set by loggedIn from the Login message content; the web-pay URL check and both checkRefund
     * calls need this and token.
     */
    private String userId;
    private String token;

    /**
     * Runs before each test. The owned purchases, the next-purchase switch and the AppsFlyer event
     * list are static, so without this reset one test's purchases or events would carry into the
     * next. It also leaves the switch off, so a Play purchase ends unpaid unless a test turns it
     * on.
     */
    @Before
    public void clearStandIns() {
        BillingClient.ownedPurchases.clear();
        BillingClient.setNextPurchasePaid(false);
        AppsFlyerLib.loggedEvents.clear();
    }

    // ---- the jobs, each from its start ----

    @Test
    public void googlePlayPayUnpaidThenPaid() throws Exception {
        loggedIn();
        // The switch is still off from the @Before, so the Play purchase ends unpaid: Pay answers
        // result 0 with exception "-4", and the server's order stays unpaid.
        SdkBridge.Pay(payInfo("cp-1").toString());
        JSONObject unpaid = message("Pay");
        assertEquals(0, unpaid.getInt("result"));
        assertEquals("-4", unpaid.getString("exception"));
        assertFalse(server.lastOrder().paid);

        // Without this sleep the second Pay would be refused by the repeat guard, and no new order
        // would be made.
        waitOutRepeatGuard();
        BillingClient.setNextPurchasePaid(true);
        SdkBridge.Pay(payInfo("cp-2").toString());
        JSONObject paid = message("Pay");
        assertEquals(1, paid.getInt("result"));
        assertEquals("success", paid.getString("content"));
        BackendServer.Order order = server.lastOrder();
        assertEquals("cp-2", order.appOrderId);
        assertTrue(order.paid);
        assertEquals("google", order.payType);
        // The owned list is empty after a paid purchase, which shows the purchase was consumed and
        // not left for the restore at the next login.
        assertTrue(BillingClient.ownedPurchases.isEmpty());
        // Polled, because the first_purchase event may be logged after the Pay message has
        // arrived.
        waitFor(() -> logged("first_purchase"));
    }

    @Test
    public void webPayPageClosedGivesTheServersOrderState() throws Exception {
        // With web as the order type and no is_web_pay flag in the config, Pay opens
        // JallaRenPayView directly instead of Play billing or a choice dialog.
        server.payOrderType = "web";
        loggedIn();
        JallaRenPayView page = payPage("cp-1");
        // The URL carries the new order id, the login token, language en and an extend JSON with
        // isPortrait true; comparing the whole string pins their order too.
        assertEquals(server.baseUrl() + "/center/voucherCenter?orderId=" + server.lastOrder().orderId
                + "&access_token=" + token + "&language=en&extend={\"isPortrait\":true}", loadedUrl(page));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(page).getSettings().getMixedContentMode());
        // Back on an unpaid order: the page checks the order state, answers Pay with result 0 and
        // finishes.
        back(page);
        assertEquals(0, message("Pay").getInt("result"));
        assertTrue(page.isFinishing());

        waitOutRepeatGuard();
        page = payPage("cp-2");
        // The order is marked paid on the server before the script's closeWebView call, so the
        // state the page reads gives result 1.
        server.setPaid(server.lastOrder().orderId);
        callPage(page, "closeWebView", "");
        assertEquals(1, message("Pay").getInt("result"));
        assertTrue(page.isFinishing());
        waitFor(() -> logged("first_purchase"));
        // The purchase is also reported in two logEvent lines, each carrying payInfo's amount 0.99
        // and currency USD.
        List<String> logs = ShadowLog.getLogs().stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(logs.stream().anyMatch(m -> m.startsWith("logEvent purchase ") && m.contains("value=0.99") && m.contains("currency=USD")));
        assertTrue(logs.stream().anyMatch(m -> m.startsWith("logEvent fb_mobile_purchase 0.99 ") && m.contains("fb_currency=USD")));

        // Back pressed twice before the answer: one result.
        waitOutRepeatGuard();
        page = payPage("cp-3");
        server.setPaid(server.lastOrder().orderId);
        back(page);
        back(page);
        assertEquals(1, message("Pay").getInt("result"));
        // A one-second wait gives a second answer from the double back time to arrive before
        // noMessage checks that none did.
        Thread.sleep(1000);
        LoginTestBase.noMessage("Pay");

        // The status request fails: back still closes the page, with a failed pay.
        waitOutRepeatGuard();
        page = payPage("cp-4");
        server.stop();
        back(page);
        assertEquals(0, message("Pay").getInt("result"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void choiceDialogsLeadToGooglePlayOrWebPay() throws Exception {
        // is_web_pay 1 makes Pay ask the player first. ratio is the bonus shown on the other-pay
        // button, so the expected label is the jallaren_ispay_overcharge text followed by 10%.
        server.config.put("is_web_pay", "1");
        server.config.put("ratio", "10%");
        loggedIn();
        String bonus = JallaRenRes.getString(activity, "jallaren_ispay_overcharge") + "10%";

        BillingClient.setNextPurchasePaid(true);
        SdkBridge.Pay(payInfo("cp-1").toString());
        // A Google-type order brings up JallaRenIsPayGoogleDialog. Its Play button closes the
        // dialog and runs the Play purchase, which is made paid by the switch set just above.
        Dialog google = dialog(JallaRenIsPayGoogleDialog.class);
        Button ratio = google.findViewById(JallaRenRes.getId(activity, "jallaren_ratio_google"));
        assertEquals(View.VISIBLE, ratio.getVisibility());
        assertEquals(bonus, ratio.getText().toString());
        tap(google, "jallaren_googelplay");
        assertFalse(google.isShowing());
        assertEquals(1, message("Pay").getInt("result"));

        waitOutRepeatGuard();
        SdkBridge.Pay(payInfo("cp-2").toString());
        // The dialog's other button opens the web page for the same order. The trailing & in the
        // check stops an order id from matching when it is only the prefix of a longer id.
        tap(dialog(JallaRenIsPayGoogleDialog.class), "jallaren_otherpay_google");
        assertTrue(loadedUrl(started(activity, JallaRenPayView.class)).contains("orderId=" + server.lastOrder().orderId + "&"));

        waitOutRepeatGuard();
        // A web-type order brings up JallaRenIsPayDialog instead, with the same bonus text on its
        // own ratio button.
        server.payOrderType = "web";
        SdkBridge.Pay(payInfo("cp-3").toString());
        Dialog web = dialog(JallaRenIsPayDialog.class);
        assertEquals(bonus, ((Button) web.findViewById(JallaRenRes.getId(activity, "jallaren_ratio"))).getText().toString());
        tap(web, "jallaren_otherpay");
        assertTrue(loadedUrl(started(activity, JallaRenPayView.class)).contains("orderId=" + server.lastOrder().orderId + "&"));
    }

    @Test
    public void ownedPurchaseIsVerifiedAndConsumedAtTheNextLogin() throws Exception {
        loggedIn();
        SdkBridge.Pay(payInfo("cp-1").toString());
        // The switch is off, so this Pay fails and the order stays unpaid on the server.
        assertEquals(0, message("Pay").getInt("result"));
        BackendServer.Order order = server.lastOrder();
        // Play completes the purchase after the flow has ended (a pending payment), so it stays owned, unconsumed.
        BillingClient.addOwnedPurchase(activity, "gems_100", order.orderId);
        // Logging out and logging in again sends the SDK through its login-time restore, which
        // should verify the owned purchase with the server and consume it.
        SdkBridge.Logout();
        message("Logout");

        login("payer", "secret12");
        // Polled, as the restore may finish after login has returned.
        waitFor(BillingClient.ownedPurchases::isEmpty);
        assertTrue(server.order(order.orderId).paid);
    }

    @Test
    public void refundedOrdersAreListedAndRepaidThroughGooglePlay() throws Exception {
        loggedIn();
        // Two refunded orders for this user, which the server lists for the refund screen.
        BackendServer.Order small = server.addRefundedOrder(userId, "gems_100", "Gems", "0.99");
        BackendServer.Order big = server.addRefundedOrder(userId, "gems_500", "Big gems", "4.99");
        List<String> results = new ArrayList<>();
        // With refunded orders present, checkRefund opens JallaRenRefund. Its results stay empty
        // until the last order is repaid.
        JallaRenSDK.checkRefund(userId, token, results::add);
        JallaRenRefund screen = started(activity, JallaRenRefund.class);
        ListView list = screen.findViewById(JallaRenRes.getId(screen, "jallaren_refund_orderlist"));
        // Both rows are read and matched as a set, because the test does not rely on the order in
        // which the screen lists the two orders.
        List<String> rows = List.of(row(list, 0), row(list, 1));
        assertTrue(rows.contains("Gems - USD 0.99") && rows.contains("Big gems - USD 4.99"));

        BillingClient.setNextPurchasePaid(true);
        // Tapping the top row repays that order through Play; once paid, it leaves the list, so
        // the count drops from 2 to 1.
        tapRow(list, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // first is whichever order sat in row 0 when it was tapped, and second is the other one.
        BackendServer.Order first = rows.get(0).startsWith("Gems") ? small : big;
        BackendServer.Order second = first == small ? big : small;
        assertTrue(first.paid && !first.refunded);
        assertFalse(second.paid);
        // The remaining order has moved up to position 0.
        assertEquals(rows.get(1), row(list, 0));
        assertTrue(results.isEmpty());

        Thread.sleep(5100); // the screen's own guard against a second tap within 5 s
        BillingClient.setNextPurchasePaid(true);
        tapRow(list, 0);
        // Repaying the last order reports finish and closes the screen.
        waitFor(() -> results.contains("finish"));
        assertTrue(second.paid);
        assertTrue(screen.isFinishing());

        // With no refunded order left, a new check reports "0".
        JallaRenSDK.checkRefund(userId, token, results::add);
        waitFor(() -> results.contains("0"));
    }

    @Test
    public void malformedPayMessageOpensNoPayment() throws Exception {
        loggedIn();
        // roleLevel "twelve" is a string where an int is expected, so this Pay is dropped before
        // any order is made.
        SdkBridge.Pay(payInfo("bad").put("roleLevel", "twelve").toString());
        // A payment opened by it would have made an order and held off this one for 5 s.
        SdkBridge.Pay(payInfo("good").toString());
        // The good Pay still answers 0 because the switch is off, but its order is the only one
        // the server holds.
        assertEquals(0, message("Pay").getInt("result"));
        assertEquals(1, server.orders.size());
        assertEquals("good", server.lastOrder().appOrderId);
    }

    // ---- the rules the jobs rest on ----

    /**
     * create_order is signed over the game's own order id and names as typed (UTF-8, URL-encoded in the body);
     * notifyGoogle is signed over the purchase's Base64 text with its line breaks, with the order id or, when the
     * purchase carries none, without it.
     */
    @Test
    public void signsOfCreateOrderAndNotifyGoogle() throws Exception {
        // A purchase owned with no order id is restored at login. The server answering "order not
        // found" rather than "sign error" shows it accepted the notifyGoogle sign made without an
        // order id.
        server.addAccount("payer", "secret12", "");
        init();
        BillingClient.addOwnedPurchase(activity, "gems_1", null);
        login("payer", "secret12");
        waitFor(BillingClient.ownedPurchases::isEmpty);
        waitFor(() -> ShadowToast.showedToast("order not found"));
        assertFalse(ShadowToast.showedToast("sign error"));

        BillingClient.setNextPurchasePaid(true);
        // The space, &, =, +, / and the non-ASCII letter would change either the body or the sign
        // if they were encoded differently; the server must store each value back exactly as
        // typed.
        String cpOrderId = "cp 1&a=b+c/é";
        SdkBridge.Pay(payInfo(cpOrderId).put("productName", "钻石 & 宝石").put("roleName", "용사=1").toString());
        assertEquals(1, message("Pay").getInt("result"));
        BackendServer.Order order = server.lastOrder();
        assertEquals(cpOrderId, order.appOrderId);
        // The cpOrderId is also sent as the order's extend.
        assertEquals(cpOrderId, order.extend);
        assertEquals("钻石 & 宝石", order.productName);
        assertEquals("용사=1", order.roleName);
        assertTrue(order.paid);
    }

    // ---- helpers ----

    private void loggedIn() throws JSONException {
        // Adds the account on the server, runs Init and logs in, then keeps the user id and access
        // token from the Login content for the URL and refund checks.
        server.addAccount("payer", "secret12", "");
        init();
        JSONObject content = login("payer", "secret12").getJSONObject("content");
        userId = content.getString("userId");
        token = content.getString("accessToken");
    }

    /** The game's Pay message. */
    private static JSONObject payInfo(String cpOrderId) throws JSONException {
        // The amount 0.99 and productId gems_100 are what the log lines and refund rows are
        // checked against. roleLevel and serverId are ints, which
        // malformedPayMessageOpensNoPayment breaks by putting a string.
        return new JSONObject().put("productName", "Gems").put("productId", "gems_100").put("cpOrderId", cpOrderId)
                .put("amount", "0.99").put("roleId", "r1").put("roleName", "Hero").put("roleLevel", 12)
                .put("serverId", 3).put("serverName", "S3").put("extraParam", "x");
    }

    /** PayManager refuses a second pay within 5 s (seconds of the wall clock). */
    private static void waitOutRepeatGuard() throws InterruptedException {
        // The extra 100 ms is a margin over the 5 s guard.
        Thread.sleep(5100);
    }

    private static boolean logged(String event) {
        // True once the SDK has sent that event name to AppsFlyerLib since the last clear in
        // @Before.
        return AppsFlyerLib.loggedEvents.contains(event);
    }

    private JallaRenPayView payPage(String cpOrderId) throws JSONException {
        // Returns the page the Pay started, so it only applies when the order goes to web pay with
        // no choice dialog.
        SdkBridge.Pay(payInfo(cpOrderId).toString());
        return started(activity, JallaRenPayView.class);
    }

    private static void back(JallaRenPayView page) {
        // Only a key-down is sent; the page acts on it, as the finishing checks show.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static WebView webView(JallaRenPayView page) {
        return page.findViewById(JallaRenRes.getId(page, "jallaren_pay_webview"));
    }

    private static String loadedUrl(JallaRenPayView page) {
        // Read from the WebView's Robolectric shadow, which records the last URL passed to load.
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** Calls a method of the object the page registered as "android", as the page's script would. */
    private static void callPage(JallaRenPayView page, String method, String arg) throws Exception {
        // Looking the method up by name with a single String parameter and checking its
        // @JavascriptInterface annotation ensures it is one the page script could actually reach.
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("android");
        Method m = bridge.getClass().getMethod(method, String.class);
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        m.invoke(bridge, arg);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T dialog(Class<T> type) {
        // Polls until the newest dialog is of that class and showing, since the SDK may show it
        // only after a server request; older dialogs are not looked at.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    private void tap(Dialog dialog, String id) {
        dialog.findViewById(JallaRenRes.getId(activity, id)).performClick();
        // Idling the main looper runs the work the click posted before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int position) {
        // Idles first so the list has laid out its rows before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        View v = list.getChildAt(position);
        return ((TextView) v.findViewById(JallaRenRes.getId(list.getContext(), "jallaren_refund_order_info_tv"))).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        // Clicks the row as a user tap would, passing its view, position and id to the list's item
        // listener.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
