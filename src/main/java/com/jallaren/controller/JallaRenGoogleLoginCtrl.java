/*
 * Runs Google sign-in, exchanges the Google ID token with the backend for SDK account credentials,
 * and logs in with them. initGoogleLogin builds the sign-in client. startGoogleLogin either
 * verifies a supplied ID and token directly or starts the Google sign-in screen, whose result
 * returns through onActivityResult, which the host activity must forward. verifyGoogleToken asks
 * the backend for a username and password. For some accounts it first saves the credentials as a
 * picture, which may need a storage permission whose answer arrives through
 * onRequestPermissionsResult. The credentials are held in fields between these steps, and the
 * final login goes through JallaRenLoginController. startGoogleLoginInUserCenter is a separate
 * path that only returns the ID token.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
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

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenGoogleLoginCtrl {

    private Activity activity;
    public static JallaRenGoogleLoginCtrl googleCtrl;
    /**
     * Created only in initGoogleLogin, and both sign-in paths call it, so initGoogleLogin must run
     * first.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Receives the outcome of the full login flow, including the final login started by
     * doGoogleAccountLoginAction.
     */
    private JallaRenCommonCallBack googleCallBack;
    private JallaRenStrCallBack strCallBack;

    /**
     * Credentials from the last backend verification, kept so login can resume from
     * onRequestPermissionsResult after the permission dialog.
     */
    private String username, password;


    public static JallaRenGoogleLoginCtrl instance() {
        if (googleCtrl == null) {
            googleCtrl = new JallaRenGoogleLoginCtrl();
        }
        return googleCtrl;
    }

    /**
     * Asks for an ID token for the server client ID taken from resources, so the signed-in account
     * carries a token the backend can verify.
     */
    public void initGoogleLogin(Activity ac) {
        this.activity = ac;
        // 一、 初始化 Google 登录
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(JallaRenRes.getString(activity, "server_client_id"))
                .requestEmail().requestId().build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * When isHuaWeiGoogleLogin is true, googleID and googleToken go straight to the backend.
     * Otherwise they are unused, and the ID and token come from Google sign-in.
     */
    public void startGoogleLogin(Activity ac, JallaRenCommonCallBack callBack, boolean isHuaWeiGoogleLogin, String googleID, String googleToken) {
        this.googleCallBack = callBack;
        this.activity = ac;
        if (isHuaWeiGoogleLogin) {
            // 华为设备，直接走后台验证
            verifyGoogleToken(googleID, googleToken, googleCallBack);
        } else {
            mGoogleSignInClient.signOut();
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ac);
            if (account == null) {
                Log.d("kxd", "account == null");
                // The sign-in result comes back to onActivityResult under this request code and
                // then goes on to handleSignInResult.
                ac.startActivityForResult(mGoogleSignInClient.getSignInIntent(), JallaRenSDKConstants.JallaRenSDK_GOOGLE_LOGIN_REQUEST_CODE);
            } else {
                Log.d("kxd", "account != null, id = "+ account.getId());
                verifyGoogleToken(account.getId(), account.getIdToken(), googleCallBack);
            }
        }
    }

    /**
     * Returns only the Google ID token to the callback and does not call the backend or log in. If
     * no activity has been set yet, it returns without ever calling the callback.
     */
    public void startGoogleLoginInUserCenter(JallaRenStrCallBack callBack) {
        if (activity == null) {
            return;
        }
        this.strCallBack = callBack;
        mGoogleSignInClient.signOut();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            Log.d("kxd", "account == null");
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, JallaRenSDKConstants.JallaRenSDK_GOOGLE_LOGIN_IN_USERCENTER_REQUEST_CODE);
        } else {
            Log.d("kxd", "account != null, id = "+ account.getId());
            callBack.onSuccess(account.getIdToken());
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. That failure is reported
     * as code "-2" with the localized login-failed text and the Google status code.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String id = account.getId();
            String idToken = account.getIdToken();
            Log.d("kxd", "handleSignInResult, id = " + id);
            // 二、 验证 Google Token
            verifyGoogleToken(id, idToken, googleCallBack);
        } catch (ApiException e) {
            Log.w("kxd", "signInResult:failed code=" + e.getStatusCode() + ", message = "+ e.getMessage());
            googleCallBack.onFailed("-2", JallaRenRes.getString(activity, "jallaren_loginfailed_toast"), ""+e.getStatusCode());
        }
    }

    /**
     * Reads the activity field, so an activity must already be set. Errors go to the callback
     * passed in, but the final login result from doGoogleAccountLoginAction goes to the
     * googleCallBack field.
     */
    public void verifyGoogleToken(String id, String idToken, JallaRenCommonCallBack googleCallBack) {
        // The signature is the app secret followed by key/value pairs in alphabetical key order,
        // joined with no separators. The Android ID fills both the deviceid value and the device
        // argument.
        String sign = JallaRenMD5.upperCaseMd5(
                JallaRenAppInfo.getAppSecret(activity) +
                        "app_id" + JallaRenAppInfo.getAppId(activity) +
                        "bundleId" + JallaRenAppInfo.getBundleId(activity) +
                        "channel" + JallaRenAppInfo.getAppChannel(activity) +
                        "deviceid" + JallaRenDeviceInfo.getAndroidID(activity) +
                        "id_token" + idToken);
        JallaRenHttpsApi.getInstance().jallarenVerifyGoogleLoginToken(activity,
                JallaRenAppInfo.getAppId(activity),
                idToken, JallaRenDeviceInfo.getAndroidID(activity),
                JallaRenAppInfo.getBundleId(activity),
                sign,
                new JallaRenHttpsResult() {
                    @Override
                    public void result(String res) {
                        // A null response is reported as network error "-2". Backend rejection and
                        // JSON parse errors both use "-3".
                        if (res == null) {
                            googleCallBack.onFailed("-2", JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(res);
                            if (object.optBoolean("status")) {
                                username = object.optJSONObject("data").optString("username");
                                password = object.optJSONObject("data").optString("password");
                                // isNew marks the session as a fresh registration of type
                                // "google". Otherwise isRegister is cleared, and sdkUserRegType
                                // keeps whatever value it had.
                                if (object.optJSONObject("data").optBoolean("isNew")) {
                                    JallaRenStatus.instance().isRegister = true;
                                    JallaRenStatus.instance().sdkUserRegType = "google";
                                } else {
                                    JallaRenStatus.instance().isRegister = false;
                                }

                                // A password of exactly 32 characters goes straight to login. Any
                                // other length first saves the credentials as a picture.
                                if (password.length() != 32) {
                                    // Moves to the UI thread, where the tips dialog, the
                                    // permission request and the toast are shown.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String[] save_permissions = JallaRenUtils.getStoragePermisssion(activity);
                                            // Only the first entry of the storage permission array
                                            // is checked.
                                            if (ContextCompat.checkSelfPermission(activity, save_permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                                JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                                                    @Override
                                                    public void onClicked(int position) {
                                                        // Login does not continue here; it resumes in
                                                        // onRequestPermissionsResult when this request code
                                                        // comes back.
                                                        ActivityCompat.requestPermissions(activity, save_permissions, JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_GOOGLE);
                                                    }
                                                });
                                            } else {
                                                JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_google_bind"), username, password);
                                                // toast
                                                JallaRenToast.showMsg(activity, String.format(
                                                        JallaRenRes.getString(activity, "jallaren_third_bind"),
                                                        JallaRenRes.getString(activity, "jallaren_google_bind"),
                                                        username));
                                                // Runs after the picture and toast, so the saved
                                                // credentials match the ones used to log in.
                                                doGoogleAccountLoginAction(username, password);
                                            }
                                        }
                                    });
                                } else {
                                    doGoogleAccountLoginAction(username, password);
                                }
                            } else {
                                // The backend's message is passed through to the caller, or an
                                // empty string if none was sent.
                                googleCallBack.onFailed("-3",
                                        "" + object.optString("message"),
                                        "-3");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            googleCallBack.onFailed("-3",
                                    "google verify json error",
                                    "google verify json error");
                        }
                    }
                });
    }

    /**
     * Success passes null to the caller and drops the login response. Any login failure becomes
     * code "-4" and keeps only the message.
     */
    private void doGoogleAccountLoginAction(String username, String password) {
        JallaRenLoginController.instance().startLogin(activity, username, password, new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject obj) {
                googleCallBack.onSuccess(null);
            }

            @Override
            public void onFailed(String code, String msg, String resp) {
                googleCallBack.onFailed("-4", msg, "-4");
            }
        });
    }

    /**
     * Acts only on the Google storage request code. A grant saves the credentials picture and
     * shows the toast, and only the first grant result is checked.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("kxd", "google ctrl onRequestPermissionsResult");
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_GOOGLE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 保存
                JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_google_bind"), username, password);
                // toast
                JallaRenToast.showMsg(activity, String.format(
                        JallaRenRes.getString(activity, "jallaren_third_bind"),
                        JallaRenRes.getString(activity, "jallaren_google_bind"),
                        username));
            } else {
                // When is_exit is set, a denial ends the activity and the process, so the login
                // below never runs. Otherwise login goes ahead without saving the picture.
                if (JallaRenStatus.instance().is_exit) {
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
            doGoogleAccountLoginAction(username, password);
        }
    }

    /**
     * Requests from the main login go through handleSignInResult to backend verification. Requests
     * from the user center only return the ID token, or "-2" with the status code, to strCallBack.
     * Any other request code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_GOOGLE_LOGIN_REQUEST_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == JallaRenSDKConstants.JallaRenSDK_GOOGLE_LOGIN_IN_USERCENTER_REQUEST_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String id = account.getId();
                String idToken = account.getIdToken();
                Log.d("kxd", "handleSignInResult, id = " + id);
                strCallBack.onSuccess(idToken);
            } catch (ApiException e) {
                Log.w("kxd", "signInResult:failed code=" + e.getStatusCode() + ", message = "+ e.getMessage());
                strCallBack.onFailed("-2", "code:" + e.getStatusCode(), ""+e.getStatusCode());
            }
        }
    }
}
