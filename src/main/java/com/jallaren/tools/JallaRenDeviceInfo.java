/*
 * Supplies device identifiers and build properties. getDeviceID returns an id cached in the
 * "hydevice" preferences. If none is cached, it tries the advertising ID, then the Android ID,
 * then a random UUID kept by getUUID, and saves the first usable one. The advertising ID comes
 * from a background task that initADID starts, and is shared through a volatile static, so
 * getDeviceID sees null until that task has stored a value.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JallaRenDeviceInfo {
    public static String getAndroidID(Activity act) {
        ContentResolver cr = act.getContentResolver();
        return android.provider.Settings.System.getString(cr,android.provider.Settings.Secure.ANDROID_ID);
    }

    public static String getUUID(Activity act) {
        SharedPreferences mSettings = act.getSharedPreferences("hydevice", Context.MODE_PRIVATE);
        // The UUID lives under its own key, "hyuuid", in the same preferences file as the cached
        // device id.
        String id = mSettings.getString("hyuuid", null);
        Log.e("hylog","hyuuid,  : " + id);
        // A missing or empty value is replaced by a fresh random UUID. commit() writes it
        // synchronously, so the value is saved before the method returns.
        if (id == null ||id.equals("")) {
            id = UUID.randomUUID().toString();
            mSettings.edit().putString("hyuuid", id).commit();
        }
        return id;
    }

    /**
     * Volatile, so a value written on the worker thread is visible to threads that call getADID.
     */
    public static volatile String jallaren_advertising_id;
    public static void initADID(final Context context){
        // The lookup runs on its own worker thread, so onCreate returns without waiting for it.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    jallaren_advertising_id = JallaRenAdvertisingID.getGoogleAdId(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
    }

    public static String getADID() {
        Log.d("hylog","advertising id = " + jallaren_advertising_id);
        return jallaren_advertising_id;
    }

    /*
     * 设备ID
     */
    public static String getDeviceID(Activity act) {
        SharedPreferences mSettings = act.getSharedPreferences("hydevice", Context.MODE_PRIVATE);
        String id = mSettings.getString("hydeviceid", null);
        Log.e("hylog","hydeviceid in SharedPreferences,  : " + id);
        // An id that is already cached wins; the sources below are used only when it is null or
        // empty.
        if (JallaRenUtils.checkEmpty(id)) {
            id = getADID();
            // The advertising ID is cached only if it is non-empty and does not contain the
            // substring "00000000"; otherwise the Android ID is tried.
            if(JallaRenUtils.checkEmpty(id) ==false && id.contains("00000000") == false){
                mSettings.edit().putString("hydeviceid", id).commit();
            }else{
                id = getAndroidID(act);
                if (JallaRenUtils.checkEmpty(id) ==false) {
                    Log.d("hylog", "android id = " + id);
                    mSettings.edit().putString("hydeviceid", id).commit();
                }else{
                    // Last resort: the random UUID, which is always saved as the device id.
                    id = getUUID(act);
                    mSettings.edit().putString("hydeviceid", id).commit();
                }
            }
        }
        return id;
    }

    /*
     * 手机系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /*
     * 设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /*
     * 设备名称
     */
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /*
     * 设备序列号
     */
    public static String getDeviceUserName() {
        return Build.SERIAL;
    }

    /*
     * 制造商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

}
