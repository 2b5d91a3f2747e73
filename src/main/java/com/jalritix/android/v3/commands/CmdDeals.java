/*
 * Builds a paged GET for deals from a URL template held in string resources and chosen by deal
 * type. It fills the template's placeholders for offset, page size, coordinates and country.
 * Unlike the other commands, it takes no environment and sets no base headers, so the request
 * carries only what BaseRequestV3 adds itself.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.base.android.library.utils.App;
import com.jalritix.android.v3.R;
import com.jalritix.android.v3.general.CoreConstants;
import com.jalritix.android.v3.responses.ResponseDeals;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdDeals extends BaseCommand<ResponseDeals> {

    /**
     * Used both to compute the offset and to fill the {pageSize} placeholder, so the two always
     * agree.
     */
    private static int PAGE_SIZE = 25;
    public static String TAG = "CmdDeals";

    /**
     * The constructor only builds the URL and the request, without calling setBaseHeaders.
     */
    public CmdDeals (int pageNum, String dealType, double lat, double lng, int currentCountryId) {
        initRequest(getUrl(pageNum, dealType,lat, lng, currentCountryId));
    }

    // override base class initRequest method
    protected void initRequest(String url){

        // create request
        mReq = new BaseRequestV3<ResponseDeals>(
                Request.Method.GET,
                url,
                ResponseDeals.class,
                (JSONObject) null,
                this,
                this
        );
        mReq.setTag(TAG);

    }


    private String getUrl(int pageNum, String dealType, double lat, double lng, int currentCountryId) {
        String url = "";

        // get start offset
        int offset = pageNum * PAGE_SIZE;


        // get sample url by dealtype
        switch(dealType) {
            // travel and national have their own templates; geo and any other string share the geo
            // template. A null dealType throws NullPointerException in the string switch.
            case "travel":
                url = App.getContext().getResources().getString(R.string.groupon_url_travel);
                break;
            case "national":
                url = App.getContext().getResources().getString(R.string.groupon_url_national);
                break;
            case "geo":
                url = App.getContext().getResources().getString(R.string.groupon_url_geo);
                break;
            default:
                url = App.getContext().getResources().getString(R.string.groupon_url_geo);
                break;
        }

        // replace params
        url = url.replaceFirst("^https?://[^/]+", System.getProperty("deals.host", "$0")); // the deals host may be pointed elsewhere, e.g. a local stand-in
        // The offset counts items, not pages, so page 0 starts at 0 and page 2 at 50.
        url = url.replace("{offset}", offset+"");
        url = url.replace("{pageSize}", PAGE_SIZE+"");
        // Coordinates use Double.toString, so 51.5 becomes "51.5" and very small values may appear
        // in exponent form.
        url = url.replace("{lat}", lat+"");
        url = url.replace("{lng}", lng+"");

        // cases fall through; only the first matching replacement takes effect
        switch(currentCountryId) {

            // united kingdom
            case CoreConstants.UK:
                // Ids not listed below reach the default, which also yields UK.
                url = url.replace("{countryCode}", "UK");

            // germany
            case CoreConstants.GERMANY:
                url = url.replace("{countryCode}", "DE");

            // brazil
            case CoreConstants.BRAZIL:
                url = url.replace("{countryCode}", "BR");

            // netherlands
            case CoreConstants.NETHERLANDS:
                url = url.replace("{countryCode}", "NL");

            // south africa
            case CoreConstants.SOUTH_AFRICA:
                url = url.replace("{countryCode}", "ZA");

            // ireland
            case CoreConstants.IRELAND:
                url = url.replace("{countryCode}", "IE");

            // Any country id without its own case gets UK here.
            default:

                // replace countryCode param & return
                url = url.replace("{countryCode}", "UK");
                break;

        }


        return url;

    }

}
