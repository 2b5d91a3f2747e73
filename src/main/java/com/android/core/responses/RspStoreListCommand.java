/*
 * Builds a list of Store objects from the "Results" array of a store list reply. Each store gets
 * its name, description, title and ID, plus any media found one nesting level down. The boolean
 * result comes from "ErrorType": 0 gives true and anything else gives false. The store list is
 * built either way, so getStores can hold data even after a false return. A JSONException or
 * OutOfMemoryError also gives false and leaves only the stores added before the failure.
 */
package com.android.core.responses;

import com.android.core.general.CoreConstants;
import com.android.core.general.L;
import com.android.core.items.OfferMedia;
import com.android.core.items.Store;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspStoreListCommand extends Response {

	private ArrayList<Store> stores;

	@Override
	public final int getResponseCode () {
		return 391;
	}

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {

		boolean ret = false;
		String aux;

		try {
			aux = new String(data);

			L.d("RspStoreListCommand", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);

			// A missing or non-numeric ErrorType throws here, before the list is created, so
			// stores keeps its earlier value.
			switch (json.getInt("ErrorType"))  {
				case 0: {
					ret = true;
					break;
				}
				default: {
					ret = false;
					break;
				}
			}

			// Each parse that gets past ErrorType replaces any earlier list.
			stores = new ArrayList<Store>();

            JSONArray results = json.getJSONArray("Results");
            
            for (int i = 0; i < results.length(); i++) {
            	Store store = new Store();
				// These four keys are required; a missing one throws JSONException, which ends the
				// loop and keeps the stores added so far.
				store.setStoreName(((JSONObject)results.get(i)).getString("ChannelName"));
				store.setDescription(((JSONObject)results.get(i)).getString("ChannelDescription"));
				store.setTitle(((JSONObject)results.get(i)).getString("ChannelTitle"));
				store.setStoreId(((JSONObject)results.get(i)).getInt("ChannelID"));
            	// has is true even for a JSON null, so optJSONArray is also checked; a missing,
            	// null or non-array MediaList skips media for this store.
            	if(((JSONObject)results.get(i)).has("MediaList")
            			&& ((JSONObject)results.get(i)).optJSONArray("MediaList") != null) {
            		JSONArray medias = ((JSONObject)results.get(i)).getJSONArray("MediaList");
            		for (int j = 0; j < medias.length(); j++) {
            			// Media sit one level deeper: each element of the outer MediaList is
            			// checked for its own MediaList, and only those inner arrays become
            			// OfferMedia.
            			if(((JSONObject)medias.get(j)).has("MediaList")
                    			&& ((JSONObject)medias.get(j)).optJSONArray("MediaList") != null) {
            				JSONArray medias2 = ((JSONObject)medias.get(j)).getJSONArray("MediaList");
                            OfferMedia[] mediaList = new OfferMedia[medias2.length()];
                            for (int x = 0; x < medias2.length(); x++) {
                                OfferMedia offerMedia = new OfferMedia();
                                offerMedia.parseFromJson(medias2.getJSONObject(x));
                                mediaList[x] = offerMedia;
                                // When several media have the LOGO type, the path of the last one
                                // wins.
                                if (offerMedia.getType() == CoreConstants.LOGO) {
                                	store.setImagePath(offerMedia.getAbsoluteMediaPath());
                                }
                            }
                            // Runs once per outer element that has an inner MediaList, so with two
                            // such elements the second array replaces the first.
                            store.setMedias(mediaList);
                		}
            		}
            	}

                stores.add(store);
            }
		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ret = false;
		}

		// Logs the final result, including a false caused only by a non-zero ErrorType.
		L.d("RspStoreListCommand", "ParseFromRawData", "Return " + ret);

		return ret;
	}

	public ArrayList<Store> getStores() {
		return stores;
	}

	public void setStores(ArrayList<Store> stores) {
		this.stores = stores;
	}
	
}
