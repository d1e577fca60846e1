// Stand-in for the TikTok OpenSDK's PKCEUtils: makes a random PKCE code verifier.
package com.tiktok.open.sdk.auth.utils;

import java.security.SecureRandom;
import java.util.Base64;

public class PKCEUtils {
    public static final PKCEUtils INSTANCE = new PKCEUtils();

    private final SecureRandom random = new SecureRandom();

    private PKCEUtils() {
    }

    /** 32 random bytes, base64url without padding: 43 characters. */
    public String generateCodeVerifier() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
