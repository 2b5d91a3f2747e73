package com.jalritix.android.cache;

import android.util.SparseArray;

import java.util.HashMap;

import com.jalritix.android.dealcloud.net.responses.Deals;

public class DealsCache {
	
	private static DealsCache instance = null;
	
	private SparseArray<Deals.DealTransferObject[]> dealsCache;
	
	private HashMap<String, Integer> keyIds = new HashMap<String, Integer>();
	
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
	 * Key is a distinct id assigned to each page number and category name pair, so the same page and category
	 * always map to the same entry. categoryName must not be null.
	 */
	public void addDealsFromPage(int pageNumber, String categoryName, Deals.DealTransferObject[] deals){
		String composite = pageNumber + "\u0000" + categoryName;
		Integer key = keyIds.get(composite);
		if(key == null){
			key = keyIds.size();
			keyIds.put(composite, key);
		}
		// append is cheapest when the key is larger than every key already stored; otherwise it
		// falls back to an ordinary put.
		dealsCache.append(key, deals);
	}

	public Deals.DealTransferObject[] getDealsFromPage(int pageNumber, String categoryName){
		Integer key = keyIds.get(pageNumber + "\u0000" + categoryName);
		if(key == null){
			return null;
		}
		return dealsCache.get(key);
	}
	
}
