/*
 * Collects click and ad click records in a lazily created shared instance, along with the device
 * manufacturer, model and SDK level read from Build at construction. Screens add records through
 * addClick and addAdClick. getClickJson and getAdClickJson turn each list into a JSONArray by
 * calling each record's getJson. clearMemory empties both lists and drops the shared instance, so
 * the next getInstance starts with new lists and fresh device details.
 */
package com.android.core.items;

import android.os.Build;

import com.android.core.general.L;

import java.util.ArrayList;

import org.json.JSONArray;

public class ClicksManager {

	/**
	 * This code holds the item click action id of an offer (choose offer from the listing)
	 * */
	public static int CLICK_ITEM=93;
	
	public static int OFFER = 6;
	
	/**
	 * Each Screen in the app when click have to pass string name to the page screen
	 * */
	public static String SPLASH="Splash";
	public static String LISTING="OffersListing";
	public static String SIGNINLISTING="SignInListing";
	public static String SIGNINOFFERVIEW="SignInOfferView";
	public static String SIGNINSPLASH="SignInSplash";
	public static String REGISTERPLASH="RegisterSplash";
	public static String REGISTERSIGNIN="RegisterSignIn";
	public static String HELPSPLASH="HelpSplash";
	public static String HELPLISTING="HelpListing";
	public static String MYACCOUNTLISTING="MyAccountListing";
	public static String CITIESLIST="CitiesList";
	public static String DEALCARDADDRESS="DealCardAddress";
	public static String DEALCARDDETAILS="DealCardDetails";
	public static String DEALCARDLIST="DealCardList";

	public static String DEALRECEIPT="DealReceipt";
	public static String DEALSUMMARY="DealSummary";
	public static String WEBSITEOFFERVIEW="WebsiteOfferView";
	public static String MANAGESTORAGE="ManageStorage";
	public static String MAPLISTING="MapListing";
	public static String MAPBRANCHES="MapBranches";
	public static String MYCLOUDDEALS="MyCloudDeals";
	public static String MYCLOUDWALLET="MyCloudWallet";
	public static String MYCLOUDHISTORY="MyCloudHistory";
	public static String MYCLOUDALERTS="MyCloudAlerts";
	public static String REPORTOFFERVIEW="ReportOfferView";
	public static String REPORTVOUCHER="ReportVoucher";
	
	public static String SEARCH="Search";
	public static String SETTINGS="Settings";
	public static String OFFERVIEW="OfferView";
	public static String SORTCATEGORIES="SortCategories";
	public static String TERMSCONDITIONSOFFER="TermsConditionsOffer";
	public static String TERMSCONDITIONSSETTINGS="TermsConditionsSettings";
	public static String DIAGNOSTIC="Diagnostic";
	public static String VERSIONHISTORY="VersionHistory";
	public static String VOUCHER="Voucher";
	
	public static String CALLOFFERVIEW="CallOfferView";
	public static String ADDCALENDAROFFERVIEW="AddCalendarOfferView";
	
	public static String ADDCONTACTSOFFERVIEW="AddContactsOfferView";
	
	public static String PINOFFER="PinOffer";
	public static String TWITTERPOSTOFFERVIEW="TwitterPostOfferView";
	public static String TWITTERPOSTDEALRECEIPT="TwitterPostDealReceipt";
	public static String FACEBOOKPOSTOFFERVIEW="FacebookPostOfferView";
	public static String FACEBOOKDEALRECEIPT="FacebookDealReceipt";
	public static String OTHERSHARINGOFFERVIEW="OtherSharingOfferView";
	public static String OTHERSHARINGDEALRECEIPT="OtherSharingDealReceipt";

	public static String LANDSCAPEAD="LandscapeAd";
	public static String BRANCHSELECTOR="BranchSelector";
	public static String INSTRUCTIONSOFFER="InstructionsOffer";
	public static String LOCATION_SETTINGS="LocationSettings";
	public static String PREVOUCHERAD="PreVoucherAd";

	public static String SIGNIN="SignIn";
	public static String QRCODEVOUCHER="QrCodeVoucher";
	public static String TELEPHONE="PhoneNumberEntry";

	public static String PIN="PinEntry";
	public static String SUCCES="PinSuccess";

	public static String USE_BUTTON="UseButton";
	public static String SAVE_BUTTON="SaveButton";
	public static String COMPETITION_THANKS="CompetitionThanks";
	public static String CALL_TO_REDEEM="CallToRedeem";

	public static String REDEEM_ONLINE_CODE = "RedeemOnlineCode";
	public static String BUY_DEAL_BUTTON="BuyDealButton";
	public static String USE_DEAL_BUTTON="UseDealButton";
	public static String EMAIL_ONLINE_CODE="EmailOnlineCode";
	public static String SAVE_COUPON = "SaveCouponButton";
	public static String MY_CLOUD_COUPONS = "MyCloudCoupons";
	public static String COUPON_REDEMPTION = "CouponRedemption";
	public static String COUPON_REQUEST_CODE = "CouponRequestCode";

