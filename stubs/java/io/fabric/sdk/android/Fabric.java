/*
 * Stand-in for Fabric (a crash-reporting service, not rebuilt here): with() only keeps the kits it
 * is given; nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Object[] kits;

    public static void with(Context context, Object... kitsToStart) {
        kits = kitsToStart;
    }
}
