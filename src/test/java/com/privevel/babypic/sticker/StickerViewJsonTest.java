/*
 * Loads a text sticker view and an artwork sticker view from data objects and checks that each
 * writes the same values back as JSON. The text view's JSON is parsed and read field by field. The
 * artwork's JSON is compared as one exact string, so the test fixes its key order and number
 * formats. Before loading, the artwork part writes a 200 by 100 PNG into the cache folder and
 * waits for the view to finish with it.
 */
package com.privevel.babypic.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.privevel.babypic.sticker.artwork.ArtworkData;
import com.privevel.babypic.sticker.artwork.ArtworkStickerView;
import com.privevel.babypic.sticker.text.TextStickerData;
import com.privevel.babypic.sticker.text.TextStickerView;
import com.privevel.babypic.utils.ApplicationClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 8: the sticker views restore saved data and write the same values back as JSON. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewJsonTest {

    @Test
    public void loadFromDataThenGetJsonGivesTheSameValues() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TextStickerView text = new TextStickerView(context);
        text.loadFromData(new TextStickerData(1, 2, 3, "40.5,60.0", "Hi \"Bo\"\nline 2", "#ff0000", 4, 30, 0,
                "DejaVuSansMono.ttf", 0, 1.5f, 45f, 0, 0f, 0f, 2), false);
        assertEquals(View.TEXT_ALIGNMENT_TEXT_START, text.getRawTextAlignment());
        // The text holds a newline, so JSON with no raw newline shows the text was escaped rather
        // than written as is.
        assertFalse(text.getJson().contains("\n"));
        JSONObject json = new JSONObject(text.getJson());
        assertEquals("40.5,60.0", json.getString("text_center"));
        assertEquals("Hi \"Bo\"\nline 2", json.getString("text"));
        assertEquals("#ff0000", json.getString("color"));
        assertEquals(30, json.getInt("alpha"));
        assertEquals("DejaVuSansMono.ttf", json.getString("font"));
        // Rotation and font size come back as strings: 45f is written as "45.0" and 1.5f as "1.5".
        assertEquals("45.0", json.getString("rotation"));
        assertEquals("1.5", json.getString("font_size"));

        File dir = context.getCacheDir();
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArtworkStickerView artwork = new ArtworkStickerView(context);
        artwork.loadFromData(new ArtworkData(2, 1, 5, 0, "a.png", dir.getPath(), "#00ff00", 6, 20, 90f,
                "150.0,75.0", "10.0,20.0"), false, ApplicationClass.getDefaultOptions());
        // Polls for up to 200 rounds of 20 ms, about four seconds, idling the main looper each
        // time so posted work can run. If layout params never appear, the next line fails with a
        // NullPointerException.
        for (int i = 0; i < 200 && artwork.getLayoutParams() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The width of 150 matches the first number of the size string "150.0,75.0", not the
        // 200-pixel width of the picture on disk.
        assertEquals(150, artwork.getLayoutParams().width);
        assertTrue(artwork.getDrawable().getIntrinsicWidth() > 0);
        assertEquals("{\"object_type\":1,\"z_position\":5,\"is_in_assets\":0,\"artwork_name\":\"a.png\",\"path\":\""
                + dir.getPath() + "\",\"color\":\"#00ff00\",\"color_position\":6,\"alpha\":20,\"rotation\":\"90.0\","
                + "\"artwork_size\":\"150.0,75.0\",\"artwork_center\":\"10.0,20.0\"}", artwork.getJson());
    }
}
