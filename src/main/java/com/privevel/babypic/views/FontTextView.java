/*
 * Every instance gets a typeface loaded through TypefaceCache from the asset path; the
 * two-argument constructor is the only one, so layouts or callers must supply both arguments.
 */
package com.privevel.babypic.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.privevel.babypic.utils.TypefaceCache;

/**
 * Text view in the app's text font from assets/fonts.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceCache.getTypeface(context, "fonts/DejaVuSansMono.ttf"));
    }
}
