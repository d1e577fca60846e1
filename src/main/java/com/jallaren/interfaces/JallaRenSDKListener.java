package com.jallaren.interfaces;

import org.json.JSONObject;

/**
 * SDK result listener registered with JallaRenSDK.init: init, login, logout and pay results.
 */
public interface JallaRenSDKListener {

    void onInitSuccess(JSONObject jsonObject);

    void onInitFailed(String code, String msg, String ext);

    void onLoginSuccess(String userId, String accessToken);

    void onLoginFailed(String code, String msg, String ext);

    void onLogoutSuccess();

    void onPaySuccess();

    void onPayFailed(String code, String msg, String ext);
}
