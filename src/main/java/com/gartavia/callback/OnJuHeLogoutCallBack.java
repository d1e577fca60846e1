/*
 * Logout result; JuHeSdk calls onJuHeLogoutFailed itself when no login was started.
 */
package com.gartavia.callback;

public interface OnJuHeLogoutCallBack {
    void onJuHeLogoutSuccess(String msg);

    void onJuHeLogoutFailed(String msg);
}
