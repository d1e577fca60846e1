// Stand-in for Google Sign-In's GoogleSignInOptions and its Builder: what the sign-in asks for. Nothing of it is needed
// here, since the result Intent carries the account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Ignored here; real builder keeps the client id.
         */
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        // The account's email and id are not carried here: the code reads only the id and id token.
        public Builder requestEmail() {
            return this;
        }

        public Builder requestId() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
