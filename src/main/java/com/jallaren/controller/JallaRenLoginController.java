package com.jallaren.controller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.interfaces.JallaRenRegisterCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenPicTool;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenTimeTool;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.JallaRenLoginToast;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves every flow, so state left by one call, such as ac, uuid and the guest fields,
 * is still there for the next.
 */
public class JallaRenLoginController {

  /**
   * Shared instance; null until instance() is first called.
   */
  public static JallaRenLoginController loginController;

  /**
   * Activity from the latest public call that sets it. onRequestPermissionsResult uses it to save
   * the picture, show the toast, finish the app and resume login, so it must be set before a
   * permission result arrives. getPicCodeCtrl does not update it.
   */
  private Activity ac;

  /**
   * Captcha session id. getPicCodeCtrl sets a fresh random UUID and sends it with the image
   * request. Both email registration calls send the current value and reset it to null when their
   * reply arrives. A registration that follows another without a new image fetch therefore sends
   * null.
   */
  private String uuid = null;

  /**
   * Guest username from the last successful quick-login reply, kept so onRequestPermissionsResult
   * can draw the picture and continue login after the permission prompt.
   */
  private String touristUserName;

  /**
   * Guest password from the same reply, used for the picture and then handed to getTokenByCode.
   */
  private String touristPassWord;

  /**
   * One-time login code from the quick-login reply; onRequestPermissionsResult exchanges it for a
   * token once the permission prompt is answered.
   */
  private String touristCode;

  /**
   * Callback of the last startQuickLogin call, kept for the same delayed continuation.
   */
  private JallaRenCommonCallBack touristCommonCallBack;

  /**
   * Creates the controller on the first call; every later call returns that same object, so the
   * fields above carry over between flows.
   */
  public static JallaRenLoginController instance() {
    if (null == loginController) {
      loginController = new JallaRenLoginController();
    }

    return loginController;
  }

  /**
   * Asks the server for a generated account and passes only its userName and passWord, copied into
   * a fresh JSONObject, to onSuccess. A null reply counts as a network failure, and a false status
   * forwards the server's message; both use code -2. No signature is built for this request.
   */
  public void getRandomAccount(
      Activity activity,
      final JallaRenCommonCallBack commonCallBack) {
    this.ac = activity;
    JallaRenHttpsApi.getInstance().getRandomAccount(
        activity,
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            if (res == null) {
              commonCallBack.onFailed(
                  "-2",
                  JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
              return;
            }

            try {
              JSONObject jo = new JSONObject(res);
              // optBoolean returns false when status is missing or not a boolean, so an unexpected
              // reply takes the failure branch instead of throwing; every reply handler below uses
              // the same test.
              if (jo.optBoolean("status")) {
                JSONObject data = new JSONObject();
                data.put("userName", jo.optJSONObject("data").optString("userName"));
                data.put("passWord", jo.optJSONObject("data").optString("passWord"));
                commonCallBack.onSuccess(data);
              } else {
                commonCallBack.onFailed("-2", jo.optString("message"), "-2");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              commonCallBack.onFailed("-2", "get random account json error", "get random account json error");
            }
          }
        });
  }

  public void sendEmailRegisterCodeCtrl(
      final Activity activity,
      String email,
      String type,
      final JallaRenStrCallBack codeCallBack) {
    this.ac = activity;
    // Only emptiness is checked; there is no format check on the email here. The email must not be
    // null, since its length is read directly.
    if (email.length() == 0) {
      codeCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_email"),
          "-1");
      return;
    }

