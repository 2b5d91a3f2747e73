/*
 * Gift category parsed from JSON and passed between Android components by Parcel. Strings default
 * to empty and the published flag to false. The Parcel constructor reads description, id, name and
 * the flag in the order writeToParcel writes them.
 */
package com.jalritix.android.giftcloud.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GiftCategory implements Parcelable {
    /**
     * Shared static instance with all default field values; its fields are public and mutable, so
     * a change to it is seen wherever it is used.
     */
    public static final GiftCategory ALL_GIFTS = new GiftCategory();

	@SerializedName("Description")
	public String description = "";
	@SerializedName("Id")
	public String id = "";
	@SerializedName("Name")
	public String name = "";
	@SerializedName("Published")
	public boolean isPublished = false;

    public GiftCategory() {
        super();
    }

    public GiftCategory(Parcel parcel) {
        super();

        description = parcel.readString();
        id = parcel.readString();
        name = parcel.readString();
        // The flag travels as an int: 1 means true, anything else false.
        isPublished = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(description);
        out.writeString(id);
        out.writeString(name);
        out.writeInt(isPublished ? 1 : 0);
    }

    public static final Creator<GiftCategory> CREATOR = new Creator<GiftCategory>() {
        @Override
        public GiftCategory createFromParcel(Parcel parcel) {
            return new GiftCategory(parcel);
        }

        @Override
        public GiftCategory[] newArray(int i) {
            return new GiftCategory[i];
        }
    };
}
