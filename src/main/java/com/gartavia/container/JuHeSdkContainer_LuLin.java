/*
 * Bridges the game-facing IJuHeContainer calls to JallaRenSDK. doJuHeChannelInit stores the
 * Activity and registers the listener through which init, login, logout and pay results arrive.
 * doJuHeChannelLogin and doJuHeChannelPay start the SDK flow and record the caller's callback,
 * which that listener later reads to report back. A successful login stores the user id and access
 * token, which pay, role uploads, the user center and the extension codes pass back to the SDK.
 * doJuHeChannelSubmitGameData caches role and server fields that the VIP extension codes reuse,
 * and the Activity lifecycle methods forward to the SDK.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.jallaren.controller.JallaRenTiktokApi;
import com.jallaren.controller.JallaRenVIPInfoCtrl;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.sdk.JallaRenSDK;
import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.callback.OnJuHeShiMingCallBack;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import org.json.JSONObject;

/**
 * Adapter from the IJuHeContainer interface to JallaRenSDK. Login and pay results come back
 * through the single listener registered in doJuHeChannelInit, so the callbacks they report to are
 * kept in fields and filled in by doJuHeChannelLogin and doJuHeChannelPay.
 */
public class JuHeSdkContainer_LuLin implements IJuHeContainer {

    /**
     * Set by both doJuHeChannelInit and onCreate, and whichever runs later wins.
     * doJuHeChannelLogin returns without doing anything while it is still null, and the user
     * center and extension codes pass it to the SDK as it is.
     */
    private Activity activity;
    /**
     * Set only by doJuHeChannelLogin. The listener's login and login-failure handlers call it
     * without a null check; a logout reported before doJuHeChannelLogin has run is dropped.
     */
    private OnJuHeChannelLoginCallback loginCallback;
    /**
     * Holds the callback of the latest doJuHeChannelPay, so a pay result goes to whichever
     * callback was set last.
     */
    private OnJuHePayCallBack payCallback;
    /**
     * Filled by the listener's onLoginSuccess and null until then; pay, role uploads, the user
     * center and the extension codes send whatever value is present.
     */
    private String userid_jallaren;
    private String accesstoken_jallaren;
    /**
     * Copies of the last JuHeGameData given to doJuHeChannelSubmitGameData; extension codes 1012
     * and 1013 read them, so those codes see null until game data has been submitted.
     */
    private String role_id;
    private String role_name;
    private String role_level;
    private String server_id;
    private String server_name;
    private String role_vip;
    private String role_power;

    @Override
    public void doJuHeChannelInit(Activity activity, final OnJuHeInitCallBack icb) {
        this.activity = activity;
        Log.d("kxd","do jallaren init");
        // This one listener handles init and also every later login, logout and pay event, which
        // is why the login and pay callbacks live in fields instead of being passed to the SDK per
        // call.
        JallaRenSDK.init(activity, new JallaRenSDKListener() {
            @Override
            public void onInitSuccess(JSONObject jsonObject) {
                Log.d("kxd","onInitSuccess, jsonObject = " + jsonObject);
                // The SDK's jsonObject is only logged; the game receives null.
                icb.onJuHeInitSuccess(null);
            }

            @Override
            public void onInitFailed(String code, String msg, String ext) {
                Log.d("kxd","onInitFailed");
                icb.onJuHeInitFailed(code,msg,ext);
            }

            @Override
            public void onLoginSuccess(String userId, String accessToken) {
                Log.d("kxd","onLoginSuccess, userid = "+ userId);
                // Stored before the UI runnable and the user info are built, so both read the new
                // values from the fields.
                userid_jallaren = userId;
                accesstoken_jallaren = accessToken;
                // runOnUiThread runs the views at once if already on the UI thread and otherwise
                // posts them, so the game's success callback below may run before they appear.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JallaRenSDK.hideUserCenter();
                        JallaRenSDK.showUserCenter(accesstoken_jallaren);
                        JallaRenSDK.showNoticeView(accesstoken_jallaren);
                    }
                });

                JuHeChannelUserInfo userInfo = new JuHeChannelUserInfo();
                // The device id is a fixed label, not a value read from the device, and the user
                // id doubles as the username.
                userInfo.setChannel_deviceid("hyglobalsdk");
                userInfo.setChannel_token(accesstoken_jallaren);
                userInfo.setChannel_userid(userid_jallaren);
                userInfo.setChannel_username(userid_jallaren);
                loginCallback.onJuHeChannelLoginSuccess(userInfo);
            }

