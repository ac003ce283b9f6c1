// Small replacement for com.xiaopo.flying.sticker (the sticker library is not served): a picture
// sticker read from a file, tinted with its colour (0 leaves it as it is) and drawn with its alpha.
package com.xiaopo.flying.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class DrawableSticker extends Sticker {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final String path;
    private final Bitmap bitmap;

    DrawableSticker(String path, float width) {
        this.path = path;
        this.bitmap = BitmapFactory.decodeFile(path);
        this.width = width;
        resize();
    }

    public String getPath() {
        return path;
    }

    @Override
    public void resize() {
        height = width * bitmap.getHeight() / bitmap.getWidth();
    }

    @Override
    void draw(Canvas canvas) {
        paint.setAlpha(alpha);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }
}
