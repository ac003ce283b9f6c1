// Small replacement for com.xiaopo.flying.sticker.StickerView (the sticker library is not served):
// a FrameLayout that holds text and picture stickers in z-order (last drawn on top), draws them,
// selects one by a tap, moves it by a drag, reports a double tap on text, and writes the stickers
// to JSON and reads them back.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps stickers in a list drawn in order, last on top, with one selected sticker that the colour,
 * alpha and font setters change and that a tap picks by hit-testing from the top down. getJson
 * stores centres and sizes as fractions of this view's width and height, and loadJson multiplies
 * them back by the width and height it is given, so a layout can be restored on a view of another
 * size.
 */
public class StickerView extends FrameLayout {

    /** A new text sticker's text size, and a new picture sticker's width, as parts of the width. */
    private static final float TEXT_SIZE_RATIO = 0.1f;
    private static final float PICTURE_WIDTH_RATIO = 0.4f;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker currentSticker;
    private OnStickerOperationListener listener;
    private float lastX, lastY;
    private Sticker lastTapped;
    private long lastTapTime;

    public interface OnStickerOperationListener {
        void onSelectionCleared();

        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** The live list, bottom sticker first; reordering it reorders the drawing. */
    public List<Sticker> getStickers() {
        return stickers;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setCurrentSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    public void addTextSticker(String text, float width) {
        addSticker(new TextSticker(text, width * TEXT_SIZE_RATIO));
    }

    public void addPictureSticker(String path, float width) {
        addSticker(new DrawableSticker(path, width * PICTURE_WIDTH_RATIO));
    }

    private void addSticker(Sticker sticker) {
        sticker.centerX = getWidth() / 2f;
        sticker.centerY = getHeight() / 2f;
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    public void removeCurrentSticker() {
        removeSticker(currentSticker);
    }

    public void removeSticker(Sticker sticker) {
        stickers.remove(sticker);
        // onStickerDeleted fires here only when the removed sticker was the selected one, while
        // the library's StickerView reports every removal of a sticker it holds.
        if (sticker == currentSticker) {
            currentSticker = null;
            if (listener != null) {
                listener.onStickerDeleted(sticker);
            }
        }
        invalidate();
    }

    /** Drops the selection, so a capture shows no frame. */
    public void clearSelection() {
        currentSticker = null;
        invalidate();
    }

    public void setColor(String hexColor, int colorPosition) {
        if (currentSticker != null) {
            currentSticker.color = Color.parseColor(hexColor);
            currentSticker.colorPosition = colorPosition;
            invalidate();
        }
    }

    public void setHexColor(String hexColor) {
        if (currentSticker != null) {
            currentSticker.color = Color.parseColor(hexColor);
            invalidate();
        }
    }

    /** value is what the opacity bar shows: 255 minus the alpha. */
    public void setStickerAlpha(int value) {
        if (currentSticker != null) {
            currentSticker.alpha = 255 - value;
            invalidate();
        }
    }

    /** Sets the font of the current text sticker from folder + fontName, in the assets or on storage. */
    public void setFont(String fontName, int fontPosition, boolean fromStorage, String folder) {
        if (currentSticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) currentSticker;
            textSticker.setTypeface(loadTypeface(fontName, fromStorage, folder));
            textSticker.fontName = fontName;
            textSticker.fontPosition = fontPosition;
            textSticker.resize();
            invalidate();
        }
    }

    private Typeface loadTypeface(String fontName, boolean fromStorage, String folder) {
        if (fontName == null) {
            return Typeface.DEFAULT;
        }
        return fromStorage ? Typeface.createFromFile(folder + fontName)
                : Typeface.createFromAsset(getContext().getAssets(), folder + fontName);
    }

    /** All stickers, bottom first; places and sizes as parts of this view's width and height. */
    public String getJson() {
        JSONArray array = new JSONArray();
        try {
            for (Sticker sticker : stickers) {
                JSONObject item = new JSONObject();
                item.put("x", sticker.centerX / getWidth());
                item.put("y", sticker.centerY / getHeight());
                item.put("color", sticker.color);
                item.put("color_position", sticker.colorPosition);
                item.put("alpha", sticker.alpha);
                if (sticker instanceof TextSticker) {
                    TextSticker textSticker = (TextSticker) sticker;
                    item.put("text", textSticker.getText());
                    item.put("size", textSticker.getTextSize() / getWidth());
                    item.put("font", textSticker.fontName);
                    item.put("font_position", textSticker.fontPosition);
                } else {
                    item.put("path", ((DrawableSticker) sticker).getPath());
                    item.put("size", sticker.width / getWidth());
                }
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /** Replaces the stickers with those of getJson, placed on a width x height view. */
    public void loadJson(String json, float width, float height) {
        stickers.clear();
        currentSticker = null;
        if (json == null || json.isEmpty()) {
            invalidate();
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Sticker sticker;
                if (item.has("text")) {
                    TextSticker textSticker = new TextSticker(item.getString("text"), (float) item.getDouble("size") * width);
                    textSticker.fontName = item.optString("font", null);
                    textSticker.fontPosition = item.getInt("font_position");
                    textSticker.setTypeface(loadTypeface(textSticker.fontName, false, "fonts/"));
                    textSticker.resize();
                    sticker = textSticker;
                } else {
                    sticker = new DrawableSticker(item.getString("path"), (float) item.getDouble("size") * width);
                }
                sticker.centerX = (float) item.getDouble("x") * width;
                sticker.centerY = (float) item.getDouble("y") * height;
                sticker.color = item.getInt("color");
                sticker.colorPosition = item.getInt("color_position");
                sticker.alpha = item.getInt("alpha");
                stickers.add(sticker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invalidate();
    }

    /** Draws every sticker onto canvas, scaled from this view's width to width. */
    public void drawStickers(Canvas canvas, float width) {
        float scale = width / getWidth();
        canvas.save();
        canvas.scale(scale, scale);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        // Only a plain white frame marks the selection here, while the library's StickerView also
        // draws its default delete, zoom and flip icons at the corners.
        if (currentSticker != null) {
            canvas.drawRect(currentSticker.getBounds(), borderPaint);
        }
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).getBounds().contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * Only a one-finger drag moves a sticker here; there is no two-finger zoom or rotation as in
     * the library's StickerView, and a second finger falls to the default branch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker touched = findSticker(event.getX(), event.getY());
                currentSticker = touched;
                invalidate();
                if (touched == null) {
                    if (listener != null) {
                        listener.onSelectionCleared();
                    }
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                boolean doubleTap = touched == lastTapped
                        && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
                lastTapped = touched;
                lastTapTime = event.getEventTime();
                if (listener != null) {
                    listener.onStickerClicked(touched);
                    if (doubleTap && touched instanceof TextSticker) {
                        listener.onStickerDoubleTapped(touched);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker != null) {
                    currentSticker.centerX += event.getX() - lastX;
                    currentSticker.centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }
}
