// Stand-in for the TikTok OpenSDK's AuthRequest: what an authorization asks for.
package com.tiktok.open.sdk.auth;

public class AuthRequest {
    private final String clientKey;
    private final String scope;
    private final String redirectUri;

    /**
     * This drops codeVerifier, autoAuthDisabled, state and language, which the TikTok OpenSDK
     * request keeps.
     */
    public AuthRequest(String clientKey, String scope, String redirectUri, String codeVerifier,
                       boolean autoAuthDisabled, String state, String language) {
        this.clientKey = clientKey;
        this.scope = scope;
        this.redirectUri = redirectUri;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getScope() {
        return scope;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
