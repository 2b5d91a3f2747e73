/*
 * Reads one venue reply into two objects, both given the same parsed JSONObject: MultipleOffers
 * through buildFromVenueAllOffersWithLocationJson, and a fresh Venue through the method of the
 * same name. A flag fixed at construction, together with the parsed offers, decides what
 * isFromDeal returns.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.MultipleOffers;
import com.android.core.items.Venue;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any response class that that inherits {@link Response}.
 */
public class RspVenueAllOffersWithLocation extends Response {

    private final boolean isFromDeal;
    private MultipleOffers multipleOffers;
    private Venue venue;

    /**
     * This Class is the response for order VenueAllOffersWithLocation.
     */
    public RspVenueAllOffersWithLocation(RspOffersVenue rspOffersVenue, boolean isFromDeal) {
        this.multipleOffers = new MultipleOffers();
        // The MultipleOffers just created is replaced by the one from rspOffersVenue, so a later
        // parse builds into the object that getter returned.
        multipleOffers = rspOffersVenue.getMultipleOffers();
        this.isFromDeal = isFromDeal;
    }

    /**
     * This Class is the response for order VenueAllOffersWithLocation.
     */
    public RspVenueAllOffersWithLocation(boolean isFromDeal) {
        this.multipleOffers = new MultipleOffers();
        this.isFromDeal = isFromDeal;
    }

    @Override
    public boolean parseFromRawData(byte[] rawData) throws ParseException {
        try {
            String response = new String(rawData);
            L.d("RspVenueAllOffersWithLocation", "ParseFromRawData", "This is the response: " + response);
            JSONObject jdata = new JSONObject(response);
            multipleOffers.buildFromVenueAllOffersWithLocationJson(jdata);
            // Created only after the offers build succeeds, so a JSONException there leaves venue
            // null.
            venue = new Venue();
            venue.buildFromVenueAllOffersWithLocationJson(jdata);
            return true;
        } catch (JSONException exception) {
            exception.printStackTrace();
        } catch (OutOfMemoryError error) {
        }
        return false;
    }

    @Override
    public int getResponseCode() {
        return 337;
    }

    /**
     * Getter
     * 
     * @return the multipleOffers
     * @category Getter
     */
    public MultipleOffers getMultipleOffers() {
        return multipleOffers;
    }

    /**
     * The same reply read as a Venue (null until a reply is parsed).
     */
    public Venue getVenue() {
        return venue;
    }

    public void showInfo() {
        if (multipleOffers != null) {
            multipleOffers.showInfo();
        }
    }

    /**
     * && binds tighter than ||, so a true isFromDeal field returns true for any offerId. Otherwise
     * every check must pass: with the field false, an offer 7 that isDeal gives true, while an
     * unknown id 8 makes getOfferById return null and gives false.
     */
    public boolean isFromDeal(int offerId) {
        return isFromDeal
                || multipleOffers != null
                && multipleOffers.getFirstOffer() != null
                && multipleOffers.getOfferById(offerId) != null
                && multipleOffers.getOfferById(offerId).isDeal();
    }
}
