// Stand-in for the Facebook SDK's LoginManager: nothing signs in by itself. logInWithReadPermissions starts an activity
// for result with request code 64206; the result Intent, handed to CallbackManager.onActivityResult, goes to the
// registered FacebookCallback: RESULT_OK with EXTRA_ACCESS_TOKEN (and EXTRA_USER_ID) gives onSuccess, EXTRA_ERROR
// gives onError, anything else (RESULT_CANCELED, no data) gives onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final String TAG = "LoginManager";
    private static LoginManager instance;

    public static final int REQUEST_CODE = 64206;
    /** Action of the Intent started for the login. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** Extras of the result Intent. */
    public static final String EXTRA_ACCESS_TOKEN = "facebook.access_token";
    public static final String EXTRA_USER_ID = "facebook.user_id";
    public static final String EXTRA_ERROR = "facebook.error";

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
                    callback.onSuccess(new LoginResult(new AccessToken(token, data.getStringExtra(EXTRA_USER_ID))));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * The permissions are ignored here; the Facebook SDK asks for them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void setAuthType(String authType) {
        Log.d(TAG, "setAuthType " + authType);
    }

    /**
     * Only logs here; the Facebook SDK also clears the current access token and profile.
     */
    public void logOut() {
        Log.d(TAG, "logOut");
    }
}
