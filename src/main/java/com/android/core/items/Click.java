/*
 * Records one user click with its page, item, category, location and paging context, and stamps
 * the creation time in the constructor. getJson serializes the fields under short keys and
 * showInfo logs them.
 */
package com.android.core.items;

import com.android.core.general.L;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Click{
	private long itemId;
	private int pageNum;
	private int itemType;
	private int categoryId;
	private int radius;
	private int cityId;
	private int offerType;
	private double latitude;
	private double longitude;
	private String browseDate;
	private int channelId;
	private String pageName;


	/**
	 * Arguments arrive in a different order from the fields: itemType and pageName come first, and
	 * channelId sits between categoryId and radius.
	 */
	public Click(int itemType,String pageName, long itemId,int pageNum, int categoryId, int channelId,int radius, int cityId,
			int offerType, double latitude, double longitude) {
		super();
		this.itemId = itemId;
		this.pageNum = pageNum;
		this.itemType = itemType;
		this.categoryId = categoryId;
		this.radius = radius;
		this.cityId = cityId;
		this.offerType = offerType;
		this.latitude = latitude;
		this.longitude = longitude;
		Calendar c = Calendar.getInstance();
		// Stores epoch milliseconds wrapped in the /Date(...)/ form, e.g. /Date(123)/ for 123 ms.
		// setBrowseDate can later replace it with any string.
		this.browseDate = "/Date("+c.getTimeInMillis()+")/";
		this.pageName = pageName;
		this.channelId=channelId;
	}

	public long getItemId() {
		return itemId;
	}
	public void setItemId(long itemId) {
		this.itemId = itemId;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public int getOfferType() {
		return offerType;
	}
	public void setOfferType(int offerType) {
		this.offerType = offerType;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getBrowseDate() {
		return browseDate;
	}
	public void setBrowseDate(String browseDate) {
		this.browseDate = browseDate;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/**
	 * Keys are abbreviated: itemType goes under bit, cityId under cid, channelId under cnid and
	 * pageName under pgnm. A NaN or infinite latitude or longitude makes put throw. The exception
	 * is printed and the keys already added are returned.
	 */
	public JSONObject getJson(){
		JSONObject o = new JSONObject();
		try {
			o.put("itid", itemId);
			o.put("bd", browseDate);
			o.put("pn", pageNum);
			o.put("bit", itemType);
			o.put("catid", categoryId);
			o.put("cnid", channelId);
			o.put("lat", latitude);
			o.put("lng", longitude);
			o.put("rad", radius);
			o.put("cid", cityId);
			o.put("oft", offerType);
			o.put("pgnm",pageName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * Logs every field except offerType on one debug line.
	 */
	public void showInfo(){
		L.d("Click", "showInfo", "iTemType: "+this.itemType+" iTemId: "+this.itemId+" pageName: "+this.pageName
				+" categoryId: "+this.categoryId+" channelId: "+this.channelId+" pageNum: "+this.pageNum+" latitude: "+this.latitude
				+" longitude: "+this.longitude+" cityId: "+this.cityId+" Radius: "+this.radius+" time: "+this.browseDate);
		
	}
	
}