            @Override
            public void onLoginFailed(String code, String msg, String ext) {
                Log.d("kxd","onLoginFailed, code = " + code + ", msg = "+ msg);
                loginCallback.onJuHeChannelLoginFailed(code,msg,ext);
            }

            @Override
            public void onLogoutSuccess() {
                Log.d("kxd","onLogoutSuccess");
                if(loginCallback!=null)
                {
                    loginCallback.onJuHeChannelLogoutSuccess("channel hyglobalsdk logout");
                }
            }

            @Override
            public void onPaySuccess() {
                Log.d("kxd","onPaySuccess");
                // Pay results may arrive when no pay was ever started here, so payCallback is
                // checked. Unlike loginCallback in the login handlers.
                if(payCallback!=null)
                {
                    payCallback.onJuHePaySuccess("success");
                }
            }

            @Override
            public void onPayFailed(String code, String msg, String ext) {
                Log.d("kxd","onPayFailed, code = " + code + ", msg = "+ msg);
                if(payCallback!=null)
                {
                    payCallback.onJuHePayFailed(code,msg,ext);
                }
            }
        });
        Log.d("kxd","do jallaren init 11111111111");
    }

    @Override
    public void doJuHeChannelLogin(OnJuHeChannelLoginCallback lcb) {
        if (activity == null) {
            return;
        }
        Log.d("kxd","do jallaren login");
        loginCallback = lcb;
        // Nothing is returned here; the result comes back through onLoginSuccess or onLoginFailed
        // of the listener registered in init.
        JallaRenSDK.login();
    }

    @Override
    public void doJuHeChannelSwitchAccount(OnJuHeLogoutCallBack cb) {
        Log.d("kxd","do jallaren switch");
        // cb is not called here; a finished logout reaches the game through the listener's
        // onLogoutSuccess and loginCallback, so switching behaves the same as doJuHeChannelLogout.
        JallaRenSDK.logout();
    }

    @Override
    public void doJuHeChannelLogout(OnJuHeLogoutCallBack cb) {
        Log.d("kxd","do jallaren logout");
        // Same path as switching: cb is not called, and the outcome arrives through
        // onLogoutSuccess.
        JallaRenSDK.logout();
    }

    @Override
    public void doJuHeChannelShowGameCenter() {

        // Uses the token stored at login, so before a login the SDK is given a null token.
        JallaRenSDK.openUserCenter(activity, accesstoken_jallaren);
    }

    /**
     * Logs only; none of the three float methods calls the SDK.
     */
    @Override
    public void doJuHeChannelShowFloat() {
        Log.d("kxd","do jallaren doChannelShowFloat1");

    }

    @Override
    public void doJuHeChannelShowFloat(Activity activity) {
        Log.d("kxd","do jallaren doChannelShowFloat2");

    }

    @Override
    public void doJuHeChannelHideFloat() {
        Log.d("kxd","do jallaren doChannelHideFloat");
    }

    @Override
    public void doJuHeChannelPay(JuHePayInfo payInfo, OnJuHePayCallBack pcb) {
        Log.d("kxd","do jallaren Pay, pid = "+ payInfo.getProductId());

        // Set before JallaRenSDK.pay so the listener finds it when the result arrives, even if
        // that happens during the call.
        payCallback = pcb;

        // The user id and token come from the login fields, while server and role come from
        // payInfo, not from the fields cached by doJuHeChannelSubmitGameData.
        JallaRenSDK.pay(userid_jallaren, accesstoken_jallaren, payInfo.getJuHeOrderId(), payInfo.getProductName(), payInfo.getProductId(),
                payInfo.getProductPrice(), payInfo.getJuHeOrderId(), payInfo.getServerId(),
                payInfo.getServerName(), payInfo.getRoleId(), payInfo.getRoleName(), payInfo.getRoleLevel());
    }

    @Override
    public void doJuHeChannelSubmitGameData(JuHeGameData gameinfo, String doaction) {
        Log.d("kxd","do jallaren SubmitGameData " + doaction);
        Log.d("kxd","do jallaren SubmitGameData " + "role_id==" + gameinfo.getRoleId() + "/n" +"role_name==" + gameinfo.getRoleName() + "/n" +"server_id==" + gameinfo.getServerId() + "/n" +"server_name==" + gameinfo.getServerName()+ "/n" +"role_level==" + gameinfo.getRoleLevel() + "/n" +"role_vip==" + gameinfo.getRoleVip() + "/n" +"role_power==" + gameinfo.getRolePower() + "/n");
        // Cached before the action check, so any doaction, including one that matches no branch
        // below, updates the role fields used by the VIP codes.
        role_id = gameinfo.getRoleId();
        role_name = gameinfo.getRoleName();
        role_level = gameinfo.getRoleLevel();
        server_id = gameinfo.getServerId();
        server_name = gameinfo.getServerName();
        role_vip = gameinfo.getRoleVip();
        role_power = gameinfo.getRolePower();


        // doaction is dereferenced, so it must not be null; a value matching none of the three
        // constants uploads nothing. Of the three uploads, only the role-login upload sends VIP
        // and power.
        if (doaction.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)) {
            JallaRenSDK.uploadRoleCreate(userid_jallaren,gameinfo.getRoleId(),gameinfo.getRoleName(),gameinfo.getRoleLevel(),gameinfo.getServerId(),gameinfo.getServerName(),  gameinfo.getRoleCreateTime(),  null);
        } else if (doaction.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)) {
            JallaRenSDK.uploadRoleLevelUp(userid_jallaren,gameinfo.getRoleId(),gameinfo.getRoleName(),gameinfo.getRoleLevel(),gameinfo.getServerId(),gameinfo.getServerName(),  gameinfo.getRoleCreateTime(),  null);
        } else if (doaction.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)) {

            JallaRenSDK.uploadRoleLogin(userid_jallaren,gameinfo.getRoleId(),gameinfo.getRoleName(),gameinfo.getRoleLevel(),gameinfo.getServerId(),gameinfo.getServerName(),  gameinfo.getRoleCreateTime(),gameinfo.getRoleVip(),gameinfo.getRolePower(),  null);
        }
    }

    /**
     * lcb is never called, so a caller waiting on it gets no result.
     */
    @Override
    public void doJuHeChannelChooseServer(String serverId, OnJuHeChannelLoginCallback lcb) {

    }

    @Override
    public void doJuHeChannelExtendsApi(int code, JSONObject param, final JuHeCommonCb cb) {
        // Unknown codes are ignored, and cb is not called for them. Param is dereferenced
        // by codes 1010, 1011, 1001 and 1012, so it must not be null for those.
        switch (code) {
            // ShuShu custom event
            case 1010:
                JallaRenSDK.customEvent(activity, param);
                break;
            // ShuShu public data
            case 1011:
                JallaRenSDK.setShuShuPublicData(param);
                break;
            // Facebook share
            case 1001:
                // optString returns a default instead of throwing when fb_share_url is absent, so
                // the share is still attempted.
                JallaRenSDK.fbShare(activity, param.optString("fb_share_url"), new JallaRenShareCallBack() {
                    @Override public void onSuccess(JSONObject jsonObject) {
                        // Success hands the game null, and failure hands it only the SDK's
                        // message; the code and ext are dropped.
                        cb.onJuHeSuccess(null);
                    }
                    @Override
                    public void onFailed(String code, String message, String ext) {
                        cb.onJuHeFail(message);
                    }
                });
                break;
            // VIP status
            case 1013:

                // Reads the login token and the server_id and role_id from the last submitted game
                // data; the SDK's returned object is not forwarded, so the game learns only
                // success or failure.
                JallaRenVIPInfoCtrl.instance().getVipStatus(activity, accesstoken_jallaren, server_id, role_id, new JallaRenCommonCallBack() {
                    @Override public void onSuccess(JSONObject jsonObject) {
                        cb.onJuHeSuccess(null);
                    }
                    @Override
                    public void onFailed(String code, String message, String ext) {
                        cb.onJuHeFail(message);
                    }
                });


                break;
            // VIP info dialog
            case 1012:

                // vip_level and score come from param, while every other role value comes from the
                // cached fields, so they reflect the last doJuHeChannelSubmitGameData call or are
                // null before one.
                JallaRenVIPInfoCtrl.instance().showVIPInfoDialog(activity, accesstoken_jallaren, server_id, server_name, role_id, role_name, role_level, param.optString("vip_level"),param.optString("score"), new JallaRenCommonCallBack() {
                    @Override public void onSuccess(JSONObject jsonObject) {
                        cb.onJuHeSuccess(null);
                    }
                    @Override
                    public void onFailed(String code, String message, String ext) {
                        cb.onJuHeFail(message);
                    }
                });
                break;
            // bind TikTok account
            case 1019:
                // The SDK's result string and failure details are replaced by fixed messages
                // before they reach the game.
                JallaRenTiktokApi.instance().startTiktokAuthForGame(activity, accesstoken_jallaren, new JallaRenStrCallBack() {
                    @Override public void onSuccess(final String result) {
                        cb.onJuHeSuccess("bind success");
                    }
                    @Override
                    public void onFailed(String code, String msg, String ext) {
                        cb.onJuHeFail("bind fail");
                    }
                });


                break;
            // check TikTok binding
            case 1018:
                // Answered synchronously from isBindTiktok, so cb runs before
                // doJuHeChannelExtendsApi returns.
                if(JallaRenTiktokApi.instance().isBindTiktok())
                {
                    cb.onJuHeSuccess("bind");
                }else {
                    cb.onJuHeFail("not bind");
                }
                break;


        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed on unchanged; the container does not inspect the request codes itself.
        JallaRenSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        JallaRenSDK.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        JallaRenSDK.onNewIntent(intent);
        // Both JallaRenSDK and JallaRenTiktokApi receive the intent, in this order.
        JallaRenTiktokApi.instance().onNewIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        JallaRenSDK.onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        JallaRenSDK.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        JallaRenSDK.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        JallaRenSDK.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        JallaRenSDK.onStop(activity);
    }

    /**
     * Back presses are not passed to the SDK.
     */
    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onCreate(Activity activity) {
        // Also sets activity, so if onCreate runs without init, login still gets past its null
        // check, though in this class only init registers the listener.
        this.activity = activity;
        JallaRenSDK.onCreate(activity);
    }

    @Override
    public void doJuHeChannelAppExit(OnJuHeAppExitCallBack acb) {
        // Exit is granted at once without asking the SDK, so the game's exit handler runs
        // synchronously.
        acb.JuHeGameExit();
    }

    /**
     * Only logs; scb is never called.
     */
    @Override
    public void doJuHeChannelShiMing(int type, OnJuHeShiMingCallBack scb) {
        Log.d("kxd","ShiMing start");

    }

    @Override
    public boolean dispatchKeyEvent(Activity activity, KeyEvent keyEvent) {
        // Every key event is reported as consumed, and JallaRenSDK never sees it.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("kxd","channel onRequestPermissionsResult");
        JallaRenSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getJuHeChannelSdkVersion() {
        // A fixed string reported to the game; it is not read from JallaRenSDK.
        return "2.0.7";
    }
}
