/*
 * Serves as a JavaScript bridge for a notice web page. closeNotice finishes the hosting activity,
 * and openBrowser opens the given URL with an ACTION_VIEW intent. Both hop to the UI thread,
 * because WebView calls JavascriptInterface methods on a background thread.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class JallaRenNoticeJs {

    private Activity activity;

    public JallaRenNoticeJs(Activity activity) {
        this.activity = activity;
    }

    // 关闭公告页
    @JavascriptInterface
    public void closeNotice(String message){
        // The message argument is only logged.
        Log.d("kxd", "closeUserCenter 1 = " + message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void openBrowser(String webUrl){
        Log.d("kxd", "openBrowser 1 = " + webUrl);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(webUrl);
                // 如果想从串联字符串得到Uri，使用Uri.parse (String uriString);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The intent is started with whatever string the page passes; no scheme or null
                // check is made.
                activity.startActivity(intent);
            }
        });
    }

}
