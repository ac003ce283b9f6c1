/*
 * Robolectric tests for the editor's save-and-share path and for the rate prompt. The first test
 * adds an artwork sticker, saves through the share menu, and checks the written file and every
 * button in the preview dialog. The second calls ImageSaver.saveScreenshot directly, once with a
 * file path and once with a GPUImageView photo, plus two failing inputs. The last two count shares
 * and editor starts to decide when the rate dialog appears. Robolectric resets app state between
 * tests, so each counting test starts from zero.
 */
package com.privevel.babypic;

import static com.privevel.babypic.EditorJobsTest.idle;
import static com.privevel.babypic.EditorJobsTest.openProject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privevel.babypic.activities.MainActivity;
import com.privevel.babypic.utils.ImageSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** Issue 5: save the image with its stickers, preview and share it; the rate prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ShareJobsTest {

    @Test
    public void shareSavesPhotoWithStickerAndPreviewShares() throws Exception {
        MainActivity activity = openProject(1);
        File artwork = EditorJobsTest.png(new File(activity.getCacheDir(), "artwork_sticker.png"), 40, 40, Color.GREEN);
        activity.findViewById(R.id.layout_artwork).performClick();
        // Answers the artwork picker request with a path extra, the same shape of result the
        // picker activity returns.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("artwork_path", artwork.getPath()));
        idle();

        // Runs AsyncTask work inline on the calling thread, so the image is saved and the preview
        // shown before the dialog is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Storage is granted only after the share click; the preview dialog is read after that
        // grant.
        EditorJobsTest.grantStorage(activity);

        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        File saved = new File(((TextView) preview.findViewById(R.id.text_view_saved_image_path)).getText().toString());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "BabyPic"), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The corner keeps the red photo and the centre shows the green sticker, proving the
        // sticker was merged into the saved file.
        assertEquals(Color.RED, png.getPixel(5, 5));
        assertEquals(Color.GREEN, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));

        preview.findViewById(R.id.text_view_credit_text).performClick();
        String credit = activity.getString(R.string.credit_babyphotoeditor);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the credit copies the credit string to the clipboard as the first clip item, and
        // a toast confirms it.
        assertEquals(credit, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(credit + " copied to clipboard.", ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.image_view_instagram).performClick();
        // With that app not installed, its button only shows a toast and starts nothing.
        assertEquals("Instagram was not installed on device.", ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.image_view_more).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share stream is a content URI built from the provider authority plus
        // external/BabyPic/ and the saved file's name, not a file URI.
        assertEquals("content://com.privevel.babypic/external/BabyPic/" + saved.getName(), stream.toString());
        preview.findViewById(R.id.image_view_back).performClick();
        assertFalse(preview.isShowing());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the paused clock is moved on 2.3 s so any delayed work posted by the
        // save has run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedImageFitsTheOverlayAndAFailedMergeSavesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File base = EditorJobsTest.png(new File(context.getCacheDir(), "base.png"), 100, 100, Color.RED);
        FrameLayout overlay = new FrameLayout(context);
        View half = new View(context);
        half.setBackgroundColor(Color.GREEN);
        overlay.addView(half, new FrameLayout.LayoutParams(100, 50));
        // A 100×100 red photo is saved under an overlay whose only child is a green 100×50 view;
        // the result must be green at (50, 75).
        String saved = ImageSaver.saveScreenshot(context, base.getPath(), overlay, null);
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(saved).getPixel(50, 75));

        GPUImageView photo = new GPUImageView(context);
        photo.setImage(Uri.fromFile(base));
        // The same overlay over a GPUImageView showing that photo, with no path, must give the
        // same pixel.
        saved = ImageSaver.saveScreenshot(context, null, overlay, photo);
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(saved).getPixel(50, 75));

        // A path to a file that doesn't exist and a GPUImageView with no image each make
        // saveScreenshot return null instead of a file.
        assertNull(ImageSaver.saveScreenshot(context, new File(context.getCacheDir(), "none.png").getPath(), overlay, null));
        assertNull(ImageSaver.saveScreenshot(context, null, overlay, new GPUImageView(context)));
    }

    @Test
    public void rateIsAskedOnceAfterThreeSharesAndOpensStore() throws Exception {
        MainActivity first = openProject(1);
        assertNull(ShadowDialog.getLatestDialog());
        for (int i = 0; i < 3; i++) {
            // Three OK results for request code 7 are fed in directly; the next editor opening
            // must show the rate dialog.
            first.onActivityResult(7, Activity.RESULT_OK, null);
        }

        MainActivity second = openProject(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=com.privevel.babypic"),
                shadowOf(second).getNextStartedActivity().getData());

        // After the positive answer a further opening shows no dialog, so the prompt is asked only
        // once.
        ShadowDialog.reset();
        openProject(1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateIsAskedOnTheFifthStart() throws Exception {
        // Four openings show no dialog; the fifth one does.
        for (int i = 0; i < 4; i++) {
            openProject(1);
        }
        assertNull(ShadowDialog.getLatestDialog());
        openProject(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
