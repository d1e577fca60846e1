/*
 * Starts in-app purchases by signing and sending a create-order request, then routing the server's
 * reply to a web checkout screen, the Google Play purchase flow or an extension pay handler; it
 * also opens a refund screen when the account has refundable orders. createOrder rate-limits calls
 * through lastPayTime, stores the returned product, order id and amount on the shared
 * JallaRenStatus object, and reads that object's is_web_pay flag to decide whether a choice dialog
 * is shown first. checkRefundOrderList leaves its callback on the same status object. Outcomes
 * reach the caller through the SDK listener or the supplied callbacks rather than return values.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenIsPayCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenLanguage;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.JallaRenPayView;
import com.jallaren.views.JallaRenRefund;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenPayManager {

    /**
     * Shared instance; it is public and mutable, so any code can replace or clear it, and
     * instance() recreates it only when it is null.
     */
    public static JallaRenPayManager payController;
    /**
     * Creates the instance lazily on first call and returns the same object afterwards, so the
     * throttle timestamps and order-type fields below are shared by every caller.
     */
    public static JallaRenPayManager instance(){
        if(payController==null){
            payController = new JallaRenPayManager();
        }
        return payController;
    }

    private String order_type_from_server; // 当前订单的类型
    private String order_type_from_webpay; // 当前是否支持网页支付
    /**
     * Epoch seconds of the current createOrder call, compared with lastPayTime to throttle
     * repeats.
     */
    private long currentPayTime;
    /**
     * Epoch seconds of the last createOrder call that got past the throttle; it starts at 0, so
     * the first call always passes.
     */
    private long lastPayTime;

    /**
     * Used as both the pay type and the order type in the request and signature, and as the prefix
     * of the return_json value sent with the order.
     */
    private static String type = "jallaren";

    /**
     * Creates a server order for one purchase and continues asynchronously in the response
     * callback. Nothing is returned, and failures after the request are reported through the SDK
     * listener's onPayFailed with code "-1".
     */
    public void createOrder(final Activity activity, final String user_id, final String access_token,
                            final String order_id, final String product_name, final String product_id,
                            final String product_price, final String extra, final String server_id, final String server_name,
                            final String role_id, final String role_name, final String role_level){
        // Seconds, not milliseconds, so the 5 below is a five-second window.
        currentPayTime = System.currentTimeMillis()/1000;
        // Example: last accepted call at 1000 and this call at 1003 gives 3 < 5, so a warning
        // toast is shown and the call is dropped. lastPayTime is not updated, so the window keeps
        // counting from 1000 and a call at 1005 passes.
        if(currentPayTime - lastPayTime < 5){
            JallaRenToast.showMsg(activity, JallaRenRes.getString(activity, "jallaren_pay_warning_1"));
            return ;
        }
        lastPayTime = currentPayTime;

        String pay_type = type;
        // Example: a price of "4.99" gives "jallaren:4.99". This is signed under the key extra,
        // while the caller's extra is signed under extend.
        String return_json = type+":"+product_price;
        String app_name = JallaRenAppInfo.getAppName(activity);
        String channel = JallaRenAppInfo.getAppChannel(activity);
        String client_id = JallaRenAppInfo.getAppId(activity);

        // Signature input is the app secret followed by key/value pairs with keys in alphabetical
        // order and no separators. product_price is signed as account and server_id as gateway.
        // The sign must be built from the same values that are passed to jallarenCreateOrder
        // below.
        String signStr = JallaRenAppInfo.getAppSecret(activity) + "access_token" + access_token +
                "account" +product_price+ "app_name" + app_name +
                "app_order_id" +order_id+ "channel" + channel +
                "client_id" + client_id + "extend" + extra + "extra" + return_json + "gateway" + server_id +
                "order_type" + type + "product_id" + product_id + "product_name" + product_name + "user_id" + user_id;

        // Digest of signStr, sent with the request as its sign argument.
        String sign = JallaRenMD5.upperCaseMd5(signStr);
        // pay_type is passed in two argument positions, and return_json and sign are the values
        // built above.
        JallaRenHttpsApi.getInstance().jallarenCreateOrder(activity, user_id, access_token, pay_type,
                order_id, product_name, product_id, product_price, extra, server_id, pay_type, return_json, role_id,
                role_name, sign, result -> {

                    // A null response ends the flow silently, with no listener call and no toast.
                    if(result == null) return;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing status field reads as false and goes to the failure branch
                        // below.
                        boolean status = jsonObject.optBoolean("status");
                        if(status){
                            // 获取当前订单的类型：web pay  google pay 扩展的支付
                            order_type_from_server = jsonObject.optJSONObject("data").optString("order_type");

                            // 判断当前项目是否支持 web pay        0为不支持网页支付     1为支持网页支付

                            order_type_from_webpay = JallaRenStatus.instance().is_web_pay;
                            Log.d("kxd", "order_type_from_webpay = "+order_type_from_webpay.toString());

                            // Stored on the shared status object before branching, so that code
                            // outside this method sees the product, the server-assigned order id
                            // (not the caller's order_id) and the amount for whichever pay path
                            // follows.
                            JallaRenStatus.instance().productId = product_id;
                            JallaRenStatus.instance().orderId = jsonObject.optJSONObject("data").optString("order_id");
                            JallaRenStatus.instance().amount = product_price;

                            // Branches on the server's order type: "web" opens the voucher-center
                            // page, "google" starts Google Play billing, and any other value goes
                            // to the extension pay handler.
                            if(order_type_from_server.equals("web")){
                                // 当前是 web pay 的需求, 拉起 webview 支付
                                if(order_type_from_webpay.equals("1")) {
                                    // 弹出一个机制， 是否选择第三方支付
                                    JallaRenIsPayCtrl.instance().JallaRenIsPayDialog(activity, new JallaRenIsPayCallBack() {

                                        // 从第三方支付拉起支付框
                                        @Override
                                        public void onOtherpay(String result) {
                                            // Posts to the activity's UI thread so the pay screen
                                            // is launched there, whichever thread delivers the
                                            // dialog callback.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Serialises to {"isPortrait":true}, which is
                                                    // appended unencoded as the extend query value.
                                                    JSONObject extendJson = new JSONObject();
                                                    try {
                                                        extendJson.put("isPortrait", true);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Voucher-center URL carrying the server order id,
                                                    // the access token and the current language. The
                                                    // same order id and token, plus price and product
                                                    // id, are also passed to the pay screen as extras.
                                                    String url = JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL + "/voucherCenter?orderId=" +
                                                            jsonObject.optJSONObject("data").optString("order_id") + "&access_token=" + access_token +
                                                            "&language=" + JallaRenLanguage.getLanguage(activity) +
                                                            "&extend=" + extendJson;

                                                    Intent intent = new Intent();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("orderid", jsonObject.optJSONObject("data").optString("order_id"));
                                                    bundle.putString("price", product_price);
                                                    bundle.putString("url", url);
                                                    bundle.putString("token", access_token);
                                                    bundle.putString("product_id", product_id);
                                                    intent.putExtras(bundle);
                                                    intent.setClass(activity, JallaRenPayView.class);
                                                    activity.startActivity(intent);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onGooglepay(String callback) {
                                        }
                                    });
                                }else{ // 项目不支持使用第三方支付
                                    // Without the web-pay flag, the voucher-center page opens
                                    // directly, with the same URL and extras as the dialog path.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject extendJson = new JSONObject();
                                            try {
                                                extendJson.put("isPortrait", true);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            String url = JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL + "/voucherCenter?orderId=" +
                                                    jsonObject.optJSONObject("data").optString("order_id") + "&access_token=" + access_token +
                                                    "&language=" + JallaRenLanguage.getLanguage(activity) +
                                                    "&extend=" + extendJson;

                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("orderid", jsonObject.optJSONObject("data").optString("order_id"));
                                            bundle.putString("price", product_price);
                                            bundle.putString("url", url);
                                            bundle.putString("token", access_token);
                                            bundle.putString("product_id", product_id);
                                            intent.putExtras(bundle);
                                            intent.setClass(activity, JallaRenPayView.class);
                                            activity.startActivity(intent);
                                        }
                                    });
                                }
                            }else if(order_type_from_server.equals("google")){
                                // 当前是 google pay 的需求， 从google play 拉起 sdk的支付流程
                                if(order_type_from_webpay.equals("1")) { // 弹出一个机制， 是否选择第三方支付
                                    // Google variant of the choice dialog: the other-pay option
                                    // opens the voucher-center page and the Google option starts
                                    // billing with the server order id.
                                    JallaRenIsPayCtrl.instance().JallaRenIsPayGoogleDialog(activity, new JallaRenIsPayCallBack() {

                                        // 从第三方支付拉起支付框
                                        @Override
                                        public void onOtherpay(String result) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    JSONObject extendJson = new JSONObject();
                                                    try {
                                                        extendJson.put("isPortrait", true);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    String url = JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL + "/voucherCenter?orderId=" +
                                                            jsonObject.optJSONObject("data").optString("order_id") + "&access_token=" + access_token +
                                                            "&language=" + JallaRenLanguage.getLanguage(activity) +
                                                            "&extend=" + extendJson;

                                                    Intent intent = new Intent();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("orderid", jsonObject.optJSONObject("data").optString("order_id"));
                                                    bundle.putString("price", product_price);
                                                    bundle.putString("url", url);
                                                    bundle.putString("token", access_token);
                                                    bundle.putString("product_id", product_id);
                                                    intent.putExtras(bundle);
                                                    intent.setClass(activity, JallaRenPayView.class);
                                                    activity.startActivity(intent);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onGooglepay(String callback) {
                                            // 在回调中执行  google pay
                                            startGooglePay(activity, user_id, access_token, product_name, product_id,
                                                    product_price, extra, server_id, role_id, role_name,
                                                    jsonObject.optJSONObject("data").optString("order_id"));

                                        }
                                    });
                                } else {// 项目不支持使用第三方支付
                                    // 拉起 google pay
                                    startGooglePay(activity, user_id, access_token, product_name, product_id,
                                            product_price, extra, server_id, role_id, role_name,
                                            jsonObject.optJSONObject("data").optString("order_id"));
                                }
                            } else {
                                // 扩展
                                JallaRenExtendsApi.instance().doExtendsPay(user_id, access_token,
                                        jsonObject.optJSONObject("data").optString("order_id"), product_name,
                                        product_id, product_price, extra, server_id, server_name, role_id, role_name, role_level);
                            }
                        }else{
                            // Server rejected the order: the listener gets the server message with
                            // code "-1", and the same message is shown as a toast.
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-1", jsonObject.optString("message"), "-1");
                            JallaRenToast.showMsg(activity, jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparseable response is reported to the listener with a fixed message
                        // and no toast.
                        JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-1", "create order json error", "-1");
                    }
                });
    }

    /**
     * Clears the refund flag on the shared status object, then hands off to the Google Play
     * controller with the server order id. Its finish callback is empty, so results are not
     * observed here.
     */
    private void startGooglePay(Activity activity, String user_id, String access_token, String product_name,
                                String product_id, String product_price, String extra, String server_id, String role_id,
                                String role_name, String orderId){
        JallaRenStatus.instance().isRefund = false;
        JallaRenGooglePayCtrl.instance().startGooglePay(activity, user_id, access_token, product_name,
                product_id, product_price, extra, server_id, role_id, role_name, orderId, new JallaRenCallBack() {
                    @Override
                    public void finish(String info) {
                    }
                });
    }

    /**
     * Asks the server for this account's refund order list, then either opens the refund screen or
     * reports a result code through checkFinish.
     */
    public void checkRefundOrderList(final Activity activity, final String user_id, final String access_token,
                                     final JallaRenCallBack checkFinish){
        // 先查询此账号是否可开启退款功能
        JallaRenStatus.instance().checkRefundFinish = checkFinish;
        // checkFinish was just stored on the shared status object, so code outside this method can
        // still finish the check. This matters on the path that opens the refund screen, where
        // checkFinish is not called here.
        String app_id = JallaRenAppInfo.getAppId(activity);
        String bundleId = JallaRenAppInfo.getBundleId(activity);
        String deviceId = JallaRenDeviceInfo.getDeviceID(activity);

        // Same scheme as the order signature: the secret followed by alphabetically ordered
        // key/value pairs, here access_token, app_id, bundleId, deviceid and user_id.
        String signStr = JallaRenAppInfo.getAppSecret(activity)+"access_token"+access_token+"app_id"+app_id+"bundleId"+bundleId+"deviceid"+deviceId+"user_id"+user_id;
        String sign = JallaRenMD5.upperCaseMd5(signStr);
        JallaRenHttpsApi.getInstance().getRefundOrderList(activity, user_id, access_token, sign, result -> {
            // open refund
            if(result == null) {
                // A null response reports the localized network-error string.
                checkFinish.finish(JallaRenRes.getString(activity, "jallaren_error_net"));
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Result codes sent to checkFinish are "0" when the list is empty, "empty" when
                // status is false, and "JSONException" on a parse error. A non-empty list opens
                // the refund screen instead.
                if (jsonObject.optBoolean("status")) {
                    JSONObject data_json = jsonObject.optJSONObject("data");
                    Log.d("kxd", "orderList.length = " + data_json.optJSONArray("orderList").length());
                    if (data_json.optJSONArray("orderList").length() > 0) {
                        //orderList.length > 0 的时候，显示退款页面
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The whole data object, not only orderList, is handed to the refund
                        // screen as a JSON string.
                        bundle.putString("orderData", data_json.toString());
                        bundle.putString("user_id", user_id);
                        bundle.putString("access_token", access_token);
                        intent.putExtras(bundle);
                        intent.setClass(activity, JallaRenRefund.class);
                        activity.startActivity(intent);
                    } else {
                        // 该用户查询退款功能，但无交易单
                        checkFinish.finish("0"); // 回调返回为0
                    }
                } else {
                    // 该用户查询退款功能，空订单
                    checkFinish.finish("empty"); // 回调返回为空
                }
            } catch (JSONException e) {
                e.printStackTrace();
                checkFinish.finish("JSONException");
            }
        });
    }

    /**
     * Only logs the last order type; no result is handled here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("kxd", "onActivityResult order_type_from_server = "+order_type_from_server);
    }
}
