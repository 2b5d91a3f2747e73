/*
 * Extends the map-utils ClusterManager so a caller can register one listener that hears about
 * camera changes after the manager has handled the new camera position.
 */
package com.jalritix.android.utils.maps;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class MyClusterManager<T extends ClusterItem> extends ClusterManager
{
    private OnClusterCameraChangeListener<T> mOnClusterCameraChangeListener;

    public MyClusterManager(Context context, GoogleMap map)
    {
        super(context, map);
    }

    /**
     * Only one listener is held: a new call replaces it, and null turns the callback off.
     */
    public void setOnClusterCameraChangeListener(OnClusterCameraChangeListener<T> listener)
    {
        mOnClusterCameraChangeListener = listener;
    }

    public void onCameraChange(CameraPosition cameraPosition)
    {
        // The superclass's camera-idle handling runs first, so clusters are recomputed before the
        // listener is told.
        super.onCameraIdle();

        if (mOnClusterCameraChangeListener != null)
        {
            mOnClusterCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public interface OnClusterCameraChangeListener<T extends ClusterItem>
    {
        /**
         * Called when the camera view has changed.
         */
        void onCameraChange(CameraPosition cameraPosition);
    }
}
