package com.privevel.babypic.utils;

import android.content.Context;

/**
 * Counts finished shares in the private SharedPreferences file "rate". StartupHelper reads the
 * count to decide when to ask for a rating.
 */
public class ShareTracker {

    static final String PREFS = "rate";
    static final String SHARE_COUNT = "share_count";

    public static void onShareResult(Context context) {
        int count = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(SHARE_COUNT, 0);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(SHARE_COUNT, count + 1).apply();
    }
}
