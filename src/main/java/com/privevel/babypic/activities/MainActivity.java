/*
 * Runs a photo editor screen that takes one template image and its saved state from the launching
 * intent. It shows the image through a GPUImageView with a selectable GPU filter and lays a
 * StickerView of text and picture stickers over it. Bottom tabs and slide-in panels edit the
 * selected sticker's color, opacity, font and layer order, and the `mode` field records which
 * panel is open so back presses close panels before offering to save. onCreate must read intent
 * extras and session data before building adapters, and must build adapters before binding views,
 * because the recyclers receive those adapters. Canvas sizing waits for the first layout pass,
 * which sizes both views to the image and then restores the saved filter and stickers. The
 * gallery, crop, artwork and share screens report back through onActivityResult, and saving runs
 * in AsyncTasks that render the filtered bitmap, write a thumbnail and update the database before
 * finishing with a result intent.
 */
package com.privevel.babypic.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.privevel.babypic.R;
import com.privevel.babypic.adapter.ColorAdapter;
import com.privevel.babypic.adapter.FilterAdapter;
import com.privevel.babypic.adapter.FontAdapter;
import com.privevel.babypic.adapter.FontListAdapter;
import com.privevel.babypic.adapter.StickerLayerAdapter;
import com.privevel.babypic.artwork.ArtworkActivity;
import com.privevel.babypic.decoration.GridSpacingDecoration;
import com.privevel.babypic.filter.preset.AmaroFilter;
import com.privevel.babypic.filter.preset.BrannanFilter;
import com.privevel.babypic.filter.preset.EarlybirdFilter;
import com.privevel.babypic.filter.preset.Filter1977;
import com.privevel.babypic.filter.preset.HefeFilter;
import com.privevel.babypic.filter.preset.HudsonFilter;
import com.privevel.babypic.filter.preset.InkwellFilter;
import com.privevel.babypic.filter.preset.LomoFilter;
import com.privevel.babypic.filter.preset.LordKevinFilter;
import com.privevel.babypic.filter.preset.RiseFilter;
import com.privevel.babypic.filter.preset.SierraFilter;
import com.privevel.babypic.filter.preset.SutroFilter;
import com.privevel.babypic.filter.preset.ToasterFilter;
import com.privevel.babypic.filter.preset.ValenciaFilter;
import com.privevel.babypic.filter.preset.WaldenFilter;
import com.privevel.babypic.filter.preset.XproIIFilter;
import com.privevel.babypic.helper.OnLayerChangeListener;
import com.privevel.babypic.layer.StickerTouchCallback;
import com.privevel.babypic.model.ColorEntry;
import com.privevel.babypic.model.FilterItem;
import com.privevel.babypic.model.Template;
import com.privevel.babypic.sticker.text.FontItem;
import com.privevel.babypic.template.TemplateActivity;
import com.privevel.babypic.utils.AppUtils;
import com.privevel.babypic.utils.ApplicationClass;
import com.privevel.babypic.utils.AssetReader;
import com.privevel.babypic.utils.DatabaseHelper;
import com.privevel.babypic.utils.FilterData;
import com.privevel.babypic.utils.FilterUtils;
import com.privevel.babypic.utils.ImageSaver;
import com.privevel.babypic.utils.ShareUtils;
import com.privevel.babypic.utils.ShareTracker;
import com.privevel.babypic.utils.StartupHelper;
import com.privevel.babypic.views.FontTextView;
import com.scurab.android.colorpicker.GradientView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import uk.co.senab.photoview.PhotoView;

