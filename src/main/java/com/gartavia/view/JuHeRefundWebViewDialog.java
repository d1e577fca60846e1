/*
 * Shows a web page, given by URL at construction, in a centered, non-cancelable dialog that covers
 * the screen. The close button is its only way out. Style, layout and view ids are looked up by
 * name in the host package at runtime. All setup, including loading the URL, happens in onCreate,
 * which Dialog runs once on first show, so showing the same dialog again keeps the loaded page.
 * The web clients mostly log and defer to default behavior.
 */
package com.gartavia.view;

import android.annotation.SuppressLint;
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

public class JuHeRefundWebViewDialog extends Dialog {

    private Activity activity;
    private View view;

    private String refundUrl;
    private WebView juhe_refund_url_view;
    private Button juhe_refund_dialog_bt_close;

    public JuHeRefundWebViewDialog(Activity ctx, String url) {
        // getIdentifier returns 0 when the style name is absent, and a theme of 0 makes Dialog
        // fall back to the default dialog theme.
        super(ctx , ctx.getResources().getIdentifier("JuHe_AgeTips_Dialog","style",ctx.getPackageName()));
        activity = ctx;
        refundUrl = url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars. These flags are not immersive, so a user touch can
        // bring the navigation bar back.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // With a null parent, the root's layout_ sizes are ignored, and setContentView then fills
        // the window with the view.
        view = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("juhe_refund_view","layout",activity.getPackageName()), null);
        setContentView(view);
        // If the layout lacks either view, the lookup yields null and the setup calls below throw
        // NullPointerException.
        juhe_refund_url_view = view.findViewById(activity.getResources().getIdentifier("juhe_refund_url_view","id",activity.getPackageName()));
        juhe_refund_dialog_bt_close = view.findViewById(activity.getResources().getIdentifier("juhe_refund_dialog_bt_close","id",activity.getPackageName()));
        juhe_refund_dialog_bt_close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.d("kxd", "jallaren_web_xieyi_dialog_bt_close click");
               // This is the only way to close, since setCancelable(false) below blocks back
               // presses and outside taps.
               dismiss();
            }
        });
        juhe_refund_url_view.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("kxd", "setWebViewClient onPageFinished");
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
                // The base returns false, so every link loads inside this WebView rather than
                // going to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        juhe_refund_url_view.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsConfirm");
                // The base returns false, leaving the WebView to show its own confirm prompt;
                // onJsAlert below works the same way.
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only logs: the custom view, such as full-screen video, is not attached anywhere
                // and its callback is not called.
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

        WebSettings webSettings = juhe_refund_url_view.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许使用js
        //設定能夠允許window.open
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // With multiple windows off, window.open (allowed above) loads in this same WebView
        // instead of a new window.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // getDir creates the directory in the app's private storage if it is missing, with an app_
        // prefix on the name.
        webSettings.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // setMixedContentMode exists only from API 21; this setting lets an HTTPS page load HTTP
        // resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        Log.d("kxd","usercenter = "+ refundUrl);
        juhe_refund_url_view.loadUrl(refundUrl);
        setCancelable(false);
        Window dialogWindow = this.getWindow();
        // The attributes are changed on a copy and take effect only when setAttributes writes them
        // back.
        params = dialogWindow.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(params);
    }

    /**
     * Window attributes set in onCreate; null until the dialog is first shown.
     */
    WindowManager.LayoutParams params;


}
