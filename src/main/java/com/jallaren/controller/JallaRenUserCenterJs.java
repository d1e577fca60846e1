/*
 * Exposes Java methods to JavaScript running in the user center WebView. Through these methods the
 * page can close the screen, update the locally stored account, log out, open links, and start
 * Facebook, Google or TikTok sign-in. The page calls the methods on a WebView bridge thread, so
 * activity and WebView work is posted with runOnUiThread. Sign-in results are returned by
 * evaluating a global JS function on the same WebView.
 */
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
    /**
     * The activity is used for UI work and is finished on close or logout. The webView is the page
     * that receives the sign-in results.
     */
    public JallaRenUserCenterJs (Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void closeUserCenter(final String message) {
        Log.d("kxd","closeUserCenter 1 = " + message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void bindEmail(final String json) throws JSONException {
        Log.d("kxd","bindEmail 1 = " + json);
        JSONObject jsonObject = new JSONObject(json);
        String email = jsonObject.optString("email","0");
        List<JallaRenUserInfo> userInfoList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if (userInfoList != null && !userInfoList.isEmpty()) {
            // Sorts by JallaRenUserInfo's natural ordering and takes the first entry. That account
            // is rewritten with the new email while its name, password and phone are kept.
            Collections.sort(userInfoList);
            JallaRenUserInfo info = userInfoList.get(0);
            JallaRenUserDBManager.getInstance().addUserInfo(info.getUserName(), info.getPassword(), info.getPhone(), email);
        }
    }

    @JavascriptInterface
    public void bindPhone(final String json) throws JSONException {
        Log.d("kxd","bindPhone 1 = " + json);
        JSONObject jsonObject = new JSONObject(json);
        // Same as bindEmail, except that the phone is replaced and the email is kept.
        String phone = jsonObject.optString("phone","0");
        List<JallaRenUserInfo> userInfoList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if (userInfoList != null && !userInfoList.isEmpty()) {
            Collections.sort(userInfoList);
            JallaRenUserInfo info = userInfoList.get(0);
            JallaRenUserDBManager.getInstance().addUserInfo(info.getUserName(), info.getPassword(), phone, info.getEmail());
        }
    }

    @JavascriptInterface
    public void changePwdSuccess(final String message) {
        Log.d("kxd","changePwdSuccess 1 = " + message);
        List<JallaRenUserInfo> userInfoList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if (userInfoList != null && !userInfoList.isEmpty()) {
            Collections.sort(userInfoList);
            JallaRenUserInfo info = userInfoList.get(0);
            // Stores "0" as the password for the first sorted account, then logs out and closes
            // the page. Nothing happens if no account is stored.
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
    public void switchUser(final String message) {
        Log.d("kxd","switchUser 1 = " + message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JallaRenSDKImp.instance().logoutImp();
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void openBrowser(final String url) {
        Log.d("kxd","openBrowser 1 = " + url);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the component and selector leaves a plain browsable VIEW intent. The
                // system then resolves it to whichever app handles the URL.
                Uri uri= Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void startFacebookLogin(final String message) {
        Log.d("kxd","startFacebookLogin = " + message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Facebook controller is initialized with this activity before login starts,
                // which allows it to use the activity for the sign-in.
                JallaRenFbCtrl.instance().initFb(activity);
                JallaRenFbCtrl.instance().startFbLoginInUserCenter(new JallaRenStrCallBack() {
                    @Override
                    public void onSuccess(String accessToken) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("kxd","javascript:facebookUserInfo('" + accessToken + "')");
                                // JSONObject.quote turns the token into an escaped JS string
                                // literal, so quotes in it cannot break the call. For example,
                                // ab"c becomes "ab\"c".
                                webView.evaluateJavascript("facebookUserInfo(" + JSONObject.quote(accessToken) + ")", null);
                            }
                        });
                    }
                    // Failures are not passed to the page, so the page receives no
                    // facebookUserInfo call.
                    @Override
                    public void onFailed(String errCode, String errMsg, String errExt) {

                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void startGoogleLogin(final String message) {
        Log.d("kxd","startGoogleLogin = " + message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as startFacebookLogin: the Google ID token is passed to
                // googleUserInfo as a quoted string.
                JallaRenGoogleLoginCtrl.instance().initGoogleLogin(activity);
                JallaRenGoogleLoginCtrl.instance().startGoogleLoginInUserCenter(new JallaRenStrCallBack() {
                    @Override
                    public void onSuccess(String idToken) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("kxd","javascript:googleUserInfo('" + idToken + "')");
                                webView.evaluateJavascript("googleUserInfo(" + JSONObject.quote(idToken) + ")", null);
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
    public void startTiktokLogin(final String message) {
        Log.d("kxd","startTiktokLogin = " + message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If TikTok is already bound, startTiktokAuthInUserCenter returns without invoking
                // this callback. The authInfo string is the JSON holding code, code_verifier and
                // redirect_uri.
                JallaRenTiktokApi.instance().startTiktokAuthInUserCenter(activity, new JallaRenStrCallBack() {
                    @Override
                    public void onSuccess(String authInfo) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("kxd","javascript:tiktokUserInfo");
                                webView.evaluateJavascript("tiktokUserInfo(" + JSONObject.quote(authInfo) + ")", null);
                            }
                        });
                    }

                    // Failures, including an empty auth code, send nothing back to the page.
                    @Override
                    public void onFailed(String errCode, String errMsg, String errExt) {

                    }
                });
            }
        });
    }
}
