/*
 * Gates an SDK init step on a one-time privacy dialog and keeps the related flags in one
 * preferences file. koreaPrivacyCheck asks checkNeedShow whether the dialog is still due. If it is
 * not, it reports completion at once. Otherwise it shows the dialog, and on confirmation it stores
 * need_show as false before reporting. In both paths it then signs and uploads the push token
 * together with the stored push status. The remaining methods are getters and setters over the
 * keys need_show, push_status and per-role boolean flags in that same file.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.views.JallaRenKoreaPrivacyDialog;

/**
 * Process-wide singletons for the SDK init step; state is stored in the "jallaren_privacy"
 * preferences file, so it outlives the instance and the process.
 */
public class JallaRenInitController {
    /**
     * Holds the instance that instance() creates on its first call. Because the field is public,
     * code can also replace or clear it directly.
     */
    public static JallaRenInitController initController;
    public static JallaRenInitController instance() {
        if (initController == null) {
            initController = new JallaRenInitController();
        }
        return initController;
    }
    // 检查韩国隐私协议
    public void koreaPrivacyCheck(final Activity activity, final JallaRenCallBack callBack) {
        // Completion is reported before the upload starts, so the caller carries on without
        // waiting for the network.
        if (!checkNeedShow(activity)) {
            callBack.finish(null);
            // 无需展示时直接上传推送token
            String origin = JallaRenAppInfo.getAppSecret(activity)
                    + "app_id" + JallaRenAppInfo.getAppId(activity)
                    + "device_id" + JallaRenDeviceInfo.getDeviceID(activity)
                    + "platformandroid"
                    + "token" + JallaRenStatus.instance().pushToken
                    + "type" + JallaRenInitController.instance().getPushStatus(activity);
            // The signed string is the app secret followed by name-value pairs in alphabetical
            // name order, with no separators. The token and push status sent as arguments below
            // must match what is signed here, so change both together.
            String mySign = JallaRenMD5.upperCaseMd5(origin);
            JallaRenHttpsApi.getInstance().uploadFirebasePushToken(activity,
                    JallaRenInitController.instance().getPushStatus(activity) + "",
                    JallaRenStatus.instance().pushToken,
                    JallaRenAppInfo.getAppId(activity),
                    JallaRenDeviceInfo.getDeviceID(activity),
                    mySign, new JallaRenHttpsResult() {
                // The upload response is ignored, so an upload failure reaches no caller.
                @Override
                public void result(String message) {

                }
            });
            return;
        }
        // The msg passed to this callback is not used. If the dialog is never confirmed, need_show
        // stays true and the dialog is offered again on the next check.
        JallaRenKoreaPrivacyDialog dialog = new JallaRenKoreaPrivacyDialog(activity, new JallaRenCallBack() {
            @Override
            public void finish(String msg) {
                // The flag is committed before the caller is told to continue, so a later
                // checkNeedShow returns false.
                setNeedShow(activity, false);
                callBack.finish(null);

                // 用户确认后上传推送token
                String origin = JallaRenAppInfo.getAppSecret(activity)
                        + "app_id" + JallaRenAppInfo.getAppId(activity)
                        + "device_id" + JallaRenDeviceInfo.getDeviceID(activity)
                        + "platformandroid"
                        + "token" + JallaRenStatus.instance().pushToken
                        + "type" + JallaRenInitController.instance().getPushStatus(activity);
                // Uses the same sign layout as the branch that shows no dialog.
                String mySign = JallaRenMD5.upperCaseMd5(origin);
                JallaRenHttpsApi.getInstance().uploadFirebasePushToken(activity,
                        JallaRenInitController.instance().getPushStatus(activity) + "",
                        JallaRenStatus.instance().pushToken,
                        JallaRenAppInfo.getAppId(activity),
                        JallaRenDeviceInfo.getDeviceID(activity),
                        mySign, new JallaRenHttpsResult() {
                    @Override
                    public void result(String message) {

                    }
                });
            }
        });
        dialog.show();
    }

    // 清除隐私协议sp
    public void clearPrivacySp(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("jallaren_privacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the file, including push_status and all role flags, not only
        // need_show. Afterwards need_show falls back to true, so the dialog shows again.
        editor.clear();
        // apply writes in the background, while the setters below use the synchronous commit.
        editor.apply();
    }
    // 检查是否显示隐私协议
    public boolean checkNeedShow(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("jallaren_privacy", Context.MODE_PRIVATE);
        Log.e("kxd", "jallaren_privacy, need_show : " + sp.getBoolean("need_show", true));
        // Defaults to true, so a fresh install with no stored value shows the dialog.
        if (!sp.getBoolean("need_show", true)) {
            return false;
        }
        return true;
    }

    // 设置需要显示隐私协议
    public void setNeedShow(Activity activity, boolean needShow) {
        SharedPreferences sp = activity.getSharedPreferences("jallaren_privacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("need_show", needShow);
        editor.commit();
    }

    // 获取推送状态
    public int getPushStatus(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("jallaren_privacy", Context.MODE_PRIVATE);
        Log.e("kxd", "jallaren_privacy, push_status : " + sp.getInt("push_status", 0));
        // Returns 0 when no status has been stored, and that 0 also goes into the upload sign.
        return sp.getInt("push_status", 0);
    }
    // 设置推送状态
    public void setPushStatus(Activity activity, int push_status) {
        SharedPreferences sp = activity.getSharedPreferences("jallaren_privacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("push_status", push_status);
        editor.commit();
    }

    // 设置推送标志
    public void setPushFlag(Activity activity, String roleName, boolean flag) {
        SharedPreferences sp = activity.getSharedPreferences("jallaren_privacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The role name itself is the key, in the same file as need_show and push_status, so role
        // names must not collide with those keys.
        editor.putBoolean(roleName, flag);
        editor.commit();
    }
    // 获取推送标志
    public boolean getPushFlag(Activity activity, String roleName) {

        SharedPreferences sp = activity.getSharedPreferences("jallaren_privacy", Context.MODE_PRIVATE);
        Log.e("kxd", "jallaren_privacy, " + roleName + " : " + sp.getBoolean(roleName, false));
        // Returns false for a role that has never been set.
        return sp.getBoolean(roleName, false);
    }
}
