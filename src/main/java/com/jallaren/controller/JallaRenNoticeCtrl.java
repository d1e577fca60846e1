/*
 * Fetches notices from the server, orders them and shows them one at a time as dialogs.
 * handleVFiveNotice treats the shared noticeList as a queue. It looks at the head, shows its
 * dialog unless it is hidden for today, then removes the head and calls itself again. Each next
 * step is triggered from the dialog callback, so dialogs appear strictly in order. Per-day hide
 * flags are stored by notice id and date in the "vfive_notice" preferences file.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jallaren.interfaces.JallaRenBoolCallBack;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenTimeTool;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.views.JallaRenVFiveNoticeDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenNoticeCtrl {

    public static JallaRenNoticeCtrl noticeCtrl;

    public static JallaRenNoticeCtrl instance() {
        if (noticeCtrl == null) {
            noticeCtrl = new JallaRenNoticeCtrl();
        }
        return noticeCtrl;
    }
    /**
     * Each successful fetch replaces this list, and handleVFiveNotice empties it as notices are
     * handled.
     */
    private List<JSONObject> noticeList;
    private Activity activity;

    /**
     * noticeFinish receives a status string: a network-error text, "0" when the list is empty or missing,
     * "empty" when status is false, "JSONException", or "" once every notice is handled.
     */
    public void getVFiveNoticeList(Activity activity, JallaRenCallBack noticeFinish) {
        String origin = JallaRenAppInfo.getAppSecret(activity)
                + "app_id" + JallaRenAppInfo.getAppId(activity)
                + "deviceid" + JallaRenDeviceInfo.getDeviceID(activity);
        // The sign is the app secret followed by app_id and deviceid name-value pairs.
        String mySign = JallaRenMD5.upperCaseMd5(origin);
        JallaRenHttpsApi.getInstance().getVFiveNoticeList(activity, mySign, new JallaRenHttpsResult() {
            @Override
            public void result(String message) {
                if (message == null) {
                    noticeFinish.finish(JallaRenRes.getString(activity, "jallaren_error_net"));
                    return;
                }

                try {
                    JSONObject result = new JSONObject(message);
                    if (result.optBoolean("status")) {
                        // A missing or non-array "data" counts as an empty list.
                        if (result.optJSONArray("data") != null && result.optJSONArray("data").length() > 0) {
                            // The list is ordered by each item's "sort" value through
                            // JallaRenUtils.
                            noticeList = JallaRenUtils.sortJsonArray(result.optJSONArray("data"), "sort");
                            handleVFiveNotice(activity, noticeFinish);
                        } else {
                            noticeFinish.finish("0");
                        }
                    } else {
                        noticeFinish.finish("empty");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    noticeFinish.finish("JSONException");
                }
            }
        });
    }

    // 处理公告弹窗
    public void handleVFiveNotice(Activity activity, JallaRenCallBack noticeFinish) {

        // noticeList must already be set by a successful fetch before this method runs.
        Log.d("kxd", "noticeList.size() = " + noticeList.size());
        if (noticeList.size() == 0) {
            noticeFinish.finish("");
            return;
        }

        // 判断今日是否展示过
        if (checkNeedShowToday(activity, noticeList.get(0).optString("id"))) {
            // The dialog takes the head notice's image URL and jump URL.
            JallaRenVFiveNoticeDialog dialog = new JallaRenVFiveNoticeDialog(activity, noticeList.get(0).optString("img_url"), noticeList.get(0).optString("jump_url"), new JallaRenBoolCallBack() {
                @Override
                public void finish(boolean isCheck) {
                    // A checked box stores false for today. An unchecked box stores true, which
                    // equals the default.
                    if (isCheck) {
                        // 选中今日不再显示，写入sp
                        Log.d("kxd", "勾选了今日不再显示");
                        setNeedShowToday(activity, noticeList.get(0).optString("id"), false);
                    } else {
                        Log.d("kxd", "未勾选今日不再显示");
                        setNeedShowToday(activity, noticeList.get(0).optString("id"), true);
                    }
                    // The head is removed only after its dialog finishes, so the next notice
                    // waits. For example, with ids 1, 2 and 3 where 2 is hidden today, 1 is shown,
                    // 2 is skipped, 3 is shown, and then finish("") is called.
                    noticeList.remove(0);
                    handleVFiveNotice(activity, noticeFinish);
                }
            });
            dialog.show();
        } else {
            // A notice hidden for today is dropped without a dialog, and the next one is handled
            // at once.
            noticeList.remove(0);
            handleVFiveNotice(activity, noticeFinish);
        }
    }

    // 检查今日是否显示V5公告
    private boolean checkNeedShowToday(Activity activity, String noticeId) {
        SharedPreferences sp = activity.getSharedPreferences("vfive_notice", Context.MODE_PRIVATE);
        // The key contains the local date, e.g. notice 7 on 2024-03-05 gives
        // "JallaRenNotice-7-2024-03-05", so a notice reappears the next day; old keys are never
        // removed.
        String key = "JallaRenNotice-" + noticeId + "-" + JallaRenTimeTool.timeStampToDate(System.currentTimeMillis(), "yyyy-MM-dd");
        Log.e("kxd", key + " : " + sp.getBoolean(key, true));
        // Defaults to true, so a notice with no entry for today is shown.
        if (!sp.getBoolean(key, true)) {
            return false;
        }
        return true;
    }

    // 设置今日是否显示V5公告
    private void setNeedShowToday(Activity activity, String noticeId, boolean needShow) {
        SharedPreferences sp = activity.getSharedPreferences("vfive_notice", Context.MODE_PRIVATE);
        String key = "JallaRenNotice-" + noticeId + "-" + JallaRenTimeTool.timeStampToDate(System.currentTimeMillis(), "yyyy-MM-dd");
        // commit writes synchronously, so the flag is stored before the next notice is handled.
        sp.edit().putBoolean(key, needShow).commit();
    }

}
