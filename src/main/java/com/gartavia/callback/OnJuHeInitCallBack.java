/*
 * Init result passed to the game; JuHeSdk replaces a null success object with an empty one.
 */
package com.gartavia.callback;

import org.json.JSONObject;

public interface OnJuHeInitCallBack {
    void onJuHeInitSuccess(JSONObject obj);

    void onJuHeInitFailed(String errorCode, String errorMsg, String ext);
}
