// Stand-in for Google Play services' AdvertisingIdClient: there is no Play services here, so, like the real one
// without it, getAdvertisingIdInfo throws.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    /** Never made here: getAdvertisingIdInfo always throws. */
    public abstract static class Info {
        public abstract String getId();
    }
}
