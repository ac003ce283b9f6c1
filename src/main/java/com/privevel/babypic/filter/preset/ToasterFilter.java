package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The Toaster preset: a tone curve read from its raw curve file.
 */
public class ToasterFilter extends GPUImageToneCurveFilter {

    public ToasterFilter(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.toaster));
    }
}
