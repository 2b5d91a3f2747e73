package com.jalritix.android.utils.maps;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * The app's base cluster renderer; the maps utility library's default renderer does the work.
 */
public class MyDefaultClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T>
{
    public MyDefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager)
    {
        super(context, map, clusterManager);
    }
}
