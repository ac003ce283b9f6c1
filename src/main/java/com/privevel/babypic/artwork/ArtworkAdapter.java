/*
 * Shows a list of ArtworkItem rows in a RecyclerView. Each row shows a title, a banner image
 * loaded from the app's assets, and a status icon picked from the item's paid flag and status. The
 * adapter keeps a reference to the caller's list, so getItem and binding both read the same
 * entries. Row clicks go to the OnItemClickListener with the position the row was bound at.
 */
package com.privevel.babypic.artwork;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privevel.babypic.R;
import com.privevel.babypic.utils.AppUtils.ArtworkState;
import com.privevel.babypic.views.FontTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Adapter class to show artwork list
 */
public class ArtworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<ArtworkItem> items;
    private Activity activity;
    private OnItemClickListener listener;

    private DisplayImageOptions displayOptions;

    ArtworkAdapter(Activity activity,
                   ArrayList<ArtworkItem> items,
                   OnItemClickListener listener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.listener = listener;

        // Built once and shared by every row. The placeholder drawable is shown while an image
        // loads, when it fails, and when the URI is empty. Bitmaps are cached in memory and on
        // disk and downsampled by powers of two. RGB_565 uses 2 bytes per pixel instead of the 4
        // that ARGB_8888 needs.
        displayOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.uil_rectangle)
                .showImageOnFail(R.drawable.uil_rectangle)
                .showImageForEmptyUri(R.drawable.uil_rectangle)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Each row is inflated without attaching it to the parent, since RecyclerView adds it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArtworkViewHolder(
                inflater.inflate(R.layout.child_artwork_item, parent, false
                ));
    }

    /**
     * Rows are recycled, so every branch below sets the icon's visibility explicitly; otherwise a
     * row would keep the state of the item it showed before. For free items (isPaid 0), a NONE or
     * PURCHASED status shows the download icon and any other status hides it. For any non-zero
     * isPaid, NONE shows the lock, PURCHASED shows the download icon, and DOWNLOADED or any other
     * value hides it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArtworkItem artworkItem = items.get(position);
        ArtworkViewHolder viewHolder = (ArtworkViewHolder) holder;

        // if its free artwork
        if(artworkItem.getIsPaid() == 0) {
            // if its not downloaded yet
            if(artworkItem.getStatus() == ArtworkState.NONE.getValue() ||
                    artworkItem.getStatus() == ArtworkState.PURCHASED.getValue()) {
                viewHolder.buyButton.setVisibility(View.VISIBLE);
                viewHolder.buyButton.setImageResource(R.drawable.ic_cloud_download);
            } else {

                if(artworkItem.getStatus() == ArtworkState.DOWNLOADED.getValue()) {
                    viewHolder.buyButton.setVisibility(View.GONE);
                } else {
                    viewHolder.buyButton.setVisibility(View.GONE);
                }

                viewHolder.buyButton.setVisibility(View.GONE);
            }
        }
        // if its paid artwork
        else {
            // if its NOT purchased
            if(artworkItem.getStatus() == ArtworkState.NONE.getValue()) {
                viewHolder.buyButton.setVisibility(View.VISIBLE);
                viewHolder.buyButton.setImageResource(R.drawable.ic_lock_icon);
            } else if(artworkItem.getStatus()
                    == ArtworkState.DOWNLOADED.getValue()) {
                viewHolder.buyButton.setVisibility(View.GONE);
            } else {
                if(artworkItem.getStatus() == ArtworkState.PURCHASED.getValue()) {
                    viewHolder.buyButton.setVisibility(View.VISIBLE);
                    viewHolder.buyButton.setImageResource(R.drawable.ic_cloud_download);
                } else {
                    viewHolder.buyButton.setVisibility(View.GONE);
                }
            }
        }

        // A failure while setting the title or tint is printed and does not stop the banner load
        // or click wiring below.
        try {
            viewHolder.titleView.setText(items.get(position).getTitle());
            viewHolder.buyButton.setColorFilter(
                    ContextCompat.getColor(activity.getApplicationContext(),
                            R.color.colorPrimaryDark));
        } catch(Exception e) {
            e.printStackTrace();
        }

        ImageLoader.getInstance().displayImage("assets://images/"
                + items.get(position).getImage(), viewHolder.bannerView, displayOptions);

        // The click handler is replaced on every bind, so a recycled row never fires for its
        // previous item.
        viewHolder.itemView.setOnClickListener(view ->
                onItemClicked(holder, position, view)
        );
    }

    /**
     * A holder position of -1 means the row is no longer bound to the adapter, so the click is
     * dropped.
     */
    private void onItemClicked(RecyclerView.ViewHolder holder, int position, View view) {
        if(holder.getAdapterPosition() != -1 && listener != null) {
            listener.onItemClick(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty list rather than throwing.
        return items == null ? 0 : items.size();
    }

    ArtworkItem getItem(int position) { return items.get(position); }

    /**
     * Looks up the three child views once per inflated row so that binding does not search the
     * view tree again.
     */
    private class ArtworkViewHolder extends RecyclerView.ViewHolder {

        FontTextView titleView;
        ImageView buyButton;
        ImageView bannerView;

        ArtworkViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.textViewTitle);
            buyButton = itemView.findViewById(R.id.buttonBuy);
            bannerView = itemView.findViewById(R.id.imageViewBanner);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
