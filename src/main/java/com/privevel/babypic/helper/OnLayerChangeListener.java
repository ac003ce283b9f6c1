/*
 * Callbacks from the sticker layer list to its host: a row wanting a drag, a layer deleted, a
 * layer selected.
 */
package com.privevel.babypic.helper;

import android.support.v7.widget.RecyclerView;

import com.xiaopo.flying.sticker.Sticker;

/**
 * Events from the sticker layer list.
 */
public interface OnLayerChangeListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder, int position);

    void onLayerDeleted(int position, Sticker sticker);

    void onLayerSelected(int position, Sticker sticker);
}
