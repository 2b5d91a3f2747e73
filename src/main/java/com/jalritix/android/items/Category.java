/*
 * Represents one entry of the categories resource: the constructor parses the given JSON object,
 * resolving its name and image through the app's string and drawable resources and its selector
 * through R.drawable fields. The type flags (category, banner, button, near-me and so on) tell the
 * owning collection where the entry belongs. isValid combines the activation flag with country,
 * network and loyalty-scheme rules. Holder type and advert are set afterwards for placeholder
 * entries, and the kept JSON backs convertToJson and getViewClassName.
 */
package com.jalritix.android.items;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.Advert;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    /**
     * Holder type codes given to placeholder entries through setHolderType.
     */
    public static int SHARE_APP = 1;
    public static int FAVORITES = 2;
    public static int DEALS = 4;
    public static int COMPETITIONS = 5;
    public static int ADVERT = 6;

    private Context ctx;

    /**
     * Supplied by the caller rather than read from the JSON.
     */
    private int widgetId;
    private String widgetName;
    private int categoryID;
    private String inStoreOfferType;
    private String onlineOfferType;
    private String sSelector;
    /**
     * Set from Active in the resource and changeable through setActivated; convertToJson writes
     * the current value back.
     */
    private boolean active;
    private int selectorId;
    private boolean nearMe;
    private boolean featured;
    private boolean deals;
    private boolean coupon;
    private boolean dealcloud;
    private boolean reward;
    private String sWidgetImage;
    private Drawable image;
    private boolean button;
    private boolean banner;
    private boolean openCategory;
    private boolean category;
    private boolean placeHolder;
    private boolean competitions;
    /**
     * One of the holder type codes above, or 0 if none was assigned.
     */
    private int holderType;
    private String packageName;
    private Advert advert;
    /**
     * Original entry, kept for convertToJson and getViewClassName.
     */
    private JSONObject json;
    private boolean invisible;
    private boolean moving;

    private String sWidgetName;

    /**
     * Null means no rule; countries and networks whitelist when present, the exclude arrays
     * blacklist, and loyaltySchemes whitelists scheme numbers held as strings.
     */
    private String[] countries = null;
    private String[] excludeCountries = null;
    private String[] networks = null;
    private String[] excludeNetworks = null;
    private String[] loyaltySchemes = null;

    public Category(Context ctx, JSONObject json, String pkgName, int id) {
        this.ctx = ctx;
        packageName = pkgName;
        widgetId = id;
        this.json = json;
        parseFromJson(json);
    }

    /**
     * Every key is optional, and a missing one leaves the field at its default (false, 0 or null);
     * a JSONException aborts the rest of the parse, so later keys also stay at their defaults.
     */
    private void parseFromJson(JSONObject json) {
        try {
            if (json.has("CategoryID")) {
                categoryID = json.getInt("CategoryID");
            }
            if (json.has("WidgetName")) {
                sWidgetName = json.getString("WidgetName");
                // WidgetName is a string resource name, looked up in the given package and
                // replaced by its text.
                int widgetNameId = ctx.getResources().getIdentifier(sWidgetName, "string", packageName);
                widgetName = ctx.getResources().getString(widgetNameId);
            }

            JSONArray jsonArray;

            if (json.has("InStoreOfferType")) {
                inStoreOfferType = json.getString("InStoreOfferType");
            }
            if (json.has("OnlineOfferType")) {
                onlineOfferType = json.getString("OnlineOfferType");
            }
            if (json.has("Active")) {
                active = json.getBoolean("Active");
            }
            if (json.has("PlaceHolder")) {
                placeHolder = json.getBoolean("PlaceHolder");
            }
            if (json.has("isCategory")) {
                category = json.getBoolean("isCategory");
            }
            if (json.has("isFeatured")) {
                featured = json.getBoolean("isFeatured");
            }
            if (json.has("isCoupon")) {
                coupon = json.getBoolean("isCoupon");
            }
            if (json.has("isReward")) {
                reward = json.getBoolean("isReward");
            }
            if (json.has("isOpenCategory")) {
                openCategory = json.getBoolean("isOpenCategory");
            }
            if (json.has("isNearMe")) {
                nearMe = json.getBoolean("isNearMe");
            }
            if (json.has("isDeals")) {
                deals = json.getBoolean("isDeals");
            }
            if (json.has("isDealcloud")) {
                dealcloud = json.getBoolean("isDealcloud");
            }
            if (json.has("isButton")) {
                button = json.getBoolean("isButton");
            }
            if (json.has("isBanner")) {
                banner = json.getBoolean("isBanner");
            }
            if (json.has("isCompetition")) {
                competitions = json.getBoolean("isCompetition");
            }
            // Each list key becomes a String array with the same length and order as the JSON
            // array.
            if (json.has("Countries")) {
                jsonArray = json.getJSONArray("Countries");
                countries = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    countries[i] = jsonArray.getString(i);
                }
            }
            if (json.has("Networks")) {
                jsonArray = json.getJSONArray("Networks");
                networks = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    networks[i] = jsonArray.getString(i);
                }
            }
            if (json.has("ExcludeNetworks")) {
                jsonArray = json.getJSONArray("ExcludeNetworks");
                excludeNetworks = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    excludeNetworks[i] = jsonArray.getString(i);
                }
            }
            if (json.has("LoyaltySchemes")) {
                jsonArray = json.getJSONArray("LoyaltySchemes");
                loyaltySchemes = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    loyaltySchemes[i] = jsonArray.getString(i);
                }
            }
            if (json.has("ExcludeCountries")) {
                jsonArray = json.getJSONArray("ExcludeCountries");
                excludeCountries = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    excludeCountries[i] = jsonArray.getString(i);
                }
            }

            if (json.has("WidgetImage")) {
                sWidgetImage = json.getString("WidgetImage");
                // WidgetImage names a drawable in the given package; non-banner images then have
                // any color filter removed.
                image = getDrawable(sWidgetImage);
                if (isBanner() == false) {
                    image.clearColorFilter();
                }
            }
            if (json.has("selector")) {
                // The selector name is matched against a public field of R.drawable by reflection,
                // and that field's int value is taken as the resource id; any failure is logged
                // and selectorId stays 0.
                try {
                    sSelector = json.getString("selector");
                    Class selectors = R.drawable.class;
                    Field selector = selectors.getField(sSelector);
                    selectorId = selector.getInt(null);
                } catch (Exception e) {
                    L.d("VCCommandActivitySlider", "ParseFromJson", "Menu selector drawable does not exist. Name: " + sSelector);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a drawable resource by name in this entry's package.
     */
    private Drawable getDrawable(String name) {
        int drawableId = ctx.getResources().getIdentifier(name, "drawable", packageName);
        return ContextCompat.getDrawable(ctx, drawableId);
    }

    public Drawable getImage() {
        return image;
    }

    public String getName() {
        return widgetName;
    }

    public int getCategoryId() {
        return categoryID;
    }

    public String getInStoreOfferType() {
        return inStoreOfferType;
    }

    public String getOnlineOfferType() {
        return onlineOfferType;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public boolean isActivated() {
        return active;
    }

    /**
     * Returns the same resolved WidgetName text as getName.
     */
    public String getHumanName() {
        return widgetName;
    }

    public int getSelectorId() {
        return selectorId;
    }

    public boolean isButton() {
        return button;
    }

    public boolean isBanner() {
        return banner;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isCoupon() {
        return coupon;
    }

    public boolean isReward() {
        return reward;
    }

    public boolean isOpenCategory() {
        return openCategory;
    }

    public boolean isCategory() {
        return category;
    }

    public boolean isPlaceHolder() {
        return placeHolder;
    }

    public boolean isNearMe() {
        return nearMe;
    }

    public boolean isDeals() {
        return deals;
    }

    public boolean isCompetitions() {
        return competitions;
    }

    public boolean isDealcloud() {
        return dealcloud;
    }

    /**
     * A country rejected by Utils.isCountrySupported fails regardless, and the whitelist wins when
     * both arrays exist. Example: with Countries ["1","2"], country "3" fails; with only
     * ExcludeCountries ["3"], "3" fails and "1" passes.
     */
    public boolean isCountryValid(String country) {
        if(Utils.isCountrySupported(country)==false) {
            return false;
        }
        if (countries != null) {
            return Arrays.asList(countries).contains(country);
        } else if (excludeCountries != null) {
            return !Arrays.asList(excludeCountries).contains(country);
        }
        return true;
    }

    /**
     * With no Networks array, every network is allowed.
     */
    public boolean isNetworkValid(String network) {
        if (networks != null) {
            return Arrays.asList(networks).contains(network);
        }
        return true;
    }

    /**
     * Checked separately from isNetworkValid; isValid requires a network that is allowed and not
     * excluded.
     */
    public boolean isNetworkExcluded(String network) {
        if (excludeNetworks != null) {
            return Arrays.asList(excludeNetworks).contains(network);
        }
        return false;
    }

    /**
     * The scheme number is compared as its decimal text, e.g. 7 matches "7" in LoyaltySchemes.
     */
    public boolean isLoyaltySchemeValid(int scheme) {
        if (loyaltySchemes != null) {
            return Arrays.asList(loyaltySchemes).contains("" + scheme);
        }
        return true;
    }

    /**
     * The country id is turned into decimal text to match the Countries arrays; all five checks
     * must pass, so an entry whose Active is false is never valid.
     */
    public boolean isValid(int country, String network, int scheme) {
        return (isActivated() && isCountryValid(""+country) && isNetworkValid(network) && !isNetworkExcluded(network) && isLoyaltySchemeValid(scheme));
    }

    /**
     * Set by Categories for placeholder entries; otherwise the holder type stays 0.
     */
    public void setHolderType(int type) {
        holderType = type;
    }

    public void setAdvert(Advert advert) {
        this.advert = advert;
    }

    public Advert getAdvert() {
        return advert;
    }

    public int getHolderType() {
        return holderType;
    }

    // older API, used by the category sorting screen and the older hub (views/HubCategories)

    /**
     * The entry as read from the categories resource, with its current Active state.
     */
    public JSONObject convertToJson() throws JSONException {
        // Round-trips through toString so the stored entry is not changed when Active is
        // overwritten in the copy.
        return new JSONObject(json.toString()).put("Active", active);
    }

    public void setActivated(boolean active) {
        this.active = active;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    /**
     * An entry the user may sort and switch on or off: one for this country and SIM network.
     */
    public boolean isValidToSort(int country, String network) {
        // Unlike isValid, ignores the Active flag and the loyalty scheme, so switched-off entries
        // still appear for sorting.
        return isCountryValid("" + country) && isNetworkValid(network) && !isNetworkExcluded(network);
    }

    public Drawable getOn() {
        return image;
    }

    /**
     * Gray version of the same image made through BaseUtils; getOn returns the image itself.
     */
    public Drawable getOff() {
        return BaseUtils.convertToGrayscale(image);
    }

    /**
     * Class of the view showing a banner entry ("ViewClassName"); null for the standard one.
     */
    public String getViewClassName() {
        // optString returns the fallback null when the key is missing.
        return json.optString("ViewClassName", null);
    }

    public Drawable getBannerInstore() {
        return image;
    }

    /**
     * Writes the main fields to the debug log through L.
     */
    public void showInfo() {
        L.d("", "", "WidgetId= " + widgetId + " ,widgetName= " + widgetName + ", image=" + image);
        L.d("", "", ", offerType=" + inStoreOfferType + ", type=" + categoryID + ", activated=" + active);
        L.d("", "", "CountryID= " + Arrays.toString(countries));
    }
}
