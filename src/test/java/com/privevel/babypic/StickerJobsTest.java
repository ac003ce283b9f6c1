/*
 * Robolectric tests that drive MainActivity's sticker features the way a user would. Clicks,
 * dialog answers, activity results and raw touch events go in, and the tests check StickerView's
 * state, the drawn pixels and the saved template. The shared helpers build 40×30 PNGs and open the
 * editor on one. They add text and artwork stickers and send taps and drags that idle the main
 * looper after every event. The last test saves a template, reopens it by id and compares the
 * sticker JSON field by field.
 */
package com.privevel.babypic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privevel.babypic.activities.MainActivity;
import com.privevel.babypic.model.Template;
import com.privevel.babypic.template.TemplateActivity;
import com.privevel.babypic.utils.DatabaseHelper;
import com.scurab.android.colorpicker.GradientView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Issue 4: the editor's sticker jobs 1..7, through MainActivity as TemplateActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerJobsTest {

    /**
     * Runs all main-looper work that is due, so posted UI updates are visible to the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File png(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Every helper image is 40×30 and matches the width and height extras passed to the editor
        // in open.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Seeds color_master as the first start does, then opens the editor on a red photo. */
    private static MainActivity open(long templateId) throws Exception {
        // Setting up TemplateActivity must come first, because the editor's colour lists read the
        // table it fills.
        Robolectric.buildActivity(TemplateActivity.class).setup();
        File image = png("photo.png", Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("image", image.getPath()).putExtra("thumb", png("thumb.png", Color.RED).getPath())
                .putExtra("width", 40f).putExtra("height", 30f).putExtra("template_id", templateId);
        // setup() takes the activity through create, start and resume, and the idle after it lets
        // posted layout and loading work finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static StickerView stickers(Activity activity) {
        return activity.findViewById(R.id.sticker_view);
    }

    private static Dialog textDialog(String text) {
        // Fills in the most recent dialog, which is the text dialog just opened, and presses OK;
        // the dialog is returned so callers can check whether it stayed open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.findViewById(R.id.okDialog).performClick();
        idle();
        return dialog;
    }

    private static TextSticker addText(MainActivity activity, String text) {
        activity.findViewById(R.id.layout_text).performClick();
        textDialog(text);
        List<Sticker> list = stickers(activity).getStickers();
        // New stickers are appended, so the last element of getStickers is the one just added.
        return (TextSticker) list.get(list.size() - 1);
    }

    private static DrawableSticker addArtwork(MainActivity activity) throws Exception {
        activity.findViewById(R.id.layout_artwork).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        String path = png("artwork_sticker.png", Color.BLUE).getPath();
        // Feeds the picker result straight into onActivityResult for the request the click
        // started, skipping the picker screen.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("artwork_path", path));
        idle();
        List<Sticker> list = stickers(activity).getStickers();
        DrawableSticker sticker = (DrawableSticker) list.get(list.size() - 1);
        // The sticker keeps the file path it was made from; this is the value job7 relies on when
        // the artwork is restored.
        assertEquals(path, sticker.getPath());
        return sticker;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Uses the same time for down-time and event time; callers space their events by passing
        // later times.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once it has been dispatched, because MotionEvent.obtain takes it
        // from a shared pool.
        event.recycle();
        idle();
    }

    /** Taps the middle of the view, where new stickers are placed. */
    private static void tapMiddle(View view, long time) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, time);
        // A 20 ms gap keeps it a tap; two such taps 100 ms apart make up the double tap in job2.
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, time + 20);
    }

    private static void clickRow(RecyclerView list, int position) {
        // Scrolling first matters, because findViewHolderForAdapterPosition returns null for a row
        // that isn't bound.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Pixels of the (orange or white) text; the photo is red and the artwork blue. */
    private static int greenPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            // Red (255,0,0) and blue (0,0,255) both have a green channel of 0, so only the text's
            // pixels pass the threshold of 100.
            count += Color.green(pixel) > 100 ? 1 : 0;
        }
        return count;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void job1_addTextSticker() throws Exception {
        MainActivity activity = open(1);
        StickerView view = stickers(activity);
        activity.findViewById(R.id.layout_text).performClick();
        // Three spaces must be refused: a toast is shown, the dialog stays open and no sticker is
        // added.
        Dialog dialog = textDialog("   ");
        assertEquals("Please enter text!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(view.getStickers().isEmpty());

        textDialog("Hello");
        assertFalse(dialog.isShowing());
        TextSticker sticker = (TextSticker) view.getStickers().get(0);
        assertEquals("Hello", sticker.getText());
        // Clearing the current sticker keeps the selection frame and its icons out of the drawn
        // bitmap.
        view.setCurrentSticker(null);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertTrue(greenPixels(shown) > 100);

        activity.findViewById(R.id.layout_text).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        // Closing through the dismiss button must add nothing, so the count stays at the single
        // "Hello" sticker.
        second.findViewById(R.id.dismissDialog).performClick();
        assertFalse(second.isShowing());
        assertEquals(1, view.getStickers().size());
    }

    @Test
    public void job2_doubleTapEditsText() throws Exception {
        MainActivity activity = open(1);
        TextSticker sticker = addText(activity, "Hello");
        long now = SystemClock.uptimeMillis();
        tapMiddle(stickers(activity), now);
        // The second tap 100 ms after the first makes a double tap, which reopens the dialog
        // prefilled with the sticker's text.
        tapMiddle(stickers(activity), now + 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
        textDialog("Bye");
        // The edit changes the same sticker object instead of adding a new one.
        assertEquals("Bye", sticker.getText());
        assertEquals(1, stickers(activity).getStickers().size());
    }

    @Test
    public void job3_selectAndStyleText() throws Exception {
        MainActivity activity = open(1);
        TextSticker sticker = addText(activity, "Hello");
        // The selection is cleared first so the tap has to select the sticker again, and that
        // selection is what opens the text style panel.
        stickers(activity).clearSelection();
        tapMiddle(stickers(activity), SystemClock.uptimeMillis());
        assertSame(sticker, stickers(activity).getCurrentSticker());
        assertEquals(View.VISIBLE, visibility(activity, R.id.layoutTextColorFont));

        RecyclerView list = activity.findViewById(R.id.recyclerViewTextFontColor);
        // The expected colour is read from the database colour list at the same index as the row
        // clicked, here index 2.
        String hex = new DatabaseHelper(activity).getAllColors().get(2).getName();
        clickRow(list, 2);
        assertEquals(Color.parseColor(hex), sticker.getColor());
        assertEquals(2, sticker.getColorPosition());

        clickRow(list, 0);
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_color_picker));
        GradientView bar = activity.findViewById(R.id.bottom);
        // Touches the picker's gradient bar at half its width, so the expected colour is the row-2
        // hue and saturation with HSV value 0.5.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.5f, 5, SystemClock.uptimeMillis());
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(hex), hsv);
        hsv[2] = 0.5f;
        assertEquals(Color.HSVToColor(hsv), sticker.getColor());

        SeekBar alpha = activity.findViewById(R.id.seekBarAlpha);
        // The listener is called directly with progress 55 and gives alpha 200, that is 255 − 55.
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 55, true);
        assertEquals(200, sticker.getAlpha());

        ((RadioButton) activity.findViewById(R.id.radio_fonts)).setChecked(true);
        idle();
        clickRow(list, 2);
        assertEquals(2, sticker.getFontPosition());
        assertNotNull(sticker.getTypeface());
    }

    @Test
    public void job4_addArtworkStickerAndStyleIt() throws Exception {
        MainActivity activity = open(1);
        DrawableSticker sticker = addArtwork(activity);
        stickers(activity).clearSelection();
        tapMiddle(stickers(activity), SystemClock.uptimeMillis());
        assertEquals(View.VISIBLE, visibility(activity, R.id.layoutArtworkColor));
        clickRow(activity.findViewById(R.id.recyclerViewArtworkColor), 3);
        assertEquals(Color.parseColor(new DatabaseHelper(activity).getAllColors().get(3).getName()), sticker.getColor());
        SeekBar alpha = activity.findViewById(R.id.seekBarArtworkAlpha);
        // The artwork alpha follows the same rule as the text alpha: progress 100 gives 255 − 100
        // = 155.
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 100, true);
        assertEquals(155, sticker.getAlpha());
    }

    @Test
    public void job5_layerList() throws Exception {
        MainActivity activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.action_layers);
        // Opening layers on an empty canvas only shows a toast.
        assertEquals("Please add item to canvas.", ShadowToast.getTextOfLatestToast());
        TextSticker text = addText(activity, "Hello");
        DrawableSticker artwork = addArtwork(activity);
        shadowOf(activity).clickMenuItem(R.id.action_layers);
        idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.layoutLayerList));
        RecyclerView list = activity.findViewById(R.id.recyclerViewLayer);
        // Row 0 holds the text added first, shown by name in white.
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view);
        assertEquals("Hello", name.getText().toString());
        assertEquals(Color.WHITE, name.getCurrentTextColor());

        ImageView picture = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_view);
        // The artwork thumbnail loads asynchronously, so this waits at most 40 × 50 ms of real
        // time, idling between tries.
        for (int i = 0; i < 40 && picture.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(picture.getDrawable());

        View handle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.handle);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        // The handle's centre is turned into list coordinates by subtracting the list's window
        // position from the handle's window position.
        float x = at[0] - listAt[0] + handle.getWidth() / 2f, y = at[1] - listAt[1] + handle.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, time);
        // Eight moves of half a handle height each drag the handle down by four handle heights in
        // steps small enough for a drag to be recognised.
        for (int step = 1; step <= 8; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * handle.getHeight() / 2f, time + step * 20);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + 4 * handle.getHeight(), time + 200);
        // After the drag the artwork is first in the sticker list, so reordering the layer list
        // reorders the stickers.
        assertSame(artwork, stickers(activity).getStickers().get(0));

        stickers(activity).clearSelection();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view).performClick();
        assertSame(artwork, stickers(activity).getCurrentSticker());
        // Deleting row 0 removes the artwork from both the sticker view and the layer adapter,
        // leaving one row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewDelete).performClick();
        idle();
        assertFalse(stickers(activity).getStickers().contains(artwork));
        assertEquals(1, list.getAdapter().getItemCount());
        stickers(activity).clearSelection();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view).performClick();
        assertSame(text, stickers(activity).getCurrentSticker());

        shadowOf(activity).clickMenuItem(R.id.action_layers);
        idle();
        View back = activity.findViewById(R.id.imageViewLayerBack);
        back.getLocationInWindow(at);
        time = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        // The back icon is hit through the decor view at its window coordinates, so the touch
        // passes through the whole window hierarchy.
        touch(decor, MotionEvent.ACTION_DOWN, at[0] + back.getWidth() / 2f, at[1] + back.getHeight() / 2f, time);
        touch(decor, MotionEvent.ACTION_UP, at[0] + back.getWidth() / 2f, at[1] + back.getHeight() / 2f, time + 20);
        assertEquals(View.GONE, visibility(activity, R.id.layoutLayerList));
    }

    @Test
    public void job6_deleteSelectedSticker() throws Exception {
        MainActivity activity = open(1);
        addText(activity, "Hello");
        stickers(activity).clearSelection();
        shadowOf(activity).clickMenuItem(R.id.action_delete_layer);
        assertEquals("Please select item to delete.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stickers(activity).getStickers().size());
        tapMiddle(stickers(activity), SystemClock.uptimeMillis());
        shadowOf(activity).clickMenuItem(R.id.action_delete_layer);
        assertTrue(stickers(activity).getStickers().isEmpty());
    }

    @Test
    public void job7_stickersSavedAndRestored() throws Exception {
        File image = png("photo.png", Color.RED);
        // A stored template row is created first so the editor saves into it and can be reopened
        // by the returned id.
        long id = new DatabaseHelper(RuntimeEnvironment.getApplication()).insertTemplate(new Template(0, 1,
                "2024-01-01 10:00:00", "t", "file://" + png("thumb.png", Color.RED), image.getPath(), "40,30", null, false));
        MainActivity activity = open(id);
        StickerView view = stickers(activity);
        addArtwork(activity);
        TextSticker text = addText(activity, "Hello");
        clickRow(activity.findViewById(R.id.recyclerViewTextFontColor), 2);
        SeekBar alpha = activity.findViewById(R.id.seekBarAlpha);
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 55, true);
        ((RadioButton) activity.findViewById(R.id.radio_fonts)).setChecked(true);
        clickRow(activity.findViewById(R.id.recyclerViewTextFontColor), 1);
        long time = SystemClock.uptimeMillis();
        // With no UP event, the DOWN and MOVE drag the sticker under the centre 20 px right and 10
        // px down before the JSON snapshot is taken.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, time);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f + 20, view.getHeight() / 2f + 10, time + 50);
        // This snapshot is the state the reopened editor must restore.
        String json = view.getJson();

        shadowOf(activity).clickMenuItem(android.R.id.home);
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The save runs off the main thread, so this polls for at most 50 rounds of a 50 ms sleep
        // plus 100 ms of clock until the activity is finishing.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(activity.isFinishing());
        Template saved = new DatabaseHelper(activity).getTemplateById(id);
        Bitmap thumb = BitmapFactory.decodeFile(saved.getThumb().replace("file://", ""));
        // The saved thumbnail must contain the text's pixels, so the stickers were drawn into it.
        assertTrue(greenPixels(thumb) > 100);

        StickerView reopened = stickers(open(id));
        JSONArray before = new JSONArray(json), after = new JSONArray(reopened.getJson());
        assertEquals(2, after.length());
        for (int i = 0; i < 2; i++) {
            // Position, size, colour, alpha and colour position are compared as numbers with a
            // tolerance of 1e-4 for each of the two stickers.
            for (String key : new String[]{"x", "y", "size", "color", "alpha", "color_position"}) {
                assertEquals(key, before.getJSONObject(i).getDouble(key), after.getJSONObject(i).getDouble(key), 1e-4);
            }
        }
        // Order survives: the artwork is restored at index 0 and the text at index 1, with its
        // colour, alpha 200 and font position 1.
        TextSticker back = (TextSticker) reopened.getStickers().get(1);
        assertEquals("Hello", back.getText());
        assertEquals(text.getColor(), back.getColor());
        assertEquals(200, back.getAlpha());
        assertEquals(1, back.getFontPosition());
        assertTrue(reopened.getStickers().get(0) instanceof DrawableSticker);
    }
}
