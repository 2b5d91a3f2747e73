/*
 * Stand-in for the old Google Analytics v2 SDK's Tracker (the v2 library is not served), written
 * from the app's caller (utils/GA.sendEvent). Plain analytics stand-in: each event hit is kept
 * here with its tracking id and written to the device log; nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv2";
    private static final int MAX_HITS = 500;

    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("tid", mTrackingId);
        hit.put("t", "event");
        hit.put("ec", category);
        hit.put("ea", action);
        hit.put("el", label);
        hit.put("ev", String.valueOf(value));
        if (mHits.size() == MAX_HITS) {
            mHits.remove(0);
        }
        mHits.add(hit);
        Log.d(TAG, hit.toString());
    }
}
