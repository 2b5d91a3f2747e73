package com.android.core.items;

/**
 * One entry of the user's news feed, as parsed by RspUserNewsFeed: its text and its date.
 */
public class FeedItem {
    private String text;
    private String date;

    public FeedItem(String text, String date) {
        this.text = text;
        this.date = date;
    }
}
