package com.jalritix.android.utils;

import android.content.Context;

import com.android.core.items.MultipleOffers;
import com.android.core.responses.RspAllOffers;
import com.android.core.responses.RspVenueBranchesWithLocation;
import com.jalritix.android.general.L;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class holds some responses from server objects to make small caches...
 * 
 *
 */
public final class ResponsesCache {

	private static ResponsesCache instance = null;

	/**
	 * Dictionary with RspVenueBranchesWithLocation responses.<br>
	 * The Key is the offer id.
	 */
	private Map<Integer, RspVenueBranchesWithLocation> rspVenueBranchWithLocationDictionary = null;


	/**
	 * Dictionary with RspAllOffers responses.<br>
	 * The Key joins the venue, branch and category ids, e.g. "12/3/45".
	 */
	private Map<String, RspAllOffers> rspAllOffersDictionary=null;

	/**
	 * Dictionary with MultipleOffers objects.<br>
	 * Keys begin with the venue id, so all entries of a venue can be removed together.
	 */
	private Map<Long, MultipleOffers> venueMultiplerOfferDictionary = null;
	
	
	
	
	private Context currentContext = null;

	/**
	 * Creates a new cache
	 */
	private ResponsesCache() {		
		// Small initial capacities; the maps still grow as needed.
		rspVenueBranchWithLocationDictionary = new HashMap<Integer, RspVenueBranchesWithLocation>(2);
		rspAllOffersDictionary = new HashMap<String, RspAllOffers>(2);
		
		venueMultiplerOfferDictionary = new HashMap<Long, MultipleOffers>(5);

	}

	public static ResponsesCache getInstance()
	{
		if (instance == null)
		{
			instance = new ResponsesCache();
		}
		return instance;		
	}

	public static void deleteInstance()
	{		
		instance = null;
	}

	public void setCurrentContext(Context currentContext) {
		this.currentContext = currentContext;
	}

	public Context getCurrentContext() {
		return this.currentContext;
	}

	/**
	 * Clear and deletes this cache instance
	 */
	public void cleanCache()
	{
		rspAllOffersDictionary.clear();
		rspVenueBranchWithLocationDictionary.clear();
		venueMultiplerOfferDictionary.clear();
		// The maps are cleared but the static reference is dropped, so the next getInstance()
		// builds a new object; anyone holding this one can still use it, with empty maps.
		instance = null;		
	}
	
	/**
	 * Clear this cache (NOT deletes this cache instance)
	 */
	public void resetCache()
	{
		L.d("ResponsesCache", "RESET CACHE", "******** RESET CACHE ********");
		rspAllOffersDictionary.clear();
		rspVenueBranchWithLocationDictionary.clear();
		venueMultiplerOfferDictionary.clear();
	}

	public void showInfo()
	{
		L.d("ResponsesCache", "", "-------------------------- RESOURCE MANAGER -------------------------");
		L.d("ResponsesCache", "showInfo", "VenueMultiplerOfferDictionary ------> " + venueMultiplerOfferDictionary.size());
		L.d("ResponsesCache", "showInfo", "RspVenueBranchesWithLocation ------> " + rspVenueBranchWithLocationDictionary.size());
		L.d("ResponsesCache", "showInfo", "RspAllOffers ------> " + rspAllOffersDictionary.size());			

		L.d("ResponsesCache", "", "------------------------ RESOURCE MANAGER FIN ------------------------");
	}




	// -------------------------------------- Cache for MultipleOffers --------------------------------------
	public void addVenueMultipleOfferObjectToCache(long key, MultipleOffers aResponse){

		venueMultiplerOfferDictionary.put(key, aResponse);
	}

	public MultipleOffers getVenueMultipleOfferObjectFromCache(long venueId){

		return venueMultiplerOfferDictionary.get(venueId);
	}
	/**
	 * Prefix matching on decimal strings also removes keys of other venues whose ids start with
	 * the same digits. For example, venue 12 matches keys beginning 123.
	 */
	public void removeAllVenueMultipleOfferObjectFromVenue(long venueId) {	
		String key = "";		
		Iterator<Long> keys = venueMultiplerOfferDictionary.keySet().iterator();
		while (keys.hasNext()) {
			key = String.valueOf(keys.next());
			if (key.startsWith(String.valueOf(venueId))) {							
				L.d("ResponseCache", "removeVenueMultipleOfferObjectFromCache", "Key : " + key);
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// key set is being walked.
				keys.remove();		
			}			
		}
	}




	// -------------------------------------- Cache for RspVenueBranchesWithLocation --------------------------------------
	/**
	 * We add a response for the venue branches with location to the cache. Always replace the old one or add a new one if not exists...
	 * @param offerId
	 * @param aResponse
	 */
	public void addVenueBranchesWithLocationToCache(int offerId, RspVenueBranchesWithLocation aResponse){

		rspVenueBranchWithLocationDictionary.put(offerId, aResponse);
	}

	/**
	 * Returns the branches with location from a cached result.
	 * @param offerId
	 * @return the branches in relation with the offerId, if there is no data in the cache null is returned.
	 */
	public RspVenueBranchesWithLocation getVenueBranchesWithLocationFromCache(int offerId){
		RspVenueBranchesWithLocation result = null;
		// The containsKey check means a key that is present but maps to null and a key that is
		// absent both return null.
		if(rspVenueBranchWithLocationDictionary.containsKey(offerId))
			result = rspVenueBranchWithLocationDictionary.get(offerId);

		return result;
	}




	// -------------------------------------- Cache for RspAllOffers  --------------------------------------
	/**
	 * We add a response for Offers to the cache. Always replace the old one or add a new one if not exists...
	 * @param key
	 * @param aResponse
	 */
	public void addAllOffersToCache(String key, RspAllOffers aResponse){
		rspAllOffersDictionary.put(key, aResponse);
	}

	/**
	 * Returns the Offers from a cached result.
	 * @param key
	 * @return Offers in relation with the key
	 */
	public RspAllOffers getAllOffersFromCache(String key){
		RspAllOffers result = null;
		if(rspAllOffersDictionary.containsKey(key))
			result = rspAllOffersDictionary.get(key);

		return result;
	}

	public void removeAllOffersFromCache(long branchId){
		try
		{
			// A HashMap supports remove and returns null for a missing key, so a missing branch id
			// is not an error.
			rspAllOffersDictionary.remove(branchId);	
		}
		catch (UnsupportedOperationException e)
		{

		}		
	}
}
