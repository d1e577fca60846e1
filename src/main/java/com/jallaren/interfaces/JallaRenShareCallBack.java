package com.jallaren.interfaces;

import org.json.JSONObject;

/**
 * Result of a share: success (payload may be null), or failure with code, message and extra text.
 */
public interface JallaRenShareCallBack {

    void onSuccess(JSONObject jsonObject);

    void onFailed(String code, String msg, String ext);
}
