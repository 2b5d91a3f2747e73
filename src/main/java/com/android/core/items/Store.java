package com.android.core.items;

/**
 * A store (channel) of the store list, as parsed by RspStoreListCommand.
 */
public class Store {
    private int storeId;
    private String storeName;
    private String title;
    private String description;
    private String imagePath;
    private OfferMedia[] medias;

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMedias(OfferMedia[] medias) {
        this.medias = medias;
    }
}
