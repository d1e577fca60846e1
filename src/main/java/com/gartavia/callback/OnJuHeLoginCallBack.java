package com.gartavia.callback;

import com.gartavia.utils.JuHeUserInfo;

/**
 * Login result for the game. onJuHeLogoutSuccess also receives logouts that no doJuHeLogout asked
 * for, such as those started from the SDK's own screens.
 */
public interface OnJuHeLoginCallBack {
    /**
     * userInfo always carries code "1", msg "success" and the channel name set by JuHeSdk.
     */
    void onJuHeLoginSuccess(JuHeUserInfo userInfo);

    void onJuHeLoginFailed(String errorCode, String errorMsg, String ext);

    void onJuHeLogoutSuccess(String msg);
}
