package com.jallaren.interfaces;

import org.json.JSONObject;

/**
 * Success with a JSON payload (may be null), or failure with code, message and extra text.
 */
public interface JallaRenCommonCallBack {

    /**
     * JallaRenVIPInfoCtrl passes the whole response object, whose status is true.
     */
    void onSuccess(JSONObject jsonObject);

    void onFailed(String code, String msg, String ext);
}
