/*
 * Holds the stored values of one text sticker, which TextStickerView.loadFromData reads back
 * getter by getter; values come in only through the constructor and are never changed afterwards.
 */
package com.privevel.babypic.sticker.text;

public class TextStickerData {
    private int objectType;
    private int zPosition;
    /**
     * Passed to TextStickerView.setScale, which clamps it to between 0.25 and 60 unless fixed
     * scale forces 1.5.
     */
    private float scaleFactor;
    private float rotation;
    private float lineSpacing;
    private float lineSpacingExtra;

    /**
     * The codes 0, 1 and 2 select start, centre and end text alignment in
     * TextStickerView.setTextGravity; other values leave the alignment unchanged.
     */
    private int alignment;
    private int opacity;
    private int colorPosition;
    private int fontPosition;

    private int kind;


    private int extraIndex;
    private int lines;


    private String text;
    /**
     * Colour text for Color.parseColor, such as "#ffffff".
     */
    private String color;
    /**
     * TextStickerView.setFont looks this name up under the "fonts/" prefix.
     */
    private String fontName;
    /**
     * Position given as two floats joined by a comma; TextStickerView splits it on the comma and
     * parses each half. For example, "120.5,300" gives x 120.5 and y 300.
     */
    private String textCenter;


    /**
     * alpha is a 0..100 percentage where 100 is invisible. textCenter must have the "x,y" form
     * described above.
     */
    public TextStickerData(int kind, int type, int pos, String textCenter, String text, String color, int colorPosition,
                           int alpha, int extraIndex, String fontName, int fontPosition, float scaleFactor, float rotation,
                           int alignment,
                           float lineSpacing,
                           float lineSpacingExtra,
                           int lines
    ) {
        this.kind = kind;
        this.objectType = type;
        // The pos argument becomes zPosition, and type becomes objectType.
        this.zPosition = pos;
        this.opacity = alpha;
        this.extraIndex = extraIndex;
        this.scaleFactor = scaleFactor;
        this.rotation = rotation;
        this.alignment = alignment;
        this.lineSpacing = lineSpacing;
        this.lineSpacingExtra = lineSpacingExtra;


        this.textCenter = textCenter;
        this.text = text;
        this.color = color;
        this.fontName = fontName;
        this.colorPosition = colorPosition;
        this.fontPosition = fontPosition;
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
