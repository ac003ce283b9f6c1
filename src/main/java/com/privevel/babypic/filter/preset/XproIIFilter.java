package com.privevel.babypic.filter.preset;

import android.content.Context;

import com.privevel.babypic.R;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The X-Pro II preset: a tone curve read from its raw curve file.
 */
public class XproIIFilter extends GPUImageToneCurveFilter {

    public XproIIFilter(Context context) {
        setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.xproii));
    }
}
