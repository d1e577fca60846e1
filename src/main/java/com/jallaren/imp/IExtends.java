/*
 * Declares the operations a pluggable extension must provide: a version string, init, login and
 * pay entry points, Application and Activity lifecycle hooks, and a generic action call.
 * JallaRenExtendsApi instantiates one implementation by reflection and forwards its own same-named
 * methods here.
 */
package com.jallaren.imp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;

import org.json.JSONObject;

public interface IExtends {

    String getExtendsSdkVersion();

    void doExtendsInit(Activity activity, JallaRenStrCallBack initCallBack);

    void doExtendsLogin(JallaRenCommonCallBack loginCallBack);

    /**
     * Every order, product, price and role field is passed as a string, in this fixed positional
     * order.
     */
    void doExtendsPay(String userid,
                      String token,
                      String lulinOrderId,
                      String productName,
                      String productId,
                      String price,
                      String extendInfo,
                      String serverId,
                      String serverName,
                      String roleId,
                      String roleName,
                      String roleLevel);

    void onApplicationCreate(Application application);

    void attachBaseContext(Context base);

    void onCreate(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Generic entry for operations without a dedicated method: an action name plus a JSON payload,
     * answered through the callback.
     */
    void doExtendsAction(String action, JSONObject jsonObject, JallaRenCommonCallBack callBack);
}
