/*
 * Keeps offer lists for the listing screens, one OffersCache per sort order, behind a lazily built
 * static instance. Each OffersCache splits its content by category id. Callers ask
 * getNextUncachedPageIndex which page to fetch, store the result with addToCache, and read it back
 * by page or as a whole category. The instance is static and shared, so deleteInstance or
 * cleanCache make the next getInstance build a new, empty cache.
 */
package com.jalritix.android.cache;

import android.util.SparseArray;

import com.android.core.items.OfferInfo;
import com.jalritix.android.general.L;

import java.util.ArrayList;

public class ListingOffersCache{

	/**
	 * Read whenever getOffersCache builds a per-sort cache, so changing it affects only caches
	 * created afterwards.
	 */
	public static int PAGE_SIZE = 10;
	
	private static ListingOffersCache instance = null;
	
	private SparseArray<OffersCache> cache;


    public static ListingOffersCache getInstance(){
        if(instance == null){
            instance = new ListingOffersCache(PAGE_SIZE);
        }
        return instance;
    }
    public static void deleteInstance(){
        instance = null;
    }

    /**
     * The pageSize argument is not stored; each per-sort cache takes its page size from PAGE_SIZE
     * inside getOffersCache.
     */
    public ListingOffersCache(int pageSize){
		cache = new SparseArray<OffersCache>();
	}
	
	public ArrayList<OfferInfo> getItems(int sortOffersBy, int catID){
		OffersCache tmp = getOffersCache(sortOffersBy);
		
		return tmp.getCatCache(catID);
	}
	
	public ArrayList<OfferInfo> getPage(int sortOffersBy, int catID, int pageIndex){
		OffersCache tmp = getOffersCache(sortOffersBy);

        L.d("ListingOffersCache", "GetItems", "SortBy: " + sortOffersBy + " CatID: " + catID);

		return tmp.getPage(catID, pageIndex);
	}
	
	public void addToCache(ArrayList<OfferInfo> newItems, int sortOffersBy, int catID, int totalItems){
		OffersCache tmp = getOffersCache(sortOffersBy);
		tmp.addPage(catID, newItems, totalItems);
	}
	
	/**
	 * Pushes an updated offer into every sort-order cache, so each sorted copy of a category shows
	 * the same details.
	 */
	public void updateCaches(OfferInfo offerInfo){
		for(int i = 0; i < cache.size(); i++){
			int key = cache.keyAt(i);
			OffersCache tmp = cache.get(key);
			
			tmp.updateOfferInfoDetails(offerInfo);
		}
	}
	
	/**
	 * Visits sort orders 240, 229 and 228. getOffersCache creates an empty cache for any that is
	 * missing, so the null checks below always pass.
	 */
	public void cleanThisCache(int catID){
		OffersCache tmp = getOffersCache(240);
		if(tmp != null){
			tmp.removePage(catID);
		}
		
		tmp = getOffersCache(229);
		if(tmp != null){
			tmp.removePage(catID);
		}
		
		tmp = getOffersCache(228);
		if(tmp != null){
			tmp.removePage(catID);
		}
	}
	
	public void cleanThisCache(int sortOffersBy, int catID){
		OffersCache tmp = getOffersCache(sortOffersBy);
		tmp.removePage(catID);
	}
	
	public void resetCache(){
        L.d("ListingOffersCache", "RESET CACHE", "****** RESET CACHE ******");
		cache.clear();
	}
	
	/**
	 * Drops both the map and the static instance. Later calls on this same object find cache null,
	 * so callers must go back through getInstance.
	 */
	public void cleanCache(){
		cache.clear();
		cache = null;

        instance = null;
	}

	/**
	 * Never returns null. A sort order with no cache gets a new OffersCache, stored before return,
	 * so even read calls create entries.
	 */
	private OffersCache getOffersCache(int sortOffersBy){
		OffersCache tmp = cache.get(sortOffersBy);
		if(tmp == null){
			tmp = new OffersCache(PAGE_SIZE);
			cache.put(sortOffersBy, tmp);
		}
		
		return tmp;
	}
	
	public int getNextUncachedPageIndex(int sortOffersBy, int catID){
        int ret = 0;
        L.d("ListingOffersCache", "getNextUncachedPageIndex", "SortBy: " + sortOffersBy + " CatID: " + catID);
		OffersCache tmp = getOffersCache(sortOffersBy);
		
		// Counts are held as doubles so the divisions below keep fractions for Math.ceil. With 35
		// total, 20 cached and page size 10, there are 4 total and 2 cached pages, so page 2 is
		// next; with 25 cached, 3 is returned. When every page is cached or the total is 0, the
		// result is 0.
		double totalItems = tmp.getTotalItemsInCat(catID);  
		double cachedItems = tmp.getCachedInCatCount(catID);
		
		int totalPages = (int) Math.ceil((totalItems / tmp.getPageSize()));
		int cachedPages = (int) Math.ceil((cachedItems/tmp.getPageSize()));

        L.d("ListingOffersCache", "getNextUncachedPageIndex", "TotalItems: " + totalItems + " CachedItems: " + cachedItems + " TotalPages: " + totalPages + " CchedPages: " + cachedPages);

        if(totalPages > cachedPages){
            ret = cachedPages;
        }
		
		return ret;
	}
	
	public int getItemsCountInCat(int sortOffersBy, int catID){
		OffersCache tmp = getOffersCache(sortOffersBy);
        L.d("ListingOffersCache", "getItemsCountInCat", "SortBy: " + sortOffersBy + " CatID: " + catID);
		return tmp.getCachedInCatCount(catID);
	}
	
	public int getTotalItemsCountInCat(int sortOffersBy, int catID){
		OffersCache tmp = getOffersCache(sortOffersBy);
		return tmp.getTotalItemsInCat(catID);
	}
	
	public void showInfo(){
		for(int i = 0; i < cache.size(); i++){
			int key = cache.keyAt(i);
			cache.get(key).showInfo();
		}
	}
	
}
