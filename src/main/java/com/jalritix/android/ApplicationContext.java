/*
 * Process-wide singleton that holds state shared across screens: device id and push tokens, the
 * last device coordinates, place lists, downloaded offers, coupons, deals and history, a session
 * id and an image cache. getInstance creates it lazily. clearMemory drops it, so the next
 * getInstance starts from an empty one with a new session id. The location getters choose between
 * the device position kept here and the postcode position in Settings, depending on
 * Settings.use_location.
 */
package com.jalritix.android;

import android.content.Context;

import com.android.core.items.Branch;
import com.android.core.items.MultipleOffers;
import com.android.core.responses.RspUserHistory;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.items.PlaceId;
import com.jalritix.android.utils.ImgCache;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;

public class ApplicationContext {

    //only one possible instance of ApplicationContext
    public static ApplicationContext instance = null;

    //attributes
    private String imei;

    /**
     * Device coordinates as last set by the setters. They stay 0.0 until a setter is called.
     */
    private double latitude;
    private double longitude;

    private String pushToken;
    private String thirdPartyPushToken;

    // lists
    private ArrayList<PlaceId> cities;
    private ArrayList<PlaceId> counties;
    private ArrayList<PlaceId> countries;

    private ArrayList<Merchant> offersDownloaded;
    private ArrayList<MultipleOffers> couponsDownloaded;

    //Private initializer
    private ApplicationContext() {
        // The strings start empty rather than null, so callers can use them before anything has
        // been set.
        imei = "";
        pushToken = "";
        thirdPartyPushToken = "";
    }

    public static ApplicationContext getInstance(){
        // Created on the first call. Every later call returns the same object until clearMemory
        // resets it.
        if(instance == null)
        {
            L.d("ApplicationContext", "NEW INSTANCE", "new ApplicationContext instance ...");
            instance = new ApplicationContext();
        }
        
        return instance;
    }

    public static void clearMemory(){
        if(instance != null){
            // Drops every field with the instance, including the image cache and session id. The
            // next getInstance builds fresh ones.
            instance = null;
        }
    }

    public void setImei(String imei){
        this.imei = imei;
    }
    public String getImei(){
        return this.imei;
    }

    /**
     * Not stored here; always read live from Settings.
     */
    public String getUUID(){return Settings.uuid;}

    public String getPushToken(){
        return this.pushToken;
    }
    public void setPushToken(String p_pushToken){
        this.pushToken = p_pushToken;
    }

    /**
     * Nothing in this class sets it, so it returns the empty string from the constructor.
     */
    public String getThirdPartyPushToken(){
        return this.thirdPartyPushToken;
    }

    public void setCurrentLatitude(double latitude){
        this.latitude = latitude;
    }
    public double getCurrentLatitude(){
        // For example, with use_location false this returns Settings.postcode_lat and ignores the
        // stored latitude, even if a device fix was set.
        if(!Settings.use_location)
        {
            return Settings.postcode_lat;
        }
        else
        {
            return latitude;
        }
    }

    public void setCurrentLongitude(double longitude){
        this.longitude = longitude;
    }
    public double getCurrentLongitude(){
        if(!Settings.use_location)
        {
            return Settings.postcode_long;
        }
        else
        {
            return longitude;
        }
    }

    public int getCurrentCountryId(){
        if(!Settings.use_location)
        {
            // Follows the same use_location switch as the coordinates, so the country always
            // matches the position callers receive.
            return Settings.postcode_country_id;
        }
        else
        {
            return Settings.country_id;
        }
    }

    public String getCurrentCountryCode(){
        if(!Settings.use_location)
        {
            return Settings.postcode_country_code;
        }
        else
        {
            return Settings.country_code;
        }
    }

    public ArrayList<PlaceId> getCities(){
        return cities;
    }
    public ArrayList<PlaceId> getCitiesByCountyId(int countyId){
        L.d("ApplicationContext", "getCitiesByCountyId", "County ID = " + countyId);
        ArrayList<PlaceId> citiesByCounty = new ArrayList<>();
        PlaceId comparator;
        // cities must have been set first, as it is read without a null check. For county 5 this
        // returns, in list order, each city whose reference id is 5, or an empty list if none
        // match.
        for(int i = 0; i < cities.size(); i++)
        {
            comparator = cities.get(i);
            if(comparator.getReference_id() == countyId)
            {
                citiesByCounty.add(comparator);
            }
        }
        return citiesByCounty;
    }
    public String getCountryCodeFromId(int countryId)
    {
        // Ids not in the switch fall back to "UK", while the UK constant itself yields "GB".
        String country_code = "UK";

        switch (countryId)
        {
            case Constants.USA: country_code = "US"; break;
            case Constants.UK: country_code = "GB"; break;
            case Constants.SOUTH_AFRICA: country_code = "ZA"; break;
            case Constants.IRELAND: country_code = "IE"; break;
            case Constants.GERMANY: country_code = "DE"; break;
            case Constants.NETHERLANDS: country_code = "NL"; break;
            case Constants.MALTA: country_code = "MT"; break;
        }

        return country_code;
    }
    public void setCities(ArrayList<PlaceId> cities){
        this.cities = cities;
    }

