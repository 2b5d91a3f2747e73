/*
 * Holds one category's rules for where it may be shown, parsed from a JSON object. The rules are
 * an Active flag and optional string lists of allowed and excluded countries, allowed and excluded
 * networks, and allowed loyalty schemes. A list that is absent from the JSON stays null, and the
 * checks treat null as no restriction. isValid joins every check, so the category passes only when
 * it is active and all list tests agree.
 */
package com.jalritix.android.items;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorySettingsItem {

    private boolean active;
    private String[] countries = null;
    private String[] excludeCountries = null;
    private String[] networks = null;
    private String[] excludeNetworks = null;
    private String[] loyaltySchemes = null;

    public CategorySettingsItem(JSONObject json){
        parseFromJson(json);
    }

    private void parseFromJson(JSONObject json){
        // A JSONException stops parsing where it happens. Fields set earlier keep their values,
        // and later lists stay null. If Active is missing, active stays false, no list is read,
        // and isValid is always false.
        try {

            active = json.getBoolean("Active");

            JSONArray jsonArray;

            // A present but empty array gives a zero-length array, not null. Unlike a missing key,
            // it makes the matching allow check reject every value.
            if(json.has("Countries")){
                jsonArray = json.getJSONArray("Countries");
                countries = new String[jsonArray.length()];

                for(int i = 0; i < jsonArray.length(); i++){
                    countries[i] = jsonArray.getString(i);
                }
            }

            if(json.has("Networks")){
                jsonArray = json.getJSONArray("Networks");
                networks = new String[jsonArray.length()];

                for(int i = 0; i < jsonArray.length(); i++){
                    networks[i] = jsonArray.getString(i);
                }
            }

            if(json.has("ExcludeNetworks")){
                jsonArray = json.getJSONArray("ExcludeNetworks");
                excludeNetworks = new String[jsonArray.length()];

                for(int i = 0; i < jsonArray.length(); i++){
                    excludeNetworks[i] = jsonArray.getString(i);
                }
            }

            if(json.has("LoyaltySchemes")){
                jsonArray = json.getJSONArray("LoyaltySchemes");
                loyaltySchemes = new String[jsonArray.length()];

                for(int i = 0; i < jsonArray.length(); i++){
                    loyaltySchemes[i] = jsonArray.getString(i);
                }
            }

            if(json.has("ExcludeCountries")){
                jsonArray = json.getJSONArray("ExcludeCountries");
                excludeCountries = new String[jsonArray.length()];

                for(int i = 0; i < jsonArray.length(); i++){
                    excludeCountries[i] = jsonArray.getString(i);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isActivated(){
        return this.active;
    }

    /**
     * When Countries exists, it alone decides and ExcludeCountries is ignored. For example, with
     * allow ["44"] and exclude ["44"], "44" is still valid.
     */
    public boolean isCountryValid(String countryId){
        boolean valid = true;

        if(countries != null){
            valid = Arrays.asList(countries).contains(countryId);
        } else if(excludeCountries != null && Arrays.asList(excludeCountries).contains(countryId)){
            valid = false;
        }

        return valid;
    }

    public boolean isNetworkValid(String simNetwork){
        boolean valid = true;

        if(networks != null){
            valid = Arrays.asList(networks).contains(simNetwork);
        }

        return valid;
    }

    public boolean isNetworkExcluded(String simNetwork){
        boolean excluded = false;

        if(excludeNetworks != null){
            excluded = Arrays.asList(excludeNetworks).contains(simNetwork);
        }

        return excluded;
    }

    public boolean isLoyaltySchemeValid(int loyaltyScheme){
        boolean valid = true;

        if(loyaltySchemes != null){
            // The scheme id is compared as its decimal string, so 7 matches "7" but not "07".
            valid = Arrays.asList(loyaltySchemes).contains("" + loyaltyScheme);
        }

        return valid;
    }

    public boolean isValid(int countryId, String simNetwork, int loyaltySchemeId){
        // The country id is turned into its decimal string to match the parsed strings. The checks
        // short-circuit from left to right, so an inactive category runs no list lookups.
        return isActivated() && isCountryValid(countryId + "") && isNetworkValid(simNetwork) &&
                !isNetworkExcluded(simNetwork) && isLoyaltySchemeValid(loyaltySchemeId);
    }
}
