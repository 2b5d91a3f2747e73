/*
 * Holds a coupon category's name and numeric code from a JSON object; the name is read first, so a
 * missing or mistyped key leaves that field and any after it at their defaults.
 */
package com.jalritix.android.items;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponCategory {

    private int code;
    private String name;

    public CouponCategory(JSONObject json) {
        parseFromJson(json);
    }

    private void parseFromJson(JSONObject json) {
        try {
            name = json.getString("CategoryName");
            code = json.getInt("CategoryCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
