package com.privevel.babypic.model;

/**
 * One row of color_master: a hex colour name, or the custom-colour entry when custom is 1.
 */
public class ColorEntry {

    private int id;
    private String name;
    private int custom;

    public ColorEntry(int id, String name, int custom) {
        this.id = id;
        this.name = name;
        this.custom = custom;
    }

    public String getName() {
        return name;
    }

    public int getCustom() {
        return custom;
    }
}
