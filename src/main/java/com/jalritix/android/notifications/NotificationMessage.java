/*
 * Holds one push notification's text, link, image URL and the date and time it was received, and
 * can be passed between Android components as a Parcelable. writeToParcel and readFromParcel must
 * handle fields in the same order, since a Parcel carries no field names. SavedNotifications also
 * stores instances as JSON through Gson, which uses field names as keys, so renaming a field makes
 * earlier saved entries load without that value.
 */
package com.jalritix.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalritix.android.general.L;

public class NotificationMessage implements Parcelable {

    private String title;
    private String details;
    private String url;
    private String image;

    private String value1;
    private String value2;

    /**
     * Not written to or read from the Parcel, so a copy made by CREATOR has null here.
     */
    private String ageConditions = null;
    /**
     * Defaults to true; NotificationUtils sends it as the "push" extra of the tap intent.
     */
    public boolean pushNotification = true;

    /**
     * Stays -1 unless setGender is called.
     */
    private int gender = -1;

    private String date;
    private String time;

    public NotificationMessage()
    {

    }

    /**
     * Used by CREATOR to rebuild an instance from a Parcel.
     */
    public NotificationMessage(Parcel in)
    {
        readFromParcel(in);
    }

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

    public void setUrl(String value) {
        url = value;
    }

    public String getUrl() {
        return url;
    }

    public int getGender() {
        return gender;
    }

    public String getAgeConditions() {
        return ageConditions;
    }

    public void setImage(String value) {
        image = value;
    }

    public void setGender(int g) {
        gender = g;
    }

    public void setAgeConditions(String newAge)
    {
        ageConditions = newAge;
    }

    public void setDate(String newDate)
    {
        date = newDate;
    }

    public String getDate()
    {
        return date;
    }

    public void setTime(String newTime)
    {
        time = newTime;
    }

    public String getTime()
    {
        return time;

    }

    public String getImage()
    {
        return image;
    }


    public String toString()
    {
        return "Title:" +title + "\nDetails: " + details;
    }

    public void showInfo()
    {
        L.d("Message",  "showInfo", " Title: " + title + " Details: " + details);
        L.d("Message",  "showInfo", " Url: " + url + " image:" + image  + " value1:" + value1 + " value2" + value2);
        L.d("Message",  "showInfo", " Gender: " + gender + " Age conditions: " + ageConditions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NotificationMessage> CREATOR = new Parcelable.Creator<NotificationMessage>() {

        @Override
        public NotificationMessage createFromParcel(Parcel source) {
            return new NotificationMessage(source);
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };

    /**
     * Fields are written in this order: title, details, url, image, value1, value2, gender, date,
     * time, pushNotification; readFromParcel must match it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(title);
        dest.writeString(details);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeString(value1);
        dest.writeString(value2);
        dest.writeInt(gender);
        dest.writeString(date);
        dest.writeString(time);
        // The boolean is sent as a byte, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        dest.writeByte((byte) (pushNotification ? 1 : 0));
    }

    public void readFromParcel(Parcel in)
    {
        title = in.readString();
        details = in.readString();
        url  = in.readString();
        image  = in.readString();
        value1  = in.readString();
        value2  = in.readString();
        gender = in.readInt();
        date = in.readString();
        time = in.readString();
        pushNotification = in.readByte()==1;
    }
}