    String signStr = JallaRenAppInfo.getAppSecret(activity) +
        "app_id" +
        JallaRenAppInfo.getAppId(activity) +
        "email" +
        email +
        "type" +
        type;
    // Only this hash of the signing string is passed as the signature; any change to the order or
    // content of the string changes the hash.
    final String signResult = JallaRenMD5.upperCaseMd5(signStr);
    JallaRenHttpsApi.getInstance().jallarenSendCode(
        activity,
        email,
        type,
        signResult,
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            if (res == null) {
              codeCallBack.onFailed(
                  "-2",
                  JallaRenRes.getString(activity, "jallaren_error_net"),
                  "-2");
              return;
            }

            try {
              JSONObject jo = new JSONObject(res);
              if (jo.optBoolean("status")) {
                // The success reply has no payload for the caller, so onSuccess gets null.
                codeCallBack.onSuccess(null);
              } else {
                codeCallBack.onFailed("-2", jo.optString("message"), "-2");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              codeCallBack.onFailed("-2", "get code json error", "get code json error");
            }
          }
        });
  }

  /**
   * Registers an email account with a mailed code and a captcha answer. Checks run in a fixed
   * order, and the first failure stops with code -1: email, password, confirmation, equality,
   * password length, code, then policy agreement. The password is signed and sent only as its
   * upper-case MD5.
   */
  public void startEmailRegisterCtrl(
      final Activity activity,
      String email,
      String code,
      String password,
      String confirmPassword,
      String pic_code,
      boolean isAgree,
      final JallaRenRegisterCallBack registerCallBack) {
    this.ac = activity;
    if (email.length() == 0) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_email"), "-1");
      return;
    }

    if (password.length() == 0) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_password"), "-1");
      return;
    }

    if (confirmPassword.length() == 0) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_password"), "-1");
      return;
    }

    if (!password.equals(confirmPassword)) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_password_diff"), "-1");
      return;
    }

    // Length bounds are inclusive: 6 and 20 characters pass, 5 or 21 fail. The same message key
    // covers both too short and too long.
    if (password.length() < 6 || password.length() > 20) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_password_length_too_short"), "-1");
      return;
    }

    if (code.length() == 0) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_code"), "-1");
      return;
    }

    if (!isAgree) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_policy_disagreed_tips"), "-1");
      return;
    }

    // Keys appear in alphabetical order. The mailed code, pic_code and the captcha uuid are sent
    // but are not part of the signed string.
    String signStr =
        JallaRenAppInfo.getAppSecret(activity) +
        "app_id" +
        JallaRenAppInfo.getAppId(activity) +
        "bundleId" +
        JallaRenAppInfo.getBundleId(activity) +
        "channel" +
        JallaRenAppInfo.getAppChannel(activity) +
        "deviceid" +
        JallaRenDeviceInfo.getAndroidID(activity) +
        "email" +
        email +
        "password" +
        JallaRenMD5.upperCaseMd5(password);
    final String signResult = JallaRenMD5.upperCaseMd5(signStr);
    // uuid is read when the request is built; without an earlier getPicCodeCtrl it is null.
    JallaRenHttpsApi.getInstance().jallarenEmailRegister(
        activity,
        email,
        code,
        pic_code,
        JallaRenMD5.upperCaseMd5(password),
        JallaRenDeviceInfo.getAndroidID(activity),
        JallaRenAppInfo.getAppId(activity),
        JallaRenAppInfo.getBundleId(activity),
        uuid,
        signResult,
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            // Cleared before the reply is inspected, so a failed attempt also uses up the captcha
            // id and the next registration needs a new image fetch.
            uuid = null;

            if (res == null) {
              registerCallBack.onFailed(
                  "-2",
                  JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
              return;
            }

            try {
              JSONObject jo = new JSONObject(res);
              if (jo.optBoolean("status")) {
                registerCallBack.onSuccess(null);
                // The flags are set only after onSuccess returns, so code run inside onSuccess
                // still sees the earlier values of isRegister and sdkUserRegType.
                JallaRenStatus.instance().isRegister = true;
                JallaRenStatus.instance().sdkUserRegType = "邮箱";
              } else {
                registerCallBack.onFailed("-2", jo.optString("message"), "-2");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              registerCallBack.onFailed("-2", "register json error", "register json error");
            }
          }
        });

  }

  /**
   * Works like startEmailRegisterCtrl, except that no code is checked and an empty string is sent
   * in its place. Validation order, signature and reply handling are otherwise the same, including
   * the clearing of uuid.
   */
  public void startEmailRegisterCtrlWithoutCode(
      final Activity activity,
      String email,
      String password,
      String confirmPassword,
      String pic_code,
      boolean isAgree,
      final JallaRenRegisterCallBack registerCallBack) {
    this.ac = activity;
    if (email.length() == 0) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_email"), "-1");
      return;
    }

    if (password.length() == 0) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_password"), "-1");
      return;
    }

    if (confirmPassword.length() == 0) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_password"), "-1");
      return;
    }

    if (!password.equals(confirmPassword)) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_password_diff"), "-1");
      return;
    }

    if (password.length() < 6 || password.length() > 20) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_password_length_too_short"), "-1");
      return;
    }

    if (!isAgree) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_policy_disagreed_tips"), "-1");
      return;
    }

    String signStr =
        JallaRenAppInfo.getAppSecret(activity) +
            "app_id" +
            JallaRenAppInfo.getAppId(activity) +
            "bundleId" +
            JallaRenAppInfo.getBundleId(activity) +
            "channel" +
            JallaRenAppInfo.getAppChannel(activity) +
            "deviceid" +
            JallaRenDeviceInfo.getAndroidID(activity) +
            "email" +
            email +
            "password" +
            JallaRenMD5.upperCaseMd5(password);
    final String signResult = JallaRenMD5.upperCaseMd5(signStr);
    JallaRenHttpsApi.getInstance().jallarenEmailRegister(
        activity,
        email,
        "",
        pic_code,
        JallaRenMD5.upperCaseMd5(password),
        JallaRenDeviceInfo.getAndroidID(activity),
        JallaRenAppInfo.getAppId(activity),
        JallaRenAppInfo.getBundleId(activity),
        uuid,
        signResult,
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            uuid = null;

            if (res == null) {
              registerCallBack.onFailed(
                  "-2",
                  JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
              return;
            }

            try {
              JSONObject jo = new JSONObject(res);
              if (jo.optBoolean("status")) {
                registerCallBack.onSuccess(null);
                JallaRenStatus.instance().isRegister = true;
                JallaRenStatus.instance().sdkUserRegType = "邮箱";
              } else {
                registerCallBack.onFailed("-2", jo.optString("message"), "-2");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              registerCallBack.onFailed("-2", "register json error", "register json error");
            }
          }
        });

  }

  /**
   * Registers a username/password account. After the emptiness and equality checks, the username
   * must contain only ASCII letters and digits and be 6 to 20 characters long, and the password
   * must be 6 to 20 characters. The character check runs before the length check, so "ab_" gets
   * the bad-character message rather than the length one.
   */
  public void startNormalRegisterCtrl(
      final Activity activity,
      String username,
      String password,
      String confirmPassword,
      boolean isAgree,
      final JallaRenRegisterCallBack registerCallBack) {
    this.ac = activity;
    if (username.length() == 0) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_account"), "-1");
      return;
    }

    if (password.length() == 0) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_password"), "-1");
      return;
    }

    if (confirmPassword.length() == 0) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_password"), "-1");
      return;
    }

    if (!password.equals(confirmPassword)) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_password_diff"), "-1");
      return;
    }

    // isValidUsername returns true for an empty string, which is why the emptiness check above has
    // to come first.
    if (!isValidUsername(username)) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_username_have_wrong_element"), "-1");
      return;
    }

    if (username.length() < 6 || username.length() > 20) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_username_length_too_short"), "-1");
      return;
    }

    if (password.length() < 6 || password.length() > 20) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_password_length_too_short"), "-1");
      return;
    }

    if (!isAgree) {
      registerCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_policy_disagreed_tips"), "-1");
      return;
    }

    // Keys in alphabetical order (app_id, bundleId, channel, deviceid, password, username); the
    // password enters only as its hash.
    String signStr = JallaRenAppInfo.getAppSecret(activity) +
        "app_id" +
        JallaRenAppInfo.getAppId(activity) +
        "bundleId" +
        JallaRenAppInfo.getBundleId(activity) +
        "channel" +
        JallaRenAppInfo.getAppChannel(activity) +
        "deviceid" +
        JallaRenDeviceInfo.getAndroidID(activity) +
        "password" +
        JallaRenMD5.upperCaseMd5(password) +
        "username" +
        username;
    final String signResult = JallaRenMD5.upperCaseMd5(signStr);
    JallaRenHttpsApi.getInstance().jallarenRegister(
        activity,
        username,
        JallaRenMD5.upperCaseMd5(password),
        JallaRenDeviceInfo.getAndroidID(activity),
        JallaRenAppInfo.getAppId(activity),
        JallaRenAppInfo.getBundleId(activity),
        signResult,
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            if (res == null) {
              registerCallBack.onFailed(
                  "-2",
                  JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
              return;
            }

            try {
              JSONObject jo = new JSONObject(res);
              if (jo.optBoolean("status")) {
                registerCallBack.onSuccess(null);
                JallaRenStatus.instance().isRegister = true;
                // Sets the same registration-type label as the email flows.
                JallaRenStatus.instance().sdkUserRegType = "邮箱";
              } else {
                registerCallBack.onFailed("-2", jo.optString("message"), "-2");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              registerCallBack.onFailed("-2", "register json error", "register json error");
            }
          }
        });

  }

  /**
   * Logs in as a guest tied to this device. A new guest is marked as registered and has a picture
   * of its credentials saved before the token exchange, which needs storage permission. A
   * returning guest goes straight to getTokenByCode. The callback and credentials are kept in
   * fields because the permission path finishes later in onRequestPermissionsResult.
   */
  public void startQuickLogin(
      final Activity activity,
      final JallaRenCommonCallBack commonCallBack) {
    this.ac = activity;
    this.touristCommonCallBack = commonCallBack;
    // This signature ends with getDeviceID, while the other signed calls here use getAndroidID;
    // the keys again run in alphabetical order.
    String signStr = JallaRenAppInfo.getAppSecret(activity) +
        "app_id" +
        JallaRenAppInfo.getAppId(activity) +
        "bundleId" +
        JallaRenAppInfo.getBundleId(activity) +
        "channel" +
        JallaRenAppInfo.getAppChannel(activity) +
        "deviceid" +
        JallaRenDeviceInfo.getDeviceID(activity);
    final String signResult = JallaRenMD5.upperCaseMd5(signStr);
    JallaRenHttpsApi.getInstance().jallarenQuickLogin(
        activity,
        signResult,
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            if (res == null) {
              commonCallBack.onFailed(
                  "-2",
                  JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
              return;
            }

            try {
              // Final so the UI-thread runnable below can read it.
              final JSONObject jo = new JSONObject(res);
              if (jo.optBoolean("status")) {
                // Stored before the isNew branch so onRequestPermissionsResult has them if login
                // pauses for the permission prompt.
                touristUserName = jo.optJSONObject("data").optString("username");
                touristPassWord = jo.optJSONObject("data").optString("password");
                touristCode = jo.optJSONObject("data").optString("code");

                // A missing or false isNew is treated as a returning guest.
                if (jo.optJSONObject("data").optBoolean("isNew")) {
                  JallaRenStatus.instance().isRegister = true;
                  JallaRenStatus.instance().sdkUserRegType = "游客";
                  // The permission check, the tips dialog and the toast are posted to the
                  // activity's UI thread.
                  activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      // Only the first permission in the returned array is checked, but the whole
                      // array is requested below.
                      final String[] save_permissions = JallaRenUtils
                          .getStoragePermisssion(activity);

                      if (ContextCompat.checkSelfPermission(activity, save_permissions[0])
                          != PackageManager.PERMISSION_GRANTED) {
                          Log.d("kxd", "!!!!!!!!!!!!!!!!!!!!!!");
                          // With the permission missing, login pauses here. A click in the tips
                          // dialog requests the permissions, and nothing on this path calls
                          // getTokenByCode, so the host must forward the result to
                          // onRequestPermissionsResult for login to go on.
                          JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                            @Override
                            public void onClicked(int i) {
                              ActivityCompat.requestPermissions(
                                  activity,
                                  save_permissions,
                                  JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_DEFAULTLOGIN_VIEW);
                              }
                          });
                      } else {
                        Log.d("kxd", "----------------");
                        // With the permission already granted, the picture and toast happen at
                        // once, and then the token exchange starts.
                        JallaRenPicTool.createPic(
                            activity,
                            JallaRenRes.getString(activity, "jallaren_quick_login"),
                            jo.optJSONObject("data").optString("username"),
                            jo.optJSONObject("data").optString("password"));
                        JallaRenToast.showMsg(
                            activity.getApplicationContext(),
                            JallaRenRes.getString(
                                activity,
                                "jallaren_register") +
                                JallaRenRes.getString(activity, "jallaren_pic_save_success"));
                        getTokenByCode(
                            activity,
                            jo.optJSONObject("data").optString("username"),
                            jo.optJSONObject("data").optString("password"),
                            jo.optJSONObject("data").optString("code"),
                            commonCallBack);
                      }
                    }
                  });
                } else {
                  // Returning guests clear isRegister, so getUserInfoByToken fires only login
                  // events for them, not registration ones.
                  JallaRenStatus.instance().isRegister = false;
                  getTokenByCode(
                      activity,
                      jo.optJSONObject("data").optString("username"),
                      jo.optJSONObject("data").optString("password"),
                      jo.optJSONObject("data").optString("code"),
                      commonCallBack);
                }
              } else {
                commonCallBack.onFailed("-2", jo.optString("message"), "-2");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              commonCallBack.onFailed("-2", "quick login json error", "quick login json error");
            }
          }
        });
  }

  /**
   * Logs in with a username and password. After the two emptiness checks, the password is hashed
   * unless it is already 32 characters, signed together with device and app fields, and exchanged
   * for a login code. The code then goes through getTokenByCode and getUserInfoByToken. Username
   * format and length are not checked here.
   */
  public void startLogin(
      final Activity activity,
      final String username,
      final String password,
      final JallaRenCommonCallBack commonCallBack) {
    this.ac = activity;
    if (username.length() == 0) {
      commonCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_account"), "-1");
      return;
    }

    if (password.length() == 0) {
      commonCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_no_password"), "-1");
      return;
    }

    // a 32-character password is taken as already hashed
    String hashedPassword = "";
    if (password.length() == 32) {
      hashedPassword = password;
    } else {
      hashedPassword = JallaRenMD5.upperCaseMd5(password);
    }
    // Keys in alphabetical order; the signed password is the same value that is sent as
    // hashedPassword.
    String signStr =
        JallaRenAppInfo.getAppSecret(activity) +
        "app_id" +
        JallaRenAppInfo.getAppId(activity) +
        "bundleId" +
        JallaRenAppInfo.getBundleId(activity) +
        "channel" +
        JallaRenAppInfo.getAppChannel(activity) +
        "deviceid" +
        JallaRenDeviceInfo.getAndroidID(activity) +
        "password" +
        hashedPassword +
        "username" +
        username;
    final String signResult = JallaRenMD5.upperCaseMd5(signStr);
    JallaRenHttpsApi.getInstance().jallarenGetLoginCode(
        activity,
        username,
        hashedPassword,
        JallaRenDeviceInfo.getAndroidID(activity),
        JallaRenAppInfo.getAppId(activity),
        JallaRenAppInfo.getBundleId(activity),
        signResult,
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            if (res == null) {
              commonCallBack.onFailed(
                  "-2",
                  JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
              return;
            }

            try {
              JSONObject jo = new JSONObject(res);
              if (jo.optBoolean("status")) {
                // The password as passed in, not hashedPassword, travels down the chain.
                // getUserInfoByToken applies the 32-character rule again for storage and returns
                // the password unchanged in its result.
                getTokenByCode(activity, username, password, jo.optJSONObject("data").optString(
                    "code"), commonCallBack);
              } else {
                commonCallBack.onFailed("-2", jo.optString("message"), "-2");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              commonCallBack.onFailed("-2", "code json error", "code json error");
            }
          }
        });

  }

  /**
   * Second stage of both logins: exchanges the one-time code for an access token, sending the SDK
   * version string, app id and app secret. Failures here use code -3. On success it passes the
   * token, with the username and password unchanged, to getUserInfoByToken.
   */
  private void getTokenByCode(
      final Activity activity,
      final String username,
      final String password,
      String code,
      final JallaRenCommonCallBack commonCallBack) {
    JallaRenHttpsApi.getInstance().getTokenByCode(
        activity,
        code,
        JallaRenRes.getString(activity, "jallaren_sdk_version"),
        JallaRenAppInfo.getAppId(activity),
        JallaRenAppInfo.getAppSecret(activity),
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            if (res == null) {
              commonCallBack.onFailed(
                  "-3",
                  JallaRenRes.getString(activity, "jallaren_error_net"), "-3");
              return;
            }

            try {
              JSONObject jo = new JSONObject(res);
              if (jo.optBoolean("status")) {
                getUserInfoByToken(
                    activity,
                    username,
                    password,
                    jo.optJSONObject("data").optString("access_token"),
                    commonCallBack);
              } else {
                commonCallBack.onFailed("-3", jo.optString("message"), "-3");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              commonCallBack.onFailed("-3", "token json error", "token json error");
            }
          }
        });
  }

  /**
   * Last stage: fetches the user for the token, with failures under code -4. On success it runs
   * these steps in order: save the account to the local user store, call the caller's onSuccess,
   * notify the SDK listener, set the binding flag, post payment and toast work to the UI thread,
   * fill JallaRenStatus and fire analytics events.
   */
  private void getUserInfoByToken(
      final Activity activity,
      final String username,
      final String password,
      final String token,
      final JallaRenCommonCallBack commonCallBack) {
    JallaRenHttpsApi.getInstance().getUserInfoByToken(
        activity,
        token,
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            if (res == null) {
              commonCallBack.onFailed(
                  "-4",
                  JallaRenRes.getString(activity, "jallaren_error_net"), "-4");
              return;
            }

            try {
              final JSONObject jo = new JSONObject(res);
              if (jo.optBoolean("status")) {
                // optString yields an empty string for a missing email, and that is replaced by
                // "0" both in the stored record and in the result, so the email handed on is never
                // empty.
                String email = jo.optJSONObject("data").optString("email");
                if (email.length() == 0) {
                  email = "0";
                }
                // the password is saved as the hash the server takes, which startLogin sends as it is
                JallaRenUserDBManager.getInstance().addUserInfo(
                    username,
                    password.length() == 32 ? password : JallaRenMD5.upperCaseMd5(password),
                    "0",
                    email);
                // In the result, userid and username_s come from the server, username_l is the
                // name used to log in, and password is whatever the caller passed, which may be
                // plain text or a 32-character hash.
                JSONObject data = new JSONObject();
                data.put("userid", jo.optJSONObject("data").optString("id"));
                data.put("username_s", jo.optJSONObject("data").optString("username"));
                data.put("createDate", jo.optJSONObject("data").optString("createDate"));
                data.put("password", password);
                data.put("email", email);
                data.put("username_l", username);
                commonCallBack.onSuccess(data);
                // The SDK listener is notified after the caller's callback, with the server user
                // id and the access token.
                JallaRenSDKImp.instance().getJallaRenSDKListener().onLoginSuccess(
                    jo.optJSONObject("data").optString("id"),
                    token);

                // isBindTiktok is false exactly when checkEmpty reports tiktok_id as empty;
                // optString gives an empty string for a missing key.
                if (JallaRenUtils.checkEmpty(jo.optJSONObject("data").optString("tiktok_id"))) {
                  JallaRenStatus.instance().isBindTiktok = false;
                } else {
                  JallaRenStatus.instance().isBindTiktok = true;
                }



                // Posted to JallaRenStatus.mainActivity rather than to the activity passed in, so
                // that field must be set before any login reaches this point. The runnable calls
                // initGoogle and then selectOrder with the user id, and shows the login toast with
                // the login name.
                JallaRenStatus.instance().mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
                      Log.d("kxd", "登陆后调用谷歌补单接口");
                      JallaRenGooglePayCtrl.instance()
                      .initGoogle(JallaRenStatus.instance().mainActivity);
          
                      JallaRenGooglePayCtrl.instance().selectOrder(jo.optJSONObject("data").optString("id"));

                      new JallaRenLoginToast(
                            JallaRenStatus.instance().mainActivity,
                            username
                        ).show();
					}
				});


                // Registration events fire only when isRegister is true. Register calls and a
                // new-guest quick login set it, and returning guests clear it. startLogin does not
                // touch it, so its value there comes from whichever flow last set it.
                if (JallaRenStatus.instance().isRegister) {
                  JallaRenStatus.instance().sdkUserRegTime = JallaRenTimeTool.timeStampToDate(
                      Long.parseLong(
                  		  jo.optJSONObject("data").optString("createDate") +
                          "000"),
                      null);
                  JallaRenStatus.instance().sdkUserName = jo.optJSONObject("data").optString(
                      "username");
                  JallaRenStatus.instance().sdkUserId = jo.optJSONObject("data").optString("id");
                  JallaRenAppsFlyerCtrl.instance().afEventRegister(
                      activity,
                      jo.optJSONObject("data").optString("username"));
                  JallaRenFirebaseCtrl.instance().firebaseEventRegister(
                      activity,
                      jo.optJSONObject("data").optString("username"));
                  JallaRenFbEventCtrl.instance().fbEventRegister(
                      activity,
                      jo.optJSONObject("data").optString("username"));
                }

                // Set again on every successful login, registration or not, so these fields always
                // describe the account just logged in. The login time comes from the device clock.
                JallaRenStatus.instance().sdkUserRegTime = JallaRenTimeTool.timeStampToDate(
                    Long.parseLong(
                        jo.optJSONObject("data").optString("createDate") +
                        "000"),
                    null);
                JallaRenStatus.instance().sdkUserName = jo.optJSONObject("data").optString(
                    "username");
                JallaRenStatus.instance().sdkUserId = jo.optJSONObject("data").optString("id");
                JallaRenStatus.instance().sdkUserLoginTime = JallaRenTimeTool.timeStampToDate(
                    System.currentTimeMillis(),
                    null);
                JallaRenAppsFlyerCtrl.instance().afEventLogin(
                    activity,
                    jo.optJSONObject("data").optString("username"));
                JallaRenFirebaseCtrl.instance().firebaseEventLogin(
                    activity,
                    jo.optJSONObject("data").optString("username"));
                JallaRenFbEventCtrl.instance().fbEventLogin(
                    activity,
                    jo.optJSONObject("data").optString("username"));
              } else {
                commonCallBack.onFailed("-4", jo.optString("message"), "-4");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              commonCallBack.onFailed("-4", "user json error", "user json error");
            }
          }
        });
  }

  /**
   * Resets a password with an emailed code. Both new passwords must be non-empty, equal and 6 to
   * 20 characters, and the code is checked last, after the password rules. Only the hash of the
   * new password is sent.
   */
  public void starChangePwdByEmailCtrl(
      final Activity activity,
      String email,
      String code,
      String newPwd,
      String newPwd2,
      final JallaRenCommonCallBack commonCallBack) {
    this.ac = activity;
    if (email.length() == 0) {
      commonCallBack.onFailed("-1", JallaRenRes.getString(activity, "jallaren_no_email"), "-1");
      return;
    }

    // One message covers either new password being empty.
    if (newPwd.length() == 0 || newPwd2.length() == 0) {
      commonCallBack.onFailed("-1", JallaRenRes.getString(activity, "jallaren_no_password"), "-1");
      return;
    }

    if (!newPwd.equals(newPwd2)) {
      commonCallBack.onFailed(
          "-1",
          JallaRenRes.getString(activity, "jallaren_new_password_diff"), "-1");
      return;
    }

    if (newPwd.length() < 6 || newPwd.length() > 20) {
      commonCallBack.onFailed(
          "-1",
          JallaRenRes.getString(activity, "jallaren_password_length_too_short"), "-1");
      return;
    }

    if (newPwd2.length() < 6 || newPwd2.length() > 20) {
      commonCallBack.onFailed(
          "-1",
          JallaRenRes.getString(activity, "jallaren_password_length_too_short"), "-1");
      return;
    }

    if (code.length() == 0) {
      commonCallBack.onFailed("-1", JallaRenRes.getString(activity, "jallaren_no_code"), "-1");
      return;
    }

    // Keys in alphabetical order: app_id, code, email, newpwd. Unlike the email registration
    // calls, the code is part of the signed string here.
    String signStr =
        JallaRenAppInfo.getAppSecret(activity) +
        "app_id" +
        JallaRenAppInfo.getAppId(activity) +
        "code" +
        code +
        "email" +
        email +
        "newpwd" +
        JallaRenMD5.upperCaseMd5(newPwd);
    final String signResult = JallaRenMD5.upperCaseMd5(signStr);
    JallaRenHttpsApi.getInstance().jallarenChangePwdByEmail(
        activity,
        email,
        code,
        JallaRenMD5.upperCaseMd5(newPwd),
        JallaRenAppInfo.getAppId(activity),
        signResult,
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            if (res == null) {
              commonCallBack.onFailed(
                  "-2",
                  JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
              return;
            }

            try {
              JSONObject jo = new JSONObject(res);
              if (jo.optBoolean("status")) {
                commonCallBack.onSuccess(null);
              } else {
                commonCallBack.onFailed("-2", jo.optString("message"), "-2");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              commonCallBack.onFailed("-2", "change password json error", "change password json error");
            }
          }
        });

  }

  /**
   * Changes a password when the old one is known. The username must pass the same letter-and-digit
   * and 6-to-20 rules as registration. The old password is only checked for being non-empty, not
   * for length.
   */
  public void starChangePwdCtrl(
      final Activity activity,
      String username,
      String oldPwd,
      String newPwd,
      String newPwd2,
      final JallaRenCommonCallBack commonCallBack) {
    this.ac = activity;
    if (username.length() == 0) {
      commonCallBack.onFailed("-1", JallaRenRes.getString(activity, "jallaren_no_account"), "-1");
      return;
    }

    // Any of the three passwords being empty gives the same no-password message.
    if (oldPwd.length() == 0 || newPwd.length() == 0 || newPwd2.length() == 0) {
      commonCallBack.onFailed("-1", JallaRenRes.getString(activity, "jallaren_no_password"), "-1");
      return;
    }

    if (!newPwd.equals(newPwd2)) {
      commonCallBack.onFailed(
          "-1",
          JallaRenRes.getString(activity, "jallaren_new_password_diff"), "-1");
      return;
    }

    if (!isValidUsername(username)) {
      commonCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_username_have_wrong_element"), "-1");
      return;
    }

    if (username.length() < 6 || username.length() > 20) {
      commonCallBack.onFailed("-1",
          JallaRenRes.getString(activity, "jallaren_username_length_too_short"), "-1");
      return;
    }

    if (newPwd.length() < 6 || newPwd.length() > 20) {
      commonCallBack.onFailed(
          "-1",
          JallaRenRes.getString(activity, "jallaren_password_length_too_short"), "-1");
      return;
    }

    if (newPwd2.length() < 6 || newPwd2.length() > 20) {
      commonCallBack.onFailed(
          "-1",
          JallaRenRes.getString(activity, "jallaren_password_length_too_short"), "-1");
      return;
    }

    // All three passwords are signed and sent as their upper-case MD5, and the keys again run in
    // alphabetical order.
    String signStr = JallaRenAppInfo.getAppSecret(activity) +
        "app_id" +
        JallaRenAppInfo.getAppId(activity) +
        "channel" +
        JallaRenAppInfo.getAppChannel(activity) +
        "deviceid" +
        JallaRenDeviceInfo.getAndroidID(activity) +
        "newpwd" +
        JallaRenMD5.upperCaseMd5(newPwd) +
        "newpwd2" +
        JallaRenMD5.upperCaseMd5(newPwd2) +
        "oldpwd" +
        JallaRenMD5.upperCaseMd5(oldPwd) +
        "username" +
        username;
    final String signResult = JallaRenMD5.upperCaseMd5(signStr);
    JallaRenHttpsApi.getInstance().jallarenChangePwd(
        activity,
        username,
        JallaRenMD5.upperCaseMd5(oldPwd),
        JallaRenMD5.upperCaseMd5(newPwd),
        JallaRenMD5.upperCaseMd5(newPwd2),
        JallaRenDeviceInfo.getAndroidID(activity),
        JallaRenAppInfo.getAppId(activity),
        signResult,
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            if (res == null) {
              commonCallBack.onFailed(
                  "-2",
                  JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
              return;
            }

            try {
              JSONObject jo = new JSONObject(res);
              if (jo.optBoolean("status")) {
                commonCallBack.onSuccess(null);
              } else {
                commonCallBack.onFailed("-2", jo.optString("message"), "-2");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              commonCallBack.onFailed("-2", "change password json error", "change password json error");
            }
          }
        });
  }

  /**
   * Fetches a captcha image under a new random uuid, which replaces any earlier one. The reply's
   * data object goes to onSuccess unchanged. This method does not update ac.
   */
  public void getPicCodeCtrl(
      Activity activity,
      final JallaRenCommonCallBack commonCallBack) {
    uuid = UUID.randomUUID().toString();
    JallaRenHttpsApi.getInstance().jallarenGetCodeImage(
        activity,
        JallaRenAppInfo.getAppId(activity),
        uuid,
        new JallaRenHttpsResult() {
          @Override
          public void result(String res) {
            if (res == null) {
              commonCallBack.onFailed(
                  "-2",
                  JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
              return;
            }

            try {
              JSONObject jo = new JSONObject(res);
              if (jo.optBoolean("status")) {
                commonCallBack.onSuccess(jo.optJSONObject("data"));
              } else {
                commonCallBack.onFailed("-2", jo.optString("message"), "-2");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              commonCallBack.onFailed("-2", "getCodeImage json error", "getCodeImage json error");
            }
          }
        });
  }

  /**
   * Accepts only ASCII letters and digits, returning false at the first other character, including
   * spaces, underscores and accented letters. An empty string returns true, so both callers check
   * emptiness before calling it.
   */
  private boolean isValidUsername(String content) {
    for (int i = 0; i < content.length(); i++) {
      char c = content.charAt(i);
      // Range tests on char values: 'A' to 'Z', 'a' to 'z', '0' to '9'. For example "user_01"
      // fails at the underscore, while "User01" passes.
      if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) {
        return false;
      }
    }

    return true;
  }

  /**
   * Continues a new guest's quick login after the storage permission prompt; the host must pass
   * its permission results here. Results with any other request code are ignored.
   */
  public void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults) {
	  Log.d("kxd", "registerview onRequestPermissionsResult");
    if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_DEFAULTLOGIN_VIEW) {
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // Uses the activity and credentials stored by startQuickLogin, since this runs outside
        // that call.
        JallaRenPicTool.createPic(
            ac,
            JallaRenRes.getString(ac, "jallaren_quick_login"),
            touristUserName,
            touristPassWord);
        JallaRenToast.showMsg(
            ac.getApplicationContext(),
            JallaRenRes.getString(ac, "jallaren_register") +
            JallaRenRes.getString(ac, "jallaren_pic_save_success"));
      } else {
        // permission denied: quit the app when configured to do so; otherwise log in without the picture
        if (JallaRenStatus.instance().is_exit) {
          ac.finish();
          android.os.Process.killProcess(android.os.Process.myPid());
          System.exit(0);
        }
      }
      // Reached on a grant, and on a denial when is_exit is false. It resumes the chain with the
      // guest's stored code and callback, and its failures use codes -3 and -4.
      getTokenByCode(ac, touristUserName, touristPassWord, touristCode, touristCommonCallBack);
    }

  }
}
