/*
 * Stateless helpers for the photo editor: dp-to-pixel conversion, uCrop naming and setup, hiding a
 * view with an exit animation, timestamps for database rows, grid sizing by screen class, title
 * casing and scaling a byte into a float range. Every method is static and reads at most the
 * Context passed in, so calls may come in any order.
 */
package com.privevel.babypic.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.privevel.babypic.R;
import com.yalantis.ucrop.UCrop;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * Stored in artwork_category_master._status and old_status.
     */
    public enum ArtworkState {
        /**
         * getValue returns the explicit code rather than ordinal(), so constants may be reordered
         * but the numbers 0, 1 and 2 must stay as stored.
         */
        NONE(0), PURCHASED(1), DOWNLOADED(2);

        private final int value;

        ArtworkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 1.5 gives 15, and 3dp at 1.5 gives 4.5,
        // which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getCropFileName(Context context) {
        // The millisecond time keeps names apart between calls; the .jpg suffix matches the JPEG
        // format set in applyCropOptions.
        return context.getString(R.string.app_name) + "_crop_" + System.currentTimeMillis() + ".jpg";
    }

    public static void configureCrop(UCrop uCrop) {
        uCrop.withMaxResultSize(2048, 2048);
    }

    public static void applyCropOptions(Context context, UCrop uCrop, UCrop.Options options) {
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(95);
        options.setFreeStyleCropEnabled(true);
        options.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        options.setActiveWidgetColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public static void hideView(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.exit_animation));
        view.setVisibility(View.GONE);
    }

    /**
     * The current time in SQLite's DATETIME format, so rows sort by it as CURRENT_TIMESTAMP does.
     */
    public static String currentDate() {
        // Locale.US and fixed-width, zero-padded fields keep the digits ASCII, so string order
        // equals time order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size class: large and xlarge pass, while small, normal and
        // undefined do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getGridColumnCount(Context context) {
        return isTablet(context) ? 5 : 3;
    }

    /**
     * "baby animals" becomes "Baby Animals".
     */
    public static String formatTitle(String title) {
        StringBuilder builder = new StringBuilder();
        // split drops trailing empty pieces, and a leading empty piece adds nothing, so " a" gives
        // "A"; inner double spaces survive, so "a  b" gives "A  B". Only the first letters change,
        // and a null title throws.
        for (String word : title.split(" ")) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            if (word.length() > 0) {
                builder.append(word.substring(0, 1).toUpperCase(Locale.US)).append(word.substring(1));
            }
        }
        return builder.toString();
    }

    /**
     * Maps a 0..255 value onto min..max: 0 gives min, 255 gives max.
     */
    public static float mapToRange(int value, float min, float max) {
        // Not clamped: with min 0 and max 10, 51 gives 2.0 and 510 gives 20.0.
        return min + (max - min) * value / 255f;
    }
}
