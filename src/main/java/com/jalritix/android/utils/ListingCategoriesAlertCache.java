package com.jalritix.android.utils;

import android.content.Context;
import android.util.SparseArray;

import com.android.core.items.CategoryAlert;
import com.jalritix.android.general.L;

import java.util.ArrayList;

/**
 * This class is used to manage the caching of results.<br>
 * <li>1. Get instance of the class. This is a singleton. <br>
 * <li>2. Set the current context by calling setCurrentContext(Context context)<br>
 * <li>3. Get items by using getItems(..) and make sure to pass a valid sortOffersBy and category Id<br>
 * <li>4. Add items to cache by using addToCache(..) and make sure to pass a valid sortOffersBy and category Id<br>
 * <li>5. Remember to set set to null and calling System.gc(); for the Memory to be recovered
 */
public class ListingCategoriesAlertCache {

	/**
	 * Shared by every per-sort cache this class creates; every page-index calculation divides by
	 * this value.
	 */
	private static int PAGE_SIZE = 25;

	private static ListingCategoriesAlertCache instance = null;

	private Context currentContext = null;



	/**
	 * The SparseArray::cache is keyed by sortOffersBy
	 * and each value is a CategoriesAlertCache object.
	 */
	private SparseArray<CategoriesAlertCache> cache = new SparseArray<CategoriesAlertCache>();

	public static ListingCategoriesAlertCache getInstance()
	{
		// Lazy creation with no locking; callers are expected to use this from one thread.
		if (instance == null)
		{
			instance = new ListingCategoriesAlertCache(PAGE_SIZE);
		}
		return instance;

	}

	public static void deleteInstance()
	{
		// Only the static reference is dropped; a caller still holding the old object keeps its
		// cached data.
		instance = null;
	}

	/**
	 * Set the current context.
	 * @param currentContext
	 */
	public void setCurrentContext(Context currentContext) {
		this.currentContext = currentContext;
	}

	public Context getCurrentContext() {
		return this.currentContext;
	}


	/**
	 * The pageSize argument is not used; PAGE_SIZE is used for every page.
	 * @param pageSize
	 */
	public ListingCategoriesAlertCache(int pageSize)
	{
	}
	
	/**
	 * Get the currently cached list of items for a particular sortOffer and category Id.
	 * @param sortOffersBy
	 * @param catID
	 * @return
	 */
	public ArrayList<CategoryAlert> getItems(int sortOffersBy, int catID)	{
		CategoriesAlertCache tmp = getOffersCache(sortOffersBy);
		return tmp.getCatCache(catID);
	}

	/**
	 * Add a new set of items to the cache. Make sure you get a valid sortOffersBy and category Id
	 * @param newItems
	 * @param sortOffersBy
	 * @param catID
	 * @param totalItems
	 */
	public void addToCache(ArrayList<CategoryAlert> newItems, int sortOffersBy, int catID, int totalItems)
	{
		CategoriesAlertCache tmp = getOffersCache(sortOffersBy);
		tmp.addPage(catID, newItems, totalItems);
	}

	
	public void cleanThisCache(int sortOffersBy, int catID)
	{
		CategoriesAlertCache tmp = getOffersCache(sortOffersBy);
		tmp.removePage(catID);
	}

	public void resetCache()
	{
		L.d("ListingOffersCache", "RESET CACHE", "****** RESET CACHE ******");		
		cache.clear();
	}


	public void cleanCache()
	{
		this.cache.clear();
		// After this the cache field is null, so every later call on this instance throws until a
		// new instance is obtained.
		this.cache = null;
	}

	/**
	 * Never returns null: an unknown sort order gets an empty cache created and stored, so even
	 * read-only queries add entries.
	 */
	private CategoriesAlertCache getOffersCache(int sortOffersBy)
	{
		CategoriesAlertCache tmp = this.cache.get(sortOffersBy);
		if (tmp == null)
		{
			tmp = new CategoriesAlertCache(PAGE_SIZE);
			this.cache.put(sortOffersBy, tmp);
		}
		return tmp;
	}

	/**
	 * Returns the zero-based index of the first page not yet cached, or 0 when everything is
	 * cached. Example: 60 total and 25 cached gives 3 total pages and 1 cached page, so page 1 is
	 * next. With 50 total and 50 cached it returns 0, the same as an empty cache.
	 */
	public int getNextUncachedPageIndex(int sortOffersBy, int catID)
	{
		int ret = 0;
		CategoriesAlertCache tmp = getOffersCache(sortOffersBy);


		double totalItems = tmp.getTotalItemsInCat(catID);
		double cachedItems = tmp.getCachedInCatCount(catID);
		// Double division so that a partial last page rounds up instead of being truncated.
		int totalPages = (int) Math.ceil(totalItems / (double) tmp.getPageSize());
		int cachedPages = (int) Math.ceil(cachedItems / (double) tmp.getPageSize());

		if (totalPages > cachedPages)
		{
			ret = cachedPages;
		}

		return ret;
	}

	/**
	 * This returns the number of items loaded, it may not represent the total number. Use: [getTotalItemsCountInCat]
	 * @return
	 */
	public int getItemsCountInCat(int sortOffersBy, int catID)
	{
		CategoriesAlertCache tmp = getOffersCache(sortOffersBy);
		return tmp.getCachedInCatCount(catID);		
	}

	public int getTotalItemsCountInCat(int sortOffersBy, int catID)
	{
		CategoriesAlertCache tmp = getOffersCache(sortOffersBy);
		return tmp.getTotalItemsInCat(catID);
	}

	public void showInfo()
	{
		for (int i = 0; i < this.cache.size(); i++) {
			// Looks up by the key at position i, so each stored cache is visited once.
			CategoriesAlertCache tmpv = this.cache.get(this.cache.keyAt(i));			
			tmpv.showInfo();			
		}
	}


}
