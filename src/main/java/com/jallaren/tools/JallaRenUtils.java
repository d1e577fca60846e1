/*
 * Shared helpers: a null-or-empty string test, sorting a JSONArray's objects by one key, a dialog
 * that explains why storage access is needed, and choosing which storage permission to request
 * based on the device's Android version.
 */
package com.jallaren.tools;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.jallaren.interfaces.JallaRenOnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JallaRenUtils {
    public static boolean checkEmpty(String str) {
        if (str == null || str.equals("")) {
            return true;
        }
        return str.length() == 0;
    }

    /**
     * 赋值后排序
     * @param jsonArray
     * @return
     */
    public static List<JSONObject> sortJsonArray(JSONArray jsonArray, final String sortKey) {

        List<JSONObject> jsonList = new ArrayList<>();
        // The elements are copied into a list because JSONArray has no sort of its own; the input
        // array keeps its original order.
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonList.add(jsonArray.optJSONObject(i));
        }
        // Collections.sort is stable, so objects with equal keys stay in the order they had in the
        // array.
        Collections.sort(jsonList, new JallaRenJsonComparator(sortKey));
        return jsonList;
    }

    /**
     * 手动提示存储权限使用原因
     */
    public static void showStorageTips(Activity activity, final JallaRenOnItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(JallaRenRes.getString(activity,"jallaren_storage_title"));
        builder.setMessage(JallaRenRes.getString(activity,"jallaren_storage_tips"));
        // Because the dialog cannot be cancelled, the confirm button is the only way to close it,
        // and that button always reports index 0 to the listener.
        builder.setCancelable(false);
        builder.setPositiveButton(JallaRenRes.getString(activity,"jallaren_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClicked(0);
            }
        });
        builder.create().show();
    }

    /**
     * 安卓13读取存储权限需求适配
     * @param activity
     * @return
     */
    public static String[] getStoragePermisssion(Activity activity){
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        Log.d("hylog","Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        Log.d("hylog","targetSdkVersion = " + targetSdkVersion);
        // Only the device's SDK_INT decides here: API 33 (TIRAMISU) or later asks for
        // READ_MEDIA_IMAGES, so a device on 34 gets that, while one on 30 gets
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            //读取照片
            return new String[]{android.Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }
}
