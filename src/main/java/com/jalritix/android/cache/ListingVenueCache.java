/*
 * Keeps venue lists, one VenueCache per sort order, behind a lazily built static instance. Inside
 * each VenueCache, entries are keyed by an int built from the category id and the offer type.
 * Callers find the next page to fetch with getNextUncachedPageIndex, store it with addToCache, and
 * read pages or whole lists back using the same three values. The cleanThisCache overloads remove
 * one key from one sort order, one key from four fixed sort orders, or the keys for five fixed
 * offer types from those four sort orders.
 */
package com.jalritix.android.cache;

import android.util.SparseArray;

import com.android.core.items.Venue;
import com.jalritix.android.general.L;

import java.util.ArrayList;

public class ListingVenueCache{

	/**
	 * Used for every VenueCache that getVenueCache creates; the constructor's argument plays no
	 * part.
	 */
	private static int PAGE_SIZE = 25;
	
	private static ListingVenueCache instance = null;
	
	private SparseArray<VenueCache> cache;
	
	public static ListingVenueCache getInstance(){
		if(instance == null){
			instance = new ListingVenueCache(PAGE_SIZE);
		}
		return instance;
	}
    public static void deleteInstance(){
        instance = null;
    }
	
	public ListingVenueCache(int pageSize){
		cache = new SparseArray<VenueCache>();
	}
	
	public ArrayList<Venue> getItems(int sortOffersBy, int catID, int offerType){
		VenueCache tmp = getVenueCache(sortOffersBy);
		// Integer.parseInt throws NumberFormatException when the joined digits leave the int
		// range, for example catID 123456 with offer type 49542 gives 12345649542. It also throws
		// when a negative offer type puts a minus sign in the middle of the string.
		int key = Integer.parseInt("" + catID + offerType);							//Category id digits followed by offer type digits.
		
		return tmp.getCatCache(key);
	}
	
	public ArrayList<Venue> getPage(int sortOffersBy, int catID, int offerType, int pageIndex){
		VenueCache tmp = getVenueCache(sortOffersBy);
		int key = Integer.parseInt("" + catID + offerType);
		
		return tmp.getPage(key, pageIndex);
	}
	
	public void addToCache(ArrayList<Venue> newItems, int sortOffersBy, int catID, int offerType, int totalItems){
		VenueCache tmp = getVenueCache(sortOffersBy);
		int key = Integer.parseInt("" + catID + offerType);
		tmp.addPage(key, newItems, totalItems);
	}
	
	/**
	 * Removes this category's entries under offer type 16774 from the four sort orders that
	 * cleanThisCache visits.
	 */
	public void cleanFavourites(int catID){
		cleanThisCache(catID, 16774);
	}
	
	/**
	 * Each call below removes one offer type's entry for this category from sort orders 240, 229,
	 * 228 and 230.
	 */
	public void cleanThisCache(int catID){
		cleanThisCache(catID, 388);
		cleanThisCache(catID, 390);
		cleanThisCache(catID, 49542);
		cleanThisCache(catID, 16384);
		cleanThisCache(catID, 32768);
	}
	
	/**
	 * Visits sort orders 240, 229, 228 and 230. getVenueCache creates a cache when one is
	 * missing, so the null checks never fail.
	 */
	public void cleanThisCache(int catID, int offerType){
		// Only this category and offer type key is removed; sort orders not listed below keep
		// their copies.
		int key = Integer.parseInt("" + catID + offerType);
		
		L.d("ListingVenueCache", "cleanThisCache", "Cat ID: " + catID + " OfferType: " + offerType);
		
		VenueCache tmp = getVenueCache(240);
		if(tmp != null){
			tmp.removePage(key);
		}
		
		tmp = getVenueCache(229);
		if(tmp != null){
			tmp.removePage(key);
		}
		
		tmp = getVenueCache(228);
		if(tmp != null){
			tmp.removePage(key);
		}
		
		tmp = getVenueCache(230);
		if(tmp != null){
			tmp.removePage(key);
		}
	}
	
	/**
	 * Targets a single sort order, first creating an empty VenueCache for it if none exists.
	 */
	public void cleanThisCache(int sortOffersBy, int catID, int offerType){
		VenueCache tmp = getVenueCache(sortOffersBy);
		int key = Integer.parseInt("" + catID + offerType);
		
		tmp.removePage(key);
	}
	
	public void resetCache(){
        L.d("ListingVenueCache", "RESET CACHE", "****** RESET CACHE ******");
		cache.clear();
	}
	
	/**
	 * Drops the map rather than emptying it. The static instance stays set, so getInstance keeps
	 * returning this object until deleteInstance is called.
	 */
	public void cleanCache(){
		cache.clear();
		cache = null;
	}
	
	/**
	 * Never returns null: it creates and stores a VenueCache on the first use of a sort order.
	 */
	private VenueCache getVenueCache(int sortOffersBy){
		VenueCache tmp = cache.get(sortOffersBy);
		if(tmp == null){
			tmp = new VenueCache(PAGE_SIZE);
			cache.put(sortOffersBy, tmp);
		}
		
		return tmp;
	}
	
	public int getNextUncachedPageIndex(int sortOffersBy, int catID, int offerType){
		int key = Integer.parseInt("" + catID + offerType);
		VenueCache tmp = getVenueCache(sortOffersBy);
		
		// Same paging arithmetic as the offers listing, with page size 25. With 60 total and 50
		// cached there are 3 total and 2 cached pages, so index 2 is returned; the result is 0
		// once all pages are cached.
		double totalItems = tmp.getTotalItemsInCat(key);  
		double cachedItems = tmp.getCachedInCatCount(key); 
		
		int totalPages = (int) Math.ceil((totalItems / tmp.getPageSize()));
		int cachedPages = (int) Math.ceil((cachedItems/tmp.getPageSize()));
		
		int ret = 0;
		if(totalPages > cachedPages){
			ret = cachedPages;
		}
		
		return ret;
	}
	
	public int getItemsCountInCat(int sortOffersBy, int catID, int offerType){
		VenueCache tmp = getVenueCache(sortOffersBy);
		int key = Integer.parseInt("" + catID + offerType);
		return tmp.getCachedInCatCount(key);
	}
	
	public int getTotalItemsCountInCat(int sortOffersBy, int catID, int offerType){
		VenueCache tmp = getVenueCache(sortOffersBy);
		int key = Integer.parseInt("" + catID + offerType);
		return tmp.getTotalItemsInCat(key);
	}
	
	public void showInfo(){
		for(int i = 0; i < cache.size(); i++){
			int key = cache.keyAt(i);
			cache.get(key).showInfo();
		}
	}
	
}
