/*
 * Acts as the single entry point a game calls into the SDK. initImp requests permissions, clears
 * the session fields in JallaRenStatus, starts the analytics SDKs, sends an activation report and
 * fetches the server init config. The config's flags go into JallaRenStatus, and its three image
 * URLs start downloads into the app's files directory. loginImp and geleiloginImp wait on a
 * background thread until those images decode or every download has ended, then show a login view
 * on the UI thread; isSwitchUserClick, which logoutImp sets, decides whether that is the
 * auto-login dialog or the full login screen. Pay, role, notice, share and user-center calls
 * forward to controllers and views, mostly posted to the UI thread of the activity stored by
 * initImp, so initImp must run first.
 */
package com.jallaren.imp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jallaren.controller.JallaRenAppsFlyerCtrl;
import com.jallaren.controller.JallaRenFbCtrl;
import com.jallaren.controller.JallaRenFbEventCtrl;
import com.jallaren.controller.JallaRenFirebaseCtrl;
import com.jallaren.controller.JallaRenNoticeCtrl;
import com.jallaren.controller.JallaRenPayManager;
import com.jallaren.controller.JallaRenPermissionCtrl;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenPermissionFinish;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenTimeTool;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.HYGlobaGeLeiLoginView;
import com.jallaren.views.JallaRenAutoGLLoginView;
import com.jallaren.views.JallaRenAutoLoginView;
import com.jallaren.views.JallaRenDefaultLoginView;
import com.jallaren.views.JallaRenFloatDialog;
import com.jallaren.views.JallaRenNoticeLandscape;
import com.jallaren.views.JallaRenNoticePortrait;
import com.jallaren.views.JallaRenUserCenter;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity and listener given to initImp. Most instance methods dereference ac, so
 * calling them before initImp throws NullPointerException.
 */
public class JallaRenSDKImp {

    /**
     * Shared instance. It is created on the first instance() call and reused afterwards.
     */
    public static JallaRenSDKImp imp = null;

    /**
     * Activity from the latest initImp call. Most posted work runs on its UI thread, and its files
     * directory is where the downloaded images go.
     */
    private Activity ac;

    /**
     * Receives the init and logout results. getJallaRenSDKListener also hands it out.
     */
    private JallaRenSDKListener listener;

    /**
     * False until logoutImp or setSwitchUserClick sets it. While it is false, the login methods
     * show the auto-login dialog; once it is true, they open the full login activity instead.
     */
    private boolean isSwitchUserClick = false;

    /**
     * Created on the first showUserCenterImp and set to null by hideUserCenterImp, so the next
     * show builds a fresh dialog.
     */
    private JallaRenFloatDialog floatDialog;

    /**
     * login_type string from the latest init config with a true status, or empty when that key is
     * absent. It stays null until such a config arrives.
     */
    private String loginTypes;
    /**
     * Set true at the very start of initImp, before permissions or the config have answered. The
     * login and logout methods return silently while it is false.
     */
    private boolean isInitSuccess;

    /** The three image downloads of the latest init config that have not ended yet, whether saved or failed. */
    private final AtomicInteger imageDownloads = new AtomicInteger(3);

    /**
     * Returns the shared instance, creating it on the first call. No other code path creates one.
     */
    public static JallaRenSDKImp instance() {
        if (imp == null) {
            imp = new JallaRenSDKImp();
        }
        return imp;
    }

    /**
     * Like the other lifecycle methods below, it only forwards to JallaRenExtendsApi and does not
     * need initImp.
     */
    public void onCreate(Activity ac) {
        JallaRenExtendsApi.instance().onCreate(ac);
    }

    public void onDestroy(Activity ac) {
        JallaRenExtendsApi.instance().onDestroy(ac);
    }

    public void onNewIntent(Intent newIntent) {
        JallaRenExtendsApi.instance().onNewIntent(newIntent);
    }

    public void onPause(Activity ac) {
        JallaRenExtendsApi.instance().onPause(ac);
    }

    public void onRestart(Activity ac) {
        JallaRenExtendsApi.instance().onRestart(ac);
    }

    public void onResume(Activity ac) {
        JallaRenExtendsApi.instance().onResume(ac);
    }

    public void onStart(Activity ac) {
        JallaRenExtendsApi.instance().onStart(ac);
    }

    public void onStop(Activity ac) {
        JallaRenExtendsApi.instance().onStop(ac);
    }

