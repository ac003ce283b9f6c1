// Stand-in for the OpenGL renderer jp.co.cyberagent.android.gpuimage (1.x names): the host has no GL,
// so the image is decoded and handed back as it is; the filter is kept but not drawn into the pixels.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Holds one image and the filter chosen for it.
 */
public class GPUImage {

    public enum ScaleType { CENTER_INSIDE }

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(File file) {
        image = BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * A new bitmap each call, as the renderer gives: callers recycle what they get.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : image.copy(image.getConfig(), true);
    }
}
