// Stand-in for Google Sign-In's GoogleSignIn. The sign-in result comes back as the activity-result Intent:
// its extras EXTRA_ID and EXTRA_ID_TOKEN carry the account; a missing Intent or one without an id (cancelled)
// gives a failed task whose getResult(ApiException.class) throws ApiException 12501.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** Action of the Intent returned by GoogleSignInClient.getSignInIntent(). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extras of the result Intent. */
    public static final String EXTRA_ID = "google_sign_in.id";
    public static final String EXTRA_ID_TOKEN = "google_sign_in.id_token";

    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastSignedInAccount;

    /**
     * Options are ignored here; the real client signs in with them.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null || id.isEmpty()) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN));
        lastSignedInAccount = account;
        return Task.forResult(account);
    }
}
