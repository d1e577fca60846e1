/*
 * Runs a Naver login through the Naver ID login SDK and turns it into an SDK account login.
 * initNaverLogin must run first: it stores the activity and client id, and startNaverLogin checks
 * both before it authenticates. On success, verifyNaverToken signs the access token and sends it
 * to the server, which returns a username and password. These are kept in fields so that
 * onRequestPermissionsResult can resume with them after a permission prompt. Every outcome reaches
 * the callback stored by startNaverLogin. The failure codes are "-2" for no response, "-3" for a
 * server or JSON error and "-4" for a failed account login.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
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
import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.OAuthLoginCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenNaverLoginCtrl {

    /**
     * Holds the instance that instance() creates on its first call.
     */
    public static JallaRenNaverLoginCtrl naverCtrl;

    public static JallaRenNaverLoginCtrl instance() {
        if (naverCtrl == null) {
            naverCtrl = new JallaRenNaverLoginCtrl();
        }
        return naverCtrl;
    }
    /**
     * The activity is set by initNaverLogin and is used by every later step, including the
     * asynchronous server callback.
     */
    private Activity activity;
    private String naver_oauth_client_id;
    /**
     * This callback is set by startNaverLogin and read later by verifyNaverToken,
     * doNaverAccountLoginAction and onRequestPermissionsResult.
     */
    private JallaRenCommonCallBack naverCallBack;

    public void initNaverLogin(Activity activity) {
        Log.d("naver", "initNaverLogin ---------- 0");
        this.activity = activity;
        naver_oauth_client_id = JallaRenRes.getString(activity, "naver_oauth_client_id");

        // With no client id, the Naver SDK is not initialized, and startNaverLogin later returns
        // at its own matching check.
        if (naver_oauth_client_id == null || naver_oauth_client_id.equals("")) {
            return;
        }
        Log.d("naver", "initNaverLogin ---------- 1");

        String oauthClientSecret = JallaRenRes.getString(activity, "naver_oauth_client_secret");
        String oauthClientName = JallaRenRes.getString(activity, "naver_oauth_client_name");

        // Only the client id is checked. The secret and name are passed on as read.
        NaverIdLoginSDK.INSTANCE.initialize(activity, naver_oauth_client_id, oauthClientSecret, oauthClientName);
    }


    public void startNaverLogin(JallaRenCommonCallBack naverResult) {
        // The callback is stored before the checks. If the activity or client id is missing, the
        // method returns early and the callback is never invoked.
        this.naverCallBack = naverResult;
        Log.d("naver", "startNaverLogin ---------- 0");
        if (activity == null) {
            return;
        }
        Log.d("naver", "startNaverLogin ---------- 1");

        if (naver_oauth_client_id == null || naver_oauth_client_id.equals("")) {
            return;
        }
        Log.d("naver", "startNaverLogin ---------- 2");

        // Failure and error are forwarded through the naverResult parameter. The numeric code
        // becomes a string, and the third argument labels which path failed.
        OAuthLoginCallback mOAuthLoginCallback = new OAuthLoginCallback() {
            @Override
            public void onSuccess() {
                Log.d("naver", "startNaverLogin authenticate ----------  onSuccess ");
                Log.d("naver", "getExpiresAt = " + NaverIdLoginSDK.INSTANCE.getExpiresAt());
                Log.d("naver", "getTokenType = " + NaverIdLoginSDK.INSTANCE.getTokenType());
                Log.d("naver", "getState = " + NaverIdLoginSDK.INSTANCE.getState());
                // Only the access token goes on to the server check; the other logged values are
                // for diagnosis.
                verifyNaverToken(NaverIdLoginSDK.INSTANCE.getAccessToken());
            }
            @Override
            public void onFailure(int httpStatus, @NonNull String message) {
                Log.d("naver", "startNaverLogin authenticate ----------  onFailure, " + httpStatus + ", " + message);
                naverResult.onFailed("" + httpStatus, message, "onFailure");
            }
            @Override
            public void onError(int errorCode, @NonNull String message) {
                Log.d("naver", "startNaverLogin authenticate ----------  onError, " + errorCode + ", " + message);
                naverResult.onFailed("" + errorCode, message, "onError");
            }
        };
        NaverIdLoginSDK.INSTANCE.authenticate(activity, mOAuthLoginCallback);
    }

    /**
     * These fields hold the last credentials the server returned, because the permission result
     * arrives later in a separate call.
     */
    private String username;
    private String password;
    private void verifyNaverToken(String token) {
        // app_secret + "access_token" + access_token + "app_id" + app_id + "bundleId" + bundle_id + "channel" + channel + "deviceid" + deviceid
        String origin = JallaRenAppInfo.getAppSecret(activity)
                + "access_token" + token
                + "app_id" + JallaRenAppInfo.getAppId(activity)
                + "bundleId" + JallaRenAppInfo.getBundleId(activity)
                + "channel" + JallaRenAppInfo.getAppChannel(activity)
                + "deviceid" + JallaRenDeviceInfo.getAndroidID(activity);
        // The device id here is the Android ID. The channel enters only the sign; it is not among
        // the request arguments.
        String mySign = JallaRenMD5.upperCaseMd5(origin);

        JallaRenHttpsApi.getInstance().jallarenVerifyNaverLoginToken(activity, JallaRenAppInfo.getAppId(activity), token,
                JallaRenDeviceInfo.getAndroidID(activity), JallaRenAppInfo.getBundleId(activity), mySign, new JallaRenHttpsResult() {
                    @Override
                    public void result(String message) {
                        // A null response is treated as a network failure and reported with code
                        // "-2".
                        if (message == null) {
                            naverCallBack.onFailed("-2", JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
                            return;
                        }

                        try {
                            JSONObject resultObj = new JSONObject(message);
                            // On success, the data object supplies username, password and isNew.
                            if (resultObj.optBoolean("status")) {
                                username = resultObj.optJSONObject("data").optString("username");
                                password = resultObj.optJSONObject("data").optString("password");

                                // 判断是否是注册
                                if (resultObj.optJSONObject("data").optBoolean("isNew")) {
                                    // A new account is marked as a registration of type "naver".
                                    // An existing account only resets isRegister and leaves
                                    // sdkUserRegType as it was.
                                    JallaRenStatus.instance().isRegister = true;
                                    JallaRenStatus.instance().sdkUserRegType = "naver";
                                } else {
                                    JallaRenStatus.instance().isRegister = false;
                                }

                                // A password of exactly 32 characters goes straight to login. Any
                                // other length first goes through the storage-permission and
                                // JallaRenPicTool.createPic step.
                                if (password.length() != 32) {
                                    // The tips dialog, the permission request and the toast are UI
                                    // work, so they are posted to the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String[] save_permissions = JallaRenUtils.getStoragePermisssion(activity);
                                            // Only the first permission in the returned array is
                                            // checked.
                                            if (ContextCompat.checkSelfPermission(activity, save_permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                                JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                                                    @Override
                                                    public void onClicked(int i) {
                                                        // The login does not continue here. It resumes in
                                                        // onRequestPermissionsResult when this request code
                                                        // comes back.
                                                        ActivityCompat.requestPermissions(activity, save_permissions, JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_Naver);
                                                    }
                                                });
                                            } else {
                                                // 创建图片
                                                JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_naver_bind"), username, password);
                                                JallaRenToast.showMsg(activity, String.format(JallaRenRes.getString(activity, "jallaren_third_bind"), JallaRenRes.getString(activity, "jallaren_naver_bind"), username));

                                                doNaverAccountLoginAction(username, password);
                                            }
                                        }
                                    });
                                } else {
                                    doNaverAccountLoginAction(username, password);
                                }
                            } else {
                                // The server reported failure, so its message is passed on with
                                // code "-3".
                                naverCallBack.onFailed("-3", resultObj.optString("message"), "-3");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            naverCallBack.onFailed("-3", "naver verify json error", "naver verify json error");
                        }
                    }
                });
    }

    // 执行naver登录
    private void doNaverAccountLoginAction(String username, String password) {
        // The userInfo from the login controller is not forwarded; success is reported with null.
        // Failure keeps the login message but replaces the code with "-4".
        JallaRenLoginController.instance().startLogin(activity, username, password, new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject userInfo) {
                naverCallBack.onSuccess(null);
            }

            @Override
            public void onFailed(String code, String message, String ext) {
                naverCallBack.onFailed("-4", message, "-4");
            }
        });
    }

    /**
     * The host activity must forward its permission results here. Any request code other than the
     * Naver one is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("naver", "naver ctrl onRequestPermissionsResult");
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_Naver) {
            // A granted permission repeats the image and toast step from the already-granted path.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 创建图片
                JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_naver_bind"), username, password);
                JallaRenToast.showMsg(activity, String.format(JallaRenRes.getString(activity, "jallaren_third_bind"), JallaRenRes.getString(activity, "jallaren_naver_bind"), username));
            } else {
                // On denial, the process is killed only when is_exit is set. Otherwise the login
                // goes ahead without the image.
                if (JallaRenStatus.instance().is_exit) {
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
            // This runs after a grant and after a denial without is_exit, so the login always
            // continues unless the process was ended.
            doNaverAccountLoginAction(username, password);
        }
    }
}
