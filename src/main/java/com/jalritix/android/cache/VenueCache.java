/*
 * Holds venues split by int key, with a total item count passed in for each key, and serves them
 * in fixed-size pages. addPage appends a fetched page to the list for a key, getPage slices that
 * list by page index, and removePage drops the list and records a total of zero. getPage, addPage
 * and removePage call expiryIfNeeded first, so content older than 24 hours is emptied before use.
 * getCatCache and the counters read the maps as they stand.
 */
package com.jalritix.android.cache;

import android.util.SparseArray;

import com.android.core.items.Venue;
import com.jalritix.android.general.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VenueCache {

	/**
	 * This is only the initial capacity of both maps; more keys make them grow.
	 */
	private final static int NUMBER_CATEGORIES = 13;
	
	private int pageSize;
	private Date created;
	private SparseArray<ArrayList<Venue>> cache;
	private SparseArray<Integer> totalItemsCount;
	
	public VenueCache(int pageSize){
        L.d("VenueCache", "Create", "NEW VENUE CACHE");
		cache = new SparseArray<ArrayList<Venue>>(NUMBER_CATEGORIES);
		totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);
		
		this.pageSize = pageSize;
		this.created = new Date();
	}
	
	/**
	 * Keeps the page size and the creation date; expiryIfNeeded renews the date after calling
	 * this.
	 */
	public void reset(){
        L.d("VenueCache", "reset", "RESET VENUE CACHE");
		cache = new SparseArray<ArrayList<Venue>>(NUMBER_CATEGORIES);
		totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);
	}
	
	public void reset(int pageSize){
        L.d("VenueCache", "reset", "RESET VENUE CACHE PAGE SIZE");
		cache = new SparseArray<ArrayList<Venue>>(NUMBER_CATEGORIES);
		totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);
		this.pageSize = pageSize;
	}
	
	public void clean(){
        L.d("VenueCache", "clean", "CLEAN VENUE CACHE");
		if(cache != null){
			cache.clear();
			cache = null;
		}
		
		if(totalItemsCount != null){
			totalItemsCount.clear();
			totalItemsCount = null;
		}
		
		created = null;
	}
	
	/**
	 * Returns the stored list itself, or null, with no expiry check, so changes made to that list
	 * change the cache.
	 */
	public ArrayList<Venue> getCatCache(int catID){
		return cache.get(catID);
	}
	
	public ArrayList<Venue> getPage(int catID, int pageIndex){
		expiryIfNeeded();
		
		ArrayList<Venue> catContent = cache.get(catID);	
		ArrayList<Venue> ret = null;
		if(catContent != null){
			// With 60 venues and page size 25, page 2 gives items 50 to 59 and page 3 gives null.
			// With exactly 50 venues, page 2 returns an empty list.
			if(catContent.size() >= (pageSize * pageIndex)){
				int start = pageIndex*pageSize;
				ret = new ArrayList<Venue>();
				for(int i = start; i < catContent.size() && i < (pageSize + start); i++){
					ret.add(catContent.get(i));
				}
			}
		}
		
		return ret;
	}
	
	public void addPage(int catID, ArrayList<Venue> pageContent, int totalItems){
		expiryIfNeeded();
		
		ArrayList<Venue> catContent = cache.get(catID);
		if(catContent == null){
			// The caller's list is stored itself, so later addAll calls grow that same list.
			cache.put(catID, pageContent);
		}else{
			catContent.addAll(pageContent);
		}
		totalItemsCount.put(catID, totalItems);
	}
	
	public void removePage(int catID){
		expiryIfNeeded();
		cache.remove(catID);
		// A zero total, like a missing one, makes the listing cache's getNextUncachedPageIndex
		// return 0 for this key.
		totalItemsCount.put(catID, 0);
	}
	
	public int getTotalItemsInCat(int catID){
        return (totalItemsCount.get(catID) == null ? 0 : totalItemsCount.get(catID));
	}
	
	public int getCachedInCatCount(int catID){
		int ret = 0;
		ArrayList<Venue> catContent = cache.get(catID);
		if(catContent != null){
			ret = catContent.size();
		}
		return ret;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	// Discards the cached content once it is older than 24 hours.
	private void expiryIfNeeded(){
		// expiry is now minus 24 hours, so a creation time earlier than that means the content is
		// more than a day old.
		java.util.Calendar expiry = java.util.Calendar.getInstance();
		expiry.add(Calendar.HOUR, -24);
		
		java.util.Calendar created = java.util.Calendar.getInstance();
		created.setTime(this.created);
		
		// The creation date is updated here, so the next expiry is 24 hours after this reset.
		if(expiry.compareTo(created) > 0){
			reset();
			this.created = new Date();
		}
	}
	
	public void showInfo(){
		if(cache != null && totalItemsCount != null){
            L.d("VenueCache", "ShowInfo", "Cache: " + cache.size() + " TotalItemsCount: " + totalItemsCount.size() + " PageSize: " + pageSize + " Date: " + created.toString());
		}
	}
	
	
}
