package com.jalritix.android.utils;

import android.content.Context;
import android.util.SparseArray;

import com.android.core.items.MultipleOffers;
import com.jalritix.android.general.L;
import com.jalritix.android.v3.general.CommunicationConstants;

import java.util.ArrayList;

/**
 * This class is used to manage the caching of results.<br>
 *
 */
public class ListingOffersCache {

	private static int PAGE_SIZE = 25;

	/**
	 * Category id that callers can compare against; nothing in this class treats it specially.
	 */
	public static int FAVOURITES_CATEGORY = 2;

	private static ListingOffersCache instance = null;

	private Context currentContext = null;

	/**
	 * The SparseArray::cache is keyed by sortOffersBy
	 * and each value is a OffersCache object.
	 */
	private SparseArray<OffersCache> cache = new SparseArray<OffersCache>();



	public static ListingOffersCache getInstance()
	{
		if (instance == null)
		{
			instance = new ListingOffersCache(PAGE_SIZE);
		}
		return instance;

	}

	public static void deleteInstance()
	{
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
	public ListingOffersCache(int pageSize)
	{

	}

	/**
	 * Get the currently cached list of items for a particular sortOffer and category Id.
	 * @param sortOffersBy
	 * @param catID
	 * @return
	 */
	public ArrayList<MultipleOffers> getItems(int sortOffersBy, int catID)	{
		OffersCache tmp = getOffersCache(sortOffersBy);
		return tmp.getCatCache(catID);
	}

	/**
	 * Get one cached page of items for a particular sortOffer and category Id.
	 * @param sortOffersBy
	 * @param catID
	 * @param pageIndex
	 * @return
	 */
	public ArrayList<MultipleOffers> getPage(int sortOffersBy, int catID, int pageIndex)	{
		OffersCache tmp = getOffersCache(sortOffersBy);
		return tmp.getPage(catID, pageIndex);
	}

	/**
	 * Add a new set of items to the cache. Make sure you get a valid sortOffersBy and category Id
	 * @param newItems
	 * @param sortOffersBy
	 * @param catID
	 * @param totalItems
	 */
	public void addToCache(ArrayList<MultipleOffers> newItems, int sortOffersBy, int catID, int totalItems)
	{

		OffersCache tmp = getOffersCache(sortOffersBy);
		tmp.addPage(catID, newItems, totalItems);
	}


	/**
	 * Removing through getOffersCache first creates an empty cache for any missing sort order, so
	 * the null checks below never fire.
	 */
	public void cleanThisCache(int catID)
	{
		// clear this category under each of the three sort orders
		OffersCache tmp = getOffersCache(CommunicationConstants.REQUEST.NEAREST_OFFERS_COMMAND);
		if (tmp != null)
			tmp.removePage(catID);

		tmp = getOffersCache(CommunicationConstants.REQUEST.POPULAR_OFFERS_COMMAND);
		if (tmp != null)
			tmp.removePage(catID);

		tmp = getOffersCache(CommunicationConstants.REQUEST.LATEST_OFFERS_COMMAND);
		if (tmp != null)
			tmp.removePage(catID);

	}

	public void cleanThisCache(int sortOffersBy, int catID)
	{
		OffersCache tmp = getOffersCache(sortOffersBy);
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
		// Nulls the map, so any later call on this instance, including getInstance() results held
		// elsewhere, throws until deleteInstance() and getInstance() are called.
		this.cache = null;
	}

	/**
	 * Never returns null; a missing sort order is created and stored on first access, including
	 * from read-only getters.
	 */
	private OffersCache getOffersCache(int sortOffersBy)
	{
		OffersCache tmp = this.cache.get(sortOffersBy);
		if (tmp == null)
		{
			tmp = new OffersCache(PAGE_SIZE);
			this.cache.put(sortOffersBy, tmp);
		}
		return tmp;
	}

	/**
	 * Zero-based index of the next page to request, or 0 when all pages are cached. Example: total
	 * 60 and cached 25 give 3 pages and 1 page, so the result is 1; total 25 and cached 25 also
	 * give 0, the same as an empty category.
	 */
	public int getNextUncachedPageIndex(int sortOffersBy, int catID)
	{
		int ret = 0;
		OffersCache tmp = getOffersCache(sortOffersBy);


		double totalItems = tmp.getTotalItemsInCat(catID);
		double cachedItems = tmp.getCachedInCatCount(catID);
		// The casts to double keep the ceiling meaningful; integer division would drop a partial
		// last page.
		int totalPages = (int) Math.ceil(totalItems / (double) tmp.getPageSize());
		int cachedPages = (int) Math.ceil(cachedItems / (double) tmp.getPageSize());

		L.d("ListingOffersCache", "getNextUncachedPageIndex", "TotalItems: " + totalItems + " CachedItems: " + cachedItems + " TotalPages: " + totalPages + " CAchedPages: " + cachedPages);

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
		OffersCache tmp = getOffersCache(sortOffersBy);
		return tmp.getCachedInCatCount(catID);		
	}

	public int getTotalItemsCountInCat(int sortOffersBy, int catID)
	{
		OffersCache tmp = getOffersCache(sortOffersBy);
		return tmp.getTotalItemsInCat(catID);
	}

	public void showInfo()
	{
		for (int i = 0; i < this.cache.size(); i++) {
			OffersCache tmpv = this.cache.get(this.cache.keyAt(i));			
			tmpv.showInfo();			
		}
	}


}
