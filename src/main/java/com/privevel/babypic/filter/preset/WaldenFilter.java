package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The Walden preset: a tone curve read from its raw curve file.
 */
public class WaldenFilter extends GPUImageToneCurveFilter {

    public WaldenFilter(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.walden));
    }
}
