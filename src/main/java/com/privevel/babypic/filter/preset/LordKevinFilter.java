package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The Lord Kevin preset: a tone curve read from its raw curve file.
 */
public class LordKevinFilter extends GPUImageToneCurveFilter {

    public LordKevinFilter(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.lordkevin));
    }
}
