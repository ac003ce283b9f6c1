/*
 * Sits between ItemTouchHelper and an ItemMoveAdapter: a drag forwards each swap to onItemMove and
 * a swipe hands the row to onItemDismiss. Rows that implement ItemMoveViewHolder also hear when
 * they are picked up and when they are let go.
 */
package com.privevel.babypic.layer;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.privevel.babypic.helper.ItemMoveAdapter;
import com.privevel.babypic.helper.ItemMoveViewHolder;

/**
 * Moves rows up and down and swipes them away through an ItemMoveAdapter. Drag enabled means a
 * long press starts a drag; ItemTouchHelper.startDrag works either way.
 */
public class StickerTouchCallback extends ItemTouchHelper.Callback {

    private final ItemMoveAdapter adapter;
    private boolean dragEnabled = true;
    private boolean swipeEnabled = true;

    public StickerTouchCallback(ItemMoveAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags move only vertically; swipes go sideways, with START and END following the layout
        // direction, so they mirror in right-to-left layouts.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Both positions are read at the moment of the move, and the helper treats the swap as
        // done only when the adapter returns true.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A non-idle state means a drag or swipe has just taken this holder; on the return to idle
        // the helper passes null, which the instanceof check skips.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemMoveViewHolder) {
            ((ItemMoveViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The helper resets the row's view first, and only then does the row hear onItemClear.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemMoveViewHolder) {
            ((ItemMoveViewHolder) viewHolder).onItemClear();
        }
    }
}
