/*
 * Shows one image sticker on a FrameLayout, restores it from stored ArtworkData and writes its
 * state back out as a JSON string. loadFromData copies the stored fields, reads the screen size
 * and starts an ImageLoader request. The load callback shrinks the bitmap and hands it to
 * setLoadedBitmap, which sets the view's layout size and position. Colour, opacity, rotation and
 * scale are each kept in a field and pushed to the matching View property in the same setter, so
 * getJson reports what is on screen. saveOldAngle, saveOldRotation and saveOldPosition copy the
 * current angle or position into the old fields, and the getOld getters return them.
 */
package com.privevel.babypic.sticker.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ArtworkStickerView extends AppCompatImageView {
    int stickerType;
    int inAssets;
    /**
     * Display size in pixels. loadFromData sets it before the image request so the load callback
     * can read screenWidth.
     */
    float screenWidth;
    float screenHeight;
    Bitmap loadedBitmap;
    /**
     * Values last passed to setX and setY.
     */
    float centerX;
    float centerY;
    /**
     * Snapshot of centerX and centerY, taken by saveOldPosition.
     */
    float oldX;
    float oldY;
    FrameLayout.LayoutParams layoutParams;
    String imageName;
    String imagePath;
    /**
     * Percentage from 0 to 100, where 100 means fully transparent; see setOpacity.
     */
    int opacity;
    /**
     * Layout width and height in pixels. They are read from the stored size or, with fitToScreen,
     * computed in setLoadedBitmap.
     */
    float scaledWidth;
    float scaledHeight;
    private int objectType;
    private int zPosition;
    /**
     * When true, setLoadedBitmap ignores the stored size and position and works them out from the
     * screen width.
     */
    boolean fitToScreen = false;

    int colorIndex = 0;
    /**
     * Colour text for Color.parseColor, which throws IllegalArgumentException on text it cannot
     * parse.
     */
    String artworkColor = "#ffffff";

    float rotation = 0;
    float oldAngle = 0;
    float scaleFactor = 1;
    boolean drawBorder = false;

    public ArtworkStickerView(Context context) {
        super(context);
    }

    // Maps a 0..100 percentage onto the range from start to end.
    protected float interpolate(int percent, float start, float end) {
        return (end - start) * percent / 100.0F + start;
    }

    public void saveOldAngle() {
        oldAngle = this.rotation;
    }

    public void setPosition(float x, float y) {
        centerX = x;
        centerY = y;
        setX(x);
        setY(y);
    }

    public void setColorIndex(int index, String color) {
        colorIndex = index;
        setArtworkColor(color);
    }

    /**
     * The screen size is read before loadImage because the load callback uses screenWidth. The
     * position set here holds until the bitmap arrives, when setLoadedBitmap applies it again.
     */
    public void loadFromData(ArtworkData data, boolean fitScreen, DisplayImageOptions options) {
        fitToScreen = fitScreen;
        stickerType = data.getStickerType();
        objectType = data.getObjectType();
        zPosition = data.getZPosition();
        inAssets = data.getInAssets();

        colorIndex = data.getColorIndex();
        imagePath = data.getImagePath();
        imageName = data.getImageName();
        artworkColor = data.getColor();
        // The center and size strings must have the form "x,y". A missing comma throws
        // ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException.
        String[] center = data.getCenter().split(",");
        centerX = Float.parseFloat(center[0]);

        centerY = Float.parseFloat(center[1]);
        String[] size = data.getSize().split(",");
        scaledWidth = Float.parseFloat(size[0]);
        scaledHeight = Float.parseFloat(size[1]);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        loadImage(data.getImagePath() + "/" + data.getImageName(), options);
        setOpacity(data.getOpacity());
        setAngle(data.getAngle());
        saveOldAngle();
        setPosition(centerX, centerY);
        setColorIndex(colorIndex, data.getColor());
    }

    /**
     * The callback halves the bitmap. On screens wider than 800 px that is the only change, so a
     * 1000x600 image becomes 500x300. At 800 px or less, both sides are first multiplied by the
     * image width divided by the screen width. The int cast happens before the integer division by
     * 2, so 1001 gives 500.
     */
    public void loadImage(String path, DisplayImageOptions options) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage("file://" + path, this, options, new SimpleImageLoadingListener() {
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                float factor;
                if (screenWidth <= 800) {
                    factor = loadedImage.getWidth() / screenWidth;
                } else {
                    factor = 1;
                }
                int width = (int) (loadedImage.getWidth() * factor) / 2;
                int height = (int) (loadedImage.getHeight() * factor) / 2;
                setLoadedBitmap(Bitmap.createScaledBitmap(loadedImage, width, height, true));
            }
        });
    }

    public void saveOldRotation() {
        oldAngle = rotation;
    }

    /**
     * The cast needs FrameLayout.LayoutParams already on the view, such as those setLoadedBitmap
     * installs. Fractions are dropped when the sizes are cast to int.
     */
    public void setScaledSize(float width, float height) {
        scaledWidth = width;
        scaledHeight = height;
        layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        setLayoutParams(layoutParams);
    }

    public void saveOldPosition() {
        oldX = centerX;
        oldY = centerY;
    }

    public void onOffsetChanged(float x, float y) {

    }

    public String getArtworkColor() {
        return artworkColor;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Builds the JSON text by hand. Rotation, size and center are written as quoted strings, and
     * size and center use the same "a,b" pair form that loadFromData splits. For example, a 360 by
     * 180 size gives "360.0,180.0".
     */
    public String getJson() {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("{\"object_type\":");
        localStringBuilder.append(objectType);
        localStringBuilder.append(",\"z_position\":");
        localStringBuilder.append(zPosition);
        localStringBuilder.append(",\"is_in_assets\":");
        localStringBuilder.append(inAssets);
        localStringBuilder.append(",\"artwork_name\":\"");
        localStringBuilder.append(imageName);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"path\":\"");
        localStringBuilder.append(imagePath);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"color\":\"");
        localStringBuilder.append(artworkColor);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"color_position\":");
        localStringBuilder.append(colorIndex);
        localStringBuilder.append(",\"alpha\":");
        localStringBuilder.append(opacity);
        localStringBuilder.append(",\"rotation\":\"");
        localStringBuilder.append(rotation);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"artwork_size\":\"");
        localStringBuilder.append(scaledWidth);
        localStringBuilder.append(",");
        localStringBuilder.append(scaledHeight);
        localStringBuilder.append("\"");
        localStringBuilder.append(",\"artwork_center\":\"");
        localStringBuilder.append(centerX);
        localStringBuilder.append(",");
        localStringBuilder.append(centerY);
        localStringBuilder.append("\"}");
        return localStringBuilder.toString();
    }

    public Bitmap getLoadedBitmap() {
        return loadedBitmap;
    }

    public float getOldAngle() {
        return oldAngle;
    }

    public float getOldRotation() {
        return oldAngle;
    }

    public float getOldX() {
        return oldX;
    }

    public float getOldY() {
        return oldY;
    }

    public int getOpacity() {
        return opacity;
    }

    public float getRotate() {
        return rotation;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getScaledHeight() {
        return scaledHeight;
    }

    public float getScaledWidth() {
        return scaledWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.drawBorder) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (width > 0 && height > 0) {
                // The stroke width is divided by the view's scale so the visible border stays
                // about 5 px wide. Example: at scale 2 it is 2.5.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Rect rect = new Rect();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(5 / this.scaleFactor);
                rect.set(getLeft(), getTop(), getWidth(), getHeight());
                // Shifts the rectangle up by its own top, so its top edge sits at y = 0 in the
                // view's canvas.
                rect.offset(0, -rect.top);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.RED);
                canvas.drawRect(rect, paint);
            }
        }

    }

    /**
     * The angle is in degrees and is kept so that getRotate and getJson can report it.
     */
    public void setAngle(float angle) {
        rotation = angle;
        setRotation(angle);
    }

    /**
     * The parsed colour becomes the view's colour filter, so the image is tinted with it.
     */
    public void setArtworkColor(String color) {
        artworkColor = color;
        setColorFilter(Color.parseColor(color));
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    /**
     * The shown bitmap is replaced first. Then the layout params are rebuilt from scaledWidth and
     * scaledHeight, FIT_XY stretches the bitmap to fill them, and the current position is saved as
     * the old position.
     */
    public void setLoadedBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);

        // A new sticker is sized to a third of the screen width and centred.
        if (fitToScreen) {
            loadedBitmap = bitmap;
            // Example: a screen width of 1080 and a 540x270 bitmap give scale 1.5, a size of
            // 360x180 and centerX = 540 - 180 = 360.
            float scale = bitmap.getWidth() / (screenWidth / 3f);
            scaledWidth = screenWidth / 3f;
            scaledHeight = bitmap.getHeight() / scale;
            this.centerX = screenWidth / 2f - (scaledWidth / 2f);
            this.centerY = screenWidth / 2f - (scaledHeight / 2f);
        }
        setPosition(centerX, centerY);
        saveOldPosition();

        layoutParams = new FrameLayout.LayoutParams((int) scaledWidth, (int) scaledHeight);
        setLayoutParams(layoutParams);

        setScaleType(ImageView.ScaleType.FIT_XY);
        requestLayout();
    }

    /**
     * Input outside the range is clamped, then 0..100 is mapped to alpha 1..0. For example, 150
     * becomes 100 and alpha 0, and 25 gives alpha 0.75.
     */
    public void setOpacity(int opacity) {
        if (opacity > 100) {
            opacity = 100;
        }
        if (opacity < 0) {
            opacity = 0;
        }

        this.opacity = opacity;
        setAlpha(interpolate(opacity, 1.0F, 0.0F));
    }

    /**
     * No bounds are applied here. onDraw also reads scaleFactor to keep the border stroke width
     * steady on screen.
     */
    public void setScale(float scale) {
        scaleFactor = scale;
        setScaleX(scale);
        setScaleY(scale);
    }

}
