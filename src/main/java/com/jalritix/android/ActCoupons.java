package com.jalritix.android;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.items.CouponCategory;
import com.jalritix.android.list.ListAdapterCoupons;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.ToolTipsCoupons;
import com.jalritix.android.v3.commands.CmdOffersBranch;
import com.jalritix.android.v3.commands.CmdUserOpenCode;
import com.jalritix.android.v3.items.Branch;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.items.OfferInfo;
import com.jalritix.android.v3.responses.ResponseOffersBranch;
import com.jalritix.android.v3.responses.ResponseUserOpencode;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.viewcontrollers.CtrlCouponBranchInfo;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity shows the coupons of a Merchant in a branch.
 * <p/>
 */
@SuppressWarnings("deprecation")
public class ActCoupons extends VCCommandActivity implements AdapterView.OnItemClickListener {
	
    /** This is the TAG for the name of the class which will be shown on the logs */
    private static final String TAG = "ActCoupons";

    /** This group of fields will allow get the data pass within the intent that triggered this activity */
    private String companyName;
    private String imagePath;
    private Merchant merchant;

    private int venueID;
    private int branchID;
    private Branch branchSelected;
    private String branchAddress;

    private View listFooterView = null;

    /** Views & Controllers */
    private View branchInfo;
    private CtrlCouponBranchInfo ctrlBranchInfo;
    private ListView listView;
    private Button bRedeem;
    private Filler filler;
    private ToolTipRelativeLayout mToolTipRelativeLayoutScroll;

    /** Spinners and Adapters */
    private ArrayAdapter<String> adapter;
    private ListAdapterCoupons offerAdapter;

    /** Categories */
    private CouponCategory[] categories;
    private int category_selected = 0;
    private int navigationPosition = 0;
    

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // If savedInstanceState is not null, we restore the state that we need.
        if (savedInstanceState != null) {
            // The saved category code and action bar position are read back before initCategories
            // runs, so setSelectedNavigationItem reselects the same tab and the listener sees no
            // change of category.
            category_selected = savedInstanceState.getInt("category_selected", category_selected);
            navigationPosition = savedInstanceState.getInt("navigationPosition", navigationPosition);
        }
		
		setContentView(R.layout.act_offers);
		
		// Action Bar
		customizeActionBar(true, true, R.string.ActSingleOffer_chooseOffer);

		//initialising all views
        initViews();

        //initialising all controllers
        initControllers();

        //initialising all listeners
        initListeners();

        //obtaining the extras of the intent that called the activity so we can obtain the data to initialise the activity.
        getExtras();

        //initialising the activity
        init();
        
        // Status bar insets are applied after setContentView, once the layout that receives them
        // exists.
        super.applyStatusBarInsets();

		//Analytics data
        mAnalyticsHelper.openOffer(merchant.getFirstOfferType() + " | " + merchant.merchantName, merchant.merchantName);
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Cleans the listeners of all the requests done within this activity
        App.getRequestQueue().cleanListeners(TAG);

        if (listView != null) {
            listView.setOnScrollListener(null);
            listView = null;
        }

        if (listFooterView != null) {
            listFooterView.setOnClickListener(null);
            listFooterView = null;
        }

        //Manually release all allocated pointers during the lifecycle of this activity
        Alerts.clearAlerts(this);

        // The tooltip singleton is cleaned and then dropped so the next activity gets a fresh
        // instance instead of one bound to this activity's views.
        ToolTipsCoupons.getInstance().clean();
        ToolTipsCoupons.killInstance();

        // Unbinding starts at the layout root so the view tree set by setContentView is released
        // with the activity.
        BaseUtils.unbindReferences(this, R.id.ActOffers_layout_root);

