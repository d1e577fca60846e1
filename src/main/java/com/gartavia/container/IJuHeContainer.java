/*
 * Contract between JuHeSdk and the channel container. JuHeSdk creates the one container, forwards
 * each game call to a doJuHeChannel method and passes activity lifecycle and result events through
 * the rest. Results come back through the callbacks passed in, and logins, login failures and
 * logouts all go to the login callback.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.callback.OnJuHeShiMingCallBack;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import org.json.JSONObject;

/**
 * What JuHeSdk asks of a channel container: the SDK calls and the activity events it passes on.
 */
public interface IJuHeContainer {

    /**
     * Before this call JuHeSdk sets JuHeStatus.channel_id and starts Adjust. A success reported
     * with null reaches the game as a new empty JSONObject.
     */
    void doJuHeChannelInit(Activity activity, OnJuHeInitCallBack icb);

    /**
     * The same callback also carries logouts, including the result of doJuHeChannelLogout; JuHeSdk
     * makes this call only from doJuHeLogin.
     */
    void doJuHeChannelLogin(OnJuHeChannelLoginCallback lcb);

    void doJuHeChannelSwitchAccount(OnJuHeLogoutCallBack cb);

    /**
     * JuHeSdk calls this only after a login was started, and takes the result from the login
     * callback given to doJuHeChannelLogin.
     */
    void doJuHeChannelLogout(OnJuHeLogoutCallBack cb);

    void doJuHeChannelShowGameCenter();

    void doJuHeChannelShowFloat();

    void doJuHeChannelShowFloat(Activity activity);

    void doJuHeChannelHideFloat();

    /**
     * When this is called, payInfo's JuHe order id has already been set to the game's cpOrderId.
     */
    void doJuHeChannelPay(JuHePayInfo payInfo, OnJuHePayCallBack pcb);

    /**
     * doaction is passed through from the game; JuHeConstants lists the values it uses, such as
     * "roleLogin".
     */
    void doJuHeChannelSubmitGameData(JuHeGameData gameData, String doaction);

    void doJuHeChannelChooseServer(String serverId, OnJuHeChannelLoginCallback lcb);

    /**
     * Per JallaRenVIPInfoCtrl, code 1013 leads to the VIP status query and 1012 to the VIP info
     * page.
     */
    void doJuHeChannelExtendsApi(int code, JSONObject param, JuHeCommonCb cb);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onBackPressed(Activity activity);

    void onCreate(Activity activity);

    /**
     * JuHeSdk makes this call on the UI thread, because the game builds its exit dialog inside the
     * callback.
     */
    void doJuHeChannelAppExit(OnJuHeAppExitCallBack acb);

    void doJuHeChannelShiMing(int type, OnJuHeShiMingCallBack scb);

    boolean dispatchKeyEvent(Activity activity, KeyEvent keyEvent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    String getJuHeChannelSdkVersion();
}
