/*
 * Displays one text sticker as a TextView that can be restored from TextStickerData, moved,
 * rotated, scaled, recoloured and written back as JSON. loadFromData copies the stored values into
 * fields and then applies each one to the view. Later setters update both the field and the view
 * property, so getJson reports what is shown. When the border is on, onDraw adds a red frame and a
 * round handle at the bottom-right corner. containsPoint tests a point against that handle using
 * the size stored by onLayout or setMeasuredSize and the current scale, and setScale keeps the
 * scale between the static minScale and maxScale.
 */
package com.privevel.babypic.sticker.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privevel.babypic.utils.TypefaceCache;

public class TextStickerView extends AppCompatTextView {

    /**
     * Bounds used by setScale. They are static and not final, so changing them affects every
     * instance.
     */
    public static float maxScale = 60F;
    public static float minScale = 0.25F;
    boolean fixedScale = false;
    boolean drawBorder = false;
    /**
     * Reused by every containsPoint call instead of allocating a new rectangle each time.
     */
    RectF hitArea = new RectF();
    String color = "#ffffff";
    String text = null;
    String fontName;
    FrameLayout.LayoutParams layoutParams;
    float centerX;
    float centerY;
    float rotation;
    float oldRotation = 0;
    /**
     * Set from onLayout's right and bottom arguments or from setMeasuredSize, and read by
     * containsPoint to place the corner handle.
     */
    float measuredHeight = 0;
    float measuredWidth = 0;
    int opacity;
    TextStickerData stickerData;
    /**
     * The last alignment code passed to setTextGravity; it is only updated on API 17 and above.
     */
    int gravity = 1;
    float scaleFactor = 1;
    int colorPosition = 0;
    int fontPosition = 1;
    int lines = 1;
    int objectType;
    int zPosition;

    int alignment;
    float lineSpacing;
    float lineSpacingExtra;

    public TextStickerView(Context context) {
        super(context);
    }

    private void initLayout() {
        // The view sizes itself to its text plus 5 px of padding on each side.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setPadding(5, 5, 5, 5);
        setLayoutParams(layoutParams);
    }

