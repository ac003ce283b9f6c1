// Small replacement for com.xiaopo.flying.sticker (the sticker library is not served): a text
// sticker drawn line by line in its font, colour and alpha.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Sizes its box by the widest line and by font spacing times line count, and draws the lines down
 * from that box's top-left corner.
 */
public class TextSticker extends Sticker {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    String fontName;
    int fontPosition;

    TextSticker(String text, float textSize) {
        this.text = text;
        this.color = Color.WHITE;
        paint.setTextSize(textSize);
        resize();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    float getTextSize() {
        return paint.getTextSize();
    }

    public int getFontPosition() {
        return fontPosition;
    }

    /** The colour as "#RRGGBB". */
    public String getHexColor() {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    @Override
    public void resize() {
        width = 0;
        for (String line : text.split("\n")) {
            width = Math.max(width, paint.measureText(line));
        }
        height = paint.getFontSpacing() * text.split("\n").length;
    }

    @Override
    void draw(Canvas canvas) {
        paint.setColor(color);
        paint.setAlpha(alpha);
        float y = centerY - height / 2 - paint.ascent();
        for (String line : text.split("\n")) {
            canvas.drawText(line, centerX - width / 2, y, paint);
            y += paint.getFontSpacing();
        }
    }
}
