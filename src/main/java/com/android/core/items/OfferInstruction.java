/*
 * Holds a single instruction description string that can be passed through a Parcel, logged and
 * cleared.
 */
package com.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.L;

/**
 * <p/>
 * Contains info for offer instruction such as description
 */

public class OfferInstruction implements Parcelable {
    private String description;

    public OfferInstruction() {
    }

    public OfferInstruction(Parcel in) {
        readFromParcel(in);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * After clearing, showInfo logs the description as the text "null", because string
     * concatenation renders a null reference that way.
     */
    public void cleanObject() {
        this.description = null;
    }

    public void showInfo() {
        L.d("Instruction", "", "Description: " + description);
    }

    public static final Parcelable.Creator<OfferInstruction> CREATOR = new Parcelable.Creator<OfferInstruction>() {
        public OfferInstruction createFromParcel(Parcel in) {
            return new OfferInstruction(in);
        }

        public OfferInstruction[] newArray(int size) {
            return new OfferInstruction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This one string is the whole parcel payload, so readFromParcel must read exactly one
        // string to stay in step.
        dest.writeString(this.description);
    }

    public void readFromParcel(Parcel in) {
        this.description = in.readString();
    }
}
