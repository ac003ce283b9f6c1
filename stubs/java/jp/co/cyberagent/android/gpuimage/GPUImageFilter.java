// Stand-in for the OpenGL renderer jp.co.cyberagent.android.gpuimage (1.x names): the host has no GL,
// so a filter only says which effect was chosen; no pixels are changed.
package jp.co.cyberagent.android.gpuimage;

/**
 * A plain filter: leaves the image unchanged.
 */
public class GPUImageFilter {
}
