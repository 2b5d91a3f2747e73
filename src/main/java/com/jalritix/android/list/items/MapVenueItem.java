/*
 * Carries one venue branch as a map marker for clustering: its position, branch ID and image path.
 * Title, snippet and z-index are all returned as null.
 */
package com.jalritix.android.list.items;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapVenueItem implements ClusterItem {
    private LatLng mPosition;
    private int mBranchID;
    private String imgPath;

    public MapVenueItem(LatLng latLng, int branchID, String imgPath) {
        this.mPosition = latLng;
        this.mBranchID = branchID;
        this.imgPath = imgPath;
    }

    /**
     * Not part of ClusterItem; kept with the marker for image loading.
     */
    public String getImgPath() {
        return imgPath;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * No title is supplied, and likewise no snippet or z-index below.
     */
    @Override
    public String getTitle() {
        return null;
    }

    public int getBranchID() {
        return mBranchID;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public Float getZIndex() {
        return null;
    }
}
