package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The Rise preset: a tone curve read from its raw curve file.
 */
public class RiseFilter extends GPUImageToneCurveFilter {

    public RiseFilter(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.rise));
    }
}
