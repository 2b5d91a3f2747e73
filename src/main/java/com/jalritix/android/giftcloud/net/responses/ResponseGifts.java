/*
 * Server reply carrying an array of gifts under the "Gifts" key.
 */
package com.jalritix.android.giftcloud.net.responses;

import com.google.gson.annotations.SerializedName;

public class ResponseGifts extends BaseGCResponse {
    @SerializedName("Gifts")
    public Gifts.GiftTransferObject[] gifts;
}
