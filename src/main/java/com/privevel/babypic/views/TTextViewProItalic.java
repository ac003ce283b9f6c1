/*
 * Each instance inflated from a layout gets the italic DejaVu serif typeface from assets through
 * TypefaceCache, applied once in the two-argument constructor after super.
 */
package com.privevel.babypic.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.privevel.babypic.utils.TypefaceCache;

/**
 * Text view in the app's italic font from assets/fonts.
 */
public class TTextViewProItalic extends AppCompatTextView {

    public TTextViewProItalic(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceCache.getTypeface(context, "fonts/DejaVuSerif-Italic.ttf"));
    }
}
