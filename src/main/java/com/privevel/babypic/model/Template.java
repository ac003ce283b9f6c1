package com.privevel.babypic.model;

/**
 * One saved project: a row of template_master.
 */
public class Template {

    /**
     * Database row id; the launcher gives -1 to its New Project row and 0 to a row not yet
     * inserted.
     */
    private long id;
    private int filter;
    private String dateTime;
    private String name;
    private String thumb;
    private String image;
    private String canvas;
    private String items;
    private boolean nonNative;

    public Template(long id, int filter, String dateTime, String name, String thumb, String image,
                    String canvas, String items, boolean nonNative) {
        this.id = id;
        this.filter = filter;
        this.dateTime = dateTime;
        this.name = name;
        this.thumb = thumb;
        this.image = image;
        this.canvas = canvas;
        this.items = items;
        this.nonNative = nonNative;
    }

    public long getId() {
        return id;
    }

    public int getFilter() {
        return filter;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getImage() {
        return image;
    }

    public String getCanvas() {
        return canvas;
    }

    public String getItems() {
        return items;
    }

    public boolean isNonNative() {
        return nonNative;
    }
}
