/*
 * Lists the stickers as reorderable layer rows, each showing a text sticker's text or a drawable
 * sticker's image, with a drag handle and a delete button. Taps, deletes and drag starts go to an
 * OnLayerChangeListener along with the row's current adapter position and sticker. Through
 * ItemMoveAdapter, onItemMove reorders the shared layers list while a row is dragged.
 * LayerViewHolder tints the row while it is picked up and rebinds the whole list when it is
 * released.
 */
package com.privevel.babypic.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privevel.babypic.R;
import com.privevel.babypic.helper.ItemMoveAdapter;
import com.privevel.babypic.helper.ItemMoveViewHolder;
import com.privevel.babypic.helper.OnLayerChangeListener;
import com.privevel.babypic.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;

import java.util.Collections;
import java.util.List;

public class StickerLayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveAdapter {

    private final OnLayerChangeListener listener;
    private final Activity activity;
    /**
     * The list given to the constructor, held directly, so moves made by onItemMove change the
     * caller's list too.
     */
    private final List<Sticker> layers;

    public StickerLayerAdapter(Activity context, List<Sticker> layers, OnLayerChangeListener listener) {
        this.listener = listener;
        this.activity = context;
        this.layers = layers;
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated from child_layer2 without being attached; the RecyclerView adds them.
        return new LayerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_layer2,
                viewGroup, false));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Only LayerViewHolder rows are bound, and onCreateViewHolder creates no other kind.
        if (holder instanceof LayerViewHolder) {
            LayerViewHolder layerViewHolder = (LayerViewHolder) holder;
            // The delete listener reads the position at tap time, like the other listeners.
            layerViewHolder.deleteView.setOnClickListener(v -> onDeleteClicked(layerViewHolder, v));

            // Text stickers show their text, and picture stickers show their image. Any other
            // type leaves both views as the recycled row had them.
            if (layers.get(i) instanceof TextSticker) {
                layerViewHolder.thumbnailView.setVisibility(View.GONE);
                layerViewHolder.nameView.setVisibility(View.VISIBLE);
                TextSticker layer = (TextSticker) layers.get(i);
                layerViewHolder.nameView.setText(layer.getText());
                layerViewHolder.nameView.setTypeface(layer.getTypeface());
                // getHexColor must give a string Color.parseColor accepts, such as "#FF0000", or
                // binding throws IllegalArgumentException.
                layerViewHolder.nameView.setTextColor(Color.parseColor(layer.getHexColor()));
                layerViewHolder.nameView.setAlpha(AppUtils.mapToRange(layer.getAlpha(), 0.0f, 1.0f));
            } else if (layers.get(i) instanceof DrawableSticker) {
                layerViewHolder.nameView.setVisibility(View.GONE);
                layerViewHolder.thumbnailView.setVisibility(View.VISIBLE);
                DrawableSticker layer = (DrawableSticker) layers.get(i);
                // The image is loaded from the sticker's file path with the loader's default
                // options.
                ImageLoader.getInstance().displayImage("file://" + layer.getPath(),
                        layerViewHolder.thumbnailView);
                // setColorFilter with a plain color tints the image in SRC_ATOP mode, so the
                // picture takes the sticker's color.
                layerViewHolder.thumbnailView.setColorFilter(layer.getColor());
                layerViewHolder.thumbnailView.setAlpha(AppUtils.mapToRange(layer.getAlpha(), 0.0f, 1.0f));
            }

            // The click listeners take the sticker at the holder's current position, so a row stays
            // right after a delete (which rebinds no other row) as after a drag.
            layerViewHolder.nameView.setOnClickListener(v -> onLayerNameClicked(layerViewHolder, i, v));
            layerViewHolder.thumbnailView.setOnClickListener(v -> onLayerClicked(layerViewHolder, i, v));
            layerViewHolder.handleView.setOnTouchListener((v, event) -> onHandleTouched(layerViewHolder, v, event));
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries in layers and moves the row to match; returning true accepts the
        // move.
        Collections.swap(layers, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Only tells the RecyclerView the row is gone; nothing is removed from layers here.
        notifyItemRemoved(position);
    }

    private void onLayerClicked(LayerViewHolder holder, int position, View view) {
        listener.onLayerSelected(holder.getAdapterPosition(), layers.get(holder.getAdapterPosition()));
    }

    /**
     * Returns early for rows that no longer have an adapter position. The sticker is read from
     * layers and passed to the listener before the row removal is announced.
     */
    private void onDeleteClicked(LayerViewHolder holder, View view) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        listener.onLayerDeleted(holder.getAdapterPosition(), layers.get(holder.getAdapterPosition()));
        onItemDismiss(holder.getAdapterPosition());
    }

    // Touching the handle starts dragging the row
    private boolean onHandleTouched(LayerViewHolder holder, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onStartDrag(holder, holder.getAdapterPosition());
        }
        // Returning false leaves the touch unconsumed, so the view's other touch handling still
        // receives it.
        return false;
    }

    private void onLayerNameClicked(LayerViewHolder holder, int position, View view) {
        // Reports the same thing as a thumbnail tap: the current position and the sticker there.
        listener.onLayerSelected(holder.getAdapterPosition(), layers.get(holder.getAdapterPosition()));
    }

    /**
     * Implements ItemMoveViewHolder so the drag code can mark the row while it is held and restore
     * it when it is dropped.
     */
    private class LayerViewHolder extends RecyclerView.ViewHolder implements ItemMoveViewHolder {

        private final AppCompatTextView nameView;
        private final AppCompatImageView thumbnailView;
        private final AppCompatImageView handleView;
        private final AppCompatImageView deleteView;

        LayerViewHolder(final View itemView) {

            super(itemView);
            nameView = itemView.findViewById(R.id.text_view);
            thumbnailView = itemView.findViewById(R.id.image_view);
            handleView = itemView.findViewById(R.id.handle);
            deleteView = itemView.findViewById(R.id.imageViewDelete);
        }

        @Override
        public void onItemSelected() {
            // While a row is held, it gets the semi-transparent primary background.
            itemView.setBackgroundColor(ContextCompat.getColor(activity,
                    R.color.colorPrimaryTransparent));
        }

        @Override
        public void onItemClear() {
            // Dropping the row clears the tint.
            itemView.setBackgroundColor(Color.TRANSPARENT);
            // Rebinds every row after a drop.
            StickerLayerAdapter.this.notifyDataSetChanged();
        }
    }
}