    /**
     * fontName is stored before the lookup, so getJson still writes it even when loading the
     * typeface throws. In that case the exception is printed and the previous typeface stays.
     */
    private void setFont(String fontName) {
        try {
            this.fontName = fontName;
            setTypeface(TypefaceCache.getTypeface(getContext(), "fonts/" + fontName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps a 0..100 percentage onto the range from start to end.
    protected float interpolate(int percent, float start, float end) {
        return (end - start) * percent / 100.0f + start;
    }

    public void saveOldRotation() {
        oldRotation = rotation;
    }

    /**
     * Every stored value is copied into a field first and then applied to the view. The center
     * string must be "x,y": a missing comma throws ArrayIndexOutOfBoundsException and a bad number
     * throws NumberFormatException. An unparsable colour makes Color.parseColor throw
     * IllegalArgumentException.
     */
    public void loadFromData(TextStickerData stickerData, boolean fixedScale) {
        this.stickerData = stickerData;
        objectType = stickerData.getObjectType();
        zPosition = stickerData.getZPosition();
        text = stickerData.getText();
        color = stickerData.getColor();
        colorPosition = stickerData.getColorPosition();
        opacity = stickerData.getOpacity();
        fontName = stickerData.getFontName();
        fontPosition = stickerData.getFontPosition();
        scaleFactor = stickerData.getScaleFactor();
        rotation = stickerData.getRotation();
        lineSpacing = stickerData.getLineSpacing();
        lineSpacingExtra = stickerData.getLineSpacingExtra();
        alignment = stickerData.getAlignment();
        lines = stickerData.getLines();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);
        // setLayerPaint only exists from API 17 (JELLY_BEAN_MR1), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayerPaint(paint);
        }

        setLayerType(View.LAYER_TYPE_NONE, paint);
        setFontBean(new FontItem(stickerData.getFontPosition(), stickerData.getFontName(), stickerData.getFontPosition()));
        initLayout();
        setTextGravity(alignment);
        setText(text, TextView.BufferType.NORMAL);
        setSingleLine(false);
        // Uses the same 0..100 to alpha 1..0 mapping as setOpacity; for example, 40 gives alpha
        // 0.6.
        setAlpha(interpolate(opacity, 1.0F, 0.0F));
        setRotate(rotation);
        saveOldRotation();
        String[] textCenter = stickerData.getTextCenter().split(",");
        centerX = Float.parseFloat(textCenter[0]);
        centerY = Float.parseFloat(textCenter[1]);
        setPosition(centerX, centerY);
        setTextColor(Color.parseColor(color));
        // A zero radius removes any text shadow.
        setShadowLayer(0F, 0F, 0F, 0);
        this.fixedScale = fixedScale;
        // With fixedScale the scale is forced to 1.5, and setScale overwrites scaleFactor, so the
        // stored factor is not kept.
        setScale(!fixedScale ? scaleFactor : 1.5f);
    }

    // Hit test against a 20px square around the scaled bottom-right corner.
    public boolean containsPoint(float x, float y) {
        hitArea.set(getX() + (this.measuredWidth * this.scaleFactor) - 10.0f, getY() + (this.measuredHeight * this.scaleFactor) - 10.0f, getX() + (this.measuredWidth * this.scaleFactor) + 10.0f, getY() + (this.measuredHeight * this.scaleFactor) + 10.0f);
        // Example: getX of 100, a measured width of 200 and a scale of 1.5 give a horizontal band
        // from 390 to 410.
        boolean result = this.hitArea.contains(x, y);
        Log.d("_TAG_", "StickerTextView: 201  " + result + " " + hitArea.toString() + " " + x + " " + y);
        return result;
    }

    public void setPosition(float x, float y) {
        centerX = x;
        centerY = y;
        setX(x);
        setY(y);
    }

    public void setMeasuredSize(float width, float height) {
        measuredWidth = width;
        measuredHeight = height;
    }

    public String getColor() {
        return color;
    }

    public int getColorPosition() {
        return colorPosition;
    }

    public int getFontPosition() {
        return this.fontPosition;
    }

    /**
     * The text is escaped with backslashes doubled first, so the backslashes added for quotes and
     * newlines are not doubled again; for example, a"b becomes a\"b. The text must not be null,
     * and scaleFactor is written under the font_size key.
     */
    public String getJson() {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("{\"object_type\":");
        localStringBuilder.append(this.objectType);
        localStringBuilder.append(",\"z_position\":");
        localStringBuilder.append(this.zPosition);
        localStringBuilder.append(",\"text_center\":\"");
        localStringBuilder.append(this.centerX);
        localStringBuilder.append(",");
        localStringBuilder.append(this.centerY);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"text\":\"");
        localStringBuilder.append(text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n"));
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"color\":\"");
        localStringBuilder.append(this.color);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"color_position\":");
        localStringBuilder.append(this.colorPosition);
        localStringBuilder.append(",\"alpha\":");
        localStringBuilder.append(this.opacity);
        localStringBuilder.append(",\"font\":\"");
        localStringBuilder.append(this.fontName);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"font_position\":");
        localStringBuilder.append(this.fontPosition);
        localStringBuilder.append(",\"font_size\":\"");
        localStringBuilder.append(this.scaleFactor);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"rotation\":\"");
        localStringBuilder.append(this.rotation);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"line_spacing\":\"");
        localStringBuilder.append(this.lineSpacing);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"line_spacing_extra\":\"");
        localStringBuilder.append(this.lineSpacingExtra);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"alignment\":");
        localStringBuilder.append(this.alignment);
        localStringBuilder.append(",\"lines\":");
        localStringBuilder.append(this.lines);
        localStringBuilder.append("}");
        return localStringBuilder.toString();
    }

    public float[] getMeasuredSize() {
        return new float[]{this.measuredWidth, this.measuredHeight};
    }

    public float getOldRotation() {
        return oldRotation;
    }

    /**
     * Returns the current position; no separate snapshot of it is kept.
     */
    public float getOldX() {
        return centerX;
    }

    public float getOldY() {
        return centerY;
    }

    public int getOpacity() {
        return opacity;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawBorder) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (width > 0 && height > 0) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Rect rect = new Rect();
                paint.setAntiAlias(true);
                // The stroke is divided by the scale so the drawn border stays about 5 px wide on
                // screen.
                paint.setStrokeWidth(5.0f / this.scaleFactor);
                rect.set(getLeft(), getTop(), getWidth(), getHeight());
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.RED);
                canvas.drawRect(rect, paint);
                paint.setStyle(Paint.Style.FILL);
                // Widen the clip so the corner handle can be drawn outside the view bounds.
                Rect clipBounds = canvas.getClipBounds();
                // Negative insets grow the rectangle by 10 px times the scale on every side; for
                // example, scale 2 grows it by 20 px. REPLACE makes this the new clip instead of
                // intersecting it with the old one.
                clipBounds.inset((int) (-10.0F * this.scaleFactor), (int) (-10.0F * this.scaleFactor));
                canvas.clipRect(clipBounds, Region.Op.REPLACE);
                // The handle is centred on the bottom-right corner with radius 10 / scale, which
                // is the corner that containsPoint tests.
                canvas.drawCircle(getWidth(), getHeight(), 10.0F / this.scaleFactor, paint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stores the right and bottom edges passed in by layout, as the size that containsPoint
        // reads.
        measuredWidth = right;
        measuredHeight = bottom;
    }

    public void setColor(String color) {
        this.color = color;
        setTextColor(Color.parseColor(color));
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setFontBean(FontItem fontItem) {
        fontPosition = fontItem.getFontPosition();
        fontName = fontItem.getFontName();
        setFont(fontName);
    }

    /**
     * Applies the same 0..100 to alpha 1..0 mapping used in loadFromData, where 0 is opaque and
     * 100 is invisible.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        setAlpha(interpolate(opacity, 1.0F, 0.0F));
    }

    /**
     * The angle is in degrees and is also kept for getJson and saveOldRotation.
     */
    public void setRotate(float rotation) {
        this.rotation = rotation;
        setRotation(rotation);
    }

    /**
     * Example: 100 becomes 60 and 0.1 becomes 0.25. invalidate redraws the view so onDraw uses the
     * new scale for the stroke and handle sizes.
     */
    public void setScale(float scale) {
        if (scale > maxScale) {
            scale = maxScale;
        }
        if (scale < minScale) {
            scale = minScale;
        }
        scaleFactor = scale;
        setScaleX(scale);
        setScaleY(scale);
        this.invalidate();
    }

    /**
     * Keeps the field in step with the view, because getJson writes the field rather than the
     * view's text.
     */
    public void setStickerText(String text) {
        this.text = text;
        setText(text, TextView.BufferType.NORMAL);
    }

    /**
     * Below API 17 nothing changes, not even the gravity field. Codes other than 0, 1 and 2 are
     * stored but have no effect on the alignment.
     */
    public void setTextGravity(int gravity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.gravity = gravity;
            switch (gravity) {
                case 0:
                    setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    return;
                case 1:
                    setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    return;
                case 2:
                    setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                    return;
                default:
                    return;
            }
        }
    }

}
