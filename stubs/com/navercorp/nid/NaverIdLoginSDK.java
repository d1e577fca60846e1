// Stand-in for the Naver login SDK's NaverIdLoginSDK: nothing signs in by itself. authenticate keeps the callback
// pending; a result is handed in only by a test through deliverResult / deliverFailure, which call the pending
// callback directly, as the SDK does. getAccessToken() etc. return what was handed.
package com.navercorp.nid;

import android.content.Context;
import android.util.Log;

import com.navercorp.nid.oauth.OAuthLoginCallback;

public class NaverIdLoginSDK {
    private static final String TAG = "NaverIdLoginSDK";

    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    private String clientId;
    private String accessToken;
    private String tokenType;
    private long expiresAt;
    private String state = "NEED_INIT";
    private OAuthLoginCallback pendingCallback;

    private NaverIdLoginSDK() {
    }

    /**
     * Client secret ignored here; the real SDK uses it.
     */
    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        state = "NEED_LOGIN";
        Log.d(TAG, "initialize, clientId = " + clientId + ", clientName = " + clientName);
    }

    public synchronized void authenticate(Context context, OAuthLoginCallback callback) {
        // Starts no login screen, unlike the real SDK; the callback waits for a deliver call.
        pendingCallback = callback;
        Log.d(TAG, "authenticate, clientId = " + clientId + ": waiting for a result");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    /** Expiry time of the access token, in seconds since the epoch. */
    public long getExpiresAt() {
        return expiresAt;
    }

    public String getState() {
        return state;
    }

    /** Ends the pending authentication with success and the given access token (valid one hour). */
    public static void deliverResult(String accessToken) {
        OAuthLoginCallback callback = INSTANCE.takePending();
        INSTANCE.accessToken = accessToken;
        INSTANCE.tokenType = "bearer";
        INSTANCE.expiresAt = System.currentTimeMillis() / 1000 + 3600;
        INSTANCE.state = "OK";
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Ends the pending authentication with onFailure (e.g. the user cancelled, or the server refused). */
    public static void deliverFailure(int httpStatus, String message) {
        OAuthLoginCallback callback = INSTANCE.takePending();
        if (callback != null) {
            callback.onFailure(httpStatus, message);
        }
    }

    private synchronized OAuthLoginCallback takePending() {
        OAuthLoginCallback callback = pendingCallback;
        pendingCallback = null;
        return callback;
    }
}
