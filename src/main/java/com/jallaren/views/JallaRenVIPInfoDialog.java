/*
 * Shows a VIP page in a web view inside a dialog, and lets the page close the dialog or report
 * success back to the app. The constructor only stores the access token, the server and role
 * values and a callback. onCreate then puts those values into the query string of the user-center
 * page and loads it. The page reaches this object through the "android" JavaScript bridge:
 * closeWebView dismisses the dialog, and uploadSuccess calls the callback. The dialog cannot be
 * cancelled until the page fails to load.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.tools.JallaRenLanguage;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.zdy.JallaRenRoundWebView;

public class JallaRenVIPInfoDialog extends Dialog {

    private Activity activity;
    private View view;
    private JallaRenRoundWebView vip_info_webview;
    private WindowManager.LayoutParams params;

    /**
     * Called with onSuccess(null) each time the page calls uploadSuccess. Nothing from the page is
     * passed on.
     */
    private JallaRenCommonCallBack vipCallBack;

    /**
     * Constructor values are kept until onCreate adds them to the URL. Of these eight, only the
     * last seven go through Uri.encode; the token is appended as it is.
     */
    private String accessToken;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String score;

    public JallaRenVIPInfoDialog(Activity activity, String accessToken, String serverId, String serverName, String roleId, String roleName, String roleLevel, String vipLevel, String score, JallaRenCommonCallBack vipCallBack) {
        // The theme is looked up by name at runtime through JallaRenRes, not through a compiled R
        // id.
        super(activity, JallaRenRes.getStyleId(activity, "JallaRen_Float_Dialog"));
        this.activity = activity;
        this.accessToken = accessToken;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.score = score;
        this.vipCallBack = vipCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags apply to the dialog's own window, so the bars are hidden while the dialog
        // has focus, whatever the activity has set.
        super.onCreate(savedInstanceState);


        //隐藏状态栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The layout is inflated with no parent, and setContentView then gives it the dialog
        // window as its container.
        view = LayoutInflater.from(activity).inflate(JallaRenRes.getLayoutId(activity, "jallaren_vip_info_dialog"), null);
        setContentView(view);

        // The role and server values are URL-encoded, so a name containing '&', '=', '#' or spaces
        // reaches the page whole. A null field becomes the literal text "null".
        String url = JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL + "/vipfrom?access_token=" + accessToken + "&language=" + JallaRenLanguage.getLanguage(activity) + "&server_id=" + Uri.encode(serverId) + "&server_name=" + Uri.encode(serverName) + "&role_id=" + Uri.encode(roleId) + "&role_name=" + Uri.encode(roleName) + "&role_level=" + Uri.encode(roleLevel) + "&vip_level=" + Uri.encode(vipLevel) + "&score=" + Uri.encode(score);
        // Only the base path and "/vipfrom" are logged; the query string with the token and role
        // values is not written to the log.
        Log.i("kxd", "VIPInfourl = " + JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL + "/vipfrom");


        // The id is resolved by name, and the lookup only succeeds after setContentView has
        // installed the layout.
        vip_info_webview = findViewById(JallaRenRes.getId(activity, "vip_info_webview"));
        vip_info_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("kxd", "setWebViewClient onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
                // The default returns false, so links and redirects load inside this web view
                // instead of opening a browser.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A page that did not load cannot call closeWebView, so Back closes the dialog.
                setCancelable(true);
            }

        });

        // The custom-view callbacks only log and attach nothing, so fullscreen requests from the
        // page show no view.
        vip_info_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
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
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsAlert");
                // The default handling returns false, which lets WebView show its own alert dialog
                // for the page.
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });


        //WebSetting的常用操作
        WebSettings webSetting = vip_info_webview.getSettings();
        // JavaScript must be on, or the page cannot call closeWebView or uploadSuccess on the
        // bridge registered below.
        webSetting.setJavaScriptEnabled(true);//设置WebView属性，运行执行js脚本
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        webSetting.setAllowFileAccess(false);//禁止访问文件
        webSetting.setSupportZoom(false); // 支持缩放 false 禁止
        webSetting.setBuiltInZoomControls(false); //禁用内置缩放装置
        webSetting.setDisplayZoomControls(false); //禁用缩放控件
        webSetting.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSetting.setSupportMultipleWindows(false);//不支持多窗口
        webSetting.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSetting.setGeolocationEnabled(true);
        // getDir creates these private app directories if they do not exist, then returns them.
        webSetting.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath()); // 设置数据库路径
        webSetting.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);//启用或禁用插件
        // setMixedContentMode exists only from API 21, and compatibility mode lets an https page
        // load some http content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //添加js接口
        vip_info_webview.addJavascriptInterface(this, "android");

        // onCreate runs once per dialog instance, so the page loads on the first show, and later
        // show calls keep the page already loaded.
        vip_info_webview.loadUrl(url);


        // Back and outside taps cannot close the dialog, so closeWebView from the page is the only
        // way shown to dismiss it, unless the page fails to load.
        setCancelable(false);
        // The attributes are changed on a copy and then applied with setAttributes. RGBA_8888
        // gives the window an alpha channel, and the centre gravity places it in the middle of the
        // screen.
        Window window = getWindow();

        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @JavascriptInterface
    public void closeWebView(final String info) {
        Log.d("kxd", "closeUserCenter 1 = " + info);
        dismiss();
    }

    @JavascriptInterface
    public void uploadSuccess(final String info) {
        Log.d("kxd", "vip uploadsuccess = " + info);
        vipCallBack.onSuccess(null);
    }


}
