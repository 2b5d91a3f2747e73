package com.base.android.library.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.base.android.library.utils.BaseUtils;
import com.base.android.library.utils.L;

import java.util.List;

/**
 * Asks every enabled location provider for updates on behalf of a LocationListener and finds the
 * best last known fix.
 */
public class MyLocationListener {

    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 50;

    private final LocationManager mLocationManager;
    private LocationListener mListener;

    public MyLocationListener(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Without the location permission nothing is requested; the listener then gets no updates.
     */
    public void startListening(LocationListener listener) {
        stopListening();
        mListener = listener;
        for (String provider : getAvailableProviders()) {
            try {
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper());
            } catch (SecurityException e) {
                L.d("MyLocationListener", "startListening", "No permission for " + provider);
            }
        }
    }

    public void stopListening() {
        if (mListener != null) {
            mLocationManager.removeUpdates(mListener);
            mListener = null;
        }
    }

    /**
     * The best of the providers' last known fixes and {@code current}, as judged by
     * BaseUtils.isBetterLocation; null when there is none.
     */
    public Location getBestLastKnowLocation(Location current) {
        Location best = current;
        for (String provider : getAvailableProviders()) {
            try {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (BaseUtils.isBetterLocation(location, best)) {
                    best = location;
                }
            } catch (SecurityException e) {
                L.d("MyLocationListener", "getBestLastKnowLocation", "No permission for " + provider);
            }
        }
        return best;
    }

    /**
     * Names of the enabled providers.
     */
    public List<String> getAvailableProviders() {
        return mLocationManager.getProviders(true);
    }
}
