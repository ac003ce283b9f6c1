/*
 * Robolectric tests for the template list screen. They cover colour seeding, listing saved
 * templates newest first after a "NEW PROJECT" row, and the new-project flow from permission
 * through image chooser and crop to the editor. They also cover a saved row opening the editor, a
 * reload on the editor's result, deletion, and the settings menu. The helpers write templates
 * straight into the database, build and idle the activity, and reach rows and the adapter through
 * the recycler view.
 */
package com.privevel.babypic.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privevel.babypic.R;
import com.privevel.babypic.activities.MainActivity;
import com.privevel.babypic.activities.SettingActivity;
import com.privevel.babypic.model.Template;
import com.privevel.babypic.utils.DatabaseHelper;
import com.privevel.babypic.utils.ImageSaver;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A fixed screen size gives the list room to lay out the rows that the tests fetch by adapter
 * position.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TemplateActivityTest {

    /**
     * Only the name and date vary. The fixed 3, "/image.jpg" and "300.0,200.0" come back later as
     * the editor's filter_position, image and width extras. The returned id is what insertTemplate
     * gives.
     */
    private static long saveTemplate(String name, String date) {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).insertTemplate(new Template(0, 3, date, name,
                "file:///th.jpg", "/image.jpg", "300.0,200.0", null, false));
    }

    /**
     * setup runs the activity through to visible. Idling the main looper afterwards lets posted
     * work finish before any assertion reads the list.
     */
    private static TemplateActivity start() {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Fails with a NullPointerException if the row at that position has no view holder.
     */
    private static View row(TemplateActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_template);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TemplateAdapter adapter(TemplateActivity activity) {
        return (TemplateAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view_template)).getAdapter();
    }

    @Test
    public void startSeedsColorsAndListsNewProjectFirst() {
        TemplateActivity activity = start();
        assertTrue(ImageLoader.getInstance().isInited());
        DatabaseHelper db = new DatabaseHelper(activity);
        // The first start must seed more than one colour, and the first seeded colour carries a
        // custom value of 1.
        int seeded = db.getColorCount();
        assertTrue(seeded > 1);
        assertEquals(1, db.getAllColors().get(0).getCustom());
        assertEquals(seeded, db.getAllColors().size());
        // An empty database still yields one row, the new-project entry, and the empty-state
        // layout stays visible.
        assertEquals(1, adapter(activity).getItemCount());
        assertEquals("NEW PROJECT", adapter(activity).getTemplate(0).getName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_item_layout).getVisibility());

        saveTemplate("old", "2020-01-01 10:00:00");
        saveTemplate("new", "2021-01-01 10:00:00");
        // Starting again with two saved templates must not seed colours a second time. The 2021
        // template lists before the 2020 one, just after the new-project row.
        activity = start();
        assertEquals(seeded, db.getColorCount());
        assertEquals("new", adapter(activity).getTemplate(1).getName());
        assertEquals("old", adapter(activity).getTemplate(2).getName());
        assertEquals(View.GONE, activity.findViewById(R.id.no_item_layout).getVisibility());
    }

    @Test
    public void newProjectAsksPermissionPicksCropsAndOpensEditor() throws Exception {
        TemplateActivity activity = start();
        row(activity, 0).performClick();
        // Clicking the new-project row first asks for write-storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting under request code 6 leads straight to an image chooser. Returning OK with no
        // data URI then gives the "cannot retrieve" toast.
        activity.onRequestPermissionsResult(6, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.toast_cannot_retrieve_selected_image), ShadowToast.getTextOfLatestToast());

        // Once permission is granted, the add button opens the chooser directly. A content URI
        // result then starts the crop activity.
        activity.findViewById(R.id.fab_add).performClick();
        chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());

        // Writes a 600 by 300 PNG at the crop's output URI, as the crop screen would, before
        // returning that URI as the crop result.
        File cropped = new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The cropped picture becomes the single saved template. The editor gets its id and the
        // picture's 600 by 300 size, and the image and thumbnail are two existing files, the image
        // inside the template folder.
        ArrayList<Template> saved = new DatabaseHelper(activity).getAllTemplates();
        assertEquals(1, saved.size());
        assertEquals(saved.get(0).getId(), editor.getLongExtra("template_id", 0));
        assertEquals(600f, editor.getFloatExtra("width", 0), 0);
        assertEquals(300f, editor.getFloatExtra("height", 0), 0);
        File image = new File(editor.getStringExtra("image"));
        File thumb = new File(Uri.parse(editor.getStringExtra("thumb")).getPath());
        assertTrue(image.exists() && thumb.exists() && !image.equals(thumb));
        assertEquals(new File(ImageSaver.getTemplateDir(activity)), image.getParentFile());
    }

    @Test
    public void savedRowOpensEditorMoreDeletesAndResultReloads() {
        long id = saveTemplate("mine", "2021-01-01 10:00:00");
        TemplateActivity activity = start();
        TemplateAdapter rows = adapter(activity);
        // Binds one holder to the new-project row and then to a saved row. The saved row's
        // thumbnail must then have no colour filter and use CENTER_CROP, so a reused holder keeps
        // nothing of the first row's look.
        TemplateAdapter.TemplateViewHolder reused = rows.createViewHolder(activity.findViewById(R.id.recycler_view_template), 0);
        rows.bindViewHolder(reused, 0);
        rows.bindViewHolder(reused, 1);
        ImageView reusedThumb = reused.itemView.findViewById(R.id.thumbImageView);
        assertNull(reusedThumb.getColorFilter());
        assertEquals(ImageView.ScaleType.CENTER_CROP, reusedThumb.getScaleType());
        // Clicking the saved row at position 1 passes its id, its position and the values
        // saveTemplate fixed.
        row(activity, 1).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, editor.getLongExtra("template_id", 0));
        assertEquals(1, editor.getIntExtra("template_position", 0));
        assertEquals(3, editor.getIntExtra("filter_position", 0));
        assertEquals("/image.jpg", editor.getStringExtra("image"));
        assertEquals(300f, editor.getFloatExtra("width", 0), 0);

        // This template is inserted behind the activity's back, so it shows only because the
        // editor's OK result reloads the list, newest first.
        saveTemplate("newer", "2022-01-01 10:00:00");
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter(activity).getItemCount());
        assertEquals("newer", adapter(activity).getTemplate(1).getName());

        // Clicking the title area of the last row ("mine") removes it from both the adapter and
        // the database.
        row(activity, 2).findViewById(R.id.title_root).performClick();
        assertEquals(2, adapter(activity).getItemCount());
        assertEquals(1, new DatabaseHelper(activity).getAllTemplates().size());

        // A blank menu item is enough to open the settings screen.
        activity.onOptionsItemSelected(new RoboMenuItem());
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
