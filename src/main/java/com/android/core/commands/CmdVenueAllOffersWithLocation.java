/*
 * Builds the JSON request for request code 237, which asks for one page of a venue's offers near a
 * location. A caller picks one of two constructors: the first takes a single channel id and an
 * isFromDeal flag, and the second takes a set of channel ids with the flag fixed to false.
 * getJsonRequestByteArray starts from the shared Command header, appends the search fields and
 * returns the text as bytes. createResponseObject hands the flag on to the matching response
 * parser.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspVenueAllOffersWithLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdVenueAllOffersWithLocation extends Command {

    private boolean isFromDeal;
    private int venueId;
    private int pageIndex;
    private int pageSize;
    private double latitude;
    private double longitude;
    private int radius;
    private int cityId;
    private int offerExcludeId;
    private int offerId;
    private int channelId;
    /**
     * Null unless the multi-channel constructor set it, and whether it is null decides if the
     * request sends ChannelIds or ChannelID.
     */
    private int[] channelIds;
    private int offerType;
    private boolean hideUnavailableOffers;
    private int categoryId;
    private int branchId;
    private int distanceType;
    private boolean supportJson = true;

    public CmdVenueAllOffersWithLocation(String aUserSession, String anSessionKey, final int aVenueId,
            final int aPageIndex, final int aPageSize, final double aLatitude, final double aLongitude,
            final int aRadius, final int aCityId, final int anOfferExcludeId, final int aBranchId, final int aChannelId,
            final String aLanguageCode, final boolean aHideUnavailableOffers, final boolean aIsFromDeal,
            final int anOfferType, final int anOfferId, final int aCountryID, final int aDistanceType,
            final int aCategoryID) {
        // The base constructor reads device type, version numbers and admin credentials from app
        // resources, so the app context must already be available here.
        super(aUserSession, anSessionKey, aLanguageCode, aCountryID);
        venueId = aVenueId;
        pageIndex = aPageIndex;
        pageSize = aPageSize;
        latitude = aLatitude;
        longitude = aLongitude;
        radius = aRadius;
        offerExcludeId = anOfferExcludeId;
        branchId = aBranchId;
        cityId = aCityId;
        channelId = aChannelId;
        hideUnavailableOffers = aHideUnavailableOffers;
        offerId = anOfferId;
        categoryId = aCategoryID;
        isFromDeal = aIsFromDeal;
        offerType = anOfferType;
        distanceType = aDistanceType;
    }

    /**
     * Multi-channel form (as in CmdOffersByBranchVenue): sends ChannelIds instead of ChannelID.
     */
    public CmdVenueAllOffersWithLocation(String aUserSession, String anSessionKey, final int aVenueId,
            final int aPageIndex, final int aPageSize, final double aLatitude, final double aLongitude,
            final int aRadius, final int aCityId, final int anOfferExcludeId, final int aBranchId, final int[] aChannelIds,
            final String aLanguageCode, final boolean aHideUnavailableOffers, final int anOfferType, final int anOfferId,
            final int aCountryID, final int aDistanceType, final int aCategoryID) {
        // Delegates with channel id 0 and isFromDeal false. channelIds can only be assigned after
        // this call, because a this(...) call must come first in a constructor.
        this(aUserSession, anSessionKey, aVenueId, aPageIndex, aPageSize, aLatitude, aLongitude, aRadius, aCityId,
                anOfferExcludeId, aBranchId, 0, aLanguageCode, aHideUnavailableOffers, false, anOfferType, anOfferId,
                aCountryID, aDistanceType, aCategoryID);
        channelIds = aChannelIds;
    }

    @Override
    public byte[] getJsonRequestByteArray() {
        final JSONObject jsonObject = prepareHeader();
        try {
            jsonObject.put("Latitude", latitude);
            jsonObject.put("Longitude", longitude);
            jsonObject.put("Radius", radius);
            jsonObject.put("CityID", cityId);
            jsonObject.put("VenueID", venueId);
            jsonObject.put("OfferExcludeID", offerExcludeId);
            // BranchID is added only when non-zero: for example, branchId 0 leaves the key out,
            // while 5 adds "BranchID":5.
            if (branchId != 0) {
                jsonObject.put("BranchID", branchId);
            }
            jsonObject.put("OfferID", offerId);
            jsonObject.put("PageIndex", pageIndex);
            jsonObject.put("PageSize", pageSize);
            // Only one of the two channel keys is sent. A non-null array, even an empty one,
            // becomes ChannelIds (for example, {2,7} gives [2,7]), and ChannelID is then left out.
            if (channelIds != null) {
                jsonObject.put("ChannelIds", new JSONArray(channelIds));
            } else {
                jsonObject.put("ChannelID", channelId);
            }
            jsonObject.put("OfferType", offerType);
            jsonObject.put("HideUnavailableOffers", hideUnavailableOffers);
            jsonObject.put("DistanceType", distanceType);
            jsonObject.put("CategoryID", categoryId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        L.d("CmdVenueAllOffersWithLocation", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        // String.getBytes() with no argument uses the platform default charset.
        return jsonObject.toString().getBytes();
    }

    @Override
    public int getRequestCode() {
        return 237;
    }

    @Override
    public Response createResponseObject() {
        // The response gets isFromDeal, which is always false for objects made by the
        // multi-channel constructor.
        return new RspVenueAllOffersWithLocation(isFromDeal);
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }

    /**
     * The JSON is rebuilt on each getJsonRequestByteArray call, so a new venue id reaches only
     * requests built after this setter.
     */
    public void setVenueId(final int aVenueId) {
        venueId = aVenueId;
    }

    public int getVenueId() {
        return venueId;
    }
}
