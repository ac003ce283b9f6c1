/*
 * Checks that a downloaded artwork keeps its downloaded status through a later status update and a
 * reset of all statuses, while other artwork takes the reset status. It also checks that the item
 * titled "Unlock All" is left out of the full list.
 */
package com.privevel.babypic.utils;

import static org.junit.Assert.assertEquals;

import com.privevel.babypic.artwork.ArtworkItem;
import com.privevel.babypic.utils.AppUtils.ArtworkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private static ArtworkItem paid(String title) {
        // The sku is "sku_" followed by the lowercased title, so "Unlock All" gives "sku_unlock
        // all", space included.
        String sku = "sku_" + title.toLowerCase();
        return new ArtworkItem(0, title, sku, title + ".png", 1, "BUY", 0, 0, 4, 1, "-1", "0", "-1");
    }

    /**
     * Returns null when no title matches, so a missing item fails the assertions with a
     * NullPointerException.
     */
    private static ArtworkItem find(ArrayList<ArtworkItem> items, String title) {
        for (ArtworkItem item : items) {
            if (item.getTitle().equals(title)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void downloadedArtworkKeepsItsStateAndUnlockAllIsNotListed() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertArtwork(paid("Hearts"));
        db.insertArtwork(paid("Stars"));
        db.insertArtwork(paid("Unlock All"));

        db.markArtworkDownloaded("sku_hearts");
        db.updateArtworkStatus("sku_hearts", ArtworkState.NONE.getValue(), ArtworkState.NONE.getValue());
        db.resetArtworkStatus(ArtworkState.PURCHASED.getValue());

        ArrayList<ArtworkItem> items = db.getAllArtworks();
        assertEquals(2, items.size());
        assertEquals(ArtworkState.DOWNLOADED.getValue(), find(items, "Hearts").getStatus());
        assertEquals(ArtworkState.PURCHASED.getValue(), find(items, "Stars").getStatus());
        assertEquals(0, find(items, "Stars").getIsPaid());
    }
}
