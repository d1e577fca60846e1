// Stand-in for the TikTok OpenSDK's AuthApi. There is no TikTok app: authorize() starts nothing. The result comes
// back as the redirect Intent (VIEW of the request's redirect uri, e.g. <package>://tiktokoauthinlogin?code=...&scopes=...,
// or ?error=...&error_description=...) to the activity's onNewIntent, and getAuthResponseFromIntent reads it from the
// Intent's data Uri query. A redirect without a code gives a response with an error; an Intent that is not the
// redirect gives an empty response without error.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AuthApi {
    private static final String TAG = "AuthApi";

    public enum AuthMethod {
        TikTokApp
    }

    public AuthApi(Activity activity) {
    }

    public void authorize(AuthRequest request, AuthMethod authMethod) {
        Log.d(TAG, "authorize " + authMethod + ", clientKey = " + request.getClientKey() + ", scope = "
                + request.getScope() + ": no TikTok app here, waiting for a redirect to " + request.getRedirectUri());
    }

    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUrl) {
        Uri data = intent == null ? null : intent.getData();
        Uri redirect = Uri.parse(redirectUrl);
        if (data == null || data.isOpaque()
                || !equalsIgnoreCase(data.getScheme(), redirect.getScheme())
                || !equalsIgnoreCase(data.getHost(), redirect.getHost())) {
            return new AuthResponse("", null, 0, null, null, null);
        }
        String code = data.getQueryParameter("code");
        String scopes = data.getQueryParameter("scopes");
        String error = data.getQueryParameter("error");
        String errorDescription = data.getQueryParameter("error_description");
        if (code == null || code.isEmpty()) {
            if (error == null) {
                error = "no_code";
            }
            return new AuthResponse("", scopes, -1,
                    errorDescription != null ? errorDescription : error, error, errorDescription);
        }
        return new AuthResponse(code, scopes, 0, null, error, errorDescription);
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
