// Small replacement for com.xiaopo.flying.sticker (the sticker library is not served): one sticker
// on a StickerView, placed by its centre, with a colour, a colour position and an alpha.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class Sticker {

    float centerX, centerY;
    float width, height;
    int color;
    int colorPosition;
    int alpha = 255;

    public int getColor() {
        return color;
    }

    public int getColorPosition() {
        return colorPosition;
    }

    /** 0 (clear) to 255 (opaque). */
    public int getAlpha() {
        return alpha;
    }

    /** Measures the sticker again after its content changed. */
    public abstract void resize();

    abstract void draw(Canvas canvas);

    RectF getBounds() {
        return new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }
}