        // The collector is only requested when the activity is really closing, not on a
        // configuration change.
        if (isFinishing()) {
            System.gc();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("category_selected", category_selected);
        outState.putInt("navigationPosition", navigationPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * This method obtains all the extras that are needed to show the information of a coupon. <br>
     * If an extra arrives a null the application crash.
     */
    private void getExtras(){
        // Without extras every field keeps its default: venueID and branchID stay 0 and the rest
        // stay null.
        Bundle b = this.getIntent().getExtras();

        if (b != null){
        	merchant = getIntent().getParcelableExtra("Merchant");
	        companyName = b.getString("Venue_name");
	        imagePath = b.getString("Image_url");
	
	        venueID = getIntent().getIntExtra("Venue_id",0);
	        branchID = getIntent().getIntExtra("Branch_id",0);
	        branchAddress = getIntent().getStringExtra("Branch_address");
	        
        	branchSelected = getIntent().getParcelableExtra("Current_branch");
        	
        }

        L.d(TAG, "getExtras", "CompanyName: " + companyName
                + " VenueID: " + venueID 
                + " BranchID: " + branchID
                + " BranchAddress: " + branchAddress);
    }

    /**
     * Initialise the views of the Activity.
     */
    private void initViews(){
    	branchInfo = findViewById(R.id.Coupon_header);
        listView = findViewById(R.id.ActOffers_lView);
        bRedeem = findViewById(R.id.ActOffers_btn_useVoucher);
        filler = findViewById(R.id.ActOffers_img_filler);
        mToolTipRelativeLayoutScroll = (ToolTipRelativeLayout) findViewById(R.id.activity_coupons_tooltipRelativeLayout);
    }

    /** Initialises all the components of the activity */
    private void initControllers(){    
    	ctrlBranchInfo = new CtrlCouponBranchInfo(this);
        ctrlBranchInfo.create(branchInfo);
    }

    /** This method initialises the listeners of the buttons and the ListView  */
    private void initListeners(){
        listView.setOnItemClickListener(this);
        bRedeem.setOnClickListener(onClickListener);
    }

    /** Initialises the variables and the data used by the Activity. This data will be used to show the information of the offer. */
    private void init(){
        initCategories();

	    // branchSelected may still be null here if the intent had no "Current_branch" extra.
	    ctrlBranchInfo.setData(branchSelected, imagePath, venueID, themeId);
        
	    // The first list comes from the offers already carried by the Merchant extra; no request
	    // is made until the category changes.
	    showOffersNewList(merchant.getOffersInfoArray());
        
        // The tooltip is anchored to the redeem button, so it is only set up when that button was
        // found in the layout.
        if(bRedeem != null){
	        ToolTipsCoupons.getInstance().initToolTip(mToolTipRelativeLayoutScroll, bRedeem, getResources());
	        ToolTipsCoupons.getInstance().showNextTipAvailable();
        }

    }

    /** This method initialise the categories the categories retrieved from the strings XML file */
    private void initCategories() {
        String[] tmp =  getResources().getStringArray(R.array.short_coupon_categories);

        // Both arrays keep the resource's length, so a navigation position indexes the category
        // and its label alike.
        categories = new CouponCategory[tmp.length];
        String[] categoriesDescriptions = new String[categories.length];

        for (int i = 0; i < tmp.length; i++) {
            try {
                JSONObject JObject = new JSONObject(tmp[i]);
                categories[i] = new CouponCategory(JObject);
                categoriesDescriptions[i] = categories[i].getName();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        adapter = new ArrayAdapter<>(this, R.layout.spinner_item, categoriesDescriptions);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        ActionBar ab = getSupportActionBar();
        ab.setTitle("");
        // The action bar title is blanked because list navigation shows the category spinner in
        // its place.
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        ab.setListNavigationCallbacks(adapter, navigationListener);
        // Selecting the restored position fires the navigation listener; with category_selected
        // already restored it returns without a new request.
        ab.setSelectedNavigationItem(navigationPosition);
    }

    private void showFiller() {
        filler.setup(21);
        filler.setVisibility(View.VISIBLE);

        listView.setVisibility(View.GONE);
    }

    private void hideFiller() {
        filler.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /** Update the content of the ListView with the new list of offers */
    private void showOffersNewList(ArrayList<OfferInfo> list){
        // The adapter is created once and bound to the list; later calls refill it in place so the
        // ListView keeps the same adapter.
        if (offerAdapter == null) {
        	offerAdapter = new ListAdapterCoupons(this,R.layout.row_coupon,1,list);
            listView.setAdapter(offerAdapter);
        } else{
        	offerAdapter.resetAdapter();
        	offerAdapter.addOffersToList(list);
        }

        // notifyDataSetChanged runs on both paths so the refilled rows are redrawn.
        offerAdapter.notifyDataSetChanged();

        hideFiller();
    }


    /**
     * Shows the progress dialog and executes a command to generate the User's opencode
     * <p/>
     */
    private void executeGenerateOpenCode() {
        message = getResources().getString(R.string.ActVoucherCoupon_dlg_gettingCodes); 
        showProgressDialog();

        CmdUserOpenCode cmd = new CmdUserOpenCode(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), ApplicationContext.getInstance().getCurrentCountryCode(), ApplicationContext.getInstance().getUUID());
        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseUserOpencode>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseUserOpencode> ResponseWrapper) {
                // Callbacks can arrive after the user has left; isFinishing guards against
                // touching dialogs or starting activities from a closing screen.
                if(!isFinishing()){
                    dismissProgressDialog();

                    L.d(TAG, "Handler", "We got the offer information" );

                    openVoucherCoupon(ResponseWrapper.getResponse().code);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(!isFinishing()){
                    dismissProgressDialog();

					ErrorHandler.analyzeError(mAnalyticsHelper, ActCoupons.this, volleyError, "GET - /user/opencode/{CountryCode}", null, null, 0);

                    //Shows the errors on the toast area and only shows the messages if the activity owner is alive
                    Alerts.displayError(ActCoupons.this, R.string.ActSingleOffer_toast_generalError);
                }

            }
        });

        cmd.setTag(TAG);
        cmd.execute();
    }

    /**
     * Shows the progress dialog and executes a command to get the offers of the branch for the given category.
     * @param merchant
     * @param branchId
     */

    private void getAllOffersInBranch( Merchant merchant, int branchId, int category){
        message = getResources().getString(R.string.ActMain_dlg_loadingOffer);
        showProgressDialog();
        
        CmdOffersBranch cmdOffers = new CmdOffersBranch(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), 1, merchant.merchantId, branchId, null, "Coupon", category, ApplicationContext.getInstance().getUUID() ); 
        cmdOffers.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersBranch>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseOffersBranch> responseWrapper) {
                if (!isFinishing()) {
                    dismissProgressDialog();

                    L.d("FragOfferList", "CmdMerchantOffersByPopularity", "Offers");

                    // A null offers list shows the filler; a non-null list, even an empty one, is
                    // shown as a list.
                    if(responseWrapper.getResponse().getOffers() != null){
	                    // The offers are attached to the merchant's first branch, not to
	                    // branchSelected.
	                    Branch branch = merchant.getFirstBranch();
	                    merchant.setOffersInfo(responseWrapper.getResponse().getOffers(), branch);       	

	                    showOffersNewList(merchant.getOffersInfoArray());
                    }else{
                    	showFiller();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();

					ErrorHandler.analyzeError(mAnalyticsHelper, ActCoupons.this, error, "GET - /merchants/{MerchantIdentifier}/branches/{BranchId}/offers", merchant.merchantName, null, branchId);

                    //Shows the errors on the toast area and only shows the messages if the activity owner is alive
                    Alerts.displayError(ActCoupons.this, R.string.ActSingleOffer_toast_generalError);

                    showFiller();
                }
            }
        });

