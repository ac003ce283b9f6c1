package com.privevel.babypic.sticker.text;

/**
 * Holds one text sticker's saved values for TextStickerView.loadFromData. Every field is set only
 * in the constructor, and there are no setters.
 */
public class TextStickerData {
    private int objectType;
    private int zPosition;
    private float scaleFactor;
    private float rotation;
    private float lineSpacing;
    private float lineSpacingExtra;

    private int alignment;
    private int opacity;
    private int colorPosition;
    private int fontPosition;

    private int kind;


    private int extraIndex;
    private int lines;


    private String text;
    private String color;
    private String fontName;
    /**
     * Position stored as an "x,y" string, which the view splits on the comma.
     */
    private String textCenter;


    /**
     * alpha is a 0..100 percentage where 100 is invisible. text_center must have the "x,y" form
     * described above.
     */
    public TextStickerData(int kind, int type, int pos, String text_center, String text, String color, int color_pos,
                           int alpha, int extra_index, String font_name, int font_position, float scale_factor, float rotation,
                           int alignment,
                           float line_spacing,
                           float line_spacing_extra,
                           int lines
    ) {
        this.kind = kind;
        this.objectType = type;
        this.zPosition = pos;
        this.opacity = alpha;
        this.extraIndex = extra_index;
        this.scaleFactor = scale_factor;
        this.rotation = rotation;
        this.alignment = alignment;
        lineSpacing = line_spacing;
        lineSpacingExtra = line_spacing_extra;


        this.textCenter = text_center;
        this.text = text;
        this.color = color;
        this.fontName = font_name;
        this.colorPosition = color_pos;
        this.fontPosition = font_position;
        this.lines = lines;
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    public int getLines() {
        return lines;
    }

    public int getFontPosition() {
        return fontPosition;
    }

    public int getColorPosition() {
        return colorPosition;
    }

    public int getObjectType() {
        return objectType;
    }

    public int getZPosition() {
        return zPosition;
    }

    public int getOpacity() {
        return opacity;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getRotation() {
        return rotation;
    }

    public int getAlignment() {
        return alignment;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }


    public String getTextCenter() {
        return textCenter;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public String getFontName() {
        return fontName;
    }
}
