/*
 * Holds offers split by category id, with a total item count passed in for each category, and
 * serves them in fixed-size pages. addPage appends each fetched page to the category list, getPage
 * slices that list by page index, and removePage drops a category and records a total of zero.
 * getPage, addPage and removePage first call expiryIfNeeded, which empties both maps once the
 * cache is more than 24 hours old. The counting and whole-list getters skip that check.
 */
package com.jalritix.android.cache;

import android.util.SparseArray;

import com.android.core.items.OfferInfo;
import com.jalritix.android.general.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OffersCache {

	/**
	 * This is only the initial capacity of both maps; extra category ids make them grow.
	 */
	private final static int NUMBER_CATEGORIES = 13;
	
	private int pageSize;
	/**
	 * Start of the current 24-hour window. It is set at construction and renewed by
	 * expiryIfNeeded, not by reset.
	 */
	private Date created;
	private SparseArray<ArrayList<OfferInfo>> cache;
	private SparseArray<Integer> totalItemsCount;
	
	public OffersCache(int pageSize){
		cache = new SparseArray<ArrayList<OfferInfo>>(NUMBER_CATEGORIES);
		totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);
		
		this.pageSize = pageSize;
		this.created = new Date();
	}
	
	/**
	 * Keeps the page size and the creation date; only the contents are discarded.
	 */
	public void reset(){
		cache = new SparseArray<ArrayList<OfferInfo>>(NUMBER_CATEGORIES);
		totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);
	}
	
	public void reset(int pageSize){
		cache = new SparseArray<ArrayList<OfferInfo>>(NUMBER_CATEGORIES);
		totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);
		this.pageSize = pageSize;
	}
	
	/**
	 * Leaves both maps and the creation date null; showInfo checks for this and logs nothing.
	 */
	public void clean(){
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
	
	public ArrayList<OfferInfo> getCatCache(int catID){
        L.d("OffersCache", "GetCatCache", "CatID: " + catID);
		ArrayList<OfferInfo> catContent = cache.get(catID);
        if(catContent != null) {
            L.d("OffersCache", "getCatCache", "En catID= " + catID + " tengo " + catContent.size());
        }

		return catContent;
	}
	
	public ArrayList<OfferInfo> getPage(int catID, int pageIndex){
        L.d("OffersCache", "GetPage", "CatID: " + catID + " pageIndex: " + pageIndex);
		// Expiry runs before the read, so content older than 24 hours yields null here rather than
		// stale offers.
		expiryIfNeeded();
		
		ArrayList<OfferInfo> catContent = cache.get(catID);
        ArrayList<OfferInfo> ret = null;
		if(catContent != null){
            L.d("OffersCache", "getPage", "catContent: " + catContent.size());
			// Page p starts at p times pageSize. With 25 items and page size 10, page 2 returns
			// items 20 to 24 and page 3 returns null. With exactly 20 items, page 2 passes this
			// test and returns an empty list.
			if(catContent.size() >= (pageSize * pageIndex)){
				int start = pageIndex*pageSize;
				ret = new ArrayList<OfferInfo>();
				for(int i = start; i < catContent.size() && i < (pageSize + start); i++){
					ret.add(catContent.get(i));
				}
			}
		}
		
		return ret;
	}
	
	public void addPage(int catID, ArrayList<OfferInfo> pageContent, int totalItems){
		L.d("OffersCache", "AddPage", "CatID: " + catID + " totalItems: " + totalItems);
		expiryIfNeeded();
		
		ArrayList<OfferInfo> catContent = cache.get(catID);
		if(catContent == null){
			// The caller's list is stored itself, not copied, so later pages are appended into
			// that same list object.
			cache.put(catID, pageContent);
		}else{
			catContent.addAll(pageContent);
		}
		// The latest total replaces any earlier one for this category.
		totalItemsCount.put(catID, totalItems);
	}
	
	public void removePage(int catID){
        L.d("OffersCache", "RemovePage", "CatID: " + catID);
		expiryIfNeeded();
		cache.remove(catID);
		// The total is set to 0 rather than removed; getTotalItemsInCat reports 0 either way.
		totalItemsCount.put(catID, 0);
	}
	
	public int getTotalItemsInCat(int catID){
        return (totalItemsCount.get(catID) == null ? 0 : totalItemsCount.get(catID));
	}
	
	public int getCachedInCatCount(int catID){
        L.d("OffersCache", "GetCachedInCatCount", "CatID: " + catID);
        int ret = 0;
		ArrayList<OfferInfo> catContent = cache.get(catID);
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
	
	/**
	 * In every category list, only the last position whose id matches is replaced; lists without
	 * the offer are left unchanged.
	 */
	public void updateOfferInfoDetails(OfferInfo offerInfo){
		for(int i = 0; i < cache.size(); i++){
			int key = cache.keyAt(i);
			ArrayList<OfferInfo> tmp = cache.get(key);
			
			int index = -1;
			for(int j = 0; j < tmp.size(); j++){
				if(offerInfo.getId() == tmp.get(j).getId()){
					index = j;
				}
			}
			
			if(index != -1){
				tmp.set(index, offerInfo);
			}
		}
	}
	
	// Discards the cached content once it is older than 24 hours.
	private void expiryIfNeeded(){
		// expiry is now minus 24 hours, so a creation time earlier than that means the cache is
		// more than a day old.
		java.util.Calendar expiry = java.util.Calendar.getInstance();
		expiry.add(Calendar.HOUR, -24);
		
		java.util.Calendar created = java.util.Calendar.getInstance();
		created.setTime(this.created);
		
		// The creation date is renewed here, so the next expiry comes 24 hours after this reset.
		if(expiry.compareTo(created) > 0){
			reset();
			this.created = new Date();
		}
	}
	
	public void showInfo(){
		if(cache != null && totalItemsCount != null){
            L.d("OffersCache", "ShowInfo", "Cache: " + cache.size() + " TotalItemsCount: " + totalItemsCount.size() + " PageSize: " + pageSize + " Date: " + created.toString());
		}
	}
	
	
}
