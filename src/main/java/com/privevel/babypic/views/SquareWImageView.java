/*
 * Squares itself at measure time by passing the width spec for both dimensions, so the parent's
 * height spec is ignored; an exact 120px width yields 120x120.
 */
package com.privevel.babypic.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view as tall as it is wide.
 */
public class SquareWImageView extends AppCompatImageView {

    public SquareWImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
