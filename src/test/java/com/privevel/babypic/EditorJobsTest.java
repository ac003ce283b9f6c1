/*
 * Drives the editor activity end to end under Robolectric: each test makes a project on disk and
 * in DatabaseHelper, launches MainActivity with matching extras, then clicks, answers dialogs and
 * feeds activity results before checking the screen, the files and the stored row. Native graphics
 * mode gives bitmaps real pixels, and the fixed 360x640dp qualifier fixes the layout sizes. The
 * main looper is paused, so helpers idle it after each action; the static image, thumb and
 * templateId fields hold the last project opened and are read by the assertions.
 */
package com.privevel.babypic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privevel.babypic.activities.MainActivity;
import com.privevel.babypic.model.Template;
import com.privevel.babypic.utils.AppUtils;
import com.privevel.babypic.utils.DatabaseHelper;
import com.privevel.babypic.utils.ImageSaver;
import com.yalantis.ucrop.UCrop;
import com.xiaopo.flying.sticker.StickerView;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** Issue 3, jobs 1, 3 and 4: open a project, replace its photo, back and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EditorJobsTest {

    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static long templateId;
    static File image, thumb;

    /**
     * Writes a solid-colour PNG whatever the file's extension, so any pixel read back equals
     * color; PNG ignores the quality value.
     */
    static File png(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A red 200x100 project saved with the given filter, opened as TemplateActivity opens a row. */
    static MainActivity openProject(int filter) throws IOException {
        String dir = ImageSaver.getTemplateDir(RuntimeEnvironment.getApplication());
        image = png(new File(dir, "image_1.png"), 200, 100, Color.RED);
        thumb = png(new File(dir, "th_1.jpg"), 80, 40, Color.RED);
        // The row and the intent carry the same filter, title, paths and 200x100 size, with null
        // items, so later checks can tell whether a save happened.
        templateId = new DatabaseHelper(RuntimeEnvironment.getApplication()).insertTemplate(new Template(0, filter,
                AppUtils.currentDate(), "Baby", "file://" + thumb, image.getPath(), "200.0,100.0", null, false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("title", "Baby").putExtra("image", image.getPath()).putExtra("thumb", "file://" + thumb)
                .putExtra("width", 200f).putExtra("height", 100f).putExtra("template_id", templateId)
                .putExtra("template_position", 1).putExtra("filter_position", filter);
        // setup runs create through resume and attaches the window; idling afterwards lets posted
        // work such as layout passes finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs each task already due on the paused main looper without moving the clock, so
        // delayed tasks still wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantStorage(Activity activity) {
        // Fails unless the last permission request asked first for storage; it then grants the
        // permission and replays the callback as the system would after the user accepts, using
        // request code 6.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(6, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    static void addText(MainActivity activity, String text) {
        activity.findViewById(R.id.layout_text).performClick();
        // The latest dialog is taken to be the text dialog that the click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.findViewById(R.id.okDialog).performClick();
        idle();
    }

    private static int filterTitleColor(MainActivity activity, int position) {
        RecyclerView row = activity.findViewById(R.id.recyclerViewFilter);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so callers must
        // have the position on screen.
        return ((TextView) row.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_view))
                .getCurrentTextColor();
    }

    private static AlertDialog saveDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not a showing AlertDialog, which lets tests assert that
        // no save prompt appeared.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void openShowsPhotoOnFittedCanvasWithSavedFilter() throws Exception {
        MainActivity activity = openProject(3);

        View frame = activity.findViewById(R.id.frameLayout);
        View stickers = activity.findViewById(R.id.sticker_view);
        // The 200x100 photo is fitted to the frame width, so the canvas is half as tall as it is
        // wide.
        assertEquals(frame.getWidth(), stickers.getWidth());
        assertEquals(frame.getWidth() / 2, stickers.getHeight());
        GPUImageView photo = activity.findViewById(R.id.gpuImageView);
        // Filter 3 is CYANO, a lookup filter; its centre pixel must stay pure red and row 3 must
        // be highlighted.
        assertEquals(Color.RED, photo.getGPUImage().getBitmapWithFilterApplied().getPixel(100, 50));
        assertSame(GPUImageLookupFilter.class, photo.getFilter().getClass());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), filterTitleColor(activity, 3));

        // A stored canvas with one sticker at the centre, in coordinates relative to the canvas,
        // is reopened on a 99x100 canvas; the sticker view still spans the frame width and the
        // sticker stays at x 0.5.
        String saved = "[{\"path\":\"" + image.getPath() + "\",\"size\":0.2,\"x\":0.5,\"y\":0.5,\"color\":0,"
                + "\"color_position\":0,\"alpha\":0}]";
        MainActivity portrait = Robolectric.buildActivity(MainActivity.class, new Intent(activity.getIntent())
                .putExtra("width", 99f).putExtra("height", 100f).putExtra("canvas", saved)).setup().get();
        idle();
        StickerView restored = portrait.findViewById(R.id.sticker_view);
        assertEquals(frame.getWidth(), restored.getWidth());
        assertEquals(0.5, new JSONArray(restored.getJson()).getJSONObject(0).getDouble("x"), 0.01);
    }

    @Test
    public void galleryRowReplacesPhotoThroughCrop() throws Exception {
        MainActivity activity = openProject(3);
        ShadowActivity shadow = shadowOf(activity);
        RecyclerView row = activity.findViewById(R.id.recyclerViewFilter);
        row.scrollToPosition(0);
        idle();
        // Row 0 is the gallery row; tapping it first requests storage permission, which
        // grantStorage approves.
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        grantStorage(activity);

        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A result without data must only show the cannot-retrieve toast; the same chooser is then
        // answered again with a real file.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.toast_cannot_retrieve_selected_image), ShadowToast.getTextOfLatestToast());

        File picked = png(new File(activity.getCacheDir(), "picked.png"), 60, 60, Color.BLUE);
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The test writes the cropped picture itself at the output path uCrop was given and
        // returns its 60x60 size.
        png(new File(output.getPath()), 60, 60, Color.BLUE);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 60).putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 60));
        idle();

        // The picked photo overwrites the project's image file in place, the view turns square to
        // match 60x60, and the filter falls back to NORMAL, moving the highlight from row 3 to row
        // 1.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(image.getPath()).getPixel(30, 30));
        GPUImageView photo = activity.findViewById(R.id.gpuImageView);
        assertEquals(Color.BLUE, photo.getGPUImage().getBitmapWithFilterApplied().getPixel(30, 30));
        assertEquals(photo.getWidth(), photo.getHeight());
        assertSame(GPUImageFilter.class, photo.getFilter().getClass());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), filterTitleColor(activity, 1));
        assertEquals(ContextCompat.getColor(activity, R.color.textDarkGrey), filterTitleColor(activity, 3));
    }

    @Test
    public void backClosesLayerListThenSaveAndExitUpdatesTemplate() throws Exception {
        MainActivity activity = openProject(3);
        addText(activity, "Hello");
        shadowOf(activity).clickMenuItem(R.id.action_layers);
        View layers = activity.findViewById(R.id.layoutLayerList);
        assertEquals(View.VISIBLE, layers.getVisibility());
        // Clears the recorded dialogs so the text dialog from addText cannot be mistaken for a
        // save prompt.
        ShadowDialog.reset();

        // The first back press only closes the layer list, with no prompt; the second brings up
        // the save dialog.
        activity.onBackPressed();
        assertEquals(View.GONE, layers.getVisibility());
        assertNull(saveDialog());

        activity.onBackPressed();
        // Runs AsyncTask work inline on the calling thread, so any background task the save starts
        // completes during the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        saveDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        // Finishing waits on a delayed task: it has not happened after idle, and advancing the
        // clock by 2.3 seconds lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result echoes the row position from the launch intent and returns the id under the
        // key templateId.
        assertEquals(1, result.getIntExtra("template_position", -1));
        assertEquals(templateId, result.getLongExtra("templateId", -1));
        Template saved = new DatabaseHelper(activity).getTemplateById(templateId);
        // Saving writes a new thumbnail and deletes the old one, stores the text layer in items,
        // and keeps filter 3.
        assertFalse(thumb.exists());
        assertNotEquals("file://" + thumb, saved.getThumb());
        assertTrue(new File(saved.getThumb().replace("file://", "")).exists());
        assertTrue(saved.getItems().contains("Hello"));
        assertEquals(3, saved.getFilter());
    }

    @Test
    public void exitFromHomeArrowLeavesProjectUnsaved() throws Exception {
        MainActivity activity = openProject(3);
        addText(activity, "Hello");
        // The home arrow raises the same save dialog, and its negative button exits without
        // saving.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        saveDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Template saved = new DatabaseHelper(activity).getTemplateById(templateId);
        // The row is untouched: the old thumbnail is kept and still on disk and items stay null,
        // yet the result code is RESULT_OK.
        assertEquals("file://" + thumb, saved.getThumb());
        assertNull(saved.getItems());
        assertTrue(thumb.exists());
    }
}
