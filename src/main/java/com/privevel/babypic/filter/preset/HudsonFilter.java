package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The Hudson preset: a tone curve read from its raw curve file.
 */
public class HudsonFilter extends GPUImageToneCurveFilter {

    public HudsonFilter(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.hudson));
    }
}
