/*
 * Runs Facebook login, Facebook share and the follow-up SDK account login through one shared
 * instance. initFb stores the activity and a CallbackManager; startFbLogin opens the Facebook
 * login, sends the returned token with an MD5 sign to the server, may save the returned
 * credentials as an image after a storage permission request, and finally logs in through
 * JallaRenLoginController, reporting to the stored callback. startFbLoginInUserCenter only hands
 * back the Facebook token. The host activity must forward onActivityResult and
 * onRequestPermissionsResult here, since the Facebook callbacks and the permission branch of the
 * flow only continue from those calls.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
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

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenFbCtrl {
    public static JallaRenFbCtrl fbCtrl;
    /**
     * Set by initFb; both login methods return without doing anything while it is null.
     */
    private Activity activity;
    /**
     * Created by initFb and replaced by each fbShare call; onActivityResult forwards results to
     * whichever manager is current.
     */
    private CallbackManager callbackManager;
    /**
     * Callback passed to startFbLogin; doFbAccountLoginAction reports the final outcome here, even
     * when login resumes from onRequestPermissionsResult.
     */
    private JallaRenCommonCallBack loginCallBack;
    /**
     * Credentials from the server reply, kept so onRequestPermissionsResult can save them and log
     * in after the permission dialog.
     */
    private String uname;
    private String pwd;

    public static JallaRenFbCtrl instance() {
        if(fbCtrl == null) {
            fbCtrl = new JallaRenFbCtrl();
        }
        return fbCtrl;
    }

    public void initFb(Activity ac) {
        activity = ac;
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Each call registers a fresh FacebookCallback on the shared LoginManager; the result is the
     * raw Facebook access token, with no server check and no SDK login.
     */
    public void startFbLoginInUserCenter(JallaRenStrCallBack strCallBack) {
        if(activity == null) {
            return;
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("kxd", "fb login success, userid = " + loginResult.getAccessToken().getUserId());
                strCallBack.onSuccess(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Log.d("kxd", "fb login onCancel");
                // Cancel and error both report code -2 in the first and third arguments.
                strCallBack.onFailed("-2", "fb login cancel", "-2");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("kxd", "fb login onError---" + exception.getMessage() + "---" +
                        exception.getLocalizedMessage() + "---" + exception.toString());
                // An error also logs out of Facebook before the failure is reported.
                if(LoginManager.getInstance() != null) {
                    Log.d("kxd", "fb login onError 2");
                    LoginManager.getInstance().logOut();
                }
                strCallBack.onFailed("-2", "fb login error", "-2");
            }
        });
        // Asks only for the email read permission; the result arrives through callbackManager once
        // onActivityResult is forwarded.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
        LoginManager.getInstance().setAuthType("rerequest");
    }

    public void startFbLogin(JallaRenCommonCallBack commonCallBack) {
        if(activity == null) {
            return;
        }
        // Saved for doFbAccountLoginAction, which reports the final result after the server check
        // and SDK login.
        loginCallBack = commonCallBack;
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("kxd", "fb login success, userid = " + loginResult.getAccessToken().getUserId());
                // Success continues to the server check instead of reporting to the caller
                // directly.
                verifyFbToken(loginResult.getAccessToken().getToken(), commonCallBack);
            }

            @Override
            public void onCancel() {
                Log.d("kxd", "fb login onCancel");
                commonCallBack.onFailed("-2", "fb login cancel", "-2");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("kxd", "fb login onError---" + exception.getMessage() + "---" +
                        exception.getLocalizedMessage() + "---" + exception.toString());
                if(LoginManager.getInstance() != null) {
                    Log.d("kxd", "fb login onError 2");
                    LoginManager.getInstance().logOut();
                }
                commonCallBack.onFailed("-2", "fb login error", "-2");
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
        LoginManager.getInstance().setAuthType("rerequest");
    }

    /**
     * The sign is the app secret followed by key-value pairs in a fixed order (access_token,
     * app_id, bundleId, channel, deviceid), then upper-case MD5. For secret S, token T, app id 1,
     * bundle b, channel c and device d the input is
     * Saccess_tokenTapp_id1bundleIdbchannelcdeviceidd. The channel is part of the sign but is not
     * passed as a separate request argument.
     */
    private void verifyFbToken(String access_token, JallaRenCommonCallBack commonCallBack) {
        String sign = JallaRenAppInfo.getAppSecret(activity) + "access_token"
                + access_token + "app_id" +
                JallaRenAppInfo.getAppId(activity)
                + "bundleId" + JallaRenAppInfo.getBundleId(activity)
                + "channel" + JallaRenAppInfo.getAppChannel(activity)
                + "deviceid" + JallaRenDeviceInfo.getAndroidID(activity);
        sign = JallaRenMD5.upperCaseMd5(sign);
        JallaRenHttpsApi.getInstance().jallarenVerifyFbLoginToken(activity,
                JallaRenAppInfo.getAppId(activity),
                access_token,
                JallaRenDeviceInfo.getAndroidID(activity),
                JallaRenAppInfo.getBundleId(activity),
                sign,
                new JallaRenHttpsResult() {
                    @Override
                    public void result(String res) {
                        // A null reply is treated as a network failure and reported with code -2
                        // and the jallaren_error_net string.
                        if(res == null) {
                            commonCallBack.onFailed("-2", JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
                            return;
                        }
                        try {
                            JSONObject info = new JSONObject(res);
                            if(info.optBoolean("status")) {
                                String username = info.optJSONObject("data").optString("username");
                                String pwd = info.optJSONObject("data").optString("password");
                                // Stored on the instance so the permission callback can finish the
                                // flow with these values.
                                uname = username;
                                JallaRenFbCtrl.this.pwd = pwd;
                                // isNew marks a new registration and sets the register type to
                                // facebook; an existing account only clears isRegister.
                                if(info.optJSONObject("data").optBoolean("isNew")) {
                                    JallaRenStatus.instance().isRegister = true;
                                    JallaRenStatus.instance().sdkUserRegType = "facebook";
                                }else {
                                    JallaRenStatus.instance().isRegister = false;
                                }
                                // A password of exactly 32 characters goes straight to login; any
                                // other length, e.g. 8, first takes the save-image path below.
                                if(pwd.length() != 32) {
                                    //save img
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String[] save_permissions = JallaRenUtils.getStoragePermisssion(activity);
                                            // Only the first permission of the array decides
                                            // whether to ask.
                                            if (ContextCompat.checkSelfPermission(activity, save_permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                                JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                                                    @Override
                                                    public void onClicked(int position) {
                                                        // No login happens in this branch; the flow resumes
                                                        // in onRequestPermissionsResult under the FB request
                                                        // code.
                                                        ActivityCompat.requestPermissions(activity, save_permissions, JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_FB);
                                                    }
                                                });
                                            } else {
                                                // With permission already held, the credentials are
                                                // drawn into an image and the username is shown in a
                                                // toast before the SDK login.
                                                JallaRenPicTool.createPic(activity,
                                                        JallaRenRes.getString(activity, "jallaren_fb_bind"),
                                                        username,
                                                        pwd);
                                                JallaRenToast.showMsg(activity,
                                                        String.format(JallaRenRes.getString(activity,
                                                                        "jallaren_third_bind"),
                                                                JallaRenRes.getString(activity, "jallaren_fb_bind"),
                                                                username)
                                                );
                                                doFbAccountLoginAction(username, pwd);
                                            }
                                        }
                                    });
                                }else {
                                    doFbAccountLoginAction(username, pwd);
                                }
                            }else {
                                // A false status reports -3 with the server's message field.
                                commonCallBack.onFailed("-3", info.optString("message"), "-3");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Only an unparsable reply reaches here; it is also reported as -3.
                            commonCallBack.onFailed("-3", "fb verify json error", "fb verify json error");
                        }
                    }
                });
    }

    /**
     * Logs into the SDK account with the Facebook-linked credentials and reports to loginCallBack,
     * not to a per-call callback: success passes null, failure keeps the message but replaces the
     * code with -4.
     */
    private void doFbAccountLoginAction(String uname, String pwd) {
        JallaRenLoginController.instance().startLogin(activity, uname,
                pwd, new JallaRenCommonCallBack() {
                    @Override
                    public void onSuccess(JSONObject info) {
                        loginCallBack.onSuccess(null);
                    }

                    @Override
                    public void onFailed(String code, String message, String extra) {
                        loginCallBack.onFailed("-4", message, "-4");
                    }
                });
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.d("kxd", "fb ctrl onRequestPermissionsResult");
        // Other request codes are ignored, so a host can forward every permission result here.
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_FB) {
            // Granted: the credentials image and toast are made, as in the direct path of
            // verifyFbToken.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //save img
                JallaRenPicTool.createPic(activity,
                        JallaRenRes.getString(activity, "jallaren_fb_bind"),
                        uname,
                        pwd);
                JallaRenToast.showMsg(activity,
                        String.format(JallaRenRes.getString(activity,
                                        "jallaren_third_bind"),
                                JallaRenRes.getString(activity, "jallaren_fb_bind"),
                                uname)
                );
            }else {
                // Denied with is_exit set, the activity is finished and the process killed;
                // otherwise the image is skipped and login goes on.
                if(JallaRenStatus.instance().is_exit) {
                    activity.finish();
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            }
            // Runs for both grant and denial (when the process is not killed), using the uname and
            // pwd saved from the server reply.
            doFbAccountLoginAction(uname, pwd);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until initFb or fbShare runs; without this forwarding neither login nor share
        // callbacks fire.
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the activity passed in rather than the stored one, and installs a new CallbackManager
     * that onActivityResult will feed.
     */
    public void fbShare(Activity activity, String shareLink, JallaRenShareCallBack shareCallBack) {
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(activity);
        // Share results come back under this request code through onActivityResult.
        shareDialog.setRequestCode(JallaRenSDKConstants.JallaRenSDK_FB_SHARE_REQUEST_CODE);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("kxd", "fb share onSuccess");
                shareCallBack.onSuccess(null);
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("kxd", "fb share onError");
                shareCallBack.onFailed("-1000", e.toString(), "");
            }

            @Override
            public void onCancel() {
                Log.d("kxd", "fb share onCancel");
                shareCallBack.onFailed("-1001", "cancel", "cancel");
            }
        });
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareLink))
                .build();
        // If a link share dialog cannot be shown, failure -1000 is reported and no dialog opens;
        // share errors also use -1000 and cancel uses -1001.
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        }else {
            shareCallBack.onFailed("-1000", "share dialog cannot show", "");
        }
    }
}
