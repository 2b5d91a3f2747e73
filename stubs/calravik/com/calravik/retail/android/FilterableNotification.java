/*
 * Stand-in for the geofencing SDK's FilterableNotification (the SDK is not served): one
 * notification the SDK is about to send, handed to a NotificationFilterBroadcastReceiver in the
 * "notifications" extra of its broadcast. It carries the SDK's id, message and data string, and the
 * Notification the filter sets to be shown for it.
 */
package com.calravik.retail.android;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

public class FilterableNotification implements Parcelable {

    private final String id;
    private final String message;
    private final String data;
    private Notification notification;

    protected FilterableNotification(Parcel in) {
        id = in.readString();
        message = in.readString();
        data = in.readString();
        notification = in.readParcelable(Notification.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(message);
        dest.writeString(data);
        dest.writeParcelable(notification, flags);
    }

    public static final Parcelable.Creator<FilterableNotification> CREATOR = new Parcelable.Creator<FilterableNotification>() {
        @Override
        public FilterableNotification createFromParcel(Parcel in) {
            return new FilterableNotification(in);
        }

        @Override
        public FilterableNotification[] newArray(int size) {
            return new FilterableNotification[size];
        }
    };
}
