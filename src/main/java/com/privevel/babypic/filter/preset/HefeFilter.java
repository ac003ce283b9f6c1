package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The Hefe preset: a tone curve read from its raw curve file.
 */
public class HefeFilter extends GPUImageToneCurveFilter {

    public HefeFilter(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.hefe));
    }
}
