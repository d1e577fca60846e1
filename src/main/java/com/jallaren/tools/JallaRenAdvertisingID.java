package com.jallaren.tools;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Google advertising id. Blocking: call it off the main thread.
 */
public class JallaRenAdvertisingID {

    public static String getGoogleAdId(Context context) throws Exception {
        // Throws when the id cannot be fetched, so callers must catch Exception.
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return info.getId();
    }
}
