/*
 * Stand-in for Google Analytics v4's HitBuilders (the analytics library is not served), written
 * from the app's utils/AnalyticsHelper: builders of the parameter map of one hit (event, screen
 * view, social), with campaign parameters read from a link and promotions. Plain analytics
 * stand-in: the map is what Tracker.send keeps.
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import com.google.android.gms.analytics.ecommerce.Promotion;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    private static final String[][] CAMPAIGN_KEYS = {
            {"utm_campaign", "&cn"}, {"utm_source", "&cs"}, {"utm_medium", "&cm"},
            {"utm_term", "&ck"}, {"utm_content", "&cc"}, {"utm_id", "&ci"},
            {"gclid", "&gclid"}, {"dclid", "&dclid"}};

    /** Common part of the builders; T is the concrete builder so calls chain. */
    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> mParams = new LinkedHashMap<>();
        private final List<Promotion> mPromotions = new ArrayList<>();

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            if (value == null) {
                mParams.remove(key);
            } else {
                mParams.put(key, value);
            }
            return (T) this;
        }

        /** Takes the utm_* / gclid parameters of a link (or of its "referrer" parameter). */
        @SuppressWarnings("unchecked")
        public T setCampaignParamsFromUrl(String url) {
            mParams.putAll(campaignParams(url));
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addPromotion(Promotion promotion) {
            if (promotion != null) {
                mPromotions.add(promotion);
            }
            return (T) this;
        }

        public T setPromotionAction(String action) {
            return set("&promoa", action);
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>(mParams);
            for (int i = 0; i < mPromotions.size(); i++) {
                hit.putAll(mPromotions.get(i).build("&promo" + (i + 1)));
            }
            return hit;
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    /** The older name of ScreenViewBuilder. */
    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class SocialBuilder extends HitBuilder<SocialBuilder> {
        public SocialBuilder() {
            set("&t", "social");
        }

        public SocialBuilder setNetwork(String network) {
            return set("&sn", network);
        }

        public SocialBuilder setAction(String action) {
            return set("&sa", action);
        }

        public SocialBuilder setTarget(String target) {
            return set("&st", target);
        }
    }

    /**
     * The campaign parameters in a link's query (a full link, a path with a query, or a bare
     * query); a "referrer" parameter (as in store links) is read as a query of its own.
     */
    static Map<String, String> campaignParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        int q = url.indexOf('?');
        String query = q >= 0 ? url.substring(q + 1) : (url.contains("=") ? url : "");
        Map<String, String> values = parseQuery(query);
        if (values.containsKey("referrer")) {
            values.putAll(parseQuery(values.get("referrer")));
        }
        for (String[] key : CAMPAIGN_KEYS) {
            String value = values.get(key[0]);
            if (value != null && !value.isEmpty()) {
                params.put(key[1], value);
            }
        }
        return params;
    }

    static Map<String, String> campaignParams(Uri uri) {
        return campaignParams(uri == null ? null : uri.toString());
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            values.put(decode(name), decode(value));
        }
        return values;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
