/*
 * Keeps one Typeface per asset name for the whole process, so each font asset is loaded at most
 * once.
 */
package com.privevel.babypic.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(Context c, String assetName) {
        // Locking the map makes the check and the load one atomic step, so two threads cannot both
        // load the same asset.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(assetName)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(),
                            assetName);
                    typefaceCache.put(assetName, t);
                } catch (Exception e) {
                    // A failed load is not cached, so the next call for that asset tries again.
                    return null;
                }
            }
            return typefaceCache.get(assetName);
        }
    }
}
