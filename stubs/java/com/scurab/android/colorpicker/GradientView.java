// Small replacement for com.scurab.android.colorpicker.GradientView (not served): a colour
// gradient (hue across, saturation down) and, when a second GradientView is set as its brightness
// bar, that bar (brightness across). A touch picks a colour; the view that has the listener hears
// of it as "#RRGGBB".
package com.scurab.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GradientView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(GradientView view, String hexColor);
    }

    private final Paint paint = new Paint();
    /** hue, saturation, brightness of the picked colour */
    private final float[] hsv = {0f, 0f, 1f};
    private GradientView brightnessView;
    private boolean isBrightnessBar;
    private OnColorChangedListener listener;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrightnessGradientView(GradientView view) {
        brightnessView = view;
        view.isBrightnessBar = true;
        view.setColor(Color.HSVToColor(hsv));
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        if (brightnessView != null) {
            brightnessView.setColor(color);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (isBrightnessBar) {
            paint.setShader(new LinearGradient(0, 0, w, 0,
                    Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f}), Color.BLACK, Shader.TileMode.CLAMP));
        } else {
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
            }
            paint.setShader(new ComposeShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP),
                    new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP),
                    PorterDuff.Mode.SRC_OVER));
        }
        canvas.drawRect(0, 0, w, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        if (isBrightnessBar) {
            hsv[2] = 1f - x;
        } else {
            hsv[0] = x * 360f;
            hsv[1] = 1f - Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            if (brightnessView != null) {
                brightnessView.pick(hsv[0], hsv[1], brightnessView.hsv[2]);
            }
        }
        invalidate();
        notifyColor();
        return true;
    }

    private void pick(float hue, float saturation, float brightness) {
        hsv[0] = hue;
        hsv[1] = saturation;
        hsv[2] = brightness;
        invalidate();
        notifyColor();
    }

    private void notifyColor() {
        if (listener != null) {
            listener.onColorChanged(this, String.format("#%06X", 0xFFFFFF & Color.HSVToColor(hsv)));
        }
    }
}
