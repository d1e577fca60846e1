/*
 * Shows a web page with a title bar and a close button in a dialog; the caller gives the page's
 * title and URL. The constructor stores both, and onCreate inflates the layout, sets up the web
 * view, loads the URL and sets the title text. The close button dismisses the dialog. The dialog
 * keeps Dialog's default cancelable state, so Back also closes it. Its web settings match the VIP
 * dialog, except that file access is turned on here.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jallaren.tools.JallaRenRes;

public class JallaRenWebXieYiDialog extends Dialog {

    private Activity activity;
    private View view;
    private WindowManager.LayoutParams params;

    /**
     * Used only in onCreate: the title goes to the TextView, and the URL goes to loadUrl
     * unchanged.
     */
    private String title;
    private String url;

    private TextView jallaren_web_xieyi_dialog_title;
    private Button jallaren_web_xieyi_dialog_bt_close;
    private WebView jallaren_web_xieyi_dialog_webview;


    /**
     * Nothing is shown or loaded here; building the view waits until onCreate runs on the first
     * show.
     */
    public JallaRenWebXieYiDialog(Activity activity, String title, String url) {
        super(activity, JallaRenRes.getStyleId(activity, "JallaRen_Float_Dialog"));
        this.activity = activity;
        this.title = title;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //隐藏状态栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);


        view = LayoutInflater.from(activity).inflate(JallaRenRes.getLayoutId(activity, "jallaren_web_xieyi_dialog"), null);
        setContentView(view);


        // All three views are found on the inflated root, with their ids resolved by name at
        // runtime through JallaRenRes.
        jallaren_web_xieyi_dialog_title = view.findViewById(JallaRenRes.getId(activity, "jallaren_web_xieyi_dialog_title"));
        jallaren_web_xieyi_dialog_bt_close = view.findViewById(JallaRenRes.getId(activity, "jallaren_web_xieyi_dialog_bt_close"));
        jallaren_web_xieyi_dialog_webview = view.findViewById(JallaRenRes.getId(activity, "jallaren_web_xieyi_dialog_webview"));

        // This button is one way out; since setCancelable is never called, Back and the theme's
        // outside-touch setting also work.
        jallaren_web_xieyi_dialog_bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("kxd", "jallaren_web_xieyi_dialog_bt_close click");
                dismiss();
            }
        });

        // Unlike the VIP dialog there is no error handler here. The default
        // shouldOverrideUrlLoading returns false, so links stay inside the web view.
        jallaren_web_xieyi_dialog_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("kxd", "setWebViewClient onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
                return super.shouldOverrideUrlLoading(view, url);
            }


        });

        // The custom-view callbacks only log, and alerts and confirms fall back to the default
        // WebView dialogs.
        jallaren_web_xieyi_dialog_webview.setWebChromeClient(new WebChromeClient() {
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
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });


        //WebSetting的常用操作
        WebSettings webSetting = jallaren_web_xieyi_dialog_webview.getSettings();
        webSetting.setJavaScriptEnabled(true);//设置WebView属性，运行执行js脚本
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        // Turning file access on lets this web view show file: URLs, as well as pages from the
        // network.
        webSetting.setAllowFileAccess(true);//设置可以访问文件
        webSetting.setSupportZoom(false); // 支持缩放 false 禁止
        webSetting.setBuiltInZoomControls(false); //禁用内置缩放装置
        webSetting.setDisplayZoomControls(false); //禁用缩放控件
        webSetting.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSetting.setSupportMultipleWindows(false);//不支持多窗口
        webSetting.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSetting.setGeolocationEnabled(true);
        webSetting.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath()); // 设置数据库路径
        webSetting.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);//启用或禁用插件
        // This setting exists only from API 21, so older devices keep their default behaviour for
        // mixed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //添加js接口
        jallaren_web_xieyi_dialog_webview.addJavascriptInterface(this, "android");

        Log.d("kxd", "usercenter = " + url);
        // loadUrl returns at once and loads in the background, so setting the title after it still
        // shows the title before the page appears.
        jallaren_web_xieyi_dialog_webview.loadUrl(url);
        jallaren_web_xieyi_dialog_title.setText(title);


        // As in the VIP dialog, the window gets an alpha-capable format, the application window
        // type and centre gravity through a changed copy of its attributes.
        Window window = getWindow();

        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }


}
