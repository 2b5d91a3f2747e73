/*
 * Holds a place's id, name and reference id, plus an optional country code, coordinates and image
 * resource id.
 */
package com.jalritix.android.items;

public class PlaceId {

    private final int id;
    private final int reference_id;
    private final String name;
    private String countryCode;
    private float latitude;
    private float longitude;
    private int mImageResId;

    /**
     * Delegates to the four-argument constructor, then sets the coordinates, which otherwise stay
     * 0.
     */
    public PlaceId(int id, String name, String countryCode, int reference_id, float latitude, float longitude){
        this(id, name, countryCode, reference_id);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public PlaceId(int id, String name, String countryCode, int reference_id){
        this.id = id;
        this.name = name;
        this.countryCode = countryCode;
        this.reference_id = reference_id;
    }

    /**
     * Parses text fields: data[0] is the id, data[1] the name and an optional data[2] the
     * reference id, else 0; the country code stays null, and Integer.parseInt throws on
     * non-numeric text.
     */
    public PlaceId(String[] data) {
        this.id = Integer.parseInt(data[0]);
        this.name = data[1];
        if (data.length > 2) {
            this.reference_id = Integer.parseInt(data[2]);
        } else {
            this.reference_id = 0;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getReference_id() {
        return reference_id;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setImageIdentifier (int val) {
        mImageResId = val;
    }

    public int getImageIdentifier() {
        return mImageResId;
    }
}
