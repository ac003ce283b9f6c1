/*
 * Shows an artwork's preview images as a list of square image views. Each view is drawn at 70%
 * size, and the images are loaded from the given paths with the app's default loader options. A
 * tap reports the artwork and the row's current adapter position to OnPreviewClickListener.
 * getPath turns a thumbnail path into its full-size path.
 */
package com.privevel.babypic.artwork;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privevel.babypic.R;
import com.privevel.babypic.utils.ApplicationClass;
import com.privevel.babypic.views.SquareWImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter class to show artwork preview list
 */
public class PreviewAdapter extends RecyclerView.Adapter {

    private OnPreviewClickListener listener;
    private ArrayList<String> paths;
    private ArtworkItem artwork;

    PreviewAdapter(ArtworkItem artwork,
                   ArrayList<String> paths,
                   OnPreviewClickListener listener) {
        this.listener = listener;
        this.paths = paths;
        this.artwork = artwork;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPreviewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPreview((PreviewViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null or empty path list gives zero rows.
        return paths != null && paths.size() > 0 ? paths.size() : 0;
    }

    String getPath(int position) {
        // Removes the "th_" prefix after every slash. For example, "x/th_1.jpg" becomes "x/1.jpg".
        return paths.get(position).replace("/th_" ,"/");
    }

    public PreviewViewHolder createPreviewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_artwork, parent, false);
        return new PreviewViewHolder(view);
    }

    public void bindPreview(PreviewViewHolder holder, int position) {
        ImageLoader.getInstance().displayImage(paths.get(position), holder.imageView, ApplicationClass.getDefaultOptions());

        holder.itemView.setOnClickListener(view ->
                onItemClicked(holder, view)
        );
    }

    /**
     * Reads the holder's position at click time, so the reported index matches the current list.
     * Clicks on rows that are no longer bound are ignored.
     */
    private void onItemClicked(PreviewViewHolder holder, View view) {
        int clickedPosition = holder.getAdapterPosition();
        if(clickedPosition != RecyclerView.NO_POSITION && listener != null) {
            listener.onPreviewClick(artwork, clickedPosition);
        }
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {
        SquareWImageView imageView;

        PreviewViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            // The scale is set once per holder when it is created. It shrinks only the drawn
            // image, not the cell's layout size, and lasts through recycling.
            imageView.setScaleX(0.7f);
            imageView.setScaleY(0.7f);
        }
    }

    public interface OnPreviewClickListener {
        void onPreviewClick(ArtworkItem artwork, int clickedPosition);
    }
}
