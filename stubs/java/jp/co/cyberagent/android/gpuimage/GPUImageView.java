// Stand-in for the OpenGL renderer jp.co.cyberagent.android.gpuimage (1.x names): the host has no GL,
// so this view shows the image in a plain ImageView child; the filter is kept but not drawn.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

/**
 * A view showing one image (a file uri) through its GPUImage.
 */
public class GPUImageView extends FrameLayout {

    private final GPUImage gpuImage;
    private final ImageView imageView;
    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Uri uri) {
        gpuImage.setImage(new File(uri.getPath()));
        imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        gpuImage.setFilter(filter);
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }
}
