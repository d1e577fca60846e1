/*
 * Records app and game events in Firebase Analytics and registers the device's Firebase Cloud
 * Messaging token with the backend. A single shared instance holds the analytics object, so
 * initFirebase must run before any event method. initFirebase logs an app-open event, then fetches
 * the push token asynchronously, stores it in JallaRenStatus and uploads it with a signature. The
 * other methods each put their arguments into a Bundle and log one named event; the level-up
 * method thins out events above level 50.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;

import java.util.HashMap;

import org.json.JSONObject;

public class JallaRenFirebaseCtrl {

    /**
     * Holds the shared instance that instance() creates on its first call.
     */
    public static JallaRenFirebaseCtrl firebaseCtrl;

    /**
     * Stays null until initFirebase runs, and every event method calls logEvent on it, so calling
     * one earlier throws a NullPointerException.
     */
    private FirebaseAnalytics firebaseAnalytics;
    public static JallaRenFirebaseCtrl instance() {
        if (firebaseCtrl == null) {
            firebaseCtrl = new JallaRenFirebaseCtrl();
        }
        return firebaseCtrl;
    }

    public void initFirebase(final Activity ac) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(ac);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
        // getToken completes later on a listener, so pushToken stays unset and nothing is uploaded
        // until the callback runs.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed fetch is only logged; pushToken keeps its previous value and no upload
                // happens.
                if (!task.isSuccessful()) {
                    Log.w("FirebasePushLog", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                final String token = task.getResult();
                Log.d("FirebasePushLog", "FCM token = "+token);
                JallaRenStatus.instance().pushToken = token;

                // The signature is the app secret followed by key/value pairs in alphabetical key
                // order, joined with no separators. Its type value and the type argument below
                // both come from getPushStatus, so they match as long as both calls return the
                // same value.
                String sign = JallaRenMD5.upperCaseMd5(
                        JallaRenAppInfo.getAppSecret(ac)+"app_id"+JallaRenAppInfo.getAppId(ac)+
                                "device_id"+JallaRenDeviceInfo.getDeviceID(ac)+
                                "platformandroid"+"token"+token+
                                "type"+JallaRenInitController.instance().getPushStatus(ac));
                // The response is ignored, so a failed upload is not retried or reported.
                JallaRenHttpsApi.getInstance().uploadFirebasePushToken(ac,
                        JallaRenInitController.instance().getPushStatus(ac)+"",
                        token,
                        JallaRenAppInfo.getAppId(ac),
                        JallaRenDeviceInfo.getDeviceID(ac),
                        sign,
                        new JallaRenHttpsResult() {
                            @Override
                            public void result(String res) {

                            }
                        });
            }
        });
        // Turns on automatic token generation, so FCM keeps issuing tokens after this first fetch.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    // 账号注册
    public void firebaseEventRegister(Context context, String user_name){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_name", user_name);
        Bundle bundle = new Bundle();
        bundle.putString("user_name", user_name);
        firebaseAnalytics.logEvent("register", bundle);
    }

    // 账号登陆
    public void firebaseEventLogin(Context context, String user_name){
        Bundle bundle = new Bundle();
        bundle.putString("user_name", user_name);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    // 角色创建
    public void firebaseEventCreateRole(Context context, String roleId, String roleName, String serverId, String serverName) {
        Bundle bundle = new Bundle();
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("serverId", serverId);
        bundle.putString("serverName", serverName);
        firebaseAnalytics.logEvent("create_role", bundle);
    }

    // 角色升级
    public void firebaseEventRoleLevelUp(Context context, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Bundle bundle = new Bundle();
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("serverId", serverId);
        bundle.putString("serverName", serverName);
        bundle.putString("roleLevel", roleLevel);
        // A non-numeric roleLevel throws NumberFormatException here, after the bundle is built but
        // before anything is logged.
        int level = Integer.parseInt(roleLevel);
        // Levels up to 50 each log their own event, such as "Lv37". Above 50 only multiples of 5
        // are logged: 55 logs "Lv55", while 53 logs nothing.
        if(level <= 50) {
            firebaseAnalytics.logEvent("Lv" + level, bundle);
        } else {
            if (level % 5 == 0){
                firebaseAnalytics.logEvent("Lv" + level, bundle);
            }
        }
    }

    // 支付
    public void firebaseEventPay(Context context, String price){
        Bundle bundle = new Bundle();
        bundle.putString("price", price);
        // The price goes in twice: as the raw string and as a double for the standard value
        // parameter. A non-numeric price throws NumberFormatException. The currency is always USD.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(price));
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }


    public void firebaseZdyEvent(Context context, JSONObject obj){
        // Only event_name is read from the JSON, and the event is logged with no parameters.
        String name = obj.optString("event_name");

        firebaseAnalytics.logEvent(name, null);
    }
}