    /**
     * Stores ac and listener, then runs the init chain: permissions, URL and DB setup, session
     * reset, analytics init, activation report and the config request. The config step calls
     * onInitFailed with code "-2" when there is no answer, the status is false or the JSON cannot
     * be parsed, and onInitSuccess(null) otherwise.
     */
    public void initImp(final Activity ac, final JallaRenSDKListener listener) {
        this.ac = ac;
        this.isInitSuccess = true;
        this.listener = listener;
        // Set before anything asynchronous starts, so the bitmap getters and checkRefundImp can
        // already use mainActivity.
        JallaRenStatus.instance().mainActivity = ac;

        // Permission requests and all later setup start from the UI thread. Nothing in the init
        // chain runs until JallaRenPermissionCtrl reports onComplete.
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JallaRenPermissionCtrl.instance().requestPermission(ac, new JallaRenPermissionFinish() {
                    @Override
                    public void onComplete() {
                        // 初始化URL
                        JallaRenSDKConstants.instance().initUrl(ac);
                        // 初始化SDK
                        JallaRenUserDBManager.getInstance().init(ac);
                        // The user, role and server fields are cleared on every init, so no values
                        // from an earlier login survive into the new session.
                        JallaRenStatus.instance().sdkAppId = JallaRenAppInfo.getAppId(ac);
                        JallaRenStatus.instance().sdkUserId = "";
                        JallaRenStatus.instance().sdkUserName = "";
                        JallaRenStatus.instance().sdkUserRegTime = "";
                        JallaRenStatus.instance().publicData = null;
                        JallaRenStatus.instance().sdkUserLoginType = "";
                        JallaRenStatus.instance().roleCreateTime = "";
                        JallaRenStatus.instance().roleId = "";
                        JallaRenStatus.instance().roleLevel = "";
                        JallaRenStatus.instance().roleName = "";
                        JallaRenStatus.instance().serverName = "";
                        JallaRenStatus.instance().serverId = "";
                        // The analytics SDKs start here, before the activation block, so the
                        // afActive call below runs after initAf.
                        JallaRenFbEventCtrl.instance().initFbEventSDK(ac);
                        JallaRenFirebaseCtrl.instance().initFirebase(ac);
                        JallaRenAppsFlyerCtrl.instance().initAf(ac);

                        // The activation flag lives in this private preferences file and lasts
                        // across launches of the app.
                        SharedPreferences activeData = ac.getSharedPreferences("hyglobalsdk", Context.MODE_PRIVATE);
                        Log.e("kxd", "activeData, IS_ACTIVED : " + activeData.getBoolean("IS_ACTIVED", false));

                        // The activation report is sent until the server answers it. The flag is
                        // written only for an answer, so a failed request (null) is retried on the
                        // next init. The AppsFlyer activation event fires on every init in which
                        // the flag is still false.
                        if (!activeData.getBoolean("IS_ACTIVED", false)) {
                          // The report is sent on every init until an answer arrives. The
                          // AppsFlyer activation event further down does not wait for it.
                          JallaRenHttpsApi.getInstance().jallarenUploadActive(ac, new JallaRenHttpsResult() {
                            @Override
                            public void result(String res) {
                              if (res != null) {
                                // Any non-null answer counts as activated, whatever it contains.
                                // commit writes the flag synchronously.
                                activeData.edit().putBoolean("IS_ACTIVED", true).commit();
                              }
                            }
                          });

                          JallaRenAppsFlyerCtrl.instance().afActive();
                        }

                        // The config request runs whatever the activation result is. Its handling
                        // is posted to the UI thread, so listener callbacks arrive there.
                        JallaRenHttpsApi.getInstance().jallarenGetInitConfig(ac, new JallaRenHttpsResult() {
                            @Override
                            public void result(final String res) {
                                ac.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // null means the request produced no answer. The failure
                                        // code and the ext value are both "-2", and the message
                                        // comes from the jallaren_error_net string resource.
                                        if (res == null) {
                                            listener.onInitFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
                                            return;
                                        }

                                        try {
                                            JSONObject object = new JSONObject(res);

                                            // A false status passes the server's message to
                                            // onInitFailed. A true status copies the flags under
                                            // data into JallaRenStatus.
                                            if (object.optBoolean("status")) {
                                                JallaRenStatus.instance().isOpenEmailCodeAuth = object.optJSONObject("data").optBoolean("is_email");
                                                JallaRenStatus.instance().isOpenNotice = object.optJSONObject("data").optBoolean("notice");
                                                JallaRenStatus.instance().is_exit = object.optJSONObject("data").optBoolean("is_exit");
                                                // is_web_pay and ratio are kept as strings, and
                                                // optString gives an empty string when a key is
                                                // absent.
                                                JallaRenStatus.instance().is_web_pay = object.optJSONObject("data").optString("is_web_pay");
                                                JallaRenStatus.instance().ratio = object.optJSONObject("data").optString("ratio");
                                                JallaRenStatus.instance().is_repayment = object.optJSONObject("data").optBoolean("is_repayment");

                                                // 是否开启图形验证码
                                                if (object.optJSONObject("data").optInt("is_captcha") == 1) {
                                                    JallaRenStatus.instance().isOpenPicCodeAuth = true;
                                                } else {
                                                    JallaRenStatus.instance().isOpenPicCodeAuth = false;
                                                }

                                                // 获取登录入口
                                                loginTypes = object.optJSONObject("data").optString("login_type", "");

                                                // Starts the three image downloads that loginImp and
                                                // geleiloginImp wait for. Each download is skipped
                                                // when its file already exists. A later init counts
                                                // its own three downloads afresh.
                                                imageDownloads.set(3);
                                                // Each download that is needed runs on its own
                                                // thread, so these three calls return at once and
                                                // init continues straight away.
                                                downLoadJallaRenLogo(object.optJSONObject("data").optString("logo"));
                                                downLoadJallaRenNormalFloat(object.optJSONObject("data").optString("ball"));
                                                downLoadJallaRenNotBindFloat(object.optJSONObject("data").optString("ball2"));

                                                // Both outcomes of the extension init report
                                                // onInitSuccess(null), so a failure there never
                                                // fails SDK init.
                                                JallaRenExtendsApi.instance().doExtendsInit(ac, new JallaRenStrCallBack() {
                                                    @Override
                                                    public void onSuccess(String message) {
                                                        listener.onInitSuccess(null);
                                                    }

                                                    @Override
                                                    public void onFailed(String errorCode, String message, String ext) {
                                                        listener.onInitSuccess(null);
                                                    }
                                                });
                                            } else {
                                                listener.onInitFailed("-2", object.optString("message"), "-2");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            listener.onInitFailed("-2", "get init config json error", "get init config json error");
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows the login UI once the config images are ready. The wait runs on a new thread so the UI
     * thread stays free, and the view is shown on the UI thread. It returns silently before
     * initImp.
     */
    public void loginImp() {
        if (!isInitSuccess) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this background thread until all three images decode from internal
                // storage, polling every 100 ms. The images are written by the downloads started
                // from the init config, so login waits on them. Once all three downloads have
                // ended, saved or failed (non-200 response, I/O error, or a URL that fails to
                // parse), the loop exits and the login view shows without the missing images.
                while ((getJallaRenLogoBitmap() == null || getJallaRenNormalFloat() == null || getJallaRenNotBindFloat() == null) && imageDownloads.get() > 0) {


                    try {
                        Thread.sleep(100);
                        Log.d("kxd", "sleep ---->");
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait thread with a RuntimeException, and no login
                        // view is shown.
                        throw new RuntimeException(e);
                    }

                }

                // Posting back is needed because the views are created and the activity is started
                // from this background thread.
                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The login type and the registration type are set to the same fixed label
                        // before the view opens.
                        JallaRenStatus.instance().sdkUserLoginType = "邮箱";
                        JallaRenStatus.instance().sdkUserRegType = "邮箱";

                        // The first login after init uses the auto-login dialog. After a logout,
                        // the full login activity opens instead.
                        if (!isSwitchUserClick) {
                            new JallaRenAutoLoginView(ac).show();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(ac, JallaRenDefaultLoginView.class);
                            ac.startActivity(intent);
                            // overridePendingTransition(0, 0) turns off the enter and exit
                            // animations for that activity switch.
                            ac.overridePendingTransition(0, 0);
                        }
                    }
                });

            }
        }).start();



    }

    /**
     * Follows the same flow as loginImp but uses the GL views. Unlike loginImp, it leaves
     * sdkUserLoginType and sdkUserRegType unchanged.
     */
    public void geleiloginImp() {
        if (!isInitSuccess) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same wait as in loginImp. All three images must decode, or all three downloads
                // have ended, before the GL login view is shown.
                while ((getJallaRenLogoBitmap() == null || getJallaRenNormalFloat() == null || getJallaRenNotBindFloat() == null) && imageDownloads.get() > 0) {


                    try {
                        Thread.sleep(100);
                        Log.d("kxd", "sleep ---->");
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                }

                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isSwitchUserClick chooses between the auto dialog and the full activity
                        // here, just as it does in loginImp.
                        if (!isSwitchUserClick) {
                            new JallaRenAutoGLLoginView(ac).show();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(ac, HYGlobaGeLeiLoginView.class);
                            ac.startActivity(intent);
                            ac.overridePendingTransition(0, 0);
                        }
                    }
                });

            }
        }).start();



    }

    /**
     * Marks a user switch so that the next loginImp or geleiloginImp opens the full login screen,
     * tells the listener, then hides the floating user center. hideUserCenterImp posts again to
     * the UI thread, so the dialog closes only after this Runnable returns.
     */
    public void logoutImp() {
        if (!isInitSuccess) {
            return;
        }

        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isSwitchUserClick = true;
                listener.onLogoutSuccess();
                hideUserCenterImp();
            }
        });
    }

    /**
     * All arguments pass unchanged to createOrder on the UI thread. There is no isInitSuccess
     * guard, but ac must already be set by initImp.
     */
    public void payImp(final String userid
            , final String token
            , final String orderId
            , final String productName
            , final String productId
            , final String price
            , final String extendInfo
            , final String serverId
            , final String serverName
            , final String roleId
            , final String roleName
            , final String roleLevel) {

        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JallaRenPayManager.instance().createOrder(ac, userid, token, orderId, productName, productId, price, extendInfo, serverId, serverName, roleId, roleName, roleLevel);
            }
        });
    }

    /**
     * The Facebook share request code goes to JallaRenFbCtrl and every other code goes to
     * JallaRenPayManager. JallaRenExtendsApi sees every result after that.
     */
    public void onActivityResultImp(final int requestCode, final int resultCode, final Intent data) {
        Log.d("kxd", "onActivityResultImp, requestCode = " + requestCode + ", resultCode = " + resultCode + "");
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestCode == JallaRenSDKConstants.JallaRenSDK_FB_SHARE_REQUEST_CODE) {
                    JallaRenFbCtrl.instance().onActivityResult(requestCode, resultCode, data);
                } else {
                    JallaRenPayManager.instance().onActivityResult(requestCode, resultCode, data);
                }

                JallaRenExtendsApi.instance().onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Static, and it posts through its own activity argument, so it does not depend on initImp.
     */
    public static void fbShareImp(final Activity ac, final String shareLink, final JallaRenShareCallBack shareCallBack) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JallaRenFbCtrl.instance().fbShare(ac, shareLink, shareCallBack);
            }
        });
    }

    /**
     * Posting goes through ac but the intent starts from the activity argument, so both must be
     * non-null. The token is passed as the accessToken extra.
     */
    public void openUserCenterImp(final Activity activity, final String token) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, JallaRenUserCenter.class);
                intent.putExtra("accessToken", token);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Reuses one dialog across calls and updates its token each time. A call while the dialog is
     * already showing only changes the token.
     */
    public void showUserCenterImp(final String token) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (floatDialog == null) {
                    floatDialog = new JallaRenFloatDialog(ac, 0, 0.5f);
                }

                floatDialog.setAccessToken(token);

                if (!floatDialog.isShowing()) {
                    floatDialog.show();
                }
            }
        });
    }

    /**
     * Does nothing when no dialog exists. Otherwise it dismisses the dialog if it is showing and
     * drops the reference in either case.
     */
    public void hideUserCenterImp() {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(floatDialog != null) {
                    if (floatDialog.isShowing()) {
                        floatDialog.dismiss();
                    }

                    floatDialog = null;
                }
            }
        });
    }

    /**
     * Does nothing unless the init config turned notice on. It picks the landscape or portrait
     * notice activity from JallaRenAppInfo.isLandscape and passes the token as accessToken.
     */
    public void showNoticeImp(final String token) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!JallaRenStatus.instance().isOpenNotice) {
                    return;
                }

                if (JallaRenAppInfo.isLandscape(ac)) {
                    Intent intent = new Intent(ac, JallaRenNoticeLandscape.class);
                    intent.putExtra("accessToken", token);
                    ac.startActivity(intent);
                } else {
                    Intent intent = new Intent(ac, JallaRenNoticePortrait.class);
                    intent.putExtra("accessToken", token);
                    ac.startActivity(intent);
                }
            }
        });
    }

    /**
     * When notice is off, finishCb is never called. Otherwise the request and finishCb go to
     * JallaRenNoticeCtrl.
     */
    public void showVFiveNoticeImp(final String token, final JallaRenCallBack finishCb) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!JallaRenStatus.instance().isOpenNotice) {
                    return;
                }

                JallaRenNoticeCtrl.instance().getVFiveNoticeList(ac, finishCb);
            }
        });
    }

    /**
     * Static. It returns without calling checkFinish unless the init config set is_repayment. It
     * uses mainActivity rather than ac and runs on the caller's thread.
     */
    public static void checkRefundImp(final String userId, final String token, final JallaRenCallBack checkFinish) {
        if (!JallaRenStatus.instance().is_repayment) {
            return;
        }

        JallaRenPayManager.instance().checkRefundOrderList(JallaRenStatus.instance().mainActivity, userId, token, checkFinish);
    }

    /**
     * Signs the role data and uploads it, records the role in JallaRenStatus, then sends a
     * create-role event to AppsFlyer, Firebase and Facebook, in that order.
     */
    public void uploadRoleCreateImp(String userid
            , String roleid
            , String roleName
            , String rolelevel
            , String serverid
            , String serverName
            , String roleCreateTime
            , JSONObject extendsJson) {
        // The sign is the upper-case MD5 of the app secret followed by each key and its value with
        // no separators, keys in this fixed order. For example, role_id "7" and role_level "3" add
        // "role_id7role_level3". The other two role uploads build the same string, so any change
        // must be made in all three and match the server.
        String sign = JallaRenMD5.upperCaseMd5(JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac) + "role_create_time" + roleCreateTime + "role_id" + roleid + "role_level" + rolelevel + "role_name" + roleName + "server_id" + serverid + "server_name" + serverName + "user_id" + userid);
        JallaRenHttpsApi.getInstance().jallarenUploadRoleCreate(ac, userid, roleid, roleName, rolelevel, serverid, serverName, roleCreateTime, sign);

        JallaRenStatus.instance().roleId = roleid;
        JallaRenStatus.instance().roleLevel = rolelevel;
        JallaRenStatus.instance().roleName = roleName;
        JallaRenStatus.instance().serverId = serverid;
        JallaRenStatus.instance().serverName = serverName;
        // roleCreateTime is read as seconds, and appending "000" makes it milliseconds, so "1234"
        // becomes 1234000. A non-numeric value makes parseLong throw NumberFormatException after
        // the upload has started and the other fields are set, which skips the analytics events
        // below.
        JallaRenStatus.instance().roleCreateTime = JallaRenTimeTool.timeStampToDate(Long.parseLong(roleCreateTime + "000"), null);

        // appsflyer
        JallaRenAppsFlyerCtrl.instance().afEventCreateRole(ac, roleid, roleName, serverid, serverName);

        // firebase
        JallaRenFirebaseCtrl.instance().firebaseEventCreateRole(ac, roleid, roleName, serverid, serverName);

        // fb
        JallaRenFbEventCtrl.instance().fbEventCreateRole(ac, roleid, roleName, serverid, serverName);
    }

    /**
     * Same signing and status update as uploadRoleCreateImp, plus the VIP and power values, but it
     * sends no analytics events. roleVip and rolePower are sent in the request but are not part of
     * the sign.
     */
    public void uploadRoleLoginImp(String userid
            , String roleid
            , String roleName
            , String rolelevel
            , String serverid
            , String serverName
            , String roleCreateTime
            , String roleVip
            , String rolePower
            , JSONObject extendsJson) {
        String sign = JallaRenMD5.upperCaseMd5(JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac) + "role_create_time" + roleCreateTime + "role_id" + roleid + "role_level" + rolelevel + "role_name" + roleName + "server_id" + serverid + "server_name" + serverName + "user_id" + userid);
        JallaRenHttpsApi.getInstance().jallarenUploadRoleLogin(ac, userid, roleid, roleName, rolelevel, serverid, serverName, roleCreateTime, sign, roleVip, rolePower);

        JallaRenStatus.instance().roleId = roleid;
        JallaRenStatus.instance().roleLevel = rolelevel;
        JallaRenStatus.instance().roleName = roleName;
        JallaRenStatus.instance().serverId = serverid;
        JallaRenStatus.instance().serverName = serverName;
        // Same seconds-to-milliseconds step as in uploadRoleCreateImp. If it throws, roleVip and
        // rolePower keep their previous values.
        JallaRenStatus.instance().roleCreateTime = JallaRenTimeTool.timeStampToDate(Long.parseLong(roleCreateTime + "000"), null);
        JallaRenStatus.instance().roleVip = roleVip;
        JallaRenStatus.instance().rolePower = rolePower;
    }

    /**
     * Stored for other components to read. initImp sets it back to null on every init.
     */
    public void setShuShuPublicDataImp(JSONObject publicData) {
        JallaRenStatus.instance().publicData = publicData;
        Log.d("kxd", "setShuShuPublicDataImp = " + JallaRenStatus.instance().publicData);
    }

    /**
     * Unlike publicData, initImp does not reset userData, so it survives a re-init.
     */
    public void setShuShuUserDataImp(JSONObject userData) {
        JallaRenStatus.instance().userData = userData;
    }

    /**
     * Same as uploadRoleCreateImp, but it sends the level-up request and level-up events, and
     * those events also carry rolelevel.
     */
    public void uploadRoleLevelUpImp(String userid
            , String roleid
            , String roleName
            , String rolelevel
            , String serverid
            , String serverName
            , String roleCreateTime
            , JSONObject extendsJson) {
        String sign = JallaRenMD5.upperCaseMd5(JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac) + "role_create_time" + roleCreateTime + "role_id" + roleid + "role_level" + rolelevel + "role_name" + roleName + "server_id" + serverid + "server_name" + serverName + "user_id" + userid);
        JallaRenHttpsApi.getInstance().jallarenUploadRoleLevelUp(ac, userid, roleid, roleName, rolelevel, serverid, serverName, roleCreateTime, sign);

        JallaRenStatus.instance().roleId = roleid;
        JallaRenStatus.instance().roleLevel = rolelevel;
        JallaRenStatus.instance().roleName = roleName;
        JallaRenStatus.instance().serverId = serverid;
        JallaRenStatus.instance().serverName = serverName;
        JallaRenStatus.instance().roleCreateTime = JallaRenTimeTool.timeStampToDate(Long.parseLong(roleCreateTime + "000"), null);

        // appsflyer
        JallaRenAppsFlyerCtrl.instance().afEventRoleLevelUp(ac, roleid, roleName, serverid, serverName, rolelevel);

        // firebase
        JallaRenFirebaseCtrl.instance().firebaseEventRoleLevelUp(ac, roleid, roleName, serverid, serverName, rolelevel);

        // fb
        JallaRenFbEventCtrl.instance().fbEventRoleLevelUp(ac, roleid, roleName, serverid, serverName, rolelevel);
    }

    /**
     * Sends the same JSON to all three analytics SDKs. It uses its own activity argument, not ac.
     */
    public void customEvent(Activity ac, JSONObject data) {
        // appsflyer
        JallaRenAppsFlyerCtrl.instance().afZdyEvent(ac, data);

        // firebase
        JallaRenFirebaseCtrl.instance().firebaseZdyEvent(ac, data);

        // fb
        JallaRenFbEventCtrl.instance().fbZdyEvent(ac, data);
    }

    /**
     * JallaRenPermissionCtrl gets the result before JallaRenExtendsApi does.
     */
    public void onRequestPermissionsResultImp(int requestCode, String[] permissions, int[] grantResults) {
        JallaRenPermissionCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        JallaRenExtendsApi.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public JallaRenSDKListener getJallaRenSDKListener() {
        return listener;
    }

    public boolean isSwitchUserClick() {
        return isSwitchUserClick;
    }

    /**
     * Callers can also set it back to false to return to the auto-login dialog on the next login
     * call.
     */
    public void setSwitchUserClick(boolean switchUserClick) {
        isSwitchUserClick = switchUserClick;
    }

    /**
     * null before an init config with a true status has arrived.
     */
    public String getLoginTypes() {
        return loginTypes;
    }

    /**
     * 下载logo
     */
    private void downLoadJallaRenLogo(final String logoUrl) {
        // Every call lowers imageDownloads exactly once: right here when the file already exists,
        // or in endDownload when the thread finishes. An existing file is kept even if the URL has
        // changed.
        String filePath = ac.getFilesDir() + "/lulinimages/logo.png";
        File file = new File(filePath);

        if(file.exists()){
            Log.d("kxd", "/lulinimages/logo.png exist");
            imageDownloads.decrementAndGet();
        } else {
            Log.d("kxd", "/lulinimages/logo.png not exist");
            // 下载
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    URL url;
                    try {
                        // A malformed URL throws MalformedURLException, which is an IOException,
                        // so it goes to the catch and still reaches endDownload.
                        url = new URL(logoUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        // The 10000 ms limit applies only to connecting. Reads use the
                        // connection's default timeout.
                        conn.setConnectTimeout(10000);
                        conn.connect();

                        int code = conn.getResponseCode();
                        Log.d("kxd", "--------------- logo code = " + code);

                        // Only HTTP 200 writes the file. Any other code leaves no file, and the
                        // login wait loop ends without it once every download has ended.
                        if(code == HttpURLConnection.HTTP_OK) {
                            is = conn.getInputStream();
                            int len = -1;
                            byte [] buffer = new byte[1024];

                            File file = new File(ac.getFilesDir() + "/lulinimages");

                            // mkdir creates only the last level, which is enough because
                            // getFilesDir returns an existing directory.
                            if (!file.exists()) {
                                file.mkdir();
                            }

                            File f = new File(file, "logo.png");
                            File part = new File(file, "logo.png.part");
                            // The file is written beside logo.png and renamed to it only when the
                            // whole body has been read, so a cut-off download leaves no logo.png.
                            fos = new FileOutputStream(part);

                            // Copies in 1024-byte chunks. read returns -1 at the end of the
                            // stream, which ends the loop.
                            while((len = is.read(buffer)) != -1) {
                                Log.d("kxd", "logo len = " + len);
                                fos.write(buffer, 0, len);
                            }

                            // When a read or write throws, endDownload closes the streams.
                            fos.close();
                            is.close();
                            part.renameTo(f);
                        } else {
                            Log.d("kxd", "logo 服务启发生错误");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("kxd", "logo 网络连接错误");
                    } finally {
                        // Runs on every path out of the try, including the exists check having
                        // failed and a non-200 code, so this download counts as ended exactly
                        // once.
                        endDownload(conn, fos, is);
                    }
                }
            }).start();
        }
    }

    /**
     * 下载正常浮标
     */
    private void downLoadJallaRenNormalFloat(final String normalFloatUrl) {
        // Same flow as downLoadJallaRenLogo, but for normal.png: an existing file counts the
        // download as ended right away.
        String filePath = ac.getFilesDir() + "/lulinimages/normal.png";
        File file = new File(filePath);

        if(file.exists()){
            Log.d("kxd", "/lulinimages/normal.png exist");
            imageDownloads.decrementAndGet();
        } else {
            Log.d("kxd", "/lulinimages/normal.png not exist");
            // 下载
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    URL url;
                    try {
                        // As with the logo, a malformed URL is caught as an IOException and still
                        // reaches endDownload.
                        url = new URL(normalFloatUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(10000);
                        conn.connect();

                        int code = conn.getResponseCode();
                        Log.d("kxd", "--------------- normal code = " + code);

                        // Any non-200 response leaves normal.png missing; the login wait loop
                        // ends without it once every download has ended.
                        if(code == HttpURLConnection.HTTP_OK) {
                            is = conn.getInputStream();
                            int len = -1;
                            byte [] buffer = new byte[1024];

                            File file = new File(ac.getFilesDir() + "/lulinimages");

                            if (!file.exists()) {
                                file.mkdir();
                            }

                            File f = new File(file, "normal.png");
                            File part = new File(file, "normal.png.part");
                            // Written under the .part name and renamed after the last chunk, so a
                            // cut-off download leaves no normal.png.
                            fos = new FileOutputStream(part);

                            while((len = is.read(buffer)) != -1) {
                                Log.d("kxd", "normal len = " + len);
                                fos.write(buffer, 0, len);
                            }

                            fos.close();
                            is.close();
                            part.renameTo(f);
                        } else {
                            Log.d("kxd", "normal 服务启发生错误");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("kxd", "normal 网络连接错误");
                    } finally {
                        // Counts this download as ended on every path out of the try.
                        endDownload(conn, fos, is);
                    }
                }
            }).start();
        }
    }

    /**
     * 下载未绑定浮标
     */
    private void downLoadJallaRenNotBindFloat(final String notBindFloatUrl) {
        // Same flow as downLoadJallaRenLogo, but for notbind.png: an existing file counts the
        // download as ended right away.
        String filePath = ac.getFilesDir() + "/lulinimages/notbind.png";
        File file = new File(filePath);

        if(file.exists()){
            Log.d("kxd", "/lulinimages/notbind.png exist");
            imageDownloads.decrementAndGet();
        } else {
            Log.d("kxd", "/lulinimages/notbind.png not exist");
            // 下载
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    URL url;
                    try {
                        // As with the logo, a malformed URL is caught as an IOException and still
                        // reaches endDownload.
                        url = new URL(notBindFloatUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(10000);
                        conn.connect();

                        int code = conn.getResponseCode();
                        Log.d("kxd", "--------------- notbind code = " + code);

                        // Any non-200 response leaves notbind.png missing; the login wait loop
                        // ends without it once every download has ended.
                        if(code == HttpURLConnection.HTTP_OK) {
                            is = conn.getInputStream();
                            int len = -1;
                            byte [] buffer = new byte[1024];

                            File file = new File(ac.getFilesDir() + "/lulinimages");

                            if (!file.exists()) {
                                file.mkdir();
                            }

                            File f = new File(file, "notbind.png");
                            File part = new File(file, "notbind.png.part");
                            // Written under the .part name and renamed after the last chunk, so a
                            // cut-off download leaves no notbind.png.
                            fos = new FileOutputStream(part);

                            while((len = is.read(buffer)) != -1) {
                                Log.d("kxd", "notbind len = " + len);
                                fos.write(buffer, 0, len);
                            }

                            fos.close();
                            is.close();
                            part.renameTo(f);
                        } else {
                            Log.d("kxd", "notbind 服务启发生错误");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("kxd", "notbind 网络连接错误");
                    } finally {
                        // Counts this download as ended on every path out of the try.
                        endDownload(conn, fos, is);
                    }
                }
            }).start();
        }
    }

    /**
     * Closes what an image download opened, ends its connection and counts the download as ended.
     */
    private void endDownload(HttpURLConnection conn, Closeable... streams) {
        // Closeable allows close on a stream that is already closed, so streams closed on the
        // success path can be passed in again here.
        for (Closeable c : streams) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
        // Lowered only after the streams are closed, so once the login wait sees every download
        // ended, that download's file work is finished.
        imageDownloads.decrementAndGet();
    }

    /**
     * Decodes from the path that downLoadJallaRenLogo writes. Returns null when the file is
     * missing or BitmapFactory cannot decode it. Needs mainActivity, so it must be called after
     * initImp.
     */
    public Bitmap getJallaRenLogoBitmap() {
        // Reads from mainActivity's files directory, the same activity that initImp stored as ac,
        // where the downloads write.
        String filePath = JallaRenStatus.instance().mainActivity.getFilesDir() + "/lulinimages/logo.png";
        File file = new File(filePath);

        Bitmap bitmap = null;

        // A partly written image cannot be found here, because the downloads write to a .part name
        // and rename it only when complete.
        if(file.exists()){
            bitmap = BitmapFactory.decodeFile(filePath);
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Same as getJallaRenLogoBitmap, but for normal.png. It returns null when the file is missing
     * or cannot be decoded.
     */
    public Bitmap getJallaRenNormalFloat() {
        String filePath = JallaRenStatus.instance().mainActivity.getFilesDir() + "/lulinimages/normal.png";
        File file = new File(filePath);

        Bitmap bitmap = null;

        if(file.exists()){
            bitmap = BitmapFactory.decodeFile(filePath);
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Same as getJallaRenLogoBitmap, but for notbind.png. It returns null when the file is missing
     * or cannot be decoded.
     */
    public Bitmap getJallaRenNotBindFloat() {
        String filePath = JallaRenStatus.instance().mainActivity.getFilesDir() + "/lulinimages/notbind.png";
        File file = new File(filePath);

        Bitmap bitmap = null;

        if(file.exists()){
            bitmap = BitmapFactory.decodeFile(filePath);
        } else {
            bitmap = null;
        }

        return bitmap;
    }
}
