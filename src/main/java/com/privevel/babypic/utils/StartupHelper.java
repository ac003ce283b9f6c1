package com.privevel.babypic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.privevel.babypic.R;

/**
 * Counts editor starts in the SharedPreferences file ShareTracker writes its share count to. Once
 * the starts reach START_THRESHOLD or the shares reach SHARE_THRESHOLD, it asks one time to rate the
 * app; after that it never asks again, whatever the answer.
 */
public class StartupHelper {

    private static final int START_THRESHOLD = 5;
    private static final int SHARE_THRESHOLD = 3;
    private static final String START_COUNT = "start_count";
    private static final String ASKED = "rate_asked";

    private final Activity activity;

    public StartupHelper(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        SharedPreferences prefs = activity.getSharedPreferences(ShareTracker.PREFS, Context.MODE_PRIVATE);
        int starts = prefs.getInt(START_COUNT, 0) + 1;
        prefs.edit().putInt(START_COUNT, starts).apply();
        if (prefs.getBoolean(ASKED, false)
                || (starts < START_THRESHOLD && prefs.getInt(ShareTracker.SHARE_COUNT, 0) < SHARE_THRESHOLD)) {
            return;
        }
        prefs.edit().putBoolean(ASKED, true).apply();
        new AlertDialog.Builder(activity, R.style.PopUpDialog)
                .setTitle("Rate " + activity.getString(R.string.app_name))
                .setMessage("Enjoying " + activity.getString(R.string.app_name) + "? Please take a moment to rate it.")
                .setPositiveButton("RATE", (dialogInterface, i) -> openStore())
                .setNegativeButton("NO, THANKS", null)
                .show();
    }

    /**
     * Opens the store page as SettingActivity's RATE item does: the market app, or the web page
     * when no app takes the market link.
     */
    private void openStore() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (android.content.ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
