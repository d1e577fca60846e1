/*
 * Forwards SDK calls to one extension implementation that it loads by reflection, and skips most
 * of them when none loads. instance() builds the singleton and tries to instantiate the extension
 * class as an IExtends; a missing class or failed instantiation leaves the implementation null.
 * doExtendsInit and onCreate store an Activity that login, pay and several hooks require, and
 * until a non-null one is stored those calls return early. Init, login and pay run on that
 * Activity's UI thread, while the other hooks run on the caller's thread.
 */
package com.jallaren.imp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;

import org.json.JSONObject;

public class JallaRenExtendsApi {

    /**
     * Public static singleton, created on the first instance() call.
     */
    public static JallaRenExtendsApi extendsApi;
    /**
     * Null when no extension class could be loaded or instantiated; most methods then return
     * without doing anything.
     */
    private static IExtends iExtends;

    /**
     * Set by doExtendsInit and onCreate, even to null; login, pay, onActivityResult, onNewIntent,
     * onRequestPermissionsResult and doExtendsAction return early while it is null.
     */
    private Activity activity;

    private JallaRenExtendsApi() {

    }

    public static JallaRenExtendsApi instance() {
        if (extendsApi == null) {
            // The singleton is assigned before the reflective load, so a failed load is not
            // retried on later calls and the implementation stays null.
            extendsApi = new JallaRenExtendsApi();

            String extendPackage = "com.jallaren.imp.";
            // Resolves to com.jallaren.imp.JallaRenExtendsApi_Third; that class needs an
            // accessible no-argument constructor.
            String channel_name = "JallaRenExtendsApi_" + "Third".trim();

            Log.d("kxd", "channel_name = " + "Third");

            try {
                Class<?> c = Class.forName(extendPackage + channel_name);
                try {
                    iExtends = (IExtends) c.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    iExtends = null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    iExtends = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    iExtends = null;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                iExtends = null;
            }

        }
        return extendsApi;
    }

    public String getExtendsSdkVersion() {
        // An empty string signals that no extension is present.
        if (iExtends == null) {
            return "";
        }
        return iExtends.getExtendsSdkVersion();
    }

    public void doExtendsInit(final Activity activity, final JallaRenStrCallBack initCallBack) {
        if (iExtends == null) {
            Log.d("kxd", "doExtendsInit, null");
            // With no extension, init still reports success with an empty string, so the callback
            // fires either way.
            initCallBack.onSuccess("");
            return;
        }
        this.activity = activity;
        // A null activity has already cleared the stored one, and the callback is then never
        // invoked.
        if(activity == null) {
            return;
        }
        // runOnUiThread runs the call at once if already on that Activity's UI thread, otherwise
        // posts it there; login and pay do the same.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iExtends.doExtendsInit(activity, initCallBack);
            }
        });
    }

    public void doExtendsLogin(final JallaRenCommonCallBack loginCallBack) {
        if (iExtends == null) {
            return;
        }
        if(activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iExtends.doExtendsLogin(loginCallBack);
            }
        });
    }

    /**
     * 调用sdk中支付方法
     */
    public void doExtendsPay(final String userid,
                             final String token,
                             final String lulinOrderId,
                             final String productName,
                             final String productId,
                             final String price,
                             final String extendInfo,
                             final String serverId,
                             final String serverName,
                             final String roleId,
                             final String roleName,
                             final String roleLevel) {
        if (iExtends == null) {
            return;
        }
        if(activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iExtends.doExtendsPay(userid,
                        token,
                        lulinOrderId,
                        productName,
                        productId,
                        price,
                        extendInfo,
                        serverId,
                        serverName,
                        roleId,
                        roleName,
                        roleLevel);
            }
        });
    }

    /**
     * Application的生命周期方法
     */
    public void onApplicationCreate(Application application) {
        // Needs no Activity, so it can be forwarded from Application.onCreate before any Activity
        // exists.
        if (iExtends == null) {
            return;
        }

        iExtends.onApplicationCreate(application);

    }

    /**
     * 将attachBaseContext转发给扩展实现
     */
    public void attachBaseContext(Context base) {
        if (iExtends == null) {
            return;
        }
        iExtends.attachBaseContext(base);
    }

    public void onCreate(Activity activity) {
        if (iExtends == null) {
            return;
        }
        // Stored before the null check, so a null argument clears the Activity that later login
        // and pay calls depend on.
        this.activity = activity;
        if(activity == null) {
            return;
        }
        iExtends.onCreate(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iExtends == null) {
            return;
        }
        if(activity == null) {
            return;
        }
        iExtends.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy(Activity activity) {
        if (iExtends == null) {
            return;
        }
        // Here the parameter shadows the field, so the check is on the Activity passed in and the
        // stored one is left as it is; onPause, onRestart, onResume, onStart and onStop behave the
        // same.
        if(activity == null) {
            return;
        }
        iExtends.onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        if (iExtends == null) {
            return;
        }
        if(activity == null) {
            return;
        }
        iExtends.onNewIntent(intent);
    }

    public void onPause(Activity activity) {
        if (iExtends == null) {
            return;
        }
        if(activity == null) {
            return;
        }
        iExtends.onPause(activity);
    }

    public void onRestart(Activity activity) {
        if (iExtends == null) {
            return;
        }
        if(activity == null) {
            return;
        }
        iExtends.onRestart(activity);
    }

    public void onResume(Activity activity) {
        if (iExtends == null) {
            return;
        }
        if(activity == null) {
            return;
        }
        iExtends.onResume(activity);
    }

    public void onStart(Activity activity) {
        if (iExtends == null) {
            return;
        }
        if(activity == null) {
            return;
        }
        iExtends.onStart(activity);
    }

    public void onStop(Activity activity) {
        if (iExtends == null) {
            return;
        }
        if(activity == null) {
            return;
        }
        iExtends.onStop(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (iExtends == null) {
            return;
        }
        if(activity == null) {
            return;
        }
        iExtends.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on the caller's thread, unlike init, login and pay; when skipped, the callback is never
     * called.
     */
    public void doExtendsAction(String action, JSONObject jsonObject, JallaRenCommonCallBack callBack) {
        if (iExtends == null) {
            return;
        }
        if(activity == null) {
            return;
        }
        iExtends.doExtendsAction(action, jsonObject, callBack);
    }

}
