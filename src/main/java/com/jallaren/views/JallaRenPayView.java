/*
 * Hosts a web payment page in a WebView, fed by the URL, order id, product id, price and token
 * from the launching intent, and reports the result once the order has been checked with the
 * server. Links with http or https schemes load inside the WebView; any other scheme goes to
 * shouldOverrideUrlLoadingInner, which starts an intent: URI as a browsable intent or hands the
 * URL to startUrl. The page script calls closeWebView through the object bound as "android", and
 * the back key does the same. Both run checkOrderSuccess, which sends a signed status query, calls
 * the SDK listener, records payment details in JallaRenStatus and finishes the activity. The
 * static helpers open URLs or store links from any Context.
 */
package com.jallaren.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallaren.controller.JallaRenAppsFlyerCtrl;
import com.jallaren.controller.JallaRenFbEventCtrl;
import com.jallaren.controller.JallaRenFirebaseCtrl;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.views.zdy.JallaRenRoundWebView;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenPayView extends JallaRenBaseActivity{

    private Activity activity;
    private WebView jallaren_pay_webview;
    private JallaRenRoundWebView jallaren_usercenter_webview;
    private JallaRenLoadingDialog loadingDialog;
    private List<String> HTTP_SCHEMES = Arrays.asList("http", "https");
    /**
     * Set once in onCreate from the intent extras; orderid goes into the status query, while
     * product_id and price are stored in JallaRenStatus and passed to event reporting only when
     * the query reports success.
     */
    private String orderid;
    private String product_id;
    private String price;
    private String token;
    private String url;
    // Set by the first status request; back presses and close calls after it wait for its answer.
    private final AtomicBoolean checkingOrder = new AtomicBoolean();

    /**
     * 在Activity创建方法中，将当前Activity保存在公共变量中
     * 给当前的Activity设置布局
     * 初始化WebView
     * @param bundle
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        // Recorded in the shared JallaRenStatus instance as the current activity before the layout
        // is set.
        JallaRenStatus.instance().currentActivity = activity;
        setContentView(JallaRenRes.getLayoutId(JallaRenPayView.this, "jallaren_pay_view"));
        // 获取请求的URL
        url = getIntent().getExtras().getString("url");
        // Each lookup dereferences getExtras(), so the intent must carry an extras bundle; an
        // absent key yields null for that field.
        orderid = getIntent().getExtras().getString("orderid");
        product_id = getIntent().getExtras().getString("product_id");
        price = getIntent().getExtras().getString("price");
        token = getIntent().getExtras().getString("token");
        // 创建WebView
        jallaren_pay_webview = findViewById(JallaRenRes.getId(activity, "jallaren_pay_webview"));

        // The platform calls the request-based overload from API 24 and the string overload on
        // older versions, so both apply the same scheme rule.
        jallaren_pay_webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                Log.i("kxd", "setWebViewClient onPageFinished");
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request or URL becomes an empty string, which fails both prefix checks
                // and reaches shouldOverrideUrlLoadingInner, where the emptiness check makes it a
                // no-op; returning true still cancels the load.
                String url = request != null && request.getUrl() != null ? request.getUrl().toString(): "";
                Log.d("kxd", "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString() : ""));
                // Returning false lets the WebView load the page itself; e.g. a URL starting with
                // "https:" stays in the page, while one starting with "intent:" or a custom scheme
                // returns true so the WebView does not try to load it.
                if(url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                } else {
                    shouldOverrideUrlLoadingInner(view, url);
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
                // Same rule as the request-based overload, for platforms that call this one.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                } else {
                    shouldOverrideUrlLoadingInner(webView, url);
                    return true;
                }
            }
        });

        // These callbacks only log and otherwise defer to the default behaviour; onShowCustomView
        // attaches no view and does not call super.
        jallaren_pay_webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(webView, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                Log.i("kxd", "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("kxd", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView webView, final int newProgress){
                super.onProgressChanged(webView, newProgress);
            }
        });

        // JavaScript must be enabled for the page script to reach the "android" bridge and call
        // closeWebView.
        WebSettings webSettings = jallaren_pay_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        // Mixed-content mode and the third-party cookie setting exist only from API 21, hence the
        // version check; with MIXED_CONTENT_NEVER_ALLOW an https page cannot load http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(jallaren_pay_webview, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        activity.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Removes bridge objects that some older platform WebViews register on their own; any
        // failure is ignored so setup continues.
        try {
            jallaren_pay_webview.removeJavascriptInterface("searchBoxJavaBridge_");
            jallaren_pay_webview.removeJavascriptInterface("accessibility");
            jallaren_pay_webview.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        /**
         * 使用addJavascriptInterface绑定自定义的Java对象
         * JS中通过名为android的对象调用Java方法
         */
       jallaren_pay_webview.addJavascriptInterface(this, "android");
        /**
         * 加载H5页面
         */
        Log.d("kxd", "pay url = " + url);
        // Loaded last, after the client, settings and bridge are in place, so the first page
        // already sees the "android" object and the scheme rules.
        jallaren_pay_webview.loadUrl(url);
    }

    /**
     * H5关闭网页时，查询订单状态
     * @param name
     */
    @JavascriptInterface
    public void closeWebView(final String name) {
        // Called on a WebView background thread, not the UI thread; it only starts the status
        // query, and calls after the first are dropped by checkingOrder.
        Log.d("kxd", "huanyu js closeWebView = " + name);
        checkOrderSuccess(orderid);
    }

    private void checkOrderSuccess(String orderid) {
        // getAndSet checks and marks in one atomic step, so a close call from the page and a back
        // press on another thread start only one query; the flag is set nowhere else and never
        // cleared, so this activity queries at most once.
        if (checkingOrder.getAndSet(true)) {
            return;
        }
        // The signature input is the secret followed by name/value pairs in alphabetical name
        // order with no separators, then upper-case MD5; e.g. secret S, app id 7, bundle b, device
        // d and order 42 give "Sapp_id7bundleIdbdeviceiddorder_id42". The same four values are
        // sent alongside sign.
        String key = JallaRenAppInfo.getAppSecret(activity);
        String sb = key +
                "app_id" +
                JallaRenAppInfo.getAppId(activity) +
                "bundleId" +
                JallaRenAppInfo.getBundleId(activity) +
                "deviceid" +
                JallaRenDeviceInfo.getAndroidID(activity) +
                "order_id" +
                orderid;
        String sign = JallaRenMD5.upperCaseMd5(sb);
        JallaRenHttpsApi.getInstance()
                .jallarenCheckOrderStatus(activity,
                JallaRenDeviceInfo.getAndroidID(activity),
                JallaRenAppInfo.getAppId(activity),
                JallaRenAppInfo.getBundleId(activity),
                orderid,
                sign,
                new JallaRenHttpsResult() {
                    @Override
                    public void result(String res) {
                        if (res == null) {
                            // The request failed (no network): the page closes as a failed pay.
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-3", "tradeQuery network error", "-3");
                            finish();
                            return;
                        }
                        try {
                            // A body that is not a JSON object goes to the catch below and is
                            // reported as a failure; in every branch the activity finishes at the
                            // end.
                            JSONObject data = new JSONObject(res);
                            // optBoolean yields false when status is absent or not readable as a
                            // boolean, so such replies take the failure branch.
                            if (data.optBoolean("status")) {
                                // 支付成功，执行支付成功回调
                                JallaRenSDKImp.instance().getJallaRenSDKListener().onPaySuccess();
                                // num is a payment count from the reply: 1 is handled as the first
                                // purchase, 2 as the second, 3 as the third.
                                int num = data.optJSONObject("data").optInt("num");
                                JallaRenStatus.instance().orderCurrency = data.optJSONObject("data").optString("currency");
                                JallaRenStatus.instance().orderId = orderid;
                                JallaRenStatus.instance().payType = data.optJSONObject("data").optString("pay_type");
                                JallaRenStatus.instance().productId = product_id;
                                // firstPay is true only when num is exactly 1; a missing num reads
                                // as 0 through optInt and counts as not first.
                                if (num == 1) {
                                    JallaRenStatus.instance().firstPay = true;
                                } else {
                                    JallaRenStatus.instance().firstPay = false;
                                }
                                JallaRenStatus.instance().payTime = data.optJSONObject("data").optString("pay_time");
                                JallaRenStatus.instance().amount = price;
                                // The purchase event goes to all three analytics controllers with
                                // the price string from the intent, not an amount from the reply.
                                JallaRenAppsFlyerCtrl.instance().afEventPay(activity, price);
                                JallaRenFirebaseCtrl.instance().firebaseEventPay(activity, price);
                                JallaRenFbEventCtrl.instance().fbEventPay(activity, price);
                                // 判断次数，自定义事件
                                if (num == 1) {
                                    // 首次支付
                                    Log.d("kxd", "上报首次付费");
                                    // Only num 1, 2 and 3 send a milestone event (first_purchase,
                                    // second_purchase, third_purchase) to the same three
                                    // controllers; any other count sends none.
                                    JSONObject value = new JSONObject();
                                    try {
                                        value.put("event_name", "first_purchase");
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                    JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity, value);
                                    JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity, value);
                                    JallaRenFbEventCtrl.instance().fbZdyEvent(activity, value);
                                } else if (num == 2) {
                                    // 二次支付
                                    Log.d("kxd", "上报二次付费");
                                    JSONObject value = new JSONObject();
                                    try {
                                        value.put("event_name", "second_purchase");
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                    JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity, value);
                                    JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity, value);
                                    JallaRenFbEventCtrl.instance().fbZdyEvent(activity, value);
                                } else if (num == 3) {
                                    // 三次支付
                                    Log.d("kxd", "上报三次付费");
                                    JSONObject value = new JSONObject();
                                    try {
                                        value.put("event_name", "third_purchase");
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                    JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity, value);
                                    JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity, value);
                                    JallaRenFbEventCtrl.instance().fbZdyEvent(activity, value);
                                }
                            } else {
                                // The server's message is both toasted and passed as the failure
                                // message; the SDK failure code is "-3" in every failure path
                                // here.
                                JallaRenToast.showMsg(activity, data.optString("message"));
                                // 支付失败，执行支付失败回调
                                JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-3", data.optString("message"), "-3");
                            }
                        } catch (JSONException e) {
                            // A parse failure is reported as failed with a fixed message, then
                            // falls through to finish().
                            e.printStackTrace();
                            JallaRenToast.showMsg(activity, "tradeQuery json error");
                            // 验证订单失败
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-3", "tradeQuery json error", "-3");
                        }
                        // Reached after success, server-side failure and parse failure alike, so
                        // every non-null reply closes the page; the null case closes it above.
                        finish();
                    }
                });
    }

    /**
     * Non-intent schemes go to startUrl as a view intent in a new task. An intent: URI is parsed,
     * marked browsable and stripped of component and selector, so the system resolves it by action
     * and data like a clicked link; parse errors or a missing handler are caught and logged and
     * the page stays.
     */
    private boolean shouldOverrideUrlLoadingInner(WebView webView, String url) {
        if(!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if(uri != null) {
                Log.d("kxd", "shceme = " + uri.getScheme());
                if (!"intent".equals(uri.getScheme())) {

                    startUrl(activity, url, true);
                    return true;
                } else {
                    Log.d("kxd", "intent ======== ");
                    try {
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Log.d("kxd", "intent ======== Exception ");
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing for a null context or empty URL, and swallows any launch error such as no app
     * handling the URL; FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity.
     */
    public static void startUrl(Context context, String url, boolean isNewTask) {
        if ((context != null) && (!TextUtils.isEmpty(url))) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (isNewTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 判断是否存在某应用
     *
     * @param context
     * @param intent
     * @param packageName
     * @return
     */
    public static boolean hasActivity(Context context, Intent intent, String packageName) {
        // Returns true only if an activity that matches the intent under MATCH_DEFAULT_ONLY
        // belongs to packageName; the loop returns false once the iterator runs out. E.g. matches
        // from packages a and b with packageName b return true on the second step.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if ((infos != null) && (infos.size() > 0)) {
            Iterator<ResolveInfo> iterator = infos.iterator();
            ResolveInfo info;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                info = iterator.next();
            } while (!info.activityInfo.packageName.equals(packageName));

            return true;
        } else {
            return false;
        }
    }

    /**
     * 启动URL打开应用商店
     *
     * @param context
     * @param url
     * @param forceUseGoogle
     */
    public static void startAppMarketWithUrl(Context context, String url, boolean forceUseGoogle) {
        // The intent is pinned to the com.android.vending package when forced or when that package
        // can handle it; otherwise any app may open it. If starting fails, e.g. when forced but
        // the package is absent, it retries through startUrl with no package set.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if ((forceUseGoogle) || (hasActivity(context, intent, "com.android.vending"))) {
                intent.setPackage("com.android.vending");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                startUrl(context, url, true);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * 返回键：查询订单状态后退出页面
     *
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true) so the activity does not close directly; it only starts the
        // status query, whose callback finishes the activity, and later presses are dropped by
        // checkingOrder.
        Log.d("kxd", "onKeyDown 1 ");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("kxd", "onKeyDown KEYCODE_BACK 2 ");
            checkOrderSuccess(orderid);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
