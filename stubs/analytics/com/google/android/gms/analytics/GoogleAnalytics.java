/*
 * Stand-in for Google Analytics v4's GoogleAnalytics (the analytics library is not served),
 * written from the app's utils/AnalyticsHelper: the process-wide instance that makes trackers
 * from a tracker XML resource and is told when activities start and stop. Plain analytics
 * stand-in: the tracker settings are read from the resource (its <string>, <bool> and <integer>
 * items; "ga_trackingId" becomes the hits' "&tid"), the started activities are counted, and
 * nothing is sent.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static final String TAG = "GAv4";

    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private int mStartedActivities;
    private String mCurrentActivity;

    private GoogleAnalytics(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context);
        }
        return sInstance;
    }

    /** A tracker set up from the tracker XML resource configResId. */
    public Tracker newTracker(int configResId) {
        Map<String, String> settings = readConfig(configResId);
        Map<String, String> params = new HashMap<>();
        if (settings.containsKey("ga_trackingId")) {
            params.put("&tid", settings.get("ga_trackingId"));
        }
        return new Tracker(params);
    }

    public synchronized void reportActivityStart(Activity activity) {
        mStartedActivities++;
        mCurrentActivity = activity.getClass().getName();
    }

    public synchronized void reportActivityStop(Activity activity) {
        if (mStartedActivities > 0) {
            mStartedActivities--;
        }
        if (activity.getClass().getName().equals(mCurrentActivity) && mStartedActivities == 0) {
            mCurrentActivity = null;
        }
    }

    private Map<String, String> readConfig(int resId) {
        Map<String, String> settings = new HashMap<>();
        try (XmlResourceParser parser = mContext.getResources().getXml(resId)) {
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && name != null) {
                    settings.put(name, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "tracker configuration " + resId + " not read: " + e);
        }
        return settings;
    }
}
