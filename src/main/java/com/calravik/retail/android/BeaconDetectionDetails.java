package com.calravik.retail.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the details for a detection of a beacon trigger
 */
public class BeaconDetectionDetails implements Parcelable {

    public final TriggerType triggerType;
    public final double distance;
    public final String beaconUuid;
    public final String majorId;
    public final String minorId;

    public BeaconDetectionDetails(
            TriggerType triggerType,
            double distance,
            String beaconUuid,
            String majorId,
            String minorId) {
        this.triggerType = triggerType;
        this.distance = distance;
        this.beaconUuid = beaconUuid;
        this.majorId = majorId;
        this.minorId = minorId;
    }

    /**
     * Returns the beacon UUID
     * @return UUID of beacon
     */
    public String getBeaconUuid() {
        return beaconUuid;
    }

    /**
     * Returns the distance this beacon was detected with
     * @return distance
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Returns the major id
     * @return major id
     */
    public String getMajorId() {
        return majorId;
    }

    /**
     * Returns the minor id
     * @return minor id
     */
    public String getMinorId() {
        return minorId;
    }

    /**
     * Returns the triggerType
     * @return trigger type
     */
    public TriggerType getTriggerType() {
        return triggerType;
    }

    /**
     * @suppress
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @suppress
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly. The trigger type is written
        // by name and restored with valueOf, so renaming an enum constant breaks unparcelling.
        dest.writeString(getTriggerType().toString());
        dest.writeDouble(getDistance());
        dest.writeString(getBeaconUuid());
        dest.writeString(getMajorId());
        dest.writeString(getMinorId());
    }

    /**
     * @suppress
     */
    public static final Parcelable.Creator<BeaconDetectionDetails> CREATOR
            = new Parcelable.Creator<BeaconDetectionDetails>() {
        @Override
        public BeaconDetectionDetails createFromParcel(Parcel in) {
            return new BeaconDetectionDetails(in);
        }

        @Override
        public BeaconDetectionDetails[] newArray(int size) {
            return new BeaconDetectionDetails[size];
        }
    };

    /**
     * @suppress
     */
    public BeaconDetectionDetails(Parcel in) {
        // Reads in the same order as writeToParcel; an unknown trigger type name makes valueOf
        // throw IllegalArgumentException.
        this.triggerType = TriggerType.valueOf(in.readString());
        this.distance = in.readDouble();
        this.beaconUuid = in.readString();
        this.majorId = in.readString();
        this.minorId = in.readString();
    }
}
