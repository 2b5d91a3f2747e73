package com.jalritix.android.items;

import com.jalritix.android.general.L;

/**
 * One push from Ralnevan as RalnevanNotifier shows it: title, text and an optional offer link.
 */
public class RalnevanMessage {

    private String title;
    private String details;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String newDetails) {
        details = newDetails;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        url = value;
    }

    /**
     * True when the push carries a link to open; an empty url counts as none.
     */
    public boolean hasOfferLink() {
        return url != null && url.length() > 0;
    }

    public void showInfo() {
        L.d("RalnevanMessage", "showInfo", " Title: " + title + " Details: " + details + " Url: " + url);
    }
}
