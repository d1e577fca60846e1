/*
 * Static facade that game code calls into. Each method passes its arguments unchanged to the
 * matching method on the JallaRenSDKImp singleton, and this class keeps no state of its own. It
 * covers init, login and logout, role create, login and level-up reports, analytics data, payment,
 * user centre, notices, refund checks, sharing and custom events. It also relays activity results,
 * permission results and lifecycle callbacks. This layer does no checking, so any call order or
 * threading rule comes from the implementation.
 */
package com.jallaren.sdk;

import android.app.Activity;
import android.content.Intent;

import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;

import org.json.JSONObject;

public class JallaRenSDK {

    public static void init(Activity activity, JallaRenSDKListener sdkListener) {
        // The activity and listener go straight to initImp; this class checks neither of them for
        // null.
        JallaRenSDKImp.instance().initImp(activity, sdkListener);
    }

    public static void login() {
        JallaRenSDKImp.instance().loginImp();
    }

    /**
     * A separate login entry that calls geleiloginImp rather than loginImp.
     */
    public static void geleilogin(){JallaRenSDKImp.instance().geleiloginImp();}

    public static void logout() {
        JallaRenSDKImp.instance().logoutImp();
    }

    public static void uploadRoleCreate(String gameUid, String roleId, String roleName, String roleLevel, String serverId,
                                        String serverName, String roleCreateTime, JSONObject publicData) {
        // The role-create report carries no VIP or power values; publicData is passed on as the
        // same JSONObject reference.
        JallaRenSDKImp.instance().uploadRoleCreateImp(gameUid, roleId, roleName, roleLevel, serverId, serverName, roleCreateTime, publicData);
    }

    public static void uploadRoleLogin(String gameUid, String roleId, String roleName, String roleLevel, String serverId,
                                       String serverName, String roleCreateTime, String roleVip, String rolePower, JSONObject publicData) {
        // Only the role-login report also carries roleVip and rolePower; the create and level-up
        // reports leave them out.
        JallaRenSDKImp.instance().uploadRoleLoginImp(gameUid, roleId, roleName, roleLevel, serverId, serverName, roleCreateTime, roleVip, rolePower, publicData);
    }

    public static void setShuShuPublicData(JSONObject publicData) {
        // Passes the JSON object to setShuShuPublicDataImp without changing it.
        JallaRenSDKImp.instance().setShuShuPublicDataImp(publicData);
    }

    public static void setShuShuUserData(JSONObject userData) {
        // Passes the JSON object to setShuShuUserDataImp without changing it.
        JallaRenSDKImp.instance().setShuShuUserDataImp(userData);
    }

    public static void uploadRoleLevelUp(String gameUid, String roleId, String roleName, String roleLevel, String serverId,
                                         String serverName, String roleCreateTime, JSONObject publicData) {
        // Takes the same parameter list as uploadRoleCreate and forwards it in the same order.
        JallaRenSDKImp.instance().uploadRoleLevelUpImp(gameUid, roleId, roleName, roleLevel, serverId, serverName, roleCreateTime, publicData);
    }

    /*
     * 支付统一对外接口
     */
    public static void pay(String sdkUid, String token, String orderno, String productName, String productid,
                           String money, String extendInfo, String serverId, String serverName,
                           String roleid, String roleName, String roleLevel) {
        // All twelve strings are passed by position, so their order must match payImp's parameter
        // list; swapping two of them would still compile.
        JallaRenSDKImp.instance().payImp(sdkUid, token, orderno, productName, productid, money, extendInfo, serverId, serverName,
                roleid, roleName, roleLevel);
    }

    /**
     * Activity结果回调处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's own onActivityResult so that results for SDK
        // screens reach the implementation.
        JallaRenSDKImp.instance().onActivityResultImp(requestCode, resultCode, data);
    }

    /**
     * Takes an explicit activity, whereas showUserCenter passes only the token.
     */
    public static void openUserCenter(Activity activity, String token) { JallaRenSDKImp.instance().openUserCenterImp(activity, token); }

    public static void showUserCenter(String token) {
        JallaRenSDKImp.instance().showUserCenterImp(token);
    }

    public static void hideUserCenter() {
        JallaRenSDKImp.instance().hideUserCenterImp();
    }

    /**
     * 显示公告内容
     */
    public static void showNoticeView(String token){
        // Forwards only the token to showNoticeImp.
        JallaRenSDKImp.instance().showNoticeImp(token);
    }

    /**
     * 显示V5公告内容
     */
    public static void showVFiveNoticeView(String token, JallaRenCallBack finishCb){
        // The callback goes to showVFiveNoticeImp; when it is invoked is decided there.
        JallaRenSDKImp.instance().showVFiveNoticeImp(token, finishCb);
    }
    /**
     * 检查退款状态
     * cp_game_uid 用户ID
     * token
     * checkFinish 检查结果
     */
    public static void checkRefund(String cp_game_uid, String token, JallaRenCallBack checkFinish){
        // The three arguments are passed on in the same order, and the result comes back through
        // checkFinish rather than as a return value.
        JallaRenSDKImp.instance().checkRefundImp( cp_game_uid, token, checkFinish);
    }

    /*
     * Facebook 对外分享接口
     */
    public static void fbShare(Activity activity, String imageUrl, JallaRenShareCallBack shareCallBack) {
        // The image URL and share callback are forwarded as given, together with the calling
        // activity.
        JallaRenSDKImp.instance().fbShareImp(activity, imageUrl, shareCallBack);
    }


    /*
     *  自定义事件
     */
    public static void customEvent(Activity activity, JSONObject data) {
        // Unlike its neighbours, this calls customEvent itself on the implementation, not a method
        // with an Imp suffix.
        JallaRenSDKImp.instance().customEvent(activity, data);
    }

    /**
     * 权限申请结果回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The host activity must call this from its own permission callback so that results for
        // requests made by the SDK get back to it.
        JallaRenSDKImp.instance().onRequestPermissionsResultImp(requestCode, permissions, grantResults);
    }

    /**************************  SDK生命周期  **************************/
    public static void onCreate(Activity activity) {
        // Each lifecycle method from here on forwards to the method of the same name on the
        // implementation and is meant to be called from the activity's matching callback.
        JallaRenSDKImp.instance().onCreate(activity);
    }

    public static void onDestroy(Activity activity) {
        JallaRenSDKImp.instance().onDestroy(activity);
    }

    public static void onNewIntent(Intent intent) {
        JallaRenSDKImp.instance().onNewIntent(intent);
    }

    public static void onPause(Activity activity) {
        JallaRenSDKImp.instance().onPause(activity);
    }

    public static void onRestart(Activity activity) {
        JallaRenSDKImp.instance().onRestart(activity);
    }

    public static void onResume(Activity activity) {
        JallaRenSDKImp.instance().onResume(activity);
    }

    public static void onStart(Activity activity) {
        JallaRenSDKImp.instance().onStart(activity);
    }

    public static void onStop(Activity activity) {
        JallaRenSDKImp.instance().onStop(activity);
    }


}
