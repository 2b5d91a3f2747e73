/*
 * Keeps two lookup maps behind a private constructor and a lazily built static instance. One holds
 * venues under long keys; the other holds venue-branch responses under offer ids. Callers put and
 * get entries directly. Branches are removed by exact offer id, venues by decimal prefix.
 * resetCache empties both maps and keeps the instance, while cleanCache also drops the static
 * instance so the next getInstance starts afresh.
 */
package com.jalritix.android.cache;

import com.android.core.items.Venue;
import com.android.core.responses.RspVenueBranchesWithLocation;
import com.jalritix.android.general.L;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ResponsesCache {
	
	private static ResponsesCache instance = null;
	
	
	private Map<Integer, RspVenueBranchesWithLocation> rspVenueBranchWithLocationDictionary = null;
	
	private Map<Long, Venue> venueMultiplerOfferDictionary;
	
	
	private ResponsesCache(){
		// Capacities 2 and 5 are only initial sizes; each HashMap grows past them.
		rspVenueBranchWithLocationDictionary = new HashMap<Integer, RspVenueBranchesWithLocation>(2);
		venueMultiplerOfferDictionary = new HashMap<Long, Venue>(5);
	}
	
	
	public static ResponsesCache getInstance(){
		if(instance == null){
			instance = new ResponsesCache();
		}
		return instance;
	}
    public static void deleteInstance(){
        instance = null;
    }
	
	/**
	 * This object's maps stay usable but empty; afterwards getInstance hands out a different
	 * object.
	 */
	public void cleanCache(){
		rspVenueBranchWithLocationDictionary.clear();
		venueMultiplerOfferDictionary.clear();
		
		ResponsesCache.instance = null;
	}
	
	public void resetCache(){
        L.d("ResponsesCache", "RESET CACHE", "******** RESET CACHE ********");
		rspVenueBranchWithLocationDictionary.clear();
		venueMultiplerOfferDictionary.clear();
	}
	
	
	public void showInfo(){
		L.d("ResponsesCache", "", "-------------------------- RESOURCE MANAGER -------------------------");
		
		L.d("ResponsesCache", "showInfo", "VenueMultiplerOfferDictionary ------> " + venueMultiplerOfferDictionary.size());
		L.d("ResponsesCache", "showInfo", "RspVenueBranchesWithLocation ------> " + rspVenueBranchWithLocationDictionary.size());

		L.d("ResponsesCache", "", "------------------------ RESOURCE MANAGER FIN ------------------------");
	}
	
	public void addVenueMultipleOfferObjectToCache(long key, Venue aResponse){
		venueMultiplerOfferDictionary.put(key, aResponse);
	}
	
	public Venue getVenueMultipleOfferObjectFromCache(long venueId){
		return venueMultiplerOfferDictionary.get(venueId);
	}
	
	// Removes every entry whose key, as text, starts with the venue id.
	public void removeAllVenueMultipleOfferObjectFromVenue(long venueId){
		// With venueId 12, keys 12, 123 and 1205 are removed and 312 is kept. Removal goes through
		// the iterator, because removing from the map inside this loop would throw
		// ConcurrentModificationException.
		for(Iterator<Long> it = venueMultiplerOfferDictionary.keySet().iterator(); it.hasNext();){
			String key = String.valueOf(it.next());
			if(key.startsWith(String.valueOf(venueId)) ){
                L.d("ResponseCache", "removeVenueMultipleOfferObjectFromCache", "Key : " + key);
				it.remove();
			}
		}
	}
	
	public void addVenueBranchesWithLocationToCache(int offerId, RspVenueBranchesWithLocation aResponse){ 
		rspVenueBranchWithLocationDictionary.put(offerId, aResponse); 
	}
	
	/**
	 * Same as removeVenueBranchesWithLocation(-1): it removes whatever was stored under offer id
	 * -1.
	 */
	public void removeAmbiguousVenueBranchesWithLocation() { 
		removeVenueBranchesWithLocation(-1); 
	}
	
	public void removeVenueBranchesWithLocation(int offerId){
		if(rspVenueBranchWithLocationDictionary.containsKey(offerId)){
			rspVenueBranchWithLocationDictionary.remove(Integer.valueOf(offerId));
		}
	}
	
	public RspVenueBranchesWithLocation getVenueBranchesWithLocationFromCache(int offerId){
		RspVenueBranchesWithLocation result = null;
		// Returns null both when the id is absent and when null was stored for it.
		if(rspVenueBranchWithLocationDictionary.containsKey(offerId)){
			result = rspVenueBranchWithLocationDictionary.get(offerId);
		}
		return result;
	}
	
}
