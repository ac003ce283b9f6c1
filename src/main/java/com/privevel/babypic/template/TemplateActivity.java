/*
 * Lists saved templates from DatabaseHelper in a grid and starts new ones. A new project runs
 * pickImage, which asks for storage permission if needed, then opens the system picker and then
 * uCrop; createTemplate stores the cropped image with a thumbnail and opens MainActivity on it. An
 * existing template goes straight to MainActivity. Both editor launches expect a result, and a
 * RESULT_OK return reloads the list from the database. The templates list is the one handed to
 * TemplateAdapter, and loadTemplates refills it in place.
 */
package com.privevel.babypic.template;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.privevel.babypic.R;
import com.privevel.babypic.activities.MainActivity;
import com.privevel.babypic.activities.SettingActivity;
import com.privevel.babypic.decoration.GridSpacingDecoration;
import com.privevel.babypic.model.ColorEntry;
import com.privevel.babypic.model.Template;
import com.privevel.babypic.utils.AppUtils;
import com.privevel.babypic.utils.AssetReader;
import com.privevel.babypic.utils.DatabaseHelper;
import com.privevel.babypic.utils.ImageSaver;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher: the saved projects, newest first, behind a "NEW PROJECT" row at index 0.
 */
public class TemplateActivity extends AppCompatActivity implements TemplateAdapter.OnTemplateActionListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Request codes told apart in onActivityResult; they must also differ from UCrop.REQUEST_CROP,
     * which uCrop uses for its own result.
     */
    private static final int REQUEST_PICK_IMAGE = 2;
    private static final int REQUEST_EDIT_TEMPLATE = 4;
    private static final int REQUEST_STORAGE = 6;

    private DatabaseHelper databaseHelper;
    private TemplateAdapter adapter;
    private ArrayList<Template> templates = new ArrayList<>();
    private View noItemLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        databaseHelper = new DatabaseHelper(getApplicationContext());
        seedColors();

        noItemLayout = findViewById(R.id.no_item_layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_template);
        // Three columns on a tablet, two elsewhere.
        recyclerView.setLayoutManager(new GridLayoutManager(this, AppUtils.isTablet(getApplicationContext()) ? 3 : 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_8)));
        adapter = new TemplateAdapter(this, templates, this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.fab_add).setOnClickListener(view -> pickImage());
        loadTemplates();
        adapter.addTemplate(newProjectRow());
    }

    /**
     * On the first start color_master gets the preset colours, then the custom-colour entry.
     */
    private void seedColors() {
        // A non-empty table means seeding has already happened, so this runs once per database.
        if (databaseHelper.getColorCount() > 0) {
            return;
        }
        List<ColorEntry> colors = new AssetReader(getApplicationContext()).loadColors();
        for (ColorEntry color : colors) {
            insertColor(color.getName(), 0);
        }
        // The custom entry goes in last, after every preset; its name must parse as a colour
        // because ColorAdapter parses it on tap.
        insertColor("#FFFFFF", 1);
    }

    private void insertColor(String name, int custom) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        // custom is stored as "0" or "1", and ColorAdapter compares it against 1.
        cv.put("custom", String.valueOf(custom));
        databaseHelper.getWritableDatabase().insert("color_master", null, cv);
    }

    private void loadTemplates() {
        templates.clear();
        templates.addAll(databaseHelper.getAllTemplates());
        noItemLayout.setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private Template newProjectRow() {
        return new Template(-1, 1, null, getString(R.string.new_project), "assets://new_project.png",
                null, null, null, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the only menu entry, so onOptionsItemSelected opens settings for any item
        // without checking which one it is.
        menu.add(R.string.txt_setting);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, SettingActivity.class));
        return true;
    }

    @Override
    public void onItemClick(int position) {
        if (position == 0) {
            pickImage();
            return;
        }
        Template template = adapter.getTemplate(position);
        // canvas holds the width and height joined by a comma; for example "1080.0,1350.0" gives
        // width 1080 and height 1350.
        String[] size = template.getCanvas().split(",");
        openEditor(template, position, Float.parseFloat(size[0]), Float.parseFloat(size[1]));
    }

    @Override
    public void onMoreClick(int position) {
        databaseHelper.deleteTemplate(adapter.getTemplate(position).getId());
        adapter.removeTemplate(position);
        // The count includes the New Project row, so a count of 1 means no saved template remains
        // and the empty view shows.
        noItemLayout.setVisibility(adapter.getItemCount() > 1 ? View.GONE : View.VISIBLE);
    }

    private void openEditor(Template template, int position, float width, float height) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("title", template.getName());
        intent.putExtra("image", template.getImage());
        intent.putExtra("thumb", template.getThumb());
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("template_id", template.getId());
        intent.putExtra("template_position", position);
        intent.putExtra("filter_position", template.getFilter());
        startActivityForResult(intent, REQUEST_EDIT_TEMPLATE);
    }

    private void pickImage() {
        // Without the permission this only asks and returns; onPermissionsGranted calls pickImage
        // again once the permission is given.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), REQUEST_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_TEMPLATE && resultCode == RESULT_OK) {
            loadTemplates();
            adapter.addTemplateAndRefresh(newProjectRow());
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            // A result with no Uri cannot be cropped, so it ends here with a toast.
            if (data == null || data.getData() == null) {
                Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                return;
            }
            // uCrop writes the crop straight into the template folder under the name
            // AppUtils.getCropFileName gives, and that file becomes the template image.
            UCrop uCrop = UCrop.of(data.getData(), Uri.fromFile(new File(ImageSaver.getTemplateDir(getApplicationContext()),
                    AppUtils.getCropFileName(getApplicationContext()))));
            AppUtils.configureCrop(uCrop);
            UCrop.Options options = new UCrop.Options();
            AppUtils.applyCropOptions(getApplicationContext(), uCrop, options);
            uCrop.withOptions(options);
            uCrop.start(this);
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            createTemplate(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Throwable error = UCrop.getError(data);
            Toast.makeText(this, error != null ? error.getMessage() : getString(R.string.toast_unexpected_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * uCrop writes the cropped image into the template folder; it gets a thumbnail file of its own
     * beside it, since saving a template deletes its old thumbnail, and the editor opens on the new
     * row.
     */
    private void createTemplate(Intent result) {
        Uri output = UCrop.getOutput(result);
        try {
            long time = System.currentTimeMillis();
            File image = new File(output.getPath());
            Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
            float width = bitmap.getWidth(), height = bitmap.getHeight();
            // Scales so the shorter side becomes 400 pixels: a 1200x1600 crop gives a scale of 1/3
            // and a 400x533 thumbnail, and smaller images are scaled up.
            float scale = 400f / Math.min(width, height);
            // The time in the name keeps each thumbnail file apart from earlier ones in the same
            // folder.
            File thumb = new File(image.getParent(), "th_" + time + ".jpg");
            try (OutputStream out = new FileOutputStream(thumb)) {
                Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true)
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The name counts the entries in templates at this moment. Joining the two floats
            // gives a canvas such as "1200.0,1600.0", the form onItemClick splits. Id 0 is used
            // only for the insert; the editor gets the id insertTemplate returns.
            Template template = new Template(0, 1, AppUtils.currentDate(), getString(R.string.app_name) + " " + (templates.size()),
                    "file://" + thumb.getAbsolutePath(), image.getAbsolutePath(), width + "," + height, null, false);
            long id = databaseHelper.insertTemplate(template);
            // Position 1 is the slot right after the New Project row, where the newest template
            // appears.
            openEditor(new Template(id, 1, template.getDateTime(), template.getName(), template.getThumb(),
                    template.getImage(), template.getCanvas(), null, false), 1, width, height);
        } catch (Exception e) {
            // A null crop Uri, an image decodeFile cannot read (it returns null) or a write error
            // all end here with only a toast.
            e.printStackTrace();
            Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_STORAGE) {
            pickImage();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the settings dialog, and not while the activity is
        // finishing; a plain denial just leaves the picker closed.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) && !isFinishing()) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
