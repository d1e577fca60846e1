/*
 * Pay result that JuHeSdk.doJuHePay hands to the container unchanged.
 */
package com.gartavia.callback;

public interface OnJuHePayCallBack {
    void onJuHePaySuccess(String msg);

    void onJuHePayFailed(String errorCode, String errorMsg, String ext);
}
