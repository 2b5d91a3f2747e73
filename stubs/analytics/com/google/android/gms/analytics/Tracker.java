/*
 * Stand-in for Google Analytics v4's Tracker (the analytics library is not served), written from
 * the app's utils/AnalyticsHelper: tracker-wide parameters (get/set, e.g. the user id "&uid"),
 * campaign parameters for the next hit, and send. Plain analytics stand-in: each hit is completed
 * with the tracker's parameters and kept here; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";
    private static final int MAX_HITS = 500;

    private final Map<String, String> mParams = new HashMap<>();
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private Map<String, String> mCampaignOnNextHit;
    private boolean mAdvertisingIdCollection;
    private boolean mExceptionReporting;

    Tracker(Map<String, String> params) {
        mParams.putAll(params);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        mExceptionReporting = enabled;
    }

    public synchronized String get(String key) {
        return mParams.get(key);
    }

    /** A null value removes the parameter. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    /** The campaign parameters of the link ride on the next hit sent, and on no later one. */
    public synchronized void setCampaignParamsOnNextHit(Uri uri) {
        mCampaignOnNextHit = HitBuilders.campaignParams(uri);
    }

    /** Keeps the hit: tracker parameters, then the pending campaign, then the hit's own values. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(mParams);
        if (mCampaignOnNextHit != null) {
            hit.putAll(mCampaignOnNextHit);
            mCampaignOnNextHit = null;
        }
        if (params != null) {
            hit.putAll(params);
        }
        if (mHits.size() == MAX_HITS) {
            mHits.remove(0);
        }
        mHits.add(hit);
        Log.d(TAG, "hit kept: " + hit);
    }
}
