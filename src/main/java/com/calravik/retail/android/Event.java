package com.calravik.retail.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Event that can be tracked using Plot.
 *
 */
public final class Event implements Parcelable {

    public final String id;
    public final String type;
    public final Date time;
    public final Map<String, String> extra;

    /**
     * An event to be tracked.
     *
     * @param type Type of event
     * @param time Time when event occurred
     * @param extra Extra payload data
     * @param id Unique ID of event
     */
    public Event(String id, String type, Date time, Map<String, String> extra) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.extra = extra;
    }

    /**
     * An event used to track using Plot, without a payload
     *
     * @param type Type of event
     * @param time Time when event occurred
     */
    public Event(String type, Date time) {
        // A random UUID makes each event created without an id distinct, even with the same type
        // and time.
        this(UUID.randomUUID().toString(), type, time, Collections.emptyMap());
    }

    /**
     * An event used to track using Plot, with a payload
     *
     * @param type Type of event
     * @param time Time when event occurred
     * @param extra Extra payload data included in event
     */
    public Event(String type, Date time, Map<String, String> extra) {
        this(UUID.randomUUID().toString(), type, time, extra);
    }

    /**
     * @suppress
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The extras are written first as a count followed by key and value pairs;
        // createFromParcel must read in this same order, e.g. size 2 then k1, v1, k2, v2, then id,
        // type, time.
        dest.writeInt(extra.size());

        for (Map.Entry<String, String> entry : extra.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeString(id);
        dest.writeString(type);
        // Time is written as formatted text, so any precision the format does not keep is lost in
        // the round trip.
        dest.writeString(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(time));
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
    public static final Parcelable.Creator<Event> CREATOR
            = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            Date date;
            Map<String, String> extra;

            extra = new HashMap<>();
            // size is read once at loop start; a count of 0 yields an empty, mutable HashMap
            // rather than the shared empty map.
            for (int i = 0, size = in.readInt(); i < size; ++i) {
                extra.put(in.readString(), in.readString());
            }

            String id = in.readString();
            String type = in.readString();

            date = null;
            try {
                // An unparsable time is replaced by the current time instead of failing the read.
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(in.readString());
            } catch (ParseException ex) {
                date = new Date();
                ex.printStackTrace();
            }

            return new Event(id, type, date, extra);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Unique ID for this event
     *
     * @return event ID
     */

    public String getId() {
        return id;
    }

    /**
     * The type of event.
     *
     * @return type of event
     */
    public String getType() {
        return type;
    }

    /**
     * The occurring date of event.
     *
     * @return time when the event occurred.
     */
    public Date getTime() {
        return time;
    }

    /**
     * Any extra payload data that was given with the event.
     *
     * @return extra payload of event
     */
    public Map<String, String> getExtra() {
        return extra;
    }

    /**
     * @suppress
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // Equality needs all four fields; a null field throws NullPointerException here and in
        // hashCode.
        return extra.equals(event.extra) && id.equals(event.id) && time.equals(event.time) && type.equals(event.type);
    }

    /**
     * @suppress
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + time.hashCode();
        result = 31 * result + extra.hashCode();
        return result;
    }

    /**
     * @suppress
     */
    @Override
    public String toString() {
        return "Event{" +
            "id='" + id + '\'' +
            ", type='" + type + '\'' +
            ", time=" + time +
            ", extra=" + extra +
            '}';
    }
}
