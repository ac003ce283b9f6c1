package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The Inkwell preset: a tone curve read from its raw curve file.
 */
public class InkwellFilter extends GPUImageToneCurveFilter {

    public InkwellFilter(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.inkwell));
    }
}
