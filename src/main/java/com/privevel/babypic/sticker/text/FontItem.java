package com.privevel.babypic.sticker.text;

/**
 * One font of assets/fonts.json: its id, its file name under assets/fonts and its place in the
 * font list.
 */
public class FontItem {

    private int id;
    private String fileName;
    private int fontPosition;

    public FontItem(int id, String fileName, int fontPosition) {
        this.id = id;
        this.fileName = fileName;
        this.fontPosition = fontPosition;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFontName() {
        return fileName;
    }

    public int getFontPosition() {
        return fontPosition;
    }
}
