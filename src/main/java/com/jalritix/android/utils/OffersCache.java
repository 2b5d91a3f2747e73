package com.jalritix.android.utils;

import android.util.SparseArray;

import com.android.core.items.MultipleOffers;
import com.jalritix.android.general.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This class is used to handle pagination for the Offers Lists. Ideally need to instantiate the object and initialise with
 * the page size you would like to maintain.
 */
public class OffersCache {


	private static final int NUMBER_CATEGORIES = 13;

	private int pageSize;
	/**
	 * The initial capacity only sizes the arrays; category ids of any value are still accepted.
	 */
	private SparseArray<ArrayList<MultipleOffers>> cache = new SparseArray<ArrayList<MultipleOffers>>(NUMBER_CATEGORIES);	

	private SparseArray<Integer> totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);

	/**
	 * Set in the constructor and renewed when the cache expires; reset() alone does not restart
	 * the 24-hour expiry window.
	 */
	private Date created;


	/**
	 * Convenience constructor. pageSize is the number of items returned for a single page
	 */
	public OffersCache(int pageSize) {
		this.pageSize = pageSize;
		created = new Date();
	}

	/**
	 * Completely empty cache
	 */
	public void reset() {
		this.cache = new SparseArray<ArrayList<MultipleOffers>>(NUMBER_CATEGORIES);
		this.totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);
	}

	/**
	 * Completely empty cache and set a new number of items per page.
	 * @param pageSize
	 */
	public void reset(int pageSize) {
		this.cache = new SparseArray<ArrayList<MultipleOffers>>(NUMBER_CATEGORIES);
		this.totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);
		this.pageSize = pageSize;
	}

	public void clean()
	{
		if (cache != null)
		{
			cache.clear();
			// After clean() the maps and the creation date are null, so any method other than
			// showInfo() throws on this object.
			cache = null;
		}
		if (totalItemsCount != null)
		{
			totalItemsCount.clear();
			totalItemsCount = null;
		}
		created = null;
	}

	/**
	 * Get all items currently cached in this category. Returns null if no items currently exist
	 * @param catID
	 * @return
	 */
	public ArrayList<MultipleOffers> getCatCache(int catID)	{
		L.d("OffersCache", "GetCatCache", "CatID: " + catID);
		ArrayList<MultipleOffers> catContent = this.cache.get(catID);

		if (catContent != null)
			L.d("OffersCache", "getCatCache", "En catID= " + catID + " tengo " + catContent.size() );

		return catContent;
	}

	/**
	 * Get a given set of items from this category based on the page index that you are currently viewing. Use the pageSize you have maintained in this object to request the correct page. 
	 * @param catID
	 * @param pageIndex
	 * @return
	 */
	public ArrayList<MultipleOffers> getPage(int catID, int pageIndex) {
		L.d("OffersCache", "GetPage", "CatID: " + catID + " pageIndex: " + pageIndex);
		expiryIfNeeded();
		ArrayList<MultipleOffers> catContent = this.cache.get(catID);
		ArrayList<MultipleOffers> ret = null;
		if (catContent != null)
		{
			L.d("OffersCache", "getPage", "catContent: " + catContent.size());
			if (catContent.size() >= pageSize * pageIndex)
			{
				int start = pageIndex * pageSize;
				ret = new ArrayList<MultipleOffers>();
				// Stops at the end of the list, so the last page can be shorter than pageSize.
				for (int i = start; i < catContent.size() && i < pageSize + start; i++) {
					ret.add(catContent.get(i));				
				}
			}
		}
		return ret;
	}

	/**
	 * Use this method to add a set of items to the relevant category in the cache. The totalItemsCount is used to manage whether current cached items know if they are complete. 
	 * i.e. if totalpages into pageSize = currentCache count then you know the cache is complete
	 * @param catID
	 * @param pageContent
	 * @param totalItems
	 */
	public void addPage(int catID, ArrayList<MultipleOffers> pageContent, int totalItems) {
		L.d("OffersCache", "AddPage", "CatID: " + catID + " totalItems: " + totalItems);
		expiryIfNeeded();
		ArrayList<MultipleOffers> catContent = this.cache.get(catID);
		if (catContent == null)
		{
			// The caller's list is stored as is, so later addPage calls append to that same list
			// object.
			this.cache.put(catID, pageContent);
		}
		else
		{
			catContent.addAll(pageContent);
		}
		// Always overwritten with the latest total, even if an earlier page reported a different
		// one.
		this.totalItemsCount.put(catID, totalItems);

	}


	public void removePage(int catID)
	{
		L.d("OffersCache", "RemovePage", "CatID: " + catID);
		expiryIfNeeded();
		this.cache.remove(catID);
		// Stores 0 instead of removing the key, so the total reads 0 just as it would for an
		// unknown category.
		this.totalItemsCount.put(catID, 0);
	}

	/**
	 * How many items has the API told us that exists within this category
	 * @param catID
	 * @return
	 */
	public int getTotalItemsInCat(int catID)	{
		// A category that has never been added reads as 0 total items.
		return totalItemsCount.get(catID) == null ? 0 : totalItemsCount.get(catID);
	}


	public int getCachedInCatCount(int catID) {
		L.d("OffersCache", "GetCachedInCatCount", "CatID: " + catID);
		int ret = 0;
		ArrayList<MultipleOffers> catContent = this.cache.get(catID);
		if (catContent != null) ret = catContent.size();
		return ret;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}


	private void expiryIfNeeded() {		
		L.d("OffersCache", "ExpiryIfNeeded", "Did expiry?");

		Calendar expiry = Calendar.getInstance();
		// The cache counts as expired once it was created more than 24 hours before now.
		expiry.add(Calendar.HOUR, -24);

		Calendar created = Calendar.getInstance();
		created.setTime(this.created);

		if (expiry.compareTo(created) > 0)
		{
			L.d("OffersCache", "ExpiryIfNeeded", "It did");
			reset();
			this.created = new Date();
		}
		else L.d("OffersCache", "ExpiryIfNeeded", "Did not");

	}

	/**
	 * Useful for debugging issues.
	 */
	public void showInfo()
	{
		// Checked because clean() sets both maps to null.
		if (cache != null && totalItemsCount != null)
			L.d("OffersCache", "ShowInfo", "Cache: " + cache.size() + " TotalItemsCount: " + totalItemsCount.size() + " PageSize: " + pageSize + " Date: " + created.toString());
	}


}
