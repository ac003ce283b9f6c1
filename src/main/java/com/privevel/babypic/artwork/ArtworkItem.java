package com.privevel.babypic.artwork;

/**
 * Model class for Artwork Item
 */
public class ArtworkItem {

    private long artworkId;
    private String title;
    private String image;
    private String sku;
    private int isPaid;
    private int status;
    private int oldStatus;
    private String preview;
    private String thumbnail;
    private int width;
    private int height;
    private String description;
    private String price;

    public ArtworkItem(long artworkId, String title, String sku, String image,
                       int isPaid, String thumbnail, int status, int oldStatus,
                       int width, int height, String description, String price,
                       String preview) {
        this.artworkId = artworkId;
        this.title = title;
        this.sku = sku;
        this.image = image;
        this.isPaid = isPaid;
        this.status = status;
        this.oldStatus = oldStatus;
        this.thumbnail = thumbnail;
        this.width = width;
        this.height = height;
        this.description = description;
        this.price = price;
        this.preview = preview;
    }

    public String getPreview() { return preview; }

    public int getOldStatus() { return oldStatus; }

    public String getPrice() { return price; }

    public String getDescription() { return description; }

    public String getThumbnail() { return thumbnail; }

    public String getSku() { return sku; }

    public int getHeight() { return height; }

    public int getWidth() { return width; }

    public String getTitle() { return title; }

    public String getImage() { return image; }

    public int getIsPaid() { return isPaid; }

    public int getStatus() { return status; }

    @Override
    public String toString() {
        return  " \n artworkId       " + artworkId +
                " \n sku            " + sku +
                " \n isPaid         " + isPaid +
                " \n status         " + status +
                " \n old status     " + oldStatus;
    }
}
