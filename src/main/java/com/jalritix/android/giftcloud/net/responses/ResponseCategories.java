/*
 * Server reply listing gift categories, read from the JSON key "Tags".
 */
package com.jalritix.android.giftcloud.net.responses;

import com.google.gson.annotations.SerializedName;

public class ResponseCategories extends BaseGCResponse {
    @SerializedName("Tags")
    public GiftCategory[] categories;
}