	/**
	 * Created by the first getInstance call and reset to null by clearMemory.
	 */
	private static ClicksManager instance = null;
	private ArrayList<Click> clicks;
	private ArrayList<AdClick> adClicks;
	
	private String manufacter;
	private String model;
	private int osVersion;
	
	/**
	 * The constructor is public, so an instance built directly is separate from the shared one.
	 */
	public ClicksManager(){
		this.clicks = new ArrayList<Click>();
		this.adClicks = new ArrayList<AdClick>();
		this.manufacter = Build.MANUFACTURER;
		this.model = Build.MODEL;
		this.osVersion = Build.VERSION.SDK_INT;
	}
	
	/**
	 * Returns the same object on every call until clearMemory runs, then builds a new one.
	 */
	public static ClicksManager getInstance(){
		if(instance==null)
			instance = new ClicksManager();
		
		return instance;
	}
	
	/**
	 * Lists are cleared before being nulled, so a caller still holding a list from getClicks or
	 * getAdClicks sees it empty. An old reference to this manager keeps null lists, and its add
	 * calls are ignored.
	 */
	public static void clearMemory(){
		if(instance!=null){
			if(instance.clicks!=null){
				instance.clicks.clear();
				instance.clicks = null;
			}
			
			if(instance.adClicks!=null){
				instance.adClicks.clear();
				instance.adClicks = null;
			}
		}
		instance=null;
	}
	
	
	/**
	 * Does nothing once the list has been nulled, so clicks added through a stale reference are
	 * dropped.
	 */
	public void addClick(Click click){
		if(clicks!=null)
			clicks.add(click);
	}
	
	public void addAdClick(AdClick click){
		if(adClicks!=null)
			adClicks.add(click);
	}
	
	/**
	 * False both when the list has been nulled and when it is empty.
	 */
	public boolean hasAdClicks(){
		
		if(adClicks!=null&&adClicks.size()>0)
			return true;
		
		return false;
	}
	
	/**
	 * Returns the live list rather than a copy, so the caller's changes appear in later
	 * getClickJson output.
	 */
	public ArrayList<Click> getClicks() {
		return clicks;
	}
	
	public ArrayList<AdClick> getAdClicks() {
		return adClicks;
	}
	
	/**
	 * Replaces the list wholesale; with null, later addClick calls do nothing.
	 */
	public void setClicks(ArrayList<Click> clicks) {
		this.clicks = clicks;
	}
	
	public void setAdClicks(ArrayList<AdClick> clicks) {
		this.adClicks = clicks;
	}
	
	public String getManufacter() {
		return manufacter;
	}


	public void setManufacter(String manufacter) {
		this.manufacter = manufacter;
	}


	public String getModel() {
		return model;
	}


	public void setModel(String model) {
		this.model = model;
	}


	public int getOsVersion() {
		return osVersion;
	}


	public void setOsVersion(int osVersion) {
		this.osVersion = osVersion;
	}	
	
	/**
	 * going over all the click in the array and append them to JSONArray
	 * @return JSONArray with clicks records
	 * */
	public JSONArray getClickJson(){
		
		// Requires clicks to be non-null, which holds until clearMemory or setClicks(null).
		// Records keep list order, so array index i is the i-th click added.
		JSONArray jarr = new JSONArray();
		
		for(int i=0;i<clicks.size();i++){
			jarr.put(clicks.get(i).getJson());
		}
		
		return jarr;
	}
	
	/**
	 * going over all the Ad Clicks click in the array and append them to JSONArray
	 * @return JSONArray with Ad clicks records
	 * */
	public JSONArray getAdClickJson(){
		
		// Works the same way for the ad list and requires adClicks to be non-null.
		JSONArray jarr = new JSONArray();
		
		for(int i=0;i<adClicks.size();i++){
			jarr.put(adClicks.get(i).getJson());
		}
		
		return jarr;
	}
	
	/**
	 * A null click list logs NO INSTANCE and skips the device line; the ad list is still checked
	 * separately.
	 */
	public void showInfo(){
		
		if(clicks!=null){
			L.d("ClicksManager", "showInfo", "Manufacter: "+this.manufacter+" Model: "+this.model+" OsVersion: "+this.osVersion);
			L.d("ClicksManager", "showInfo", "Total number of clicks: "+clicks.size());
			for(int i=0;i<clicks.size();i++){
				clicks.get(i).showInfo();
			}
		}else{
			L.d("ClicksManager", "showInfo", "NO INSTANCE");
		}
		
		if(adClicks!=null){
			
			L.d("ClicksManager", "showInfo", "Total number of Ad clicks: "+adClicks.size());
			for(int i=0;i<adClicks.size();i++){
				adClicks.get(i).showInfo();
			}
			
		}
		
	}
}
