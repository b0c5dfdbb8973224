// Stand-in for the ad service (not the real one): there is nothing to configure.
package com.google.android.gms.ads;

public class MobileAds {

    /**
     * Ignored here; the real call applies the configuration to later ad requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
