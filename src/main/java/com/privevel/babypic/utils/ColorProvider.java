package com.privevel.babypic.utils;

import android.content.Context;

import com.privevel.babypic.R;

/**
 * The preset sticker colours, as hex strings, from the sticker_colors array.
 */
public class ColorProvider {

    private Context context;

    public ColorProvider(Context context) {
        this.context = context;
    }

    public String[] getColors() {
        return context.getResources().getStringArray(R.array.sticker_colors);
    }
}
