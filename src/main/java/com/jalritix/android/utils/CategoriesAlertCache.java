package com.jalritix.android.utils;

import android.util.SparseArray;

import com.android.core.items.CategoryAlert;
import com.jalritix.android.general.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Paged cache of category alerts, kept per category
 *
 */
public class CategoriesAlertCache {
	
	/**
	 * Used only as the starting capacity of the sparse arrays; it does not limit how many
	 * categories can be stored.
	 */
	private static final int NUMBER_CATEGORIES = 13;
	
	private SparseArray<ArrayList<CategoryAlert>> cache;
	private SparseArray<Integer> totalItemsCount;
	private int pageSize;
	private Date created;
		
	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Constructor for the cache
	 * @param pageSize The size of the page, the number of objects this item will page in
	 */
	public CategoriesAlertCache(int pageSize){
		cache = new SparseArray<ArrayList<CategoryAlert>>(NUMBER_CATEGORIES);
		totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);
		this.pageSize = pageSize;
		created = new Date();
	}
	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Clears the cache.
	 * This assumes the page size is staying the same
	 */
	public void reset(){
		cache = new SparseArray<ArrayList<CategoryAlert>>(NUMBER_CATEGORIES);
		totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);
		created = new Date();
	}
	
	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Clears the cache and sets a new page size.
	 * @param pageSize The new page size
	 */
	public void reset(int pageSize){
		cache = new SparseArray<ArrayList<CategoryAlert>>(NUMBER_CATEGORIES);
		totalItemsCount = new SparseArray<Integer>(NUMBER_CATEGORIES);
		this.pageSize = pageSize;
	}
	
	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Clears the cache
	 */
	public void clean(){
		if(cache != null){
			cache.clear();
			// After clean, any method that reads cache or created throws, so the object must not
			// be used again.
			cache = null;
		}
		if(totalItemsCount != null){
			totalItemsCount.clear();
			totalItemsCount = null;
		}
		
		 created = null;
	}
  
	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Helper method to get the whole content of a category from the cache
	 * @param catType The category to get
	 * @return The list or nulls if not available
	 */
	public ArrayList<CategoryAlert> getCatCache(int catType){
		L.d("CategoriesAlertCache", "GetCatCache", "CatID: "+catType);
		// Does not check expiry, unlike getPage and addPage.
		ArrayList<CategoryAlert> ret =  cache.get(catType); 
		if(ret != null){
			L.d("CategoriesAlertCache", "getCatCache", "En catID= "+catType+" tengo "+ret.size());
		}
		return ret;
	}
	
	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Helper method to get a get page from the cache
	 * @param catType The category to get
	 * @param pageIndex The index of the page to get
	 * @return The list or nulls if not available
	 */
	public ArrayList<CategoryAlert> getPage(int catType, int pageIndex){
		
		ArrayList<CategoryAlert> ret = null;
		L.d("CategoriesAlertCache", "GetPage", "CatID: "+catType+" pageIndex: "+pageIndex);
		expiryIfNeeded();
		ArrayList<CategoryAlert> catContent = cache.get(catType);
		if(catContent != null){
			// Only full pages are returned. For example, with a page size of 10, page 2 needs at
			// least 30 items; 25 items gives null.
			if( (pageSize*pageIndex) + pageSize <= catContent.size()){
				
				int startCount = pageIndex*pageSize;
				ret= new ArrayList<CategoryAlert>();
				for(int i = startCount; i < pageSize+startCount;i++){
					ret.add(catContent.get(i));
				}
			}
		}
		return ret;
	}
	
	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Helper method to add a page to the cache
	 * @param catType The category to add the content to
	 * @param pageContent The list to add to the page
	 * @param totalItems The total items available for the category (not only what is in the cache)
	 */
	public void addPage(int catType, ArrayList<CategoryAlert> pageContent, int totalItems ){
		L.d("CategoriesAlertCache", "AddPage", "CatID: "+catType+" totalItems: "+totalItems);
		expiryIfNeeded();
		ArrayList<CategoryAlert> catContent = cache.get(catType);

		if(catContent == null){
			// Stores the caller's list itself, so later addPage calls append into that same list.
			cache.put(catType, pageContent);
		}else{
			catContent.addAll(pageContent);
		}
		// Always overwrites the total with the latest value given.
		totalItemsCount.put(catType, totalItems);
	}

	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Method to remove a page from the cache
	 * @param catType
	 */
	public void removePage (int catType){
		L.d("CategoriesAlertCache", "RemovePage", "CatID: "+catType);
		expiryIfNeeded();
		cache.remove(catType);
		// The total is set to 0 rather than removed, so getTotalItemsInCat returns 0 either way.
		totalItemsCount.put(catType,0);
	}
	
	/* -------------------------------------------------------------------------------------------- */
	public int getTotalItemsInCat(int catType){
		// Returns 0 for categories that were never added.
		return totalItemsCount.get(catType) == null ? 0 : totalItemsCount.get(catType) ;
	}
	
	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Return the total items cached for a given category
	 * @param catType
	 * @return The number of cached items
	 */
	public int getCachedInCatCount(int catType){
		L.d("CategoriesAlertCache", "GetCachedInCatCount", "CatID: "+catType);
		ArrayList<CategoryAlert> catContent = cache.get(catType);
		int ret = 0;
		if(catContent != null){
			ret = catContent.size();
		}
		return ret;
	}
	
	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Method to return the page size of this cache
	 * @return The page size
	 */
	public int getPageSize(){
		return this.pageSize;
	}
	
	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Sets page size for this cache
	 * @param pageSize
	 */
	public void setPageSize(int pageSize){
		this.pageSize= pageSize;
	}
	
	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Helper method to remove the content of the cache if expired
	 */
	private void expiryIfNeeded(){
		L.d("CategoriesAlertCache", "ExpiryIfNeeded", "Did expiry?");
		// See if we need to expiry content
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.HOUR, -24);
		Calendar created = Calendar.getInstance();
		created.setTime(this.created);
		// Expires once created is more than 24 hours in the past.
		if(expiry.compareTo(created) > 0){
			reset();
		}
	}

	/* -------------------------------------------------------------------------------------------- */
	/**
	 * Method to show information of the cache in logcat
	 */
	public void showInfo(){
		if(cache != null && totalItemsCount != null){
			L.d("CategoriesAlertCache", "ShowInfo", "Cache: "+cache.size()+" TotalItemsCount: "+totalItemsCount.size()+" PageSize: "+pageSize+" Date: "+created.toString());
		}
	}
	
	/* -------------------------------------------------------------------------------------------- */
}
