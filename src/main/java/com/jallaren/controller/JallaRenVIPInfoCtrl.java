/*
 * getVipStatus asks the server through JallaRenHttpsApi and turns the raw response into a success
 * or a failure on the common callback. showVIPInfoDialog builds the VIP dialog on the UI thread
 * from the role data given. Neither method keeps state between calls.
 */
package com.jallaren.controller;

import android.app.Activity;

import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.views.JallaRenVIPInfoDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP status query and VIP info page, reached through the container's extends-API (1013, 1012).
 */
public class JallaRenVIPInfoCtrl {

    public static JallaRenVIPInfoCtrl vipInfoCtrl;

    public static JallaRenVIPInfoCtrl instance() {
        if (vipInfoCtrl == null) {
            vipInfoCtrl = new JallaRenVIPInfoCtrl();
        }
        return vipInfoCtrl;
    }

    // 查询玩家VIP状态
    public void getVipStatus(final Activity activity, String accessToken, String serverId, String roleId, final JallaRenCommonCallBack commonCallBack) {
        JallaRenHttpsApi.getInstance().checkVipStatus(activity, accessToken, serverId, roleId, new JallaRenHttpsResult() {
            @Override
            public void result(String res) {
                // A null body means a network error or a non-200 status. It is reported as code
                // "-2" with the localized network error text.
                if (res == null) {
                    commonCallBack.onFailed("-2", JallaRenRes.getString(activity, "jallaren_error_net"), "-2");
                    return;
                }

                try {
                    JSONObject jo = new JSONObject(res);
                    // optBoolean returns false when status is missing or not a boolean, so such a
                    // reply counts as a failure. Its message is passed on, or "" when absent.
                    if (jo.optBoolean("status")) {
                        // The whole response object is passed on, not only one field of it.
                        commonCallBack.onSuccess(jo);
                    } else {
                        commonCallBack.onFailed("-2", jo.optString("message"), "-2");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON also fails with "-2", with a fixed text in
                    // place of a server message.
                    commonCallBack.onFailed("-2", "vip status json error", "vip status json error");
                }
            }
        });
    }

    // 显示VIP信息页面
    public void showVIPInfoDialog(final Activity activity, final String accessToken, final String serverId, final String serverName, final String roleId, final String roleName, final String roleLevel, final String vipLevel, final String score, final JallaRenCommonCallBack vipCallBack) {
        // The dialog must be built on the UI thread; the container calls in from the game's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JallaRenVIPInfoDialog dialog = new JallaRenVIPInfoDialog(activity, accessToken, serverId, serverName, roleId, roleName, roleLevel, vipLevel, score, vipCallBack);
                dialog.show();
            }
        });
    }
}
