// Stand-in for the Adjust SDK's start-up settings: app token and environment.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final String appToken;
    public final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    /**
     * Level ignored, unlike the SDK.
     */
    public void setLogLevel(LogLevel logLevel) {
    }
}