    public ArrayList<PlaceId> getCountries(){
        return countries;
    }
    /**
     * Matches by country code; returns -1 when the list is null or has no match.
     */
    public int getCountryPositionByCode(String countryCode){
        if(countries != null){
            for(int i=0; i<countries.size(); i++){
                if(countries.get(i).getCountryCode().equals(countryCode)){
                    L.d("ApplicationContext", "getCountryPositionByCode", "Code = " + countryCode + " found: " + i);
                    return i;
                }
            }

        }

        L.d("ApplicationContext", "getCountryPositionByCode", "Code = " + countryCode + " not found");
        return -1;
    }

    /**
     * Matches on the county id and returns the first position found, or -1 when the list is null
     * or has no match.
     */
    public int getCountyPositionById(int countyId){
        if(counties != null){
            for(int i=0; i<counties.size(); i++){
                if(counties.get(i).getId() == countyId){
                    L.d("ApplicationContext", "getCountyPositionById", "ID = " + countyId + " found: " + i);
                    return i;
                }
            }
        }

        L.d("ApplicationContext", "getCountyPositionById", "ID = " + countyId + " not found");
        return -1;
    }
    public void setCountries(ArrayList<PlaceId> countries){
        this.countries = countries;
    }

    public ArrayList<PlaceId> getCounties(){
        return counties;
    }
    public void setCounties(ArrayList<PlaceId> counties){
        this.counties = counties;
    }

    public ArrayList<Merchant> getOffersDownloaded(){
        return offersDownloaded;
    }
    public void setOffersDownloaded(ArrayList<Merchant> offers){
        this.offersDownloaded = offers;
    }

    public ArrayList<MultipleOffers> getCouponsDownloaded(){
        return couponsDownloaded;
    }

    /**
     * Each call builds a new list from the array and replaces any earlier one. Null leaves the
     * field null instead of empty.
     */
    public void setCouponsDownloaded(MultipleOffers[] coupons){
        if(coupons != null){
            couponsDownloaded = new ArrayList<>();

            for(MultipleOffers c : coupons){
                couponsDownloaded.add(c);
            }
        }else
            this.couponsDownloaded = null;
    }

    /**
     * Base URL of the old command layer (com.android.core): commands are posted to
     * <url>JsonCommand.axd. The system property legacy.server.url overrides the default.
     */
    public String getServerUrl(){
        // Without the property set, the built-in default address is returned.
        return System.getProperty("legacy.server.url", "http://www.jalritix.example/");
    }

    // "UserSession" of the old commands: one id per run of the app
    private String sessionID = java.util.UUID.randomUUID().toString();
    public String getSessionID(){
        return sessionID;
    }

    // file cache of the images the older screens download; canUseImageCache() is true while
    // there is none yet, so the caller makes one with newImageCache
    private ImgCache imgCache;
    /**
     * Built from the application context, so the cache does not hold on to the activity that first
     * asked for it.
     */
    public ImgCache getImgCache(Context ctx){
        if(imgCache == null)
            imgCache = new ImgCache(ctx.getApplicationContext());
        return imgCache;
    }
    public void newImageCache(Context ctx){
        // Always replaces any existing cache with a new one.
        imgCache = new ImgCache(ctx.getApplicationContext());
    }
    public boolean canUseImageCache(){
        return imgCache == null;
    }

    public int getSortBy(){
        return Settings.sort_by;
    }

    // the device position, whatever Settings.use_location says
    public double getMyCurrentLatitude(){
        return latitude;
    }
    public double getMyCurrentLongitude(){
        return longitude;
    }

    // branches of a wallet offer kept for use offline (ActBranches); nothing keeps any now
    private Branch[] offlineBranches;
    public Branch[] getOfflineBranches(){
        return offlineBranches;
    }

    // deals and history of the older cloud screens
    private ArrayList<MultipleOffers> dealsDownloaded;
    private RspUserHistory history;
    public ArrayList<MultipleOffers> getDealsDownloaded(){
        return dealsDownloaded;
    }
    public void setDealsDownloaded(ArrayList<MultipleOffers> deals){
        dealsDownloaded = deals;
    }
    public RspUserHistory getHistory(){
        return history;
    }
    public void setHistory(RspUserHistory history){
        this.history = history;
    }

    public void showInfo(){
        // Logs the stored latitude and longitude, not the postcode values the location getters may
        // return.
        L.d("ApplicationContext", "showInfo", "IMEI: " + imei);
        L.d("ApplicationContext", "showInfo", "PushToken: " + pushToken);
        L.d("ApplicationContext", "showInfo", "Latitude: " + latitude);
        L.d("ApplicationContext", "showInfo", "Longitude: " + longitude);
    }

}
