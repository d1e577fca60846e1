package com.jallaren.interfaces;

/**
 * Success with a string payload (may be null), or failure with code, message and extra text.
 */
public interface JallaRenStrCallBack {

    void onSuccess(String result);

    void onFailed(String code, String msg, String ext);
}
