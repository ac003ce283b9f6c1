package com.privevel.babypic.helper;

/**
 * A row that hears when a drag or swipe picks it up and when it is let go.
 */
public interface ItemMoveViewHolder {

    void onItemSelected();

    void onItemClear();
}
