package com.privevel.babypic.sticker.artwork;

/**
 * Holds one artwork sticker's saved values for ArtworkStickerView.loadFromData. Every field is set
 * only in the constructor, and there are no setters.
 */
public class ArtworkData {
    private int stickerType;
    private int objectType;
    private int zPosition;
    private int inAssets;
    private int colorIndex;
    private int opacity;
    private float angle;

    private String imageName;
    private String imagePath;
    private String color;
    /**
     * Size and position stored as "x,y" strings, which the view splits on the comma.
     */
    private String size;
    private String center;

    /**
     * alpha is a 0..100 percentage where 100 is invisible. size and center must have the "x,y"
     * form described above.
     */
    public ArtworkData(int kind, int type, int pos, int inAssets, String imageName, String path, String color,
                       int colorIndex, int alpha, float rotation, String size, String center) {
        this.stickerType = kind;
        this.objectType = type;
        this.zPosition = pos;
        this.inAssets = inAssets;
        this.imageName = imageName;
        this.imagePath = path;
        this.color = color;
        this.colorIndex = colorIndex;
        this.opacity = alpha;
        this.angle = rotation;
        this.size = size;
        this.center = center;
    }

    public int getStickerType() {
        return stickerType;
    }

    public int getObjectType() {
        return objectType;
    }

    public int getZPosition() {
        return zPosition;
    }

    public int getInAssets() {
        return inAssets;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageName() {
        return imageName;
    }

    public String getColor() {
        return color;
    }

    public String getCenter() {
        return center;
    }

    public String getSize() {
        return size;
    }

    public int getOpacity() {
        return opacity;
    }

    public float getAngle() {
        return angle;
    }
}
