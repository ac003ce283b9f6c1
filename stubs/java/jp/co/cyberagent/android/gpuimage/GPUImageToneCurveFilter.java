// Stand-in for the OpenGL renderer jp.co.cyberagent.android.gpuimage (1.x names): the host has no GL,
// so the curves of a Photoshop .acv file are only read and kept; no pixels are changed.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A tone curve filter. A curve file holds a version, a curve count, then per curve a point count and
 * (output, input) pairs, each a big-endian 16-bit value from 0 to 255.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {

    private final ArrayList<PointF[]> curves = new ArrayList<>();

    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(input);
            in.readShort();
            int curveCount = in.readShort();
            curves.clear();
            for (int i = 0; i < curveCount; i++) {
                PointF[] points = new PointF[in.readShort()];
                for (int j = 0; j < points.length; j++) {
                    float y = in.readShort() / 255f;
                    float x = in.readShort() / 255f;
                    points[j] = new PointF(x, y);
                }
                curves.add(points);
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
