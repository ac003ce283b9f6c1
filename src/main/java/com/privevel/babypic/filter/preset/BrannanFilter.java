package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The Brannan preset: a tone curve read from its raw curve file.
 */
public class BrannanFilter extends GPUImageToneCurveFilter {

    public BrannanFilter(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.brannan));
    }
}
