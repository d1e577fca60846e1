package com.gartavia.juhesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLoginCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.container.IJuHeContainer;
import com.gartavia.container.JuHeSdkContainer_LuLin;
import com.gartavia.models.JuHeAdjustCtrl;
import com.gartavia.status.JuHeStatus;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.jallaren.tools.JallaRenAppInfo;

import org.json.JSONObject;

/**
 * Aggregator entry point for the game. Every call and activity event goes to the one channel
 * container; login results are turned into a JuHeUserInfo here.
 */
public class JuHeSdk {

    /**
     * Created by the first getInstance call; the constructor also builds the container.
     */
    private static JuHeSdk juHeSdk;

    /**
     * The name the channel container gives itself in its login and logout reports.
     */
    private static final String CHANNEL_NAME = "hyglobalsdk";

    /**
     * Set only in the constructor, so every call and activity event reaches the same
     * JuHeSdkContainer_LuLin.
     */
    private IJuHeContainer container;
    /**
     * Taken from onCreate or doJuHeInit. doJuHeAppExit runs on it, so one of those must come first
     * or that call throws NullPointerException.
     */
    private Activity activity;
    /**
     * Set by doJuHeLogin. The container's listener reports to its login callback without a null
     * check, so until a login was started no logout is passed to the container.
     */
    private OnJuHeLoginCallBack loginCallBack;
    /**
     * The callback of a doJuHeLogout still waiting for the container's logout report. Logouts that
     * arrive while it is null were started from the SDK's own screens and go to loginCallBack.
     */
    private OnJuHeLogoutCallBack logoutCallBack;

    public static JuHeSdk getInstance() {
        if (juHeSdk == null) {
            juHeSdk = new JuHeSdk();
        }
        return juHeSdk;
    }

    private JuHeSdk() {
        container = new JuHeSdkContainer_LuLin();
    }

    /**
     * The container reports every login, login failure and logout here.
     */
    private final OnJuHeChannelLoginCallback channelLoginCallback = new OnJuHeChannelLoginCallback() {
        @Override
        public void onJuHeChannelLoginSuccess(JuHeChannelUserInfo channelUser) {
            Log.d("kxd", "juhe channel login success, userid = " + channelUser.getChannel_userid());
            // JuHeStatus.channel_id is read here, so a login before doJuHeInit gives the game a
            // null channel id.
            JuHeUserInfo userInfo = new JuHeUserInfo();
            userInfo.setJuHe_userid(channelUser.getChannel_userid());
            userInfo.setJuHe_username(channelUser.getChannel_username());
            // The channel supplies no separate nickname.
            userInfo.setJuHe_nickname(channelUser.getChannel_username());
            userInfo.setJuHe_token(channelUser.getChannel_token());
            userInfo.setChannel_id(JuHeStatus.instance().channel_id);
            userInfo.setChannel_name(CHANNEL_NAME);
            userInfo.setCode("1");
            userInfo.setMsg("success");
            loginCallBack.onJuHeLoginSuccess(userInfo);
        }

        @Override
        public void onJuHeChannelLoginFailed(String errorCode, String errorMsg, String ext) {
            Log.d("kxd", "juhe channel login failed, errorCode = " + errorCode);
            loginCallBack.onJuHeLoginFailed(errorCode, errorMsg, ext);
        }

        @Override
        public void onJuHeChannelLogoutSuccess(String msg) {
            Log.d("kxd", "juhe channel logout success");
            if (logoutCallBack != null) {
                // Cleared before cb runs, so each logout request is answered once and any later
                // logout report goes to loginCallBack.
                OnJuHeLogoutCallBack cb = logoutCallBack;
                logoutCallBack = null;
                cb.onJuHeLogoutSuccess(msg);
            } else {
                loginCallBack.onJuHeLogoutSuccess(msg);
            }
        }
    };

    /**
     * Stored before forwarding, so doJuHeAppExit has an activity even when doJuHeInit has not run.
     */
    public void onCreate(Activity a) {
        activity = a;
        container.onCreate(a);
    }

