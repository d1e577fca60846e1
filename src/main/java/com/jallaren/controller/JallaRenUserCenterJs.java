package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenUserInfo;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenUserCenterJs {
    private Activity activity;
    private WebView webView;
    public JallaRenUserCenterJs (Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void closeUserCenter(final String str) {
        Log.d("kxd","closeUserCenter 1 = " + str);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void bindEmail(final String str) throws JSONException {
        Log.d("kxd","bindEmail 1 = " + str);
        JSONObject jsonObject = new JSONObject(str);
        String email = jsonObject.optString("email","0");
        List<JallaRenUserInfo> userInfoList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if (userInfoList != null && !userInfoList.isEmpty()) {
            Collections.sort(userInfoList);
            JallaRenUserInfo info = userInfoList.get(0);
            JallaRenUserDBManager.getInstance().addUserInfo(info.getUserName(), info.getPassword(), info.getPhone(), email);
        }
    }

    @JavascriptInterface
    public void bindPhone(final String str) throws JSONException {
        Log.d("kxd","bindPhone 1 = " + str);
        JSONObject jsonObject = new JSONObject(str);
        String phone = jsonObject.optString("phone","0");
        List<JallaRenUserInfo> userInfoList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if (userInfoList != null && !userInfoList.isEmpty()) {
            Collections.sort(userInfoList);
            JallaRenUserInfo info = userInfoList.get(0);
            JallaRenUserDBManager.getInstance().addUserInfo(info.getUserName(), info.getPassword(), phone, info.getEmail());
        }
    }

    @JavascriptInterface
    public void changePwdSuccess(final String str) {
        Log.d("kxd","changePwdSuccess 1 = " + str);
        List<JallaRenUserInfo> userInfoList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if (userInfoList != null && !userInfoList.isEmpty()) {
            Collections.sort(userInfoList);
            JallaRenUserInfo info = userInfoList.get(0);
            JallaRenUserDBManager.getInstance().addUserInfo(info.getUserName(), "0", info.getPhone(), info.getEmail());
            Log.d("kxd","changePwdSuccess 2 ");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JallaRenSDKImp.instance().logoutImp();
                    activity.finish();
                }
            });
        }
    }

    @JavascriptInterface
    public void switchUser(final String str) {
        Log.d("kxd","switchUser 1 = " + str);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JallaRenSDKImp.instance().logoutImp();
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void openBrowser(final String str) {
        Log.d("kxd","openBrowser 1 = " + str);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri= Uri.parse(str);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void startFacebookLogin(final String str) {
        Log.d("kxd","startFacebookLogin = " + str);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JallaRenFbCtrl.instance().initFb(activity);
                JallaRenFbCtrl.instance().startFbLoginInUserCenter(new JallaRenStrCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("kxd","javascript:facebookUserInfo('" + msg + "')");
                                webView.evaluateJavascript("facebookUserInfo(" + JSONObject.quote(msg) + ")", null);
                            }
                        });
                    }
                    @Override
                    public void onFailed(String errCode, String errMsg, String errExt) {

                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void startGoogleLogin(final String str) {
        Log.d("kxd","startGoogleLogin = " + str);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JallaRenGoogleLoginCtrl.instance().initGoogleLogin(activity);
                JallaRenGoogleLoginCtrl.instance().startGoogleLoginInUserCenter(new JallaRenStrCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("kxd","javascript:googleUserInfo('" + msg + "')");
                                webView.evaluateJavascript("googleUserInfo(" + JSONObject.quote(msg) + ")", null);
                            }
                        });
                    }
                    @Override
                    public void onFailed(String errCode, String errMsg, String errExt) {

                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void startTiktokLogin(final String str) {
        Log.d("kxd","startTiktokLogin = " + str);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JallaRenTiktokApi.instance().startTiktokAuthInUserCenter(activity, new JallaRenStrCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("kxd","javascript:tiktokUserInfo");
                                webView.evaluateJavascript("tiktokUserInfo(" + JSONObject.quote(msg) + ")", null);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String errCode, String errMsg, String errExt) {

                    }
                });
            }
        });
    }
}
