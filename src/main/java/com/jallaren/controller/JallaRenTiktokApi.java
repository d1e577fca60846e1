/*
 * Runs TikTok's OAuth authorization (with a PKCE code verifier) for three flows: login, linking in
 * the user center, and binding to a game token. Every flow goes through a single shared instance.
 * A start method records the flow type, redirect URI and callback, then createTiktokApi sends the
 * request to the TikTok app. onNewIntent later reads the returned auth code and dispatches on
 * authType. The fields are overwritten by each start call, so a response is always handled as
 * belonging to the most recent start call.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenPicTool;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.utils.JallaRenSDKConstants;
import com.tiktok.open.sdk.auth.AuthApi;
import com.tiktok.open.sdk.auth.AuthRequest;
import com.tiktok.open.sdk.auth.AuthResponse;
import com.tiktok.open.sdk.auth.utils.PKCEUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenTiktokApi {
    /**
     * Created on the first call to instance() and reused after that, so all flows share the same
     * fields.
     */
    public static JallaRenTiktokApi tiktokCtrl;
    private AuthApi authApi;
    private AuthRequest authRequest;
    /**
     * Chosen by each start method. onNewIntent uses the same value to parse the response, and it
     * is also sent on to the server or the page, so all of these uses must agree.
     */
    private String redirectUri;
    private String token;//for game bind
    /**
     * The login credentials the server returns. They are kept in fields so that
     * onRequestPermissionsResult can finish the login after the storage permission prompt.
     */
    private String username;
    private String password;
    // 0 login in login view, 1 auth in user center, 2 bind in game
    private int authType = 0;
    /**
     * A new value is generated on each createTiktokApi call. It is sent along with the auth code
     * in all three flows.
     */
    private String codeVerifier;
    /**
     * Used only when authType is 0. The user center and game flows report through tiktokCb
     * instead.
     */
    private JallaRenCommonCallBack loginCb;
    private JallaRenStrCallBack tiktokCb;
    public static JallaRenTiktokApi instance() {
        if (tiktokCtrl == null) {
            tiktokCtrl = new JallaRenTiktokApi();
        }
        return tiktokCtrl;
    }

    /**
     * isGeLei picks one of two redirect schemes built from the bundle id. loginCb and authType are
     * set before the request so that onNewIntent routes the response to startLogin.
     */
    public void startTiktokAuthInLoginView(Activity activity, boolean isGeLei, JallaRenCommonCallBack commonCallBack) {
        loginCb = commonCallBack;
        authType = 0;
        if (isGeLei) {
            redirectUri = JallaRenAppInfo.getBundleId(activity) + "://tiktokoauthingeleilogin";
        } else {
            redirectUri = JallaRenAppInfo.getBundleId(activity) + "://tiktokoauthinlogin";
        }
        createTiktokApi(activity);
    }

    public void startTiktokAuthInUserCenter(Activity activity, JallaRenStrCallBack strCallBack) {
        // Returns without invoking strCallBack when an account is already bound, so the caller
        // gets no reply in that case.
        if (JallaRenStatus.instance().isBindTiktok) {
            Log.d("kxd", "startTiktokAuthInUserCenter ---- 已经绑定了");
            return;
        }
        authType = 1;
        redirectUri = JallaRenAppInfo.getBundleId(activity) + "://tiktokoauthinusercenter";
        tiktokCb = strCallBack;
        createTiktokApi(activity);
    }

    /**
     * gameToken is kept in token so that startBind can send it to the bind endpoint.
     */
    public void startTiktokAuthForGame(Activity activity, String gameToken, JallaRenStrCallBack strCallBack) {
        if (JallaRenStatus.instance().isBindTiktok) {
            Log.d("kxd", "startTiktokAuthForGame ---- 已经绑定了");
            return;
        }
        authType = 2;
        redirectUri = JallaRenAppInfo.getBundleId(activity) + "://tiktokoauthforgame";
        token = gameToken;
        tiktokCb = strCallBack;
        createTiktokApi(activity);
    }

    public void onNewIntent(Intent intent) {
        // If no start method has created authApi yet, there is no pending request to match, and
        // the intent is ignored.
        if (authApi == null) {
            return;
        }
        Log.d("kxd", "Auth_Type = " + authType);
        AuthResponse authResponse = authApi.getAuthResponseFromIntent(intent, redirectUri);
        Log.d("kxd", "authResponse.getAuthCode().isEmpty() = " + authResponse.getAuthCode().isEmpty());
        Log.d("kxd", "authResponse.getGrantedPermissions() = " + authResponse.getGrantedPermissions());
        Log.d("kxd", "authResponse.getAuthError() = " + authResponse.getAuthError());
        Log.d("kxd", "authResponse.getAuthErrorDescription() = " + authResponse.getAuthErrorDescription());
        // A non-empty auth code is routed by authType: 0 logs in, 1 hands the code to the web
        // page, and 2 binds to the game.
        if (!authResponse.getAuthCode().isEmpty()) {
            Log.d("kxd", "!authResponse.getAuthCode().isEmpty()");
            switch (authType) {
                case 0:
                    startLogin(authResponse.getAuthCode());
                    break;
                case 1:
                    // get user info
                    try {
                        // Builds something like
                        // {"code":"abc","code_verifier":"xyz","redirect_uri":"<bundle>://tiktokoauthinusercenter"}.
                        // This lets the page redeem the code itself.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", authResponse.getAuthCode());
                        jsonObject.put("code_verifier", codeVerifier);
                        jsonObject.put("redirect_uri", redirectUri);
                        tiktokCb.onSuccess(jsonObject.toString());
                    } catch (JSONException e) {
                        // Any JSONException from building this object is rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                    break;
                case 2:
                    startBind(authResponse.getAuthCode());
                    break;
            }


        } else {
            // An empty code reports "-1" only when the response carries a nonzero error code. With
            // error code 0, neither callback is invoked.
            if (authResponse.getErrorCode() != 0) {
                Log.d("kxd", "authResponse.getErrorMsg() = " + authResponse.getErrorMsg());
                if (authType == 0) {
                    loginCb.onFailed("-1", "AuthCode isEmpty", "-1");
                } else {
                    tiktokCb.onFailed("-1", "AuthCode isEmpty", "-1");
                }
                if (authResponse.getErrorMsg() == null) {
                    String errorDescription = authResponse.getAuthErrorDescription();
                }
            }

        }
    }

    private void startLogin(String authCode) {
        Activity activity = JallaRenStatus.instance().currentActivity;
        // The string starts with the app secret, followed by key/value pairs whose keys are in
        // alphabetical order, for example "SECRETapp_id123bundleIdcom.xchannelgpcodeabc…".
        // Changing a key, a value or their order changes the resulting sign.
        String tempSign = JallaRenAppInfo.getAppSecret(activity) + "app_id"
                + JallaRenAppInfo.getAppId(activity) + "bundleId"
                + JallaRenAppInfo.getBundleId(activity) + "channel"
                + JallaRenAppInfo.getAppChannel(activity)
                + "code" + authCode
                + "code_verifier" + codeVerifier
                + "deviceid" + JallaRenDeviceInfo.getDeviceID(activity)
                + "redirect_uri" + redirectUri;
        // The upper-case MD5 of the concatenated string is sent as the request signature.
        String sign = JallaRenMD5.upperCaseMd5(tempSign);
        JallaRenHttpsApi.getInstance().jallarenVerifyTiktokLoginToken(activity, authCode, codeVerifier, redirectUri, sign, new JallaRenHttpsResult() {
            @Override
            public void result(String res) {
                // A null result is treated as a network failure and reported as "-2".
                if (res == null) {
                    loginCb.onFailed("-2", JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // When status is true, the data object supplies the account credentials, and
                    // isNew marks whether this login registered a new account.
                    if (jsonObject.optBoolean("status")) {
                        username = jsonObject.optJSONObject("data").optString("username");
                        password = jsonObject.optJSONObject("data").optString("password");
                        if (jsonObject.optJSONObject("data").optBoolean("isNew")) {
                            JallaRenStatus.instance().isRegister = true;
                            JallaRenStatus.instance().sdkUserRegType = "tiktok";
                        } else {
                            JallaRenStatus.instance().isRegister = false;
                        }
                        // A password whose length is not 32 first goes through the storage
                        // permission and screenshot step. A 32-character password logs in
                        // directly.
                        if (password.length() != 32) {
                            // The permission check, the tips dialog and the toast all run on the
                            // UI thread, because this callback may arrive on another thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final String[] save_permissions = JallaRenUtils.getStoragePermisssion(activity);
                                    // Only the first permission returned by getStoragePermisssion
                                    // decides which branch runs.
                                    if (ContextCompat.checkSelfPermission(activity, save_permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                        // 弹窗
                                        JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                                            @Override
                                            public void onClicked(int position) {
                                                // This request code is matched in
                                                // onRequestPermissionsResult, which creates the
                                                // screenshot and then continues the login.
                                                ActivityCompat.requestPermissions(activity, save_permissions, JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_Tiktok);
                                            }
                                        });
                                    } else {
                                        // 创建截图
                                        JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_tiktok_bind"), username, password);
                                        // tip
                                        String tip = String.format(JallaRenRes.getString(activity, "jallaren_third_bind"), JallaRenRes.getString(activity, "jallaren_tiktok_bind"), username);
                                        JallaRenToast.showMsg(activity, tip);
                                        // login
                                        doTiktokAccountLoginAction(activity, username, password);
                                    }
                                }
                            });
                        } else {
                            // login
                            doTiktokAccountLoginAction(activity, username, password);
                        }
                    } else {
                        // A server-side rejection is reported as "-3" with the server's message. A
                        // JSON parse error also uses "-3".
                        loginCb.onFailed("-3", jsonObject.optString("message"), "-3");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginCb.onFailed("-3", "tiktok verify json error", "tiktok verify json error");
                }

            }
        });
    }

    /**
     * Logs in through the regular account controller with the credentials TikTok verification
     * produced. Success passes null to loginCb, and any failure is remapped to code "-4".
     */
    private void doTiktokAccountLoginAction(Activity activity, String loginuserName, String loginPassword) {
        JallaRenLoginController.instance().startLogin(activity, loginuserName, loginPassword, new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                loginCb.onSuccess(null);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg, String errorExt) {
                loginCb.onFailed("-4", errorMsg, "-4");
            }
        });

    }

    /**
     * Uses mainActivity, whereas startLogin uses currentActivity. isBindTiktok is set to true only
     * on a status-true reply, and every failure path resets it to false.
     */
    private void startBind(String authCode) {
        JallaRenHttpsApi.getInstance().bindTikTokId(JallaRenStatus.instance().mainActivity, token, authCode, codeVerifier, redirectUri, new JallaRenHttpsResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    tiktokCb.onFailed("-2", JallaRenRes.getString(JallaRenStatus.instance().mainActivity, "jallaren_error_net"), "-2");
                    JallaRenStatus.instance().isBindTiktok = false;
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.optBoolean("status")) {
                        JallaRenStatus.instance().isBindTiktok = true;
                        tiktokCb.onSuccess("success");
                    } else {
                        tiktokCb.onFailed("-4", jsonObject.optString("message"), "-4");
                        JallaRenStatus.instance().isBindTiktok = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tiktokCb.onFailed("-3", "json error", "-3");
                    JallaRenStatus.instance().isBindTiktok = false;
                }
            }
        });
    }


    /**
     * A new AuthApi and code verifier are created on every call, so an older pending response no
     * longer matches the stored state.
     */
    private void createTiktokApi(Activity activity) {
        authApi = new AuthApi(activity);
        //生成随机值 code_verifier，用于完成 PKCE 流程
        codeVerifier = PKCEUtils.INSTANCE.generateCodeVerifier();
        //准备好授权请求，然后将请求发送至 TikTok app 进行授权
        String tiktokKey = JallaRenRes.getString(activity, "tiktok_client_key");
        Log.d("kxd", "tiktok_client_key = " + tiktokKey);
        Log.d("kxd", "redirectUri = " + redirectUri);
        // The client key comes from a string resource. The requested scope is user.info.basic, and
        // the redirectUri and verifier are the ones stored above.
        authRequest = new AuthRequest(JallaRenRes.getString(activity, "tiktok_client_key"),
                "user.info.basic",
                redirectUri,
                codeVerifier,
                false, "",
                "");
        // Authorization is done through the installed TikTok app. The result comes back as an
        // intent for onNewIntent.
        authApi.authorize(authRequest, AuthApi.AuthMethod.TikTokApp);
    }

    public boolean isBindTiktok() {
        return JallaRenStatus.instance().isBindTiktok;
    }

    /**
     * Resumes the login that startLogin paused for the storage permission, using the saved
     * username and password.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("kxd", "tiktok ctrl onRequestPermissionsResult");
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_Tiktok) {
            // 存储权限授予后创建截图
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 创建截图
                JallaRenPicTool.createPic(JallaRenStatus.instance().currentActivity, JallaRenRes.getString(JallaRenStatus.instance().currentActivity, "jallaren_tiktok_bind"), username, password);
                // tip
                String tip = String.format(JallaRenRes.getString(JallaRenStatus.instance().currentActivity, "jallaren_third_bind"), JallaRenRes.getString(JallaRenStatus.instance().currentActivity, "jallaren_tiktok_bind"), username);
                JallaRenToast.showMsg(JallaRenStatus.instance().currentActivity, tip);
            } else {
                // When permission is denied and is_exit is set, the activity is finished and the
                // process is ended. Otherwise no screenshot is made.
                boolean is_exit = JallaRenStatus.instance().is_exit;
                if (is_exit) {
                    JallaRenStatus.instance().currentActivity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
            // login
            doTiktokAccountLoginAction(JallaRenStatus.instance().currentActivity, username, password);
        }
    }
}