    public void onStart(Activity a) {
        container.onStart(a);
    }

    public void onRestart(Activity a) {
        container.onRestart(a);
    }

    public void onResume(Activity a) {
        container.onResume(a);
    }

    public void onPause(Activity a) {
        container.onPause(a);
    }

    public void onStop(Activity a) {
        container.onStop(a);
    }

    public void onDestroy(Activity a) {
        container.onDestroy(a);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        container.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed(Activity a) {
        container.onBackPressed(a);
    }

    public void onNewIntent(Intent intent) {
        container.onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        container.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The channel id is stored before the container init starts, so any login that follows carries
     * it.
     */
    public void doJuHeInit(Activity a, final OnJuHeInitCallBack icb) {
        Log.d("kxd", "juhe init");
        activity = a;
        // The channel comes from the manifest meta-data JallaRenSDK_CHANNEL.
        JuHeStatus.instance().channel_id = JallaRenAppInfo.getAppChannel(a);
        JuHeAdjustCtrl.instance().initAdjust(a);
        container.doJuHeChannelInit(a, new OnJuHeInitCallBack() {
            @Override
            public void onJuHeInitSuccess(JSONObject obj) {
                // The container reports success with null; the game gets an object either way.
                icb.onJuHeInitSuccess(obj != null ? obj : new JSONObject());
            }

            @Override
            public void onJuHeInitFailed(String errorCode, String errorMsg, String ext) {
                icb.onJuHeInitFailed(errorCode, errorMsg, ext);
            }
        });
    }

    /**
     * Each call replaces loginCallBack; every later login result and unrequested logout goes to
     * the newest callback.
     */
    public void doJuHeLogin(OnJuHeLoginCallBack lcb) {
        Log.d("kxd", "juhe login");
        loginCallBack = lcb;
        container.doJuHeChannelLogin(channelLoginCallback);
    }

    /**
     * A second call made before the container reports replaces the waiting callback; only the
     * newest one hears the result.
     */
    public void doJuHeLogout(OnJuHeLogoutCallBack cb) {
        Log.d("kxd", "juhe logout");
        // Without a login there is no user to log out, and the container's logout report would
        // find no login callback.
        if (loginCallBack == null) {
            cb.onJuHeLogoutFailed("not logged in");
            return;
        }
        // The container does not call cb; its logout report comes back through
        // channelLoginCallback, which hands it to cb.
        logoutCallBack = cb;
        container.doJuHeChannelLogout(cb);
    }

    public void doJuHeShowFloat() {
        container.doJuHeChannelShowFloat();
    }

    public void doJuHeHideFloat() {
        container.doJuHeChannelHideFloat();
    }

    /**
     * payInfo must not be null. Its order id is logged and its juHeOrderId is overwritten in place
     * before the container sees it.
     */
    public void doJuHePay(JuHePayInfo payInfo, OnJuHePayCallBack pcb) {
        Log.d("kxd", "juhe pay, cpOrderId = " + payInfo.getCpOrderId());
        // The game's order id is the order id sent to the channel.
        payInfo.setJuHeOrderId(payInfo.getCpOrderId());
        container.doJuHeChannelPay(payInfo, pcb);
    }

    public void doJuHeSubmitGameData(JuHeGameData gameData, String doaction) {
        container.doJuHeChannelSubmitGameData(gameData, doaction);
    }

    public void doJuHeAppExit(final OnJuHeAppExitCallBack acb) {
        // The container answers at once, and the game builds its exit dialog in that answer, so
        // the call is made on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.doJuHeChannelAppExit(acb);
            }
        });
    }

    public void doJuHeShowGameCenter() {
        container.doJuHeChannelShowGameCenter();
    }

    /**
     * code, param and cb go to the container unchanged.
     */
    public void doJuHeExtendsApi(int code, JSONObject param, JuHeCommonCb cb) {
        container.doJuHeChannelExtendsApi(code, param, cb);
    }
}
