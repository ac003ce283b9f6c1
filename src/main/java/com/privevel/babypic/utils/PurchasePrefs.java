/*
 * Keeps purchase flags, purchase values and remembered image data in the private SharedPreferences
 * file "purchase". Every accessor opens the file by name on each call, and every setter commits
 * with apply(). The boolean setters here only ever write true, so nothing in this class clears a
 * flag once set. The crop keys are only read in this class.
 */
package com.privevel.babypic.utils;

import android.content.Context;

import com.privevel.babypic.R;

public class PurchasePrefs {

    /**
     * Key names shared by the getters and setters below; renaming one orphans values already
     * stored under the old key.
     */
    private static String ucropImageKey =  "ucrop_image_for_background";

    private static String ucropWidthKey =  "ucrop_image_for_background_WIDTH";

    private static String ucropHeightKey =  "ucrop_image_for_background_HEIGHT";

    private static String cameraImageKey =  "new_camera_image_for_background";



    public static String getPurchaseValue(Context context, String keyStoreFor){
        // When nothing is stored under the key, this returns the txt_purchase string resource.
        return context.getSharedPreferences("purchase",Context.MODE_PRIVATE).getString(keyStoreFor,context.getString(R.string.txt_purchase));
    }

    public static void setPurchaseValue(Context context, String keyStoreFor, String value){
        // apply() updates the in-memory preferences immediately and writes to disk asynchronously.
        context.getSharedPreferences("purchase",Context.MODE_PRIVATE).edit().putString(keyStoreFor,value).apply();
    }

    public static boolean isWebPurchaseSet(Context context){
        return context.getSharedPreferences("purchase",Context.MODE_PRIVATE).getBoolean("is_web_p_set",false);

    }

    /**
     * One-way flag: this writes only true.
     */
    public static void setWebPurchaseSet(Context context){
        context.getSharedPreferences("purchase",Context.MODE_PRIVATE).
                edit().putBoolean("is_web_p_set", true).apply();

    }

    public static void setCameraImage(Context context, String imageUri){
        context.getSharedPreferences("purchase",Context.MODE_PRIVATE).
                edit().putString(cameraImageKey, imageUri).apply();

    }


    public static boolean isRestoreChecked(Context context){
        return context.getSharedPreferences("purchase",Context.MODE_PRIVATE).getBoolean("is_restore_checked",false);

    }

    public static void setRestoreChecked(Context context){
        context.getSharedPreferences("purchase",Context.MODE_PRIVATE).
                edit().putBoolean("is_restore_checked", true).apply();

    }

    public static boolean isAllArtwork(Context context){
        return context.getSharedPreferences("purchase",Context.MODE_PRIVATE).getBoolean("all_artwork",false);

    }

    public static void setAllArtwork(Context context){
        context.getSharedPreferences("purchase",Context.MODE_PRIVATE).
                edit().putBoolean("all_artwork", true).apply();

    }

    /**
     * Returns 0 when no width has been stored; the height getter below behaves the same way.
     */
    public static int getUcropWidth(Context context){
        return context.getSharedPreferences("purchase",Context.MODE_PRIVATE).getInt(ucropWidthKey,0);
    }

    public static int getUcropHeight(Context context){
        return context.getSharedPreferences("purchase",Context.MODE_PRIVATE).getInt(ucropHeightKey,0);
    }

    public static String getUcropImage(Context context){
        // Returns null when no crop image has been stored.
        return context.getSharedPreferences("purchase",Context.MODE_PRIVATE).getString(ucropImageKey,null);
    }

    public static String getCameraImage(Context context){
        return context.getSharedPreferences("purchase",Context.MODE_PRIVATE).getString(cameraImageKey,null);
    }
}