        // The tag lets onDestroy drop this request's listeners through cleanListeners(TAG).
        cmdOffers.setTag(TAG);
        cmdOffers.execute();
    }

    /** ON CLICK LISTENERS AND EVENT LISTENERS SECTION */

    /** This listener manages the click events of the activity main's Buttons. */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ActOffers_btn_useVoucher:
                	ToolTipsCoupons.getInstance().removeCouponTip();
                    // Users without a login cookie, or flagged by msisdn_user, must sign in before
                    // a code is generated.
                    if (Settings.login_cookie == null || Settings.msisdn_user){
                        openSignInScreen();
                    } else{
                    	executeGenerateOpenCode();	                                
                    }
                    break;
            }
        }
    };


    private ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener(){

        @Override
        public boolean onNavigationItemSelected(int position, long itemId) {
        	// The position is stored even when the category is unchanged so it is restored on
        	// rotation.
        	navigationPosition = position;

        	L.d(TAG, "onItemSelected", "Position: " + position + " " + categories[position].getName());

        	int category = categories[position].getCode();
        	
        	// A request is only made when the category code changes; reselecting the current one
        	// returns false and keeps the list.
        	if(category_selected != category){
        		category_selected = category;
        		getAllOffersInBranch(merchant, branchID, category_selected);
        		return true;
        	}
        	return false;
        }

    };

    /** This listener manages the click events of the ActionBar Menu Items */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	OfferInfo offerInfo = (OfferInfo) listView.getItemAtPosition(position);
        openCouponDetails(offerInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result 0 before the default handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToSingleOffer(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /** PRIVATE METHODS SECTION */
    /** Opens the ActVoucherCoupon Activity */
    private void openVoucherCoupon(String code) {
        Intent vouchercoupon = new Intent(this, ActVoucherCoupon.class);
        vouchercoupon.putExtra("Coupon_code", code);
        vouchercoupon.putExtra("theme", themeId);
        startActivity(vouchercoupon);
    }
    
    /** Opens the ActCouponDetails Activity */
    private void openCouponDetails(OfferInfo offer) {
    	Intent i = new Intent(this, ActCouponDetails.class);
    	i.putExtra("Offer", offer);
    	i.putExtra("Merchant", merchant);
    	i.putExtra("theme", themeId);
        
        // Request code 550 is matched in onActivityResult to update the downloaded or removed
        // state of a row.
        startActivityForResult(i, 550);
    }

    /** Opens the ActSignIn Activity */
    private void openSignInScreen() {
    	startActivityForResult(new Intent(this, ActSignIn.class), 30, ActivityOptions
				.makeCustomAnimation(this, R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
    }

    /** Sets the result of the activity and closes it */
    private void returnToSingleOffer(boolean return_activity_single_offer) {        
        if (return_activity_single_offer) {
            // Result 1 is passed with no data intent.
            setResult(1, null);
            finish();
        } else {
            setResult(0);
            finish();
        }
    }

    /** Handles the results of ActMoreBranches and ActCouponDetails */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        L.d(TAG, "onActivityResult", "RequestCode: " + requestCode + " ResultCode: " + resultCode);

        switch (requestCode){
            // Request 620 is handled here, though no call in this class starts an activity with
            // that code.
            case 620:
                L.d(TAG, "OnActivityResult", "I came from ActMoreBranches "+ resultCode);
                if(resultCode == 1){
                    // data is read without a null check when resultCode is 1.
                    L.d(TAG, "OnActivityResult", "I came from ActMoreBranches "+ data.getIntExtra("Branch_id", 0));

                	branchSelected = data.getParcelableExtra("Current_branch"); 

                	// The current branchID is kept as the fallback if the result has no
                	// "Branch_id" extra.
                	branchID = data.getIntExtra("Branch_id", branchID);
                	
			        ctrlBranchInfo.setData(branchSelected, imagePath, venueID, themeId);
			        
                	// Offers reload for the new branch in the category already selected.
                	getAllOffersInBranch(merchant, branchID, category_selected);
                } 
                break;
                
            case 550:            	
            	 switch (resultCode){
	                case 1:
	                    if(data != null){
	                    	// An Offer_id missing from the result is passed as 0.
	                    	offerAdapter.markOfferAsDownloaded(data.getIntExtra("Offer_id", 0));
	                    	offerAdapter.notifyDataSetChanged();
	                    }
	                    break;
	                case 2:
	                    if(data != null){	                        
	                    	offerAdapter.markOfferAsRemoved(data.getIntExtra("Offer_id", 0));
	                    	offerAdapter.notifyDataSetChanged();
	                    }
	                    break;
	                }
                
            	break;
            	
            default:
                break;
        }
    }
}
