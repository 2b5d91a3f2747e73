/*
 * Turns a reply's "Results" array into FeedItem objects, each made from a news text and a date
 * reformatted by BaseUtils.convertDateStringToDDMMMMYY. The list is held in feeds for getFeeds,
 * and the boolean outcome is logged before it is returned.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.FeedItem;
import com.base.android.library.utils.BaseUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any response class that that inherits {@link Response}.
 */
public class RspUserNewsFeed extends Response {
    private ArrayList<FeedItem> feeds;

    /**
     * The constructor of the {@link RspUserNewsFeed}.
     */
    public RspUserNewsFeed() {

    }

    @Override
    public final int getResponseCode() {
        return 375;
    }

    @Override
    public boolean parseFromRawData(byte[] data) throws ParseException {
        boolean ret = false;
        try {
            String response = new String(data);

            L.d("RspUserNewsFeed", "ParseFromRawData", "This is the response: " + response);
            JSONObject j = new JSONObject(response);
            // Created before "Results" is read, so a reply without that key leaves feeds as an
            // empty list rather than null, while the method returns false.
            feeds = new ArrayList<FeedItem>();
            JSONArray results = j.getJSONArray("Results");

            for (int i = 0; i < results.length(); i++) {

                // NewsItem and NewsDate are both required; a missing key throws JSONException, and
                // items read before it stay in the list.
                String text = ((JSONObject) results.get(i)).getString("NewsItem");
                String date = BaseUtils.convertDateStringToDDMMMMYY(((JSONObject) results.get(i))
                        .getString("NewsDate"));
                feeds.add(new FeedItem(text, date));

            }

            ret = true;
        } catch (JSONException e) {
            ret = false;
            e.printStackTrace();
        } catch (OutOfMemoryError error) {

        }

        L.d("RspUserNewsFeed", "ParseFromRawData", "Return " + ret);
        return ret;
    }

    /**
     * Getter
     * 
     * @return return the feeds
     * @category Getter
     */
    public ArrayList<FeedItem> getFeeds() {
        return feeds;
    }
}
