package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The Lomo preset: a tone curve read from its raw curve file.
 */
public class LomoFilter extends GPUImageToneCurveFilter {

    public LomoFilter(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.lomo));
    }
}
