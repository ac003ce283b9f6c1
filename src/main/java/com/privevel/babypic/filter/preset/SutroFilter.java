package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The Sutro preset: a tone curve read from its raw curve file.
 */
public class SutroFilter extends GPUImageToneCurveFilter {

    public SutroFilter(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.sutro));
    }
}
