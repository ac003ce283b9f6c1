/*
 * Stand-in for the Mobile Ads SDK (an ad service, not rebuilt here): initialising it only records
 * the app id; no ads are loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static String appId;

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }
}
