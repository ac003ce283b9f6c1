/*
 * Robolectric tests for the artwork category screen, its download path and the purchase screen.
 * Some tests start a stub HTTP server as a child JVM on port 8765, the port in the asserted
 * thumbnail URLs. They poll with waitFor, which advances the main looper and sleeps for real,
 * because downloads and billing answer asynchronously. Ownership is set through BillingClient's
 * test hooks, and tearDown clears it and stops the server after each test. Results are checked
 * through the activities' views, their result intents and the artwork table read by
 * DatabaseHelper.
 */
package com.privevel.babypic.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.privevel.babypic.R;
import com.privevel.babypic.utils.AppUtils.ArtworkState;
import com.privevel.babypic.utils.DatabaseHelper;
import com.privevel.babypic.utils.ImageSaver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Issue 6: categories, downloads from the stub artwork server, and the purchase screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ArtworkActivityTest {

    /**
     * Null unless startServer ran in this test; tearDown uses it to stop the child process.
     */
    private Process server;

    @After
    public void tearDown() throws Exception {
        // Owned SKUs are cleared so a purchase marked in one test cannot unlock items in the next
        // one.
        BillingClient.clearOwnedForTest();
        if (server != null) {
            server.destroy();
            // Waiting for the process to exit frees the port before the next test may start the
            // server again.
            server.waitFor();
        }
    }

    /** Starts the stub server as the README does, on key_url's port. */
    private void startServer() throws Exception {
        // Runs the server source file directly with the current JDK's java binary, passing the
        // port and the directory of files to serve.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/ArtworkServer.java", "8765", "stubs/server/files").redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so no request is made before it is
        // listening; the line also becomes the failure message.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line != null && line.startsWith("Artwork server on"));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times, each time moving the clock 20 ms and sleeping 20 ms, so about 8
        // s of real time, then asserts on the last check.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static View row(Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list(activity).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Idling before and after the scroll lets the adapter bind the row; the holder is null if
        // the position never gets bound.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int category(ArtworkActivity activity, String title) {
        RecyclerView.Adapter adapter = list(activity).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A linear search by title, so the tests don't depend on category order; a missing
            // title fails with that title as the message.
            if (((ArtworkAdapter) adapter).getItem(i).getTitle().equals(title)) return i;
        }
        throw new AssertionError(title);
    }

    private static ArtworkActivity openCategory(String title) {
        ArtworkActivity activity = Robolectric.buildActivity(ArtworkActivity.class).setup().get();
        row(activity, category(activity, title)).performClick();
        return activity;
    }

    private static ArtworkItem stored(String sku) {
        for (ArtworkItem item : new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllArtworks()) {
            if (item.getSku().equals(sku)) return item;
        }
        throw new AssertionError(sku);
    }

    @Test
    public void listsCategoriesAndThumbnailUrlsAndBackLeaves() {
        ArtworkActivity activity = Robolectric.buildActivity(ArtworkActivity.class).setup().get();
        // Four categories are listed; a locked one shows the lock icon and an unlocked,
        // undownloaded one shows the download icon.
        assertEquals(4, list(activity).getAdapter().getItemCount());
        View animals = row(activity, category(activity, "Animals"));
        assertEquals("Animals", ((TextView) animals.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(R.drawable.ic_lock_icon, shadowOf(((ImageView) animals.findViewById(R.id.buttonBuy)).getDrawable()).getCreatedFromResId());
        View feet = row(activity, category(activity, "Baby Feet"));
        assertEquals(R.drawable.ic_cloud_download, shadowOf(((ImageView) feet.findViewById(R.id.buttonBuy)).getDrawable()).getCreatedFromResId());

        // Opening a category swaps the adapter on the same RecyclerView, which is why back first
        // restores ArtworkAdapter.
        feet.performClick();
        PreviewAdapter previews = (PreviewAdapter) list(activity).getAdapter();
        assertEquals(4, previews.getItemCount());
        assertEquals("http://localhost:8765/baby_feet/baby_feet_01.png", previews.getPath(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_download).getVisibility());

        activity.onBackPressed();
        assertTrue(list(activity).getAdapter() instanceof ArtworkAdapter);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Leaving from the category list returns an empty artwork_path in the result intent.
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("artwork_path"));
    }

    @Test
    public void downloadsAFreeCategoryFromTheServerAndReturnsAPicture() throws Exception {
        startServer();
        ArtworkActivity activity = openCategory("Baby Feet");
        RecyclerView grid = list(activity);
        // Waits until all four preview cells show a BitmapDrawable, meaning their images arrived
        // from the server.
        waitFor(() -> {
            for (int i = 0; i < 4; i++) {
                RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
                if (holder == null || !(((ImageView) holder.itemView.findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable)) return false;
            }
            return true;
        });

        activity.findViewById(R.id.button_download).performClick();
        waitFor(() -> "Artwork `Baby feet` downloaded successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // A finished download stores the DOWNLOADED status, hides the button and keeps the four
        // previews.
        assertEquals(ArtworkState.DOWNLOADED.getValue(), stored("sku_baby_feet").getStatus());
        assertEquals(View.GONE, activity.findViewById(R.id.button_download).getVisibility());
        assertEquals(4, list(activity).getAdapter().getItemCount());

        row(activity, 0).performClick();
        String path = shadowOf(activity).getResultIntent().getStringExtra("artwork_path");
        File sticker = new File(ImageSaver.getStickerDir(activity), "baby_feet/baby_feet_01.png");
        assertEquals("file://" + sticker.getAbsolutePath(), path);
        assertTrue(sticker.isFile());
    }

    @Test
    public void unreachableServerGivesTheToast() throws Exception {
        // A throwaway activity finds the Stars index, and the real one opens directly on it
        // through the artwork_category extra.
        int stars = category(Robolectric.buildActivity(ArtworkActivity.class).setup().get(), "Stars");
        ArtworkActivity activity = Robolectric.buildActivity(ArtworkActivity.class,
                new Intent().putExtra("artwork_category", stars)).setup().get();
        // No server was started in this test, so the download has to fail.
        activity.findViewById(R.id.button_download).performClick();
        waitFor(() -> "Problem to download artwork, please try later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_download).getVisibility());
        // The failed download hides the progress layout and leaves the stored status at PURCHASED.
        assertEquals(ArtworkState.PURCHASED.getValue(), stored("sku_stars").getStatus());
    }

    /**
     * Kept so the purchase result can later be fed back to the category screen against the same
     * request.
     */
    private Intent purchaseIntent;

    private ArtworkPurchaseActivity openPurchase(ArtworkActivity activity) {
        // Tapping a preview of a category that isn't owned starts the purchase screen instead of
        // returning a picture.
        row(activity, 0).performClick();
        Intent intent = purchaseIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtworkPurchaseActivity.class.getName(), intent.getComponent().getClassName());
        ArtworkPurchaseActivity purchase = Robolectric.buildActivity(ArtworkPurchaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return purchase;
    }

    private static boolean shows(View view, String text) {
        // A match counts only if the view is actually shown; otherwise the search goes on through
        // the children of each ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void purchaseScreenAnswersUnpaid() throws Exception {
        ArtworkPurchaseActivity purchase = openPurchase(openCategory("Animals"));
        assertEquals("Animals", ((TextView) purchase.findViewById(R.id.text_view_title)).getText().toString());
        TextView buy = purchase.findViewById(R.id.button_purchase_artwork);
        buy.performClick();
        // With nothing owned, both purchase buttons leave the label at BUY.
        purchase.findViewById(R.id.button_purchase_all).performClick();
        assertEquals("BUY", buy.getText().toString());

        purchase.findViewById(R.id.text_view_restore).performClick();
        View root = purchase.getWindow().getDecorView();
        waitFor(() -> shows(root, "No item restored."));

        purchase.findViewById(R.id.imageViewClose).performClick();
        // The default passed is true, so the check fails unless the activity puts an explicit
        // false in the result.
        assertFalse(shadowOf(purchase).getResultIntent().getBooleanExtra("is_item_purchased", true));
        assertEquals(ArtworkState.NONE.getValue(), stored("sku_animals").getStatus());
        assertEquals(ArtworkState.NONE.getValue(), stored("sku_hearts").getStatus());
    }

    @Test
    public void ownedSkuUnlocksAndCloseOffersTheDownload() throws Exception {
        ArtworkActivity activity = openCategory("Hearts");
        assertEquals(View.GONE, activity.findViewById(R.id.button_download).getVisibility());
        ArtworkPurchaseActivity purchase = openPurchase(activity);

        // Marks the SKU as owned before the click, so the purchase flow finds it owned and unlocks
        // only that category.
        BillingClient.markOwnedForTest("sku_hearts");
        TextView buy = purchase.findViewById(R.id.button_purchase_artwork);
        buy.performClick();
        assertEquals("UNLOCKED", buy.getText().toString());
        assertEquals(ArtworkState.PURCHASED.getValue(), stored("sku_hearts").getStatus());
        assertEquals(ArtworkState.NONE.getValue(), stored("sku_animals").getStatus());

        BillingClient.markOwnedForTest("sku_unlock_all");
        purchase.findViewById(R.id.button_purchase_all).performClick();
        // The unlock-all SKU marks the other categories purchased asynchronously, so this polls
        // until Animals changes.
        waitFor(() -> stored("sku_animals").getStatus() == ArtworkState.PURCHASED.getValue());

        purchase.findViewById(R.id.imageViewClose).performClick();
        Intent result = shadowOf(purchase).getResultIntent();
        assertTrue(result.getBooleanExtra("is_item_purchased", false));
        // Feeding the purchase result back makes the category screen show the download button it
        // hid at the start.
        shadowOf(activity).receiveResult(purchaseIntent, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_download).getVisibility());
    }
}
