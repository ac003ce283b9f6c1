/*
 * Robolectric tests for the settings list and the feedback screen. Each test builds the activity,
 * taps rows with real touch events through the list's touch listener, and checks the intent that
 * was started. Headers start nothing, and each item row starts its own intent. Store and web rows
 * fall back to a browser URL when package resolution is switched on and only the browser pages
 * resolve. The last test types feedback and checks the mailto send intent.
 */
package com.privevel.babypic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.privevel.babypic.activities.FeedbackActivity;
import com.privevel.babypic.activities.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tall screen lets every row up to position 11 be laid out, because findViewByPosition returns
 * null for a row that is off screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SettingsTest {

    /**
     * The package id that the store links must carry, in both the market form and the web form.
     */
    private static final String ID = "com.privevel.babypic";

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps the row at position as a finger would, through RecyclerTouchListener; returns what started. */
    private Intent tap(SettingActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_template);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Aims at the row's centre in the list's own coordinates, which is the space that
        // dispatchTouchEvent on the list expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, so it reads as a short tap rather
        // than a long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs anything the tap posted to the main looper, so a start triggered from a posted
        // callback has happened before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity pops the queue, so each call sees only what this tap started, or
        // null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void headersDoNothingAndEachItemStartsItsIntent() {
        SettingActivity activity = open();
        for (int header : new int[]{0, 4, 8}) {
            assertNull(tap(activity, header));
        }
        assertEquals(FeedbackActivity.class.getName(), tap(activity, 1).getComponent().getClassName());
        assertEquals("market://details?id=" + ID, tap(activity, 2).getDataString());
        Intent chooser = tap(activity, 3);
        // The chooser wraps the real share intent in EXTRA_INTENT; the store link is checked
        // inside that wrapped intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + ID));
        Intent insta = tap(activity, 5);
        assertEquals("com.instagram.android", insta.getPackage());
        // no Facebook app installed: the web page
        assertEquals("https://www.facebook.com/examplepage", tap(activity, 6).getDataString());
        assertEquals("https://www.pinterest.com/examplepage/", tap(activity, 7).getDataString());
        assertEquals("http://developer.example/babypic/privacy.html", tap(activity, 9).getDataString());
        assertEquals("http://developer.example/babypic/terms.html", tap(activity, 10).getDataString());
        assertEquals("market://search?q=pub:Example Developer", tap(activity, 11).getDataString());
    }

    @Test
    public void itemsFallBackToTheWebWhenNoAppTakesTheFirstIntent() {
        SettingActivity activity = open();
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which is what drives the rows onto their fallback.
        shadowOf(activity.getApplication()).checkActivities(true);
        String[] web = {"https://play.google.com/store/apps/details?id=" + ID, "http://instagram.com/examplepage",
                "https://play.google.com/store/apps/developer?id=Example Developer"};
        for (String page : web) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            // Only these three web URLs get a resolver, so the market and app intents still fail
            // and the code has to move on to these pages.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
        assertEquals(web[0], tap(activity, 2).getDataString());
        assertEquals(web[1], tap(activity, 5).getDataString());
        assertEquals(web[2], tap(activity, 11).getDataString());
    }

    @Test
    public void upArrowGoesBack() {
        SettingActivity activity = open();
        // Simulates the toolbar up arrow; the activity must finish in response.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackSendStartsAnEmailWithSubjectAndMessage() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_feedback)).setText("Lovely app");
        activity.findViewById(R.id.btn_send).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals("BabyPic", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Lovely app", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
