/*
 * Stand-in for Google Analytics v4's ecommerce.Promotion (the analytics library is not served),
 * written from the app's utils/AnalyticsHelper.sendPromotionClick: an internal promotion whose
 * fields HitBuilders turn into the hit's "&promo<n>.." parameters.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Promotion {

    public static final String ACTION_CLICK = "click";

    private final Map<String, String> mFields = new LinkedHashMap<>();

    public Promotion setId(String id) {
        put("id", id);
        return this;
    }

    public Promotion setName(String name) {
        put("nm", name);
        return this;
    }

    public Promotion setCreative(String creative) {
        put("cr", creative);
        return this;
    }

    public Promotion setPosition(String position) {
        put("ps", position);
        return this;
    }

    private void put(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    /** The hit parameters of this promotion as the index-th one of a hit ("&promo1id", ...). */
    public Map<String, String> build(String prefix) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : mFields.entrySet()) {
            params.put(prefix + field.getKey(), field.getValue());
        }
        return params;
    }
}
