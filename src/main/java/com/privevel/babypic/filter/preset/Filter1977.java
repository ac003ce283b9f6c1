package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The 1977 preset: a tone curve read from its raw curve file.
 */
public class Filter1977 extends GPUImageToneCurveFilter {

    public Filter1977(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.filter1977));
    }
}
