/*
 * Builds the JSON request for request code 407, which pages through venues of a category on one
 * channel. It adds category, channel and paging fields to the Command header and pairs the request
 * with its own response parser.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspVenuesCategoriesList;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdVenuesCategoryList extends Command {

    private int categoryId;
    private int channelId;
    private int pageIndex;
    private int pageSize;
    private boolean supportJson = true;

    public CmdVenuesCategoryList(final String usersSessionId, final int categoryId, final int channelId,
            final int pageIndex, final int pageSize, final String languageCode) {
        // Uses the base constructor without a country id, so the header's CountryID stays at the
        // base default of 1.
        super(usersSessionId, "", languageCode);
        this.categoryId = categoryId;
        this.channelId = channelId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public Response createResponseObject() {
        return new RspVenuesCategoriesList();
    }

    @Override
    public byte[] getJsonRequestByteArray() {
        final JSONObject jsonObject = prepareHeader();
        try {
            jsonObject.put("CategoryID", categoryId);
            jsonObject.put("ChannelID", channelId);
            jsonObject.put("PageIndex", pageIndex);
            jsonObject.put("PageSize", pageSize);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        L.d("CmdVenuesCategoryList", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
        return jsonObject.toString().getBytes();
    }

    @Override
    public final int getRequestCode() {
        return 407;
    }

    @Override
    public boolean isSupportJson() {
        return supportJson;
    }
}