/**
 * Implements the adapter and EasyPermissions callback interfaces itself, so color, filter and font
 * taps and permission outcomes arrive as methods on this activity rather than on separate listener
 * objects.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        ColorAdapter.OnColorSelectedListener, FilterAdapter.OnFilterSelectedListener,
        FontAdapter.OnFontSelectedListener, EasyPermissions.PermissionCallbacks {

    /**
     * Static so it can serve as the neutral-button handler in confirmSaveDialog through a method
     * reference; it only closes the dialog and leaves the editor open.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Current panel state: the show and hide methods set it and onBackPressed reads it. onCreate
     * switches it to FILTER before the first layout, and back handling treats FILTER like HOME.
     */
    private EditorMode mode = EditorMode.HOME;
    /**
     * artworkCategory starts at -1 for no category; it is sent to the artwork picker and refreshed
     * from its result, so the picker reopens on the last category. filterPosition indexes the
     * filter list, where position 0 is the gallery-pick entry (see onFilterSelected), so real
     * filters start at 1.
     */
    private int artworkCategory = -1, filterPosition = 1;
    /**
     * Display width in pixels, filled in loadSessionData; layoutCanvas uses it for both sides of a
     * square image.
     */
    private float screenWidth = 0;

    private ApplicationClass applicationClass;

    private FrameLayout progressLayout, canvasFrame;
    private StickerView stickerView;
    private RecyclerView filterRecycler, artworkColorRecycler, textColorRecycler;
    private LinearLayout bottomNavigation;

    private GPUImageView gpuImageView;

    /**
     * Kept in a field because closePreview, called from a lambda, has to dismiss the same dialog
     * that showPreviewDialog built.
     */
    private Dialog previewDialog;
    private ArrayList<FontItem> fonts;
    private ArrayList<ColorEntry> colors;
    private FilterAdapter filterAdapter;
    private ColorAdapter colorAdapter;
    private FontAdapter fontAdapter;
    /**
     * Set in initAdapters to the font at index 1 and replaced on each font tap in onFontSelected.
     */
    private FontItem selectedFont = null;

    /**
     * Starts as the template image path from the intent. After a crop it points at the crop
     * output, which is what layoutCanvas loads into the GPU view.
     */
    private Uri imageUri = null;

    /**
     * Created in onCreate before loadSessionData and initAdapters run, because both read colors
     * and saved state through it.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Looks up the views and wires their listeners and recyclers. It depends on filterAdapter,
     * colorAdapter and fontAdapter from initAdapters. It also registers two one-shot global layout
     * listeners that size the canvas once the frame has real dimensions.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        this.progressLayout = findViewById(R.id.layout_progress);
        this.progressLayout.setVisibility(View.GONE);
        // setOnClickListener, even with null, makes the overlay clickable, so taps on it are
        // consumed instead of reaching the canvas below; the other overlay panels use the same
        // call.
        this.progressLayout.setOnClickListener(null);

        this.canvasFrame = findViewById(R.id.frameLayout);
        this.stickerView = findViewById(R.id.sticker_view);
        stickerView.setOnStickerOperationListener(new StickerOperationListener());

        this.gpuImageView = findViewById(R.id.gpuImageView);

        // Measured sizes are zero until the first layout, so canvas fitting and state restore wait
        // for this callback.
        canvasFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first limits it to a single run; otherwise each later
                // layout pass would refit the views and reload the stickers from JSON again.
                canvasFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                canvasWidth = canvasFrame.getMeasuredWidth();
                canvasHeight = canvasFrame.getMeasuredHeight();

                // fitCanvas sets stickerWidth and stickerHeight and then calls applySavedState,
                // which needs those sizes to scale the saved stickers.
                fitCanvas();
            }
        });

        this.filterLayout = findViewById(R.id.layout_filter);
        this.artworkLayout = findViewById(R.id.layout_artwork);
        this.textLayout = findViewById(R.id.layout_text);
        this.textLayout.setOnClickListener(this);
        this.artworkLayout.setOnClickListener(this);
        this.filterLayout.setOnClickListener(this);

        this.textLabel = findViewById(R.id.text_view_text);
        this.artworkLabel = findViewById(R.id.text_view_artwork);
        this.filterLabel = findViewById(R.id.text_view_filter);

        this.textIcon = findViewById(R.id.image_view_text);
        this.artworkIcon = findViewById(R.id.image_view_artworks);
        this.filterIcon = findViewById(R.id.image_view_filters);

        this.progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.imageViewLayerBack).setOnClickListener(this::onLayerBackClick);

        this.layerListLayout = findViewById(R.id.layoutLayerList);
        this.layerListLayout.setVisibility(View.GONE);
        this.layerListLayout.setOnClickListener(null);

        // The adapter is built over the StickerView's own sticker list, so showing and hiding the
        // layer panel call notifyDataSetChanged to pick up stickers added or removed since then.
        this.layerAdapter = new StickerLayerAdapter(MainActivity.this, stickerView.getStickers(), new LayerListener());
        StickerTouchCallback stickerTouchCallback = new StickerTouchCallback(layerAdapter);
        // Drag and swipe are turned off in the callback; LayerListener.onStartDrag calls startDrag
        // on this helper explicitly to begin a reorder.
        stickerTouchCallback.setDragEnabled(false);
        stickerTouchCallback.setSwipeEnabled(false);
        this.itemTouchHelper = new ItemTouchHelper(stickerTouchCallback);
        RecyclerView layerList = findViewById(R.id.recyclerViewLayer);
        layerList.setHasFixedSize(true);
        layerList.setAdapter(layerAdapter);
        layerList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        itemTouchHelper.attachToRecyclerView(layerList);

        this.filterRecycler = findViewById(R.id.recyclerViewFilter);
        filterRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        filterRecycler.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_8)));

        // filterAdapter already exists here because onCreate runs initAdapters before bindViews.
        filterRecycler.setAdapter(this.filterAdapter);

        // Position 0 is the gallery entry, and positions past the end of the list cannot be
        // scrolled to, so only a real filter index from the intent is brought into view. The
        // instant scroll places the list, and the posted smooth scroll and highlight run after the
        // recycler has laid out.
        if (filterPosition > 0 && filterPosition < filterAdapter.getItemCount()) {
            filterRecycler.scrollToPosition(filterPosition);
            filterRecycler.post(this::scrollFilterToSelected);
        }

        // A second one-shot listener on the same first layout pass. It replaces the frame's params
        // with fixed pixel sizes taken from its current width and height, then layoutCanvas sizes
        // both views and loads the image.
        ViewTreeObserver vto = canvasFrame.getViewTreeObserver();
        // A ViewTreeObserver stops being alive when the view tree changes, and adding a listener
        // to a dead observer throws, hence the check.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {
                    canvasFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    canvasWidth = canvasFrame.getWidth();
                    canvasHeight = canvasFrame.getHeight();
                    // The int casts truncate the float sizes to whole pixels.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
                    // Pins the frame at its measured size between the app bar and the bottom
                    // navigation.
                    params.addRule(RelativeLayout.BELOW, appBarLayout.getId());
                    params.addRule(RelativeLayout.ABOVE, bottomNavigation.getId());
                    canvasFrame.setLayoutParams(params);

                    layoutCanvas();
                }
            });
        }

        this.artworkAlphaSeekBar = findViewById(R.id.seekBarArtworkAlpha);
        // One StickerAlphaListener class serves both opacity bars; each bar's value goes to
        // whichever sticker is current.
        artworkAlphaSeekBar.setOnSeekBarChangeListener(new StickerAlphaListener());

        this.artworkColorLayout = findViewById(R.id.layoutArtworkColor);
        artworkColorLayout.setVisibility(View.GONE);
        artworkColorLayout.setOnClickListener(null);

        this.artworkColorRecycler = findViewById(R.id.recyclerViewArtworkColor);
        artworkColorRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        artworkColorRecycler.addItemDecoration(new GridSpacingDecoration(AppUtils.dpToPx(getApplicationContext(), 8)));
        // The artwork and text color rows share this single ColorAdapter, so a selected index set
        // for one panel also shows in the other.
        artworkColorRecycler.setAdapter(this.colorAdapter);

        findViewById(R.id.image_view_close_artwork).setOnClickListener(this::hideArtworkPanel);

        this.textColorFontLayout = findViewById(R.id.layoutTextColorFont);
        this.textColorFontLayout.setVisibility(View.GONE);
        this.textColorFontLayout.setOnClickListener(null);

        findViewById(R.id.image_view_close_text).setOnClickListener(this::hideTextPanel);

        this.textOpacityLabel = findViewById(R.id.textViewTextOpacity);
        // Measured in showTextPanel to derive textTabHeight.
        this.textPanel = findViewById(R.id.linearLayout2);
        this.textAlphaSeekBar = findViewById(R.id.seekBarAlpha);
        textAlphaSeekBar.setOnSeekBarChangeListener(new StickerAlphaListener());

        this.textColorRecycler = findViewById(R.id.recyclerViewTextFontColor);
        textColorRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        textColorRecycler.addItemDecoration(new GridSpacingDecoration(AppUtils.dpToPx(getApplicationContext(), 8)));
        // updateTextTabs later swaps this recycler's adapter between colorAdapter and fontAdapter,
        // depending on the checked tab.
        textColorRecycler.setAdapter(this.colorAdapter);

        this.tabRadioGroup = findViewById(R.id.radio_group_color_fonts);
        this.colorRadio = findViewById(R.id.radio_color);
        this.fontsRadio = findViewById(R.id.radio_fonts);
        // Switching tabs refreshes the list only when a text sticker is selected; see
        // onFontTabChecked.
        tabRadioGroup.setOnCheckedChangeListener(this::onFontTabChecked);

        this.colorPickerLayout = findViewById(R.id.layout_color_picker);
        colorPickerLayout.setVisibility(View.GONE);
        colorPickerLayout.setOnClickListener(null);
        findViewById(R.id.image_view_close_color_picker).setOnClickListener(this::hideColorPicker);

        this.colorPicker = findViewById(R.id.top);
        GradientView colorBarView = findViewById(R.id.bottom);
        // Attaches the second gradient view as the brightness bar of the first, so the two drive
        // one color together.
        colorPicker.setBrightnessGradientView(colorBarView);
        int color = 0xFF394572;
        colorPicker.setColor(color);
        // onColorHexChanged applies changes only while the picker panel is visible, and that panel
        // was hidden above, so the start color set here does not reach any sticker.
        colorBarView.setOnColorChangedListener(this::onColorHexChanged);
    }

    /**
     * ShareUtils.shareWithPackages returning 0 is treated as the target app not being installed. The same
     * convention applies to the other share buttons.
     */
    private void shareToPinterest(File file, View view) {
        // SHARE_REQUEST makes onActivityResult notify ShareTracker when the share screen returns,
        // whatever its result.
        if (ShareUtils.shareWithPackages(MainActivity.this, new File(file.getAbsolutePath()),
                "pinterest", SHARE_REQUEST) == 0) {
            Toast.makeText(MainActivity.this, "Pinterest was not installed on device.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles a successful crop. The cropped image becomes the displayed image and is copied over
     * the template's own image file, then the canvas is resized to the new dimensions with the
     * filter reset.
     */
    private void handleCropResult(Intent result) {
        Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            this.imageUri = resultUri;
            try {
                File image = new File(imagePath.replace("file:///", "/"));
                copyFile(new File(imageUri.toString().replace("file:///", "/")), image);
            } catch (Exception e) {
                // A failed copy is printed and skipped; either way, display continues from the
                // crop output in imageUri.
                e.printStackTrace();
            }

            // Missing size extras give 0 by 0, which layoutCanvas treats as square because the two
            // sides are equal.
            imageWidth = result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 0);
            imageHeight = result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 0);
            // Selection, scroll position and GPU filter are reset together so the list highlight
            // matches the unfiltered image now shown.
            filterPosition = 1;
            filterRecycler.scrollToPosition(1);
            filterAdapter.setSelectedPosition(1);
            this.gpuImageView.setFilter(new GPUImageFilter());
            // Refits both views to the new aspect and reloads imageUri into the GPU view.
            layoutCanvas();
        } else {
            Toast.makeText(MainActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches UCrop on the picked image, with output in the cache directory. The result comes
     * back through onActivityResult as UCrop.REQUEST_CROP, or as UCrop.RESULT_ERROR on failure.
     */
    private void startCrop(Uri uri) {
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), AppUtils.getCropFileName(getApplicationContext()))));
        AppUtils.configureCrop(uCrop);
        UCrop.Options options = new UCrop.Options();
        AppUtils.applyCropOptions(getApplicationContext(), uCrop, options);
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * Shows UCrop's error message when the result carries one, and a generic error string
     * otherwise.
     */
    private void showCropError(Intent result) {
        Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(MainActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(MainActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks one of the three bottom tabs as selected by comparing view ids. The matching label and
     * icon get colorPrimary and the other two get colorAccent; a view that matches no tab leaves
     * all colors unchanged.
     */
    private void updateBottomTabColors(View view) {
        int unselected = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);
        int selected = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);

        if (view.getId() == artworkLayout.getId()) {
            this.textLabel.setTextColor(unselected);
            this.artworkLabel.setTextColor(selected);
            this.filterLabel.setTextColor(unselected);

            this.textIcon.setColorFilter(unselected);
            this.artworkIcon.setColorFilter(selected);
            filterIcon.setColorFilter(unselected);
        } else if (view.getId() == filterLayout.getId()) {
            this.textLabel.setTextColor(unselected);
            this.artworkLabel.setTextColor(unselected);
            this.filterLabel.setTextColor(selected);

            this.textIcon.setColorFilter(unselected);
            this.artworkIcon.setColorFilter(unselected);
            filterIcon.setColorFilter(selected);
        } else if (view.getId() == textLayout.getId()) {
            this.textLabel.setTextColor(selected);
            this.artworkLabel.setTextColor(unselected);
            this.filterLabel.setTextColor(unselected);

            this.textIcon.setColorFilter(selected);
            this.artworkIcon.setColorFilter(unselected);
            filterIcon.setColorFilter(unselected);
        }
    }

    /**
     * Dispatches a bottom tab tap by id. The artwork tab opens the artwork picker seeded with the
     * last category, the text tab opens the dialog for a new text sticker, and the filter tab
     * needs only the recolor at the end.
     */
    private void onTabClick(View view) {
        int id = view.getId();
        if (id == R.id.frameLayout || id == R.id.gpuImageView) {
            mode = EditorMode.HOME;
        } else if (id == R.id.layout_artwork) {
            Intent intent = new Intent(MainActivity.this, ArtworkActivity.class);
            intent.putExtra("artwork_category", artworkCategory);
            startActivityForResult(intent, REQUEST_ARTWORK);
        } else if (id == R.id.layout_text) {
            showTextDialog(true);
        }
        updateBottomTabColors(view);
    }

    /**
     * Storage permission gates both gallery picking and image saving; each asks for it with
     * request code 6 when it is missing.
     */
    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Remembers which action asked for storage permission so onPermissionsGranted can resume it
     * once the user grants.
     */
    private enum PendingAction {
        GALLERY, SAVE_IMAGE
    }
    private PendingAction pendingAction = PendingAction.GALLERY;

    /**
     * Copies the whole source with one transferTo call from offset 0, and FileOutputStream creates
     * or truncates the destination. Errors while opening or transferring are printed and
     * swallowed, so callers see an IOException only from close.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Setting CUSTOM_COLOR first makes the next back press close the picker rather than a panel
     * below it.
     */
    private void showColorPicker() {
        mode = EditorMode.CUSTOM_COLOR;
        colorPickerLayout.setVisibility(View.VISIBLE);
        colorPickerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_animation));
    }

    /**
     * Restores the template's saved filter and stickers after the canvas has been sized. A stored
     * filter of 0 is mapped to 1 because position 0 is the gallery entry. Filter errors are
     * printed, and sticker loading still runs. Unless the template is a blank canvas, the sticker
     * JSON from the intent is used when present, otherwise it is read from the database, and it is
     * laid out against the current stickerWidth and stickerHeight.
     */
    private void applySavedState() {
        try {
            filterPosition = databaseHelper.getTemplateFilter(templateId);
            if (filterPosition == 0) {
                filterPosition = 1;
            }
            filterAdapter.setSelectedPosition(filterPosition);
            applyFilter();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isCanvas) {
            if (canvasJson == null) {
                canvasJson = databaseHelper.getTemplateItems(templateId);
            }
            this.stickerView.loadJson(canvasJson, stickerWidth, stickerHeight);
        }
    }

    private void onLayerBackClick(View v) {
        hideLayerList();
    }

    /**
     * Which panel is open. HOME and FILTER both mean no panel and lead to the save prompt on back;
     * each of the other four closes its own panel.
     */
    private enum EditorMode {
        HOME, FILTER, ARTWORK, TEXT, LAYER_LIST, CUSTOM_COLOR
    }

    /**
     * Request codes that onActivityResult matches on. They must stay distinct from each other and
     * from UCrop.REQUEST_CROP, or results would reach the wrong branch.
     */
    private static final int REQUEST_PICK_IMAGE = 2;
    private static final int REQUEST_CAMERA_IMAGE = 3;
    private static final int REQUEST_ARTWORK = 8;
    private static final int REQUEST_OPEN_TEMPLATE_WHEN_BACK = 16061;
    private static final int SHARE_REQUEST = 7;
    /**
     * canvasWidth and canvasHeight are the frame's size from the layout pass. imageWidth and
     * imageHeight come from the intent or the crop result and stay 0 when absent.
     */
    private float canvasWidth, canvasHeight, imageWidth = 0, imageHeight = 0;
    /**
     * Read by the camera result branch, which needs it set; ShareImageTask points it at the last
     * saved share image.
     */
    private File cameraFile = null;

    private AppBarLayout appBarLayout;

    private LinearLayout layerListLayout;
    private StickerLayerAdapter layerAdapter;
    private ItemTouchHelper itemTouchHelper;
    private RelativeLayout filterLayout, artworkLayout, textLayout;
    private ImageView textIcon, artworkIcon, filterIcon;
    private ProgressBar progressBar;
    private AppCompatTextView textLabel, artworkLabel, filterLabel;

    private LinearLayout textColorFontLayout;
    private ConstraintLayout artworkColorLayout, textPanel, colorPickerLayout;
    private SeekBar artworkAlphaSeekBar, textAlphaSeekBar;
    private AppCompatTextView textOpacityLabel;
    private RadioButton colorRadio, fontsRadio;
    private RadioGroup tabRadioGroup;
    private GradientView colorPicker;

    private String templateTitle = null, imagePath = null, thumbPath = null, canvasJson = null;
    /**
     * Database key for reading the saved filter and sticker JSON, and for updateTemplate when
     * saving.
     */
    private long templateId = 0;
    /**
     * isCanvas skips sticker loading in applySavedState; isNative is only carried into the saved
     * Template.
     */
    private boolean isCanvas = false, isNative = false;
    /**
     * Non-null only while the text dialog's keyboard is shown. Whichever of the dialog's close
     * paths runs first hides the keyboard and clears this field, so the others do nothing.
     */
    private InputMethodManager inputMethodManager = null;

    /**
     * Pixel size of the sticker overlay, set by fitCanvas and layoutCanvas. It scales loaded
     * stickers, sizes new ones and is saved with the template as "width,height".
     */
    private float stickerWidth, stickerHeight;

    // Heights of the text panel list for the color tab and the font tab, measured once
    int artworkTabHeight = -1;
    /**
     * -1 means not measured yet; updateTextTabs skips the height change until showTextPanel's
     * layout listener fills in both values.
     */
    int textTabHeight = -1;

    /**
     * Sizes both views to the image and loads the image into the GPU view. Equal sides use the
     * screen width for both dimensions, which also covers a missing size of 0 by 0. Otherwise the
     * image scales by the smaller of the two canvas ratios so it fits both ways.
     */
    private void layoutCanvas() {

        try {
            // The spinner is raised above the canvas while the image loads and hidden once
            // setImage returns.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            FrameLayout.LayoutParams lp;

            if (imageWidth == imageHeight) {
                stickerWidth = screenWidth;
                stickerHeight = screenWidth;

                lp = new FrameLayout.LayoutParams((int) screenWidth, (int) screenWidth);
                lp.gravity = Gravity.CENTER;

                if (canvasHeight > stickerHeight) {
                    lp.topMargin = (int) ((canvasHeight - stickerHeight) / 2f);
                }

                stickerView.setLayoutParams(lp);

                lp.topMargin = 0;

                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuImageView.setLayoutParams(lp);
            } else {
                // Example: a 1080x1500 canvas and a 1200x800 image give scaleX 0.9 and scaleY
                // 1.875, so scale 0.9, a 1080x720 area and topMargin (1500 - 720) / 2 = 390.
                float scaleX = canvasWidth / imageWidth;
                float scaleY = canvasHeight / imageHeight;
                float scale = Math.min(scaleX, scaleY);

                int desiredWidth = Math.round(imageWidth * scale);
                int desiredHeight = Math.round(imageHeight * scale);

                stickerWidth = desiredWidth;
                stickerHeight = desiredHeight;

                lp = new FrameLayout.LayoutParams(desiredWidth, desiredHeight);
                lp.gravity = Gravity.CENTER;

                // Vertical centering is set explicitly through the top margin; a canvas no taller
                // than the area gets no margin.
                if (canvasHeight > stickerHeight) {
                    lp.topMargin = (int) ((canvasHeight - stickerHeight) / 2f);
                }

                stickerView.setLayoutParams(lp);
                lp.topMargin = 0;
                // The GPU view uses the same size with the margin cleared, and CENTER_INSIDE keeps
                // the whole filtered image visible inside it.
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuImageView.setLayoutParams(lp);
            }

            gpuImageView.setImage(imageUri);

            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the opacity and color panel for a picture sticker, closing the text panel first so
     * only one sticker panel is open. Controls are refreshed on every call, but the mode change
     * and enter animation happen only when the panel was hidden.
     */
    private void showArtworkPanel(DrawableSticker sticker) {

        if (textColorFontLayout.getVisibility() == View.VISIBLE) {
            textColorFontLayout.setVisibility(View.GONE);
        }
        // The bar shows 255 minus the sticker's alpha, e.g. alpha 200 puts the bar at 55, and a
        // fully opaque sticker puts it at 0.
        artworkAlphaSeekBar.setProgress(255 - sticker.getAlpha());

        int pos = sticker.getColorPosition();
        colorAdapter.setSelectedIndex(pos);
        artworkColorRecycler.scrollToPosition(pos);
        // The instant scroll moves the row near the item, then a smooth scroll to the same
        // position is posted 10 ms later, after the recycler has had a chance to lay out.
        new Handler().postDelayed(() -> scrollArtworkTo(pos), 10);

        updateBottomTabColors(artworkLayout);

        // When the panel is already open, the values above are refreshed but the enter animation
        // is not replayed.
        if (this.artworkColorLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        mode = EditorMode.ARTWORK;
        this.artworkColorLayout.setVisibility(View.VISIBLE);
        this.artworkColorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_animation));
    }

    /**
     * With no text sticker selected there is nothing to fill, so switching tabs leaves the list
     * unchanged.
     */
    private void onFontTabChecked(RadioGroup radioGroup, int checkId) {
        if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof TextSticker) {
            updateTextTabs(checkId, (TextSticker) stickerView.getCurrentSticker());
        }
    }

    /**
     * Fills the shared recycler for the checked tab from the sticker's stored color or font
     * position. The color tab also shows the opacity bar, set to 255 minus the sticker's alpha.
     * Once heights are measured, the list takes the tab-bar height for colors or the measured
     * panel height for fonts; before that, the method returns without touching the height.
     */
    private void updateTextTabs(int checkId, TextSticker textSticker) {
        int white = ContextCompat.getColor(getApplicationContext(), R.color.white);
        int accent = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);
        ConstraintLayout.LayoutParams params;
        int height;
        if (checkId == colorRadio.getId()) {
            colorRadio.setTextColor(white);
            fontsRadio.setTextColor(accent);
            textColorRecycler.setAdapter(colorAdapter);
            textOpacityLabel.setVisibility(View.VISIBLE);
            textAlphaSeekBar.setVisibility(View.VISIBLE);
            textAlphaSeekBar.setProgress(255 - textSticker.getAlpha());
            int colorIndex = textSticker.getColorPosition();
            colorAdapter.setSelectedIndex(colorIndex);
            textColorRecycler.scrollToPosition(colorIndex);
            // Same jump-then-smooth-scroll pattern as showArtworkPanel, here on the text list.
            new Handler().postDelayed(() -> scrollTextColorTo(colorIndex), 10);
            if (artworkTabHeight <= 0) {
                return;
            }
            params = (ConstraintLayout.LayoutParams) textColorRecycler.getLayoutParams();
            height = artworkTabHeight;
        } else {
            colorRadio.setTextColor(accent);
            fontsRadio.setTextColor(white);
            textColorRecycler.setAdapter(fontAdapter);
            textOpacityLabel.setVisibility(View.GONE);
            textAlphaSeekBar.setVisibility(View.GONE);
            int fontIndex = textSticker.getFontPosition();
            fontAdapter.setSelectedIndex(fontIndex);
            textColorRecycler.scrollToPosition(fontIndex);
            new Handler().postDelayed(() -> scrollFontTo(fontIndex), 10);
            if (textTabHeight <= 0) {
                return;
            }
            params = (ConstraintLayout.LayoutParams) textColorRecycler.getLayoutParams();
            height = textTabHeight;
        }
        // Written into the recycler's current LayoutParams object.
        params.height = height;
    }

    /**
     * scrollFontTo and scrollTextColorTo act on the same recycler; both are the targets of the
     * delayed posts in updateTextTabs.
     */
    private void scrollFontTo(int position) {
        textColorRecycler.smoothScrollToPosition(position);
    }

    private void scrollTextColorTo(int position) {
        textColorRecycler.smoothScrollToPosition(position);
    }

    /**
     * These three wrappers match the View.OnClickListener signature so bindViews can register them
     * as method references.
     */
    private void hideColorPicker(View v) {
        hideColorPickerAnimated();
    }

    private void hideTextPanel(View v) {
        hideTextPanelAnimated();
    }

    private void hideArtworkPanel(View v) {
        hideArtworkPanelAnimated();
    }

    /**
     * Shows the color and font panel for a text sticker, closing the artwork panel first. The tab
     * content is refreshed from the sticker each time; the TEXT mode, the enter animation and the
     * one-time height measurement happen only when the panel was hidden.
     */
    private void showTextPanel(TextSticker textSticker) {

        if (this.artworkColorLayout.getVisibility() == View.VISIBLE) {
            this.artworkColorLayout.setVisibility(View.GONE);
        }

        updateBottomTabColors(textLayout);
        int checkId = tabRadioGroup.getCheckedRadioButtonId();
        updateTextTabs(checkId, textSticker);

        if (this.textColorFontLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        mode = EditorMode.TEXT;
        this.textColorFontLayout.setVisibility(View.VISIBLE);
        this.textColorFontLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_animation));

        // The listener is added until the first measurement succeeds; after that textTabHeight is
        // positive and no listener is added.
        if (textTabHeight <= 0) {
            textPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    textPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Example: a panel measured at 600 px, with dimen_8 resolving to 24 px, gives
                    // textTabHeight 576. artworkTabHeight is set at the same moment from the
                    // tab_height dimension, so the two values become available together.
                    textTabHeight = textPanel.getMeasuredHeight() - getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.dimen_8);
                    artworkTabHeight = getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.tab_height);
                }
            });
        }
    }

    /**
     * Opens a full-screen dialog for typing sticker text. With isNew false it edits the current
     * sticker, which must be a TextSticker; false is passed only from a text sticker double tap.
     * The keyboard is forced open, and the manager is kept in a field so OK, cancel and dismiss
     * can each hide it.
     */
    public void showTextDialog(boolean isNew) {
        Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.setContentView(R.layout.dialog_text_selection);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccentDark));
            }
        }
        dialog.show();
        EditText editText = dialog.findViewById(R.id.editText);
        // The field is prefilled only when editing an existing sticker.
        if (!isNew && stickerView.getCurrentSticker() != null) {
            editText.setText(((TextSticker) stickerView.getCurrentSticker()).getText());
        }
        ImageView dismissButton = dialog.findViewById(R.id.dismissDialog);
        dialog.findViewById(R.id.okDialog)
                .setOnClickListener(view -> onTextDialogOk(editText, isNew, dialog, view));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        inputMethodManager.showSoftInput(editText, 0);
        dialog.setOnDismissListener(dialogInterface -> onTextDialogDismissed(editText, dialogInterface));
        dismissButton.setOnClickListener(view -> onTextDialogCancel(editText, dialog, view));
    }

    /**
     * Whitespace-only input is rejected with a toast and the dialog stays open. Otherwise the
     * keyboard is hidden, then either the current sticker's text is replaced or a new text sticker
     * is added, sized against stickerWidth.
     */
    private void onTextDialogOk(EditText editText, boolean isNew, Dialog dialog, View view) {
        if (editText.getText().toString().trim().length() <= 0) {
            Toast.makeText(MainActivity.this, "Please enter text!", Toast.LENGTH_SHORT).show();
            return;
        }
        InputMethodManager imm = this.inputMethodManager;
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            this.inputMethodManager = null;
        }
        if (!isNew) {
            ((TextSticker) stickerView.getCurrentSticker()).setText(editText.getText().toString());
            // resize runs before invalidate so the redraw uses the updated sticker.
            stickerView.getCurrentSticker().resize();
            stickerView.invalidate();
        } else {
            stickerView.addTextSticker(editText.getText().toString(), stickerWidth);
        }
        dialog.dismiss();
    }

    /**
     * Closes without changes, hiding the keyboard first while its window token is still valid.
     */
    private void onTextDialogCancel(EditText editText, Dialog dialog, View view) {
        InputMethodManager imm = this.inputMethodManager;
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            this.inputMethodManager = null;
        }
        dialog.dismiss();
    }

    /**
     * Also fires when the dialog is closed by back or by the buttons; the null check makes it a
     * no-op after OK or cancel have already hidden the keyboard.
     */
    private void onTextDialogDismissed(EditText editText, DialogInterface dialogInterface) {
        InputMethodManager imm = this.inputMethodManager;
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            this.inputMethodManager = null;
        }
    }

    /**
     * Evicts entries under the saved file's absolute path from ImageLoader's memory and disk
     * caches, then dismisses the preview; a cache failure is printed and does not block the
     * dismiss.
     */
    private void closePreview(File file, View view) {
        try {
            MemoryCacheUtils.removeFromCache(file.getAbsolutePath(), ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(file.getAbsolutePath(), ImageLoader.getInstance().getDiskCache());
        } catch (Exception e) {
            e.printStackTrace();
        }
        previewDialog.dismiss();
    }

    /**
     * Builds the full-screen preview of a just-saved image, with its path, a credit line and share
     * buttons, each bound to the same file through lambdas.
     */
    private void showPreviewDialog(File file) {
        previewDialog = new Dialog(this, R.style.FullScreenDialog);
        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        previewDialog.setContentView(R.layout.dialog_preview);
        Window window = previewDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccentDark));
            }
        }
        AppCompatImageView moreButton = previewDialog.findViewById(R.id.image_view_more);
        AppCompatImageView downloadButton = previewDialog.findViewById(R.id.image_view_download);
        AppCompatImageView instagramButton = previewDialog.findViewById(R.id.image_view_instagram);
        AppCompatImageView facebookButton = previewDialog.findViewById(R.id.image_view_facebook);
        AppCompatImageView twitterButton = previewDialog.findViewById(R.id.image_view_twitter);
        AppCompatImageView pinterestButton = previewDialog.findViewById(R.id.image_view_pinterest);
        FontTextView creditText = previewDialog.findViewById(R.id.text_view_credit_text);
        Spannable credit = new SpannableString(getString(R.string.credit_title) + " "
                + getString(R.string.credit_babyphotoeditor));
        // Colors the first 10 characters with colorAccent and from index 12 to the end with
        // colorPrimary, leaving characters 10 and 11 in the default color. The combined text must
        // be at least 12 characters long, or setSpan throws.
        credit.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)),
                0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        credit.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary)),
                12, credit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        creditText.setText(credit);
        creditText.setOnClickListener(this::copyCreditToClipboard);
        FontTextView pathText = previewDialog.findViewById(R.id.text_view_saved_image_path);
        pathText.setText(file.getAbsolutePath());
        pathText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_text_ok, 0, 0, 0);
        previewDialog.findViewById(R.id.image_view_back).setOnClickListener(view -> closePreview(file, view));
        downloadButton.setOnClickListener(this::onDownloadClick);
        facebookButton.setOnClickListener(view -> shareToFacebook(file, view));
        instagramButton.setOnClickListener(view -> shareToInstagram(file, view));
        twitterButton.setOnClickListener(view -> shareToTwitter(file, view));
        pinterestButton.setOnClickListener(view -> shareToPinterest(file, view));
        moreButton.setOnClickListener(view -> shareToAnyApp(file, view));
        ProgressBar previewProgress = previewDialog.findViewById(R.id.progressBar);
        previewProgress.setVisibility(View.VISIBLE);
        previewProgress.bringToFront();
        PhotoView photoView = previewDialog.findViewById(R.id.imageViewPreViewImage);
        ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), photoView, ApplicationClass.getDefaultOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(uri, view, loadedImage);
                        previewProgress.setVisibility(View.GONE);
                    }
                });
        previewDialog.show();
    }

    /**
     * Copies the credit string to the clipboard and confirms with a toast; failures, including a
     * missing clipboard service, are printed.
     */
    private void copyCreditToClipboard(View view) {
        try {
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("clipped_text", getString(R.string.credit_babyphotoeditor)));
            Toast.makeText(getApplicationContext(),
                    getString(R.string.credit_babyphotoeditor) + " copied to clipboard.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file was already written before the preview opened, so this only confirms with a toast.
     */
    private void onDownloadClick(View view) {
        Toast.makeText(getApplicationContext(), "Image Saved on Gallery.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same not-installed convention as shareToPinterest, with "facebook" as the target.
     */
    private void shareToFacebook(File file, View view) {
        if (ShareUtils.shareWithPackages(MainActivity.this, new File(file.getAbsolutePath()),
                "facebook", SHARE_REQUEST) == 0) {
            Toast.makeText(MainActivity.this, "Facebook was not installed on device.", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToTwitter(File file, View view) {
        if (ShareUtils.shareWithPackages(MainActivity.this, new File(file.getAbsolutePath()),
                "twitter", SHARE_REQUEST) == 0) {
            Toast.makeText(MainActivity.this, "Twitter was not installed on device.", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToInstagram(File file, View view) {
        if (ShareUtils.shareWithPackages(MainActivity.this, new File(file.getAbsolutePath()),
                "instagram", SHARE_REQUEST) == 0) {
            Toast.makeText(MainActivity.this, "Instagram was not installed on device.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Generic share through ShareUtils with no target filter, so no not-installed check applies.
     */
    private void shareToAnyApp(File file, View view) {
        ShareUtils.shareImage(MainActivity.this, new File(file.getAbsolutePath()), SHARE_REQUEST);
    }

    /**
     * One FilterItem per FilterUtils.FilterType value, labelled by the same index, so FilterData.labels
     * needs at least as many entries as the enum. The font list needs at least two entries because
     * item 1 is taken as the starting font.
     */
    private void initAdapters() {
        // counter tracks the enum ordinal, so each item's label is the FilterData.labels entry at
        // that ordinal.
        ArrayList<FilterItem> filterPlaceholders = new ArrayList<>();
        int counter = 0;

        for (FilterUtils.FilterType filter : FilterUtils.FilterType.values()) {
            filterPlaceholders.add(new FilterItem(filter, true, 0, 1, FilterData.labels[counter]));
            counter++;
        }

        this.filterAdapter = new FilterAdapter(this, filterPlaceholders, this);

        // FontListAdapter is built over the same fonts list only to pick the starting font at
        // index 1.
        FontListAdapter fontListAdapter = new FontListAdapter(getApplicationContext(), fonts);
        this.fontAdapter = new FontAdapter(getApplicationContext(), fonts, this);
        this.colorAdapter = new ColorAdapter(getApplicationContext(), colors, this);

        selectedFont = (FontItem) fontListAdapter.getItem(1);

        // A filter_position extra of 0 would select the gallery entry, so it is moved to the first
        // real filter.
        if (filterPosition == 0) {
            filterPosition = 1;
        }
    }

    private void initHelpers() {
    }

    /**
     * Inflates the toolbar menu whose item ids onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Fits the image to the canvas: by width when square or landscape, by height when portrait
     * unless that makes it wider than the canvas.
     * Example: canvas 1080x1500 and image 1000x2000 give scale 0.75, a 750x1500 sticker area,
     * topMargin 0 and leftMargin (1080 - 750) / 2 = 165.
     */
    public void fitCanvas() {
        double scale;

        if (imageWidth == imageHeight) {
            scale = canvasWidth / imageWidth;
        } else if (imageWidth > imageHeight) {
            // Example: a 1080x1500 canvas and a 1600x900 image give scale 0.675 and a 1080x608
            // area (607.5 rounded), with topMargin (1500 - 608) / 2 = 446 and no left margin.
            scale = canvasWidth / imageWidth;
        } else {
            scale = Math.min(canvasWidth / imageWidth, canvasHeight / imageHeight);
        }

        // Math.round on a double returns a long, which is stored here as a float.
        stickerWidth = Math.round(imageWidth * scale);
        stickerHeight = Math.round(imageHeight * scale);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) stickerWidth, (int) stickerHeight);
        lp.gravity = Gravity.CENTER;
        // The margins center the overlay explicitly on top of CENTER gravity; a side no smaller
        // than the canvas gets no margin on that axis.
        if (canvasHeight > stickerHeight) {
            lp.topMargin = (int) ((canvasHeight - stickerHeight) / 2f);
        }
        if (canvasWidth > stickerWidth) {
            lp.leftMargin = (int) ((canvasWidth - stickerWidth) / 2f);
        }

        stickerView.setLayoutParams(lp);

        // The GPU view gets the same size with both margins cleared.
        lp.topMargin = 0;
        lp.leftMargin = 0;
        gpuImageView.setLayoutParams(lp);

        // Restoring runs last because loadJson scales the stickers to the sizes just computed.
        applySavedState();
    }

    /**
     * Copies each template extra into fields, with defaults for missing ones: null strings, 0 for
     * sizes and id, 1 for the filter and false for the flags. The "image" extra must be present
     * because imageUri is derived from it at the end.
     */
    private void readIntentExtras() {
        Intent dataIntent = getIntent();
        this.templateTitle = dataIntent.hasExtra("title") ? dataIntent.getStringExtra("title") : null;
        this.imagePath = dataIntent.hasExtra("image") ? dataIntent.getStringExtra("image") : null;
        this.thumbPath = dataIntent.hasExtra("thumb") ? dataIntent.getStringExtra("thumb") : null;
        this.canvasJson = dataIntent.hasExtra("canvas") ? dataIntent.getStringExtra("canvas") : null;
        this.imageWidth = dataIntent.getFloatExtra("width", 0);
        this.imageHeight = dataIntent.getFloatExtra("height", 0);
        this.filterPosition = dataIntent.getIntExtra("filter_position", 1);
        this.templateId = dataIntent.getLongExtra("template_id", 0);
        this.templatePosition = dataIntent.getIntExtra("template_position", 0);
        this.isCanvas = dataIntent.getBooleanExtra("is_canvas", false);
        this.isNative = dataIntent.getBooleanExtra("is_native", false);
        this.imageUri = Uri.fromFile(new File(imagePath.replace("file:///", "/")));
    }

    /**
     * Needs databaseHelper, so onCreate creates that first. Fonts come from AssetReader and colors
     * from the database, and both lists are handed to the adapters in initAdapters.
     */
    private void loadSessionData() {
        this.screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        this.fonts = new AssetReader(getApplicationContext()).loadFonts();
        this.colors = databaseHelper.getAllColors();
    }

    /**
     * Position 0 is the gallery entry: it records GALLERY as the pending action and starts a pick,
     * which after the crop replaces the image. Any other position applies its filter, and tapping
     * the already active filter does nothing.
     */
    @Override
    public void onFilterSelected(int pos) {
        filterRecycler.smoothScrollToPosition(pos);
        if (pos == 0) {
            pendingAction = PendingAction.GALLERY;
            requestGalleryPick();
        } else {
            if (filterPosition != pos) {
                filterPosition = pos;
                filterAdapter.setSelectedPosition(pos);
                applyFilter();
            }
        }
        updateBottomTabColors(filterLayout);
    }

    /**
     * Opens the custom color picker, seeded with the selected sticker's current color when there
     * is one; otherwise the picker keeps its last color.
     */
    @Override
    public void onColorSelected(int position, int color) {
        if (stickerView.getCurrentSticker() != null) {
            colorPicker.setColor(stickerView.getCurrentSticker().getColor());
        }
        showColorPicker();
    }

    /**
     * Scrolls the list to the tapped font, remembers it and applies it with its position to the
     * selected sticker; errors such as an out-of-range position are printed.
     */
    @Override
    public void onFontSelected(String fontName, int pos) {
        try {
            textColorRecycler.smoothScrollToPosition(pos);
            selectedFont = fontAdapter.getFont(pos);
            stickerView.setFont(selectedFont.getFontName(), pos, false, "fonts/");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a swatch color to the selected sticker, together with the swatch position.
     */
    @Override
    public void onHexColorSelected(int pos, String hexColor) {
        stickerView.setColor(hexColor, pos);
    }

    /**
     * The visibility guard stops picker changes from recoloring a sticker while the picker panel
     * is hidden, for example while its color is being seeded.
     */
    private void onColorHexChanged(GradientView sender, String hexColor) {
        if (this.colorPickerLayout.getVisibility() == View.VISIBLE) {
            stickerView.setHexColor(hexColor);
        }
    }

    /**
     * Routes results from the share, pick, camera, crop and artwork screens. Share results are
     * tracked whatever the result code; the other branches act only on RESULT_OK, and a crop error
     * is reported separately.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SHARE_REQUEST) {
            ShareTracker.onShareResult(getApplicationContext());
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_OPEN_TEMPLATE_WHEN_BACK) {
                // Without storage permission, the welcome toast is skipped.
                if (!hasStoragePermission()) {
                    return;
                }
                Toast.makeText(getApplicationContext(),
                        "Welcome!\nEnjoy " + getApplicationContext().getResources().getString(R.string.app_name),
                        Toast.LENGTH_SHORT).show();
            } else if (requestCode == REQUEST_PICK_IMAGE) {
                // Without a content URI there is nothing to crop, so the user is told and no crop
                // starts.
                if (data.getData() == null) {
                    Toast.makeText(MainActivity.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                    return;
                }
                startCrop(data.getData());
            } else if (requestCode == REQUEST_CAMERA_IMAGE) {
                // cameraFile must be set before this result arrives; a missing file is reported
                // instead of cropped.
                if (!cameraFile.exists()) {
                    Toast.makeText(MainActivity.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                } else {
                    startCrop(Uri.fromFile(cameraFile));
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            } else if (requestCode == REQUEST_ARTWORK) {
                // The artwork screen may return without a path. The category is kept for the next
                // launch, and paths of 10 characters or fewer are ignored.
                if (data != null && (data.hasExtra("artwork_path"))) {
                    String path = data.getStringExtra("artwork_path");
                    artworkCategory = data.hasExtra("artwork_category") ? data.getIntExtra("artwork_category", -1) : -1;
                    if (path.length() > 10) {
                        if (path.startsWith("file://")) {
                            path = path.replace("file://", "");
                        }
                        stickerView.addPictureSticker(path, stickerWidth);
                    }
                }
            }
        }

        // UCrop reports failure through this result code rather than RESULT_OK, so it is checked
        // separately.
        if (resultCode == UCrop.RESULT_ERROR) {
            showCropError(data);
        }
    }

    /**
     * Read from the "template_position" extra and passed back to the caller with templateId when
     * saving.
     */
    private int templatePosition = 0;

    /**
     * Finishes with RESULT_OK and an intent that carries the template position and id only when
     * save is true, so a plain exit returns an intent without them. The writable database handle
     * is closed before finishing.
     */
    private void openTemplate(boolean save) {
        Intent template = new Intent(MainActivity.this, TemplateActivity.class);
        if (save) {
            template.putExtra("template_position", templatePosition);
            template.putExtra("templateId", templateId);
        }
        try {
            databaseHelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, template);
        finish();
    }

    /**
     * Each EditorMode value is listed, so every back press goes to handleBackNavigation, and the
     * default branch is reached only if a new mode is added. The keyboard manager reference is
     * dropped first.
     */
    @Override
    public void onBackPressed() {
        if (this.inputMethodManager != null) {
            inputMethodManager = null;
        }
        switch (mode) {
            case CUSTOM_COLOR:
            case LAYER_LIST:
            case TEXT:
            case ARTWORK:
            case HOME:
            case FILTER:
                handleBackNavigation();
                return;
            default:
                super.onBackPressed();
        }
    }

    /**
     * Back from an open panel closes it and returns to HOME. From HOME or FILTER it asks whether
     * to save, so the next back press after closing a panel leads to the save prompt.
     */
    private void handleBackNavigation() {
        switch (mode) {
            case HOME:
            case FILTER:
                confirmSaveDialog();
                return;
            case ARTWORK:
                hideArtworkPanelAnimated();
                return;
            case TEXT:
                hideTextPanelAnimated();
                return;
            case LAYER_LIST:
                hideLayerList();
                return;
            case CUSTOM_COLOR:
                hideColorPickerAnimated();
                return;
            default:
        }
    }

    /**
     * Visibility is cleared before the exit animation starts, and mode goes back to HOME so the
     * next back press reaches the save prompt; the two hide methods below follow the same steps.
     */
    private void hideTextPanelAnimated() {
        mode = EditorMode.HOME;
        this.textColorFontLayout.setVisibility(View.GONE);
        this.textColorFontLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_animation));
    }

    private void hideArtworkPanelAnimated() {
        mode = EditorMode.HOME;
        this.artworkColorLayout.setVisibility(View.GONE);
        this.artworkColorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_animation));
    }

    private void hideColorPickerAnimated() {
        mode = EditorMode.HOME;
        colorPickerLayout.setVisibility(View.GONE);
        colorPickerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_animation));
    }

    /**
     * The list may have been reordered or had layers deleted, so the adapter is refreshed and the
     * sticker view redrawn to show the new stacking; the status bar returns to the editor's color.
     */
    private void hideLayerList() {
        this.layerAdapter.notifyDataSetChanged();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }
        mode = EditorMode.HOME;
        this.layerListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_animation));

        this.layerListLayout.setVisibility(View.GONE);
        this.stickerView.invalidate();
    }

    /**
     * Refreshes the adapter first because it reads the sticker view's list, which may have changed
     * since the panel was last open; the status bar takes the darker accent color while the list
     * is up.
     */
    private void showLayerList() {
        this.layerAdapter.notifyDataSetChanged();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccentDark));
        }
        mode = EditorMode.LAYER_LIST;
        this.layerListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_animation));
        this.layerListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Offers three choices: EXIT leaves without saving, DISMISS stays in the editor, and SAVE AND
     * EXIT runs TemplateSaveTask and then leaves.
     */
    private void confirmSaveDialog() {
        new AlertDialog.Builder(this, R.style.PopUpDialog)
                .setTitle("Save template!")
                .setMessage("Save your current work, otherwise it will be lost.")
                .setNegativeButton("EXIT", this::exitWithoutSaving)
                .setNeutralButton("DISMISS", MainActivity::dismissDialog)
                .setPositiveButton("SAVE AND EXIT", this::onSaveAndExit).show();
    }

    private void exitWithoutSaving(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        openTemplate(false);
    }

    /**
     * Without storage permission it records GALLERY and asks with request code 6, and
     * onPermissionsGranted calls back here once the user grants. With permission it opens a
     * chooser for any openable image, whose result arrives as REQUEST_PICK_IMAGE and goes to
     * startCrop.
     */
    private void requestGalleryPick() {
        if (!hasStoragePermission()) {
            this.pendingAction = PendingAction.GALLERY;
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 6, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), REQUEST_PICK_IMAGE);
    }

    /**
     * The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home and opens
     * the save prompt.
     */
    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Posted from bindViews so the smooth scroll and highlight run after the filter list has laid
     * out.
     */
    private void scrollFilterToSelected() {
        filterRecycler.smoothScrollToPosition(filterPosition);
        filterAdapter.setSelectedPosition(filterPosition);
    }

    private void scrollArtworkTo(int position) {
        artworkColorRecycler.smoothScrollToPosition(position);
    }

    /**
     * The progress overlay is shown before the task starts. TemplateSaveTask runs off the main
     * thread, so dismissing right after execute does not wait for the save.
     */
    private void onSaveAndExit(DialogInterface dialogInterface, int i) {
        this.progressLayout.setVisibility(View.VISIBLE);
        new TemplateSaveTask().execute();
        dialogInterface.dismiss();
    }

    /**
     * Handles the up arrow and the layers, delete and share actions, and returns true for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            confirmSaveDialog();
        } else if (item.getItemId() == R.id.action_layers) {
            // The layer list opens only when there is at least one sticker.
            if (this.stickerView.getStickers().size() > 0) {
                showLayerList();
            } else {
                Toast.makeText(getApplicationContext(), "Please add item to canvas.", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.action_delete_layer) {
            if (stickerView.getCurrentSticker() != null) {
                stickerView.removeCurrentSticker();
            } else {
                Toast.makeText(getApplicationContext(), "Please select item to delete.", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.action_share) {
            // Without storage permission the share is deferred: SAVE_IMAGE is recorded, and
            // onPermissionsGranted starts ShareImageTask once the user grants.
            if (hasStoragePermission()) {
                new ShareImageTask().execute();
            } else {
                this.pendingAction = PendingAction.SAVE_IMAGE;
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 6, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        return true;
    }

    /**
     * Builds the GPU filter for filterPosition and sets it on the image view. A list size of -1
     * from the adapter selects the plain pass-through filter. Otherwise the filter type picks one
     * of three kinds: a tone curve read from a raw resource, a preset filter class, or a lookup
     * filter fed a bitmap from drawables. NORMAL and any unlisted type get the plain filter.
     */
    private void applyFilter() {
        GPUImageFilter filter;

        if (filterAdapter.getListSize() == -1) {
            this.gpuImageView.setFilter(new GPUImageFilter());
        } else {
            // Keeps the adapter highlight in step with the applied filter, since this method also
            // runs from applySavedState.
            filterAdapter.setSelectedPosition(filterPosition);
            GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
            filter = lookupFilter;
            Bitmap bitmap;

            // Created once per call and used only by the curve cases.
            GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
            switch (filterAdapter.getFilterType(filterPosition)) {
                // Tone curve cases: each reads its curve file from res/raw into the shared
                // toneCurveFilter.
                case AFTERNOON:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.afternoon));
                    filter = toneCurveFilter;
                    break;
                case ANDY:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.andy));
                    filter = toneCurveFilter;
                    break;
                case AUTUMN:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.autumn));
                    filter = toneCurveFilter;
                    break;
                case BASIL:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.basil));
                    filter = toneCurveFilter;
                    break;
                case BLOOM:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.bloom));
                    filter = toneCurveFilter;
                    break;
                case BLUBERRY:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.blueberry));
                    filter = toneCurveFilter;
                    break;
                case BOUQUTE:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.bouquet));
                    filter = toneCurveFilter;
                    break;
                case BUTTER_CREAM:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.buttercream));
                    filter = toneCurveFilter;
                    break;
                case BUTTER_CUP:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.buttercup));
                    filter = toneCurveFilter;
                    break;
                case DRAMA:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.bw_drama));
                    filter = toneCurveFilter;
                    break;
                case HAZE:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.bw_haze));
                    filter = toneCurveFilter;
                    break;
                case MEMORY:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.bw_memory));
                    filter = toneCurveFilter;
                    break;
                case WHISPER:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.bw_whisper));
                    filter = toneCurveFilter;
                    break;
                case CINAMON:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.cinamon));
                    filter = toneCurveFilter;
                    break;
                case CINEMA:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.cinema_acv));
                    filter = toneCurveFilter;
                    break;
                case COUNTRY:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.country));
                    filter = toneCurveFilter;
                    break;
                case BLUE_HAWAII:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.curve_bluehawaii));
                    filter = toneCurveFilter;
                    break;
                case PINK_LADY:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.curve_pinklady));
                    filter = toneCurveFilter;
                    break;
                case CUSTARD:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.custard));
                    filter = toneCurveFilter;
                    break;
                case DAWN:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.dawn));
                    filter = toneCurveFilter;
                    break;
                case DREMA:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.drama_acv));
                    filter = toneCurveFilter;
                    break;
                case DUSK:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.dusk));
                    filter = toneCurveFilter;
                    break;
                case GINGER:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.ginger));
                    filter = toneCurveFilter;
                    break;
                case KEITH:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.keith));
                    filter = toneCurveFilter;
                    break;
                case MAKARON:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.macaron));
                    filter = toneCurveFilter;
                    break;
                case MINETLCE:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.mint_ice));
                    filter = toneCurveFilter;
                    break;
                case MORNING:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.morning));
                    filter = toneCurveFilter;
                    break;
                case NASHWILLE:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.nashville));
                    filter = toneCurveFilter;
                    break;
                case NOON:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.noon));
                    filter = toneCurveFilter;
                    break;
                case OPERA:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.opera_acv));
                    filter = toneCurveFilter;
                    break;
                case PISTACHIO:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.pistachio));
                    filter = toneCurveFilter;
                    break;
                case ROSE:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.rose));
                    filter = toneCurveFilter;
                    break;
                case ROSY_CREAM:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.rosy_cream));
                    filter = toneCurveFilter;
                    break;
                case ROY:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.roy));
                    filter = toneCurveFilter;
                    break;
                case SORBET:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.sorbet));
                    filter = toneCurveFilter;
                    break;
                case SPRING:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.spring));
                    filter = toneCurveFilter;
                    break;
                case SUMMER:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.summer));
                    filter = toneCurveFilter;
                    break;
                case SUNSHOWER:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.sunshower));
                    filter = toneCurveFilter;
                    break;
                case TOM:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.tom));
                    filter = toneCurveFilter;
                    break;
                case TONE_CURVE:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.tone_cuver_sample));
                    filter = toneCurveFilter;
                    break;
                case VANILLIA:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.vanilla));
                    filter = toneCurveFilter;
                    break;
                case WATER:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.water));
                    filter = toneCurveFilter;
                    break;
                case WINTER:
                    toneCurveFilter.setFromCurveFileInputStream(getApplicationContext().getResources().openRawResource(R.raw.winter));
                    filter = toneCurveFilter;
                    break;
                // Preset cases: each builds its own filter class with the application context.
                case FILTER1977:
                    filter = new Filter1977(getApplicationContext());
                    break;
                case AMARO:
                    filter = new AmaroFilter(getApplicationContext());
                    break;
                case BRANNAN:
                    filter = new BrannanFilter(getApplicationContext());
                    break;
                case EARLYBIRD:
                    filter = new EarlybirdFilter(getApplicationContext());
                    break;
                case HEFE:
                    filter = new HefeFilter(getApplicationContext());
                    break;
                case HUDSON:
                    filter = new HudsonFilter(getApplicationContext());
                    break;
                case INKWELL:
                    filter = new InkwellFilter(getApplicationContext());
                    break;
                case LOMO:
                    filter = new LomoFilter(getApplicationContext());
                    break;
                case LORDKEVIN:
                    filter = new LordKevinFilter(getApplicationContext());
                    break;
                case RISE:
                    filter = new RiseFilter(getApplicationContext());
                    break;
                case SIERRA:
                    filter = new SierraFilter(getApplicationContext());
                    break;
                case SUTRO:
                    filter = new SutroFilter(getApplicationContext());
                    break;
                case TOSTER:
                    filter = new ToasterFilter(getApplicationContext());
                    break;
                case VALENCIA:
                    filter = new ValenciaFilter(getApplicationContext());
                    break;
                case WALDEN:
                    filter = new WaldenFilter(getApplicationContext());
                    break;
                case XPROLL:
                    filter = new XproIIFilter(getApplicationContext());
                    break;
                // Lookup cases: each decodes a drawable as the lookup table for lookupFilter, and
                // some cases share one drawable.
                case SUNSET:
                case CYANO:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.chelsia);
                    lookupFilter.setBitmap(bitmap);
                    filter = lookupFilter;
                    break;
                case TIMBER:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.rome);
                    lookupFilter.setBitmap(bitmap);
                    filter = lookupFilter;
                    break;
                case GLAM:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.cyano);
                    lookupFilter.setBitmap(bitmap);
                    filter = lookupFilter;
                    break;
                case BW:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.sepia);
                    lookupFilter.setBitmap(bitmap);
                    filter = lookupFilter;
                    break;
                case BW200:
                case COMMON:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.common);
                    lookupFilter.setBitmap(bitmap);
                    filter = lookupFilter;
                    break;
                case BW800:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bw);
                    lookupFilter.setBitmap(bitmap);
                    filter = lookupFilter;
                    break;
                case CHELSIA:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bw200);
                    lookupFilter.setBitmap(bitmap);
                    filter = lookupFilter;
                    break;
                case ROME:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bw800);
                    lookupFilter.setBitmap(bitmap);
                    filter = lookupFilter;
                    break;
                case NORMAL:
                    filter = new GPUImageFilter();
                    break;
                default:
                    filter = new GPUImageFilter();
                    break;
            }
            // Replaces whatever filter the view had before.
            gpuImageView.setFilter(filter);
        }
    }

    /**
     * Only request code 6 for storage permission resumes the pending action: GALLERY reopens the
     * picker and SAVE_IMAGE starts the save and share.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 6 && perms.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            switch (pendingAction) {
                case GALLERY:
                    requestGalleryPick();
                    break;
                case SAVE_IMAGE:
                    new ShareImageTask().execute();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A plain denial does nothing. When the permission is permanently denied, the app settings
     * dialog is offered unless the activity is finishing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) && !isFinishing()) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Forwards the results to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only the three bottom tab layouts register this listener in bindViews; the id check passes
     * them through to onTabClick.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_artwork || id == R.id.layout_filter || id == R.id.layout_text) {
            onTabClick(view);
        }
    }

    /**
     * appBarLayout and bottomNavigation are looked up before bindViews because its layout listener
     * anchors the canvas between them. StartupHelper failures are printed and do not stop the
     * editor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main);
        setupToolbar();
        this.appBarLayout = findViewById(R.id.appBarLayout);
        this.databaseHelper = new DatabaseHelper(getApplicationContext());
        this.bottomNavigation = findViewById(R.id.bottom_navigation);
        this.applicationClass = (ApplicationClass) getApplication();
        readIntentExtras();
        loadSessionData();
        initAdapters();
        bindViews();
        // FILTER is set directly; onTabClick on the filter tab only recolors the tabs and leaves
        // mode as set here.
        mode = EditorMode.FILTER;
        onTabClick(filterLayout);
        try {
            new StartupHelper(this).run();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initHelpers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Requests a garbage collection as the activity goes away; System.gc is only a hint to
            // the runtime.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the current canvas to an image file off the main thread and opens the preview when
     * done.
     */
    private class ShareImageTask extends AsyncTask<Void, Void, Void> {
        String saveImagePath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the selection so no sticker is selected when the screen is captured.
            stickerView.clearSelection();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... args) {
            // onPostExecute treats a null path as a failed capture.
            saveImagePath = ImageSaver.saveScreenshot(getApplicationContext(), null, stickerView, gpuImageView);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (saveImagePath != null) {
                // The saved file also becomes cameraFile.
                cameraFile = new File(saveImagePath);
                showPreviewDialog(new File(saveImagePath));
            } else {
                Toast.makeText(applicationClass, "Error to capture image.", Toast.LENGTH_SHORT).show();
            }
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards only user drags, so setProgress calls made while a panel is refreshed do not change
     * the sticker's alpha.
     */
    private class StickerAlphaListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                stickerView.setStickerAlpha(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Adding and clicking a sticker both open the panel that matches its type, deleting closes
     * it, and a double tap opens the edit dialog for text stickers only.
     */
    private class StickerOperationListener implements StickerView.OnStickerOperationListener {
        /**
         * Clearing the selection leaves any open panel as it is.
         */
        @Override
        public void onSelectionCleared() {

        }

        @Override
        public void onStickerAdded(Sticker sticker) {
            if (sticker instanceof TextSticker) {
                showTextPanel((TextSticker) sticker);
            } else if (sticker instanceof DrawableSticker) {
                showArtworkPanel((DrawableSticker) sticker);
            }
        }

        @Override
        public void onStickerClicked(Sticker sticker) {
            if (sticker instanceof TextSticker) {
                showTextPanel((TextSticker) sticker);
            } else if (sticker instanceof DrawableSticker) {
                showArtworkPanel((DrawableSticker) sticker);
            }
        }

        @Override
        public void onStickerDeleted(Sticker sticker) {
            if (sticker instanceof TextSticker) {
                hideTextPanelAnimated();
            } else if (sticker instanceof DrawableSticker) {
                hideArtworkPanelAnimated();
            }
        }

        @Override
        public void onStickerDoubleTapped(Sticker sticker) {
            if (sticker instanceof TextSticker) {
                showTextDialog(false);
            }
        }
    }

    /**
     * Connects the layer list to the sticker view: onStartDrag begins a reorder through the item
     * touch helper, a delete removes the sticker, and a selection makes it current and hides the
     * list.
     */
    private class LayerListener implements OnLayerChangeListener {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder, int position) {
            itemTouchHelper.startDrag(viewHolder);
        }

        @Override
        public void onLayerDeleted(int position, Sticker sticker) {
            stickerView.removeSticker(sticker);
        }

        @Override
        public void onLayerSelected(int position, Sticker sticker) {
            stickerView.setCurrentSticker(sticker);
            AppUtils.hideView(getApplicationContext(), layerListLayout);
        }
    }

    /**
     * Saves the edited template off the main thread. It replaces the old thumbnail with one
     * rendered from the filtered image and the stickers, writes the template row, and after a
     * short delay leaves the editor with the saved template's position and id.
     */
    private class TemplateSaveTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        Template template = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stickerView.clearSelection();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            thumbPath = thumbPath.replace("file:///", "/");
            MemoryCacheUtils.removeFromCache("file://" + thumbPath, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + thumbPath, ImageLoader.getInstance().getDiskCache());

            new File(thumbPath).delete();

            // The thumbnail starts from the GPU-rendered bitmap with the current filter applied,
            // not from the raw image.
            bitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();

            this.template = new Template(templateId, filterPosition, AppUtils.currentDate(), templateTitle, "file://" + renderThumbnail(imagePath, bitmap), imagePath, stickerWidth + "," + stickerHeight, stickerView.getJson(), isNative);
            databaseHelper.updateTemplate(this.template);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Waits 2300 ms on the main thread before hiding the overlay and finishing.
            new Handler().postDelayed(this::onSaveFinished, 2300);
        }

        private void onSaveFinished() {
            progressLayout.setVisibility(View.GONE);
            openTemplate(true);
        }

        /**
         * Writes the bitmap as a JPEG at quality 100 next to the template image, named "th_" plus
         * the current time in milliseconds, so each save produces a new file name. Returns the
         * absolute path, or null when writing fails.
         */
        String saveThumbnail(Bitmap bitmap, String imagePath) {
            try {
                File imageFile = new File(imagePath.replace("file:///", "/"));
                File thumbFile = new File(imageFile.getParent(), "th_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream fos = new FileOutputStream(thumbFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                return thumbFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // Scales the shorter side to 400px and draws the stickers on top before saving
        String renderThumbnail(String imagePath, Bitmap imageBitmap) {
            // Example: a 1200x800 bitmap has shorter side 800, so scale 0.5 gives 600x400; an
            // 800x1200 bitmap gives 400x600, and a square one gives 400x400.
            float scale = 400.0f / (imageBitmap.getHeight() > imageBitmap.getWidth() ? imageBitmap.getWidth() : imageBitmap.getHeight());
            Bitmap scaledBitmap = imageBitmap.getHeight() > imageBitmap.getWidth() ? Bitmap.createScaledBitmap(imageBitmap, 400, (int) (imageBitmap.getHeight() * scale), false) : Bitmap.createScaledBitmap(imageBitmap, (int) (imageBitmap.getWidth() * scale), 400, false);
            // Stickers are drawn onto the scaled copy, with its width as the size reference,
            // before the JPEG is written.
            stickerView.drawStickers(new Canvas(scaledBitmap), scaledBitmap.getWidth());
            return saveThumbnail(scaledBitmap, imagePath);
        }
    }

}
