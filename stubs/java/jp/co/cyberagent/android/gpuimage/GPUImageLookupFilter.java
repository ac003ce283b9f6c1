// Stand-in for the OpenGL renderer jp.co.cyberagent.android.gpuimage (1.x names): the host has no GL,
// so the lookup image is only kept; no pixels are changed.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * A colour lookup filter, given its lookup image.
 */
public class GPUImageLookupFilter extends GPUImageFilter {

    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
