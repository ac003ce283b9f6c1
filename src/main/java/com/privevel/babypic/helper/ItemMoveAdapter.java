package com.privevel.babypic.helper;

/**
 * An adapter whose rows can be moved and dismissed through StickerTouchCallback.
 */
public interface ItemMoveAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
