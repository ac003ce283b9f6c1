/*
 * Holds one artwork's catalogue and purchase data, set entirely through the constructor and
 * exposed only through getters. The constructor takes sku before image and price before status,
 * which is not the order the fields are declared in, so arguments must follow the parameter list.
 * Other code treats isPaid 0 as free and compares status with ArtworkState values.
 */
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
    private String isDownloaded;
    private String price;
    private int imageCount;
    private int priceModel;
    private String downloadManager;
    private String isVideoDate;

    public ArtworkItem(long artworkId, String title, String sku, String image,
                       int isPaid, String price, int status, int oldStatus,
                       int imageCount, int priceModel, String downloadManager, String isVideoDate,
                       String isDownloaded) {
        this.artworkId = artworkId;
        this.title = title;
        this.sku = sku;
        this.image = image;
        this.isPaid = isPaid;
        this.status = status;
        this.oldStatus = oldStatus;
        this.price = price;
        this.imageCount = imageCount;
        this.priceModel = priceModel;
        this.downloadManager = downloadManager;
        this.isVideoDate = isVideoDate;
        this.isDownloaded = isDownloaded;
    }

    public String getIsDownloaded() { return isDownloaded; }

    public int getOldStatus() { return oldStatus; }

    public String getIsVideoDate() { return isVideoDate; }

    public String getDownloadManager() { return downloadManager; }

    public String getPrice() { return price; }

    public String getSku() { return sku; }

    public int getPriceModel() { return priceModel; }

    public int getImageCount() { return imageCount; }

    public String getTitle() { return title; }

    public String getImage() { return image; }

    public int getIsPaid() { return isPaid; }

    public int getStatus() { return status; }

    /**
     * Puts the id, sku, paid flag, status and old status on separate lines for logging; the
     * remaining fields are left out.
     */
    @Override
    public String toString() {
        return  " \n artworkId       " + artworkId +
                " \n sku            " + sku +
                " \n isPaid         " + isPaid +
                " \n status         " + status +
                " \n old status     " + oldStatus;
    }
}
