package com.gartavia.callback;

import com.gartavia.utils.JuHeChannelUserInfo;

/**
 * What a channel container reports to the aggregator: the channel user on login, a login failure,
 * and every logout.
 */
public interface OnJuHeChannelLoginCallback {
    /**
     * JuHeSdk copies the userid, username and token; the username also fills the nickname.
     */
    void onJuHeChannelLoginSuccess(JuHeChannelUserInfo userInfo);

    void onJuHeChannelLoginFailed(String errorCode, String errorMsg, String ext);

    void onJuHeChannelLogoutSuccess(String msg);
}
