/*
 * Lists filter presets in a RecyclerView, one row per FilterItem, each with a title and a
 * thumbnail, and reports taps to an OnFilterSelectedListener by position. onBindViewHolder picks
 * the title from the position and colors it from the selection state held in selectedPosition and
 * hasSelection. It loads the thumbnail from the bundled asset named by the item, or, when filePath
 * holds a path, renders that photo through the GPUImage filter that createFilter builds from the
 * item's FilterType. setSelectedPosition moves the highlight by changing that state and asking for
 * both affected rows to be rebound.
 */
package com.privevel.babypic.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privevel.babypic.R;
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
import com.privevel.babypic.model.FilterItem;
import com.privevel.babypic.utils.AppUtils;
import com.privevel.babypic.utils.FilterUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position whose title gets the highlight color. While it is 0, onBindViewHolder sets no title
     * color at all, so the highlight applies only to positions 1 and up.
     */
    private int selectedPosition = 0;
    /**
     * Starts false and is true after any setSelectedPosition call; a row is highlighted only while
     * it is true.
     */
    private boolean hasSelection = false;
    private Activity activity;
    /**
     * Held as given, so getItemCount, getFilterType and the asset thumbnails all read the caller's
     * list. A null list is reported as zero rows.
     */
    private ArrayList<FilterItem> filters;
    private OnFilterSelectedListener listener;
    /**
     * Path of the photo to preview filters on. It starts null, and while it is null or ten
     * characters or shorter, thumbnails come from the assets folder.
     */
    private String filePath = null;
    /**
     * Universal Image Loader settings shared by every thumbnail load, built once in the
     * constructor.
     */
    private DisplayImageOptions displayOptions;

    public FilterAdapter(Activity activity, ArrayList<FilterItem> filters, OnFilterSelectedListener listener) {
        super();
        this.activity = activity;
        this.filters = filters;
        this.listener = listener;
        // One placeholder drawable serves as both the loading image and the failure image, so a
        // failed load looks the same as one still in progress.
        ColorDrawable imageLoadingDrawable
                = new ColorDrawable(ContextCompat.getColor(activity.getApplicationContext(),
                R.color.place_holder_color));
        // Thumbnails get corners rounded by 4.5 dp converted to pixels and honor EXIF orientation.
        // They decode as RGB_565, two bytes per pixel with no alpha, and are downsampled by powers
        // of two. Results are cached in memory and on disk, so scrolling back to a row does not
        // decode the image again.
        displayOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(AppUtils.dpToPx(activity.getApplicationContext(),
                4.5f)))
                .showImageOnLoading(imageLoadingDrawable)
                .showImageOnFail(imageLoadingDrawable)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return filters == null ? 0 : filters.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // All rows share one layout; the view type does not change what is inflated.
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder creates only FilterViewHolder instances
        // through inflateViewHolder.
        FilterViewHolder viewHolder = (FilterViewHolder) holder;
        // Coloring is skipped whenever selectedPosition is 0, leaving the title color as the view
        // already had it. Otherwise the selected row gets colorPrimary and every other row
        // textDarkGrey.
        if (selectedPosition > 0) {
            if (hasSelection && i == selectedPosition) {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),
                        R.color.colorPrimary));
            } else {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),
                        R.color.textDarkGrey));
            }
        }

        // Titles depend on the position, not on the FilterItem. Position 0 gets the "normal" label
        // but hides it with INVISIBLE, so the label still takes its space. Position 1 shows the
        // same label visibly, and from position 2 on the title is built from the index, so
        // position 5 reads "F-5".
        if (i == 0) {
            viewHolder.titleView.setText(activity.getString(R.string.str_normal));
            viewHolder.titleView.setVisibility(View.INVISIBLE);

        } else if (i == 1) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(activity.getString(R.string.str_normal));
        } else {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(String.format("F-%s", i));
        }

        // With a photo path set, the thumbnail previews the filter on that photo
        if (getFilePath() != null && getFilePath().length() > 10) {
            // The photo is loaded and filtered synchronously during binding, with a new GPUImage
            // for each bind.
            GPUImage gpuImage = new GPUImage(activity.getApplicationContext());
            gpuImage.setImage(new File(filePath));
            // createFilter builds a new filter for this row's FilterType, loading its lookup image
            // or curve file each time.
            GPUImageFilter filter = createFilter(i);
            gpuImage.setFilter(filter);
            viewHolder.thumbnailView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            // After the filtered bitmap is set, the loader is also asked to show the plain file in
            // the same view, with the placeholder shown while it loads.
            ImageLoader.getInstance().displayImage("file://" + getFilePath(),
                    viewHolder.thumbnailView, displayOptions);
        } else {

            // Asset thumbnails are found by the file name each FilterItem carries, under
            // filter_thumb in the assets folder.
            ImageLoader.getInstance().displayImage("assets://filter_thumb/" + filters.get(i).getThumbnail(),
                    viewHolder.thumbnailView, displayOptions);
        }

        // The lambda keeps the bind-time position i, so the listener receives that value. Each
        // later rebind replaces the listener with one holding the new position.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, i, v));
    }

    /**
     * Inflates child_filter without attaching it, since the RecyclerView adds the row itself.
     */
    public FilterViewHolder inflateViewHolder(ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_filter,
                        parent, false);
        return new FilterViewHolder(view);
    }

    private void onItemClicked(RecyclerView.ViewHolder holder, int i, View view) {
        // Clicks on a row with no adapter position, such as one being removed, are dropped, as are
        // clicks made while no listener is set.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && listener != null) {
            listener.onFilterSelected(i);
        }
    }

    private String getFilePath() {
        return filePath;
    }

    /**
     * Unlike getItemCount, an empty or null list gives -1 rather than 0; a list of three items
     * gives 3.
     */
    public int getListSize() {
        return (filters != null && filters.size() > 0) ? filters.size() : -1;
    }

    /**
     * Needs a non-null list and 0 <= i < size, or the list access throws.
     */
    public FilterUtils.FilterType getFilterType(int i) {
        return filters.get(i).getType();
    }

    /**
     * Maps the item's FilterType to a GPUImage filter. Lookup cases decode a lookup image from
     * drawables, tone-curve cases read a curve file from raw resources, and the preset classes are
     * built from the application context. NORMAL and any type not listed fall back to a plain
     * GPUImageFilter, which passes the image through unchanged. Every call builds a new filter and
     * decodes its resource again; nothing is cached between calls.
     */
    private GPUImageFilter createFilter(int position) {
        GPUImageLookupFilter filter;
        GPUImageToneCurveFilter curveFilter;

        // The drawable each lookup case loads is set only by its case body. SUNSET and CYANO both
        // load chelsia, and BW200 and COMMON both load common.
        switch (getFilterType(position)) {
            case SUNSET:
                filter = new GPUImageLookupFilter();
                filter.setBitmap(BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),
                        R.drawable.chelsia));
                return filter;
            case CYANO:
                filter = new GPUImageLookupFilter();
                filter.setBitmap(BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),
                        R.drawable.chelsia));
                return filter;
            case TIMBER:
                filter = new GPUImageLookupFilter();
                filter.setBitmap(BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),
                        R.drawable.rome));
                return filter;
            case GLAM:
                filter = new GPUImageLookupFilter();
                filter.setBitmap(BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),
                        R.drawable.cyano));
                return filter;
            case BW:
                filter = new GPUImageLookupFilter();
                filter.setBitmap(BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),
                        R.drawable.sepia));
                return filter;
            case BW200:
                filter = new GPUImageLookupFilter();
                filter.setBitmap(BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),
                        R.drawable.common));
                return filter;
            case COMMON:
                filter = new GPUImageLookupFilter();
                filter.setBitmap(BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),
                        R.drawable.common));
                return filter;
            case NORMAL:
                return new GPUImageFilter();

            case CHELSIA:
                filter = new GPUImageLookupFilter();
                filter.setBitmap(BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),
                        R.drawable.bw200));
                return filter;

            case ROME:
                filter = new GPUImageLookupFilter();
                filter.setBitmap(BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),
                        R.drawable.bw800));
                return filter;

            case BW800:
                filter = new GPUImageLookupFilter();
                filter.setBitmap(BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),
                        R.drawable.bw));
                return filter;

            // Preset classes receive the application context rather than the Activity.
            case XPROLL:
                return new XproIIFilter(activity.getApplicationContext());
            case WALDEN:
                return new WaldenFilter(activity.getApplicationContext());
            case LOMO:
                return new LomoFilter(activity.getApplicationContext());
            case HUDSON:
                return new HudsonFilter(activity.getApplicationContext());
            case FILTER1977:
                return new Filter1977(activity.getApplicationContext());
            case SIERRA:
                return new SierraFilter(activity.getApplicationContext());
            case HEFE:
                return new HefeFilter(activity.getApplicationContext());
            case BRANNAN:
                return new BrannanFilter(activity.getApplicationContext());
            case INKWELL:
                return new InkwellFilter(activity.getApplicationContext());
            case VALENCIA:
                return new ValenciaFilter(activity.getApplicationContext());
            case SUTRO:
                return new SutroFilter(activity.getApplicationContext());
            case TOSTER:
                return new ToasterFilter(activity.getApplicationContext());
            case AMARO:
                return new AmaroFilter(activity.getApplicationContext());
            case EARLYBIRD:
                return new EarlybirdFilter(activity.getApplicationContext());
            case LORDKEVIN:
                return new LordKevinFilter(activity.getApplicationContext());
            case RISE:
                return new RiseFilter(activity.getApplicationContext());
            case WHISPER:
                // Each tone-curve case opens its raw resource as a stream and hands it to
                // setFromCurveFileInputStream, which reads the curve data from it before the
                // filter is returned.
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.bw_whisper));
                return curveFilter;
            case MEMORY:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.bw_memory));
                return curveFilter;

            case HAZE:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.bw_haze));
                return curveFilter;
            case DRAMA:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.bw_drama));
                return curveFilter;
            case NASHWILLE:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.nashville));
                return curveFilter;
            case VANILLIA:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.vanilla));
                return curveFilter;
            case BLUBERRY:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.blueberry));
                return curveFilter;
            case SORBET:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.sorbet));
                return curveFilter;
            case BOUQUTE:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.bouquet));
                return curveFilter;
            case BUTTER_CREAM:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.buttercream));
                return curveFilter;
            case CINEMA:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.cinema_acv));
                return curveFilter;
            case PINK_LADY:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.curve_pinklady));
                return curveFilter;
            case BLUE_HAWAII:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.curve_bluehawaii));
                return curveFilter;
            case OPERA:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.opera_acv));
                return curveFilter;
            case TONE_CURVE:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.tone_cuver_sample));
                return curveFilter;
            case DREMA:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.drama_acv));
                return curveFilter;
            case BUTTER_CUP:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.buttercup));
                return curveFilter;
            case TOM:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.tom));
                return curveFilter;
            case ROY:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.roy));
                return curveFilter;
            case SUNSHOWER:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.sunshower));
                return curveFilter;
            case ROSY_CREAM:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.rosy_cream));
                return curveFilter;
            case CINAMON:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.cinamon));
                return curveFilter;
            case KEITH:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.keith));
                return curveFilter;
            case GINGER:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.ginger));
                return curveFilter;
            case PISTACHIO:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.pistachio));
                return curveFilter;
            case WATER:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.water));
                return curveFilter;
            case BLOOM:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.bloom));
                return curveFilter;
            case MAKARON:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.macaron));
                return curveFilter;
            case BASIL:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.basil));
                return curveFilter;
            case CUSTARD:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.custard));
                return curveFilter;
            case MINETLCE:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.mint_ice));
                return curveFilter;
            case COUNTRY:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.country));
                return curveFilter;
            case ANDY:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.andy));
                return curveFilter;
            case SUMMER:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.summer));
                return curveFilter;
            case SPRING:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.spring));
                return curveFilter;
            case WINTER:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.winter));
                return curveFilter;
            case AUTUMN:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.autumn));
                return curveFilter;
            case DAWN:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.dawn));
                return curveFilter;
            case MORNING:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.morning));
                return curveFilter;
            case NOON:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.noon));
                return curveFilter;
            case AFTERNOON:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.afternoon));
                return curveFilter;
            case DUSK:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.dusk));
                return curveFilter;
            case ROSE:
                curveFilter = new GPUImageToneCurveFilter();
                curveFilter.setFromCurveFileInputStream(activity.getApplicationContext().getResources().openRawResource(R.raw.rose));
                return curveFilter;

            // Any FilterType without a case here gets the pass-through filter instead of an error.
            default:
                return new GPUImageFilter();

        }

    }

    /**
     * Moves the highlight by rebinding both the old and the new row. notifyItemChanged only
     * schedules the rebind, so each row is drawn with the state as it stands when this method
     * ends. The old row turns textDarkGrey and the new one colorPrimary, as long as the new
     * position is above 0; passing 0 turns off title coloring in onBindViewHolder.
     */
    public void setSelectedPosition(int selectedPosition) {
        hasSelection = false;
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = selectedPosition;
        hasSelection = true;
        notifyItemChanged(this.selectedPosition);
    }

    /**
     * Tap callback; it receives the row's bind-time position, which is also the index into the
     * filter list.
     */
    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }

    /**
     * Keeps the title and thumbnail views found once at creation, so binding does not search the
     * layout again.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView titleView;
        AppCompatImageView thumbnailView;

        FilterViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_view);
            thumbnailView = itemView.findViewById(R.id.image_view);
        }
    }
}
