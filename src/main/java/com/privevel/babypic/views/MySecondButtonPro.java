/*
 * Another button identical in behaviour to MyPrimaryButtonPro and MyRestoreButton: its sole
 * constructor applies the condensed bold serif typeface obtained from TypefaceCache after super.
 */
package com.privevel.babypic.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.privevel.babypic.utils.TypefaceCache;

/**
 * Button in the app's button font from assets/fonts.
 */
public class MySecondButtonPro extends AppCompatButton {

    public MySecondButtonPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceCache.getTypeface(context, "fonts/DejaVuSerifCondensed-Bold.ttf"));
    }
}
