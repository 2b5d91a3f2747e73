package com.jalritix.android.cache;

import android.util.SparseArray;

import com.jalritix.android.dealcloud.net.responses.Deals;

public class DealsCache {
	
	private static DealsCache instance = null;
	
	private SparseArray<Deals.DealTransferObject[]> dealsCache;
	
	public DealsCache(){
		dealsCache = new SparseArray<Deals.DealTransferObject[]>();
	}
	
	public static DealsCache getInstance(){
		if(instance == null){
			instance = new DealsCache();
		}
		return instance;
	}

	/**
	 * Key is the page number plus the category name's hash code, so the same page and category
	 * always map to the same entry. categoryName must not be null.
	 */
	public void addDealsFromPage(int pageNumber, String categoryName, Deals.DealTransferObject[] deals){
		int key = pageNumber + categoryName.hashCode();
		// append is cheapest when the key is larger than every key already stored; otherwise it
		// falls back to an ordinary put.
		dealsCache.append(key, deals);
	}

	public Deals.DealTransferObject[] getDealsFromPage(int pageNumber, String categoryName){
		int key = pageNumber + categoryName.hashCode();
		return dealsCache.get(key);
	}
	
}
