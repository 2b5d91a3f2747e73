/*
 * Shows the categories held by the Categories singleton in a grid. Tapping a category sends an
 * analytics event and requests that category's info. Either outcome of the request opens the
 * offers list with a sort setting chosen by country, and only a successful response supplies a
 * banner image URL. Both callbacks write the chosen category and sort order into Settings before
 * opening the list.
 */
package com.jalritix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.android.library.utils.App;
import com.jalritix.android.general.L;
import com.jalritix.android.items.Categories;
import com.jalritix.android.items.Category;
import com.jalritix.android.list.AdapterCategories;
import com.jalritix.android.list.ItemOffsetDecoration;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdCategoryInfo;
import com.jalritix.android.v3.responses.ResponseCategoryInfo;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.GridRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

public class FragCategories extends VCCommandFragment implements AdapterCategories.RecyclerViewClickListener {

	private static final String TAG = "FragCategories";
	private View mRootView;

	private AdapterCategories mCategoriesAdapter;

	private GridRecyclerView recyclerView;

	private GridLayoutManager layoutManager;

	// Base Methods
	// ------------------------------------------------------------------------

	/**
	 * Activity's Lifecycle methods and other override methods
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		readExtras();
		
		mRootView = inflater.inflate(R.layout.frag_categories, container, false);
		
		initViews();
		
		// The cast requires getCategories to return an ArrayList; the adapter is filled once, when
		// the view is created.
		mCategoriesAdapter = new AdapterCategories((ArrayList<Category>) Categories.getInstance(getContext()).getCategories(), this);
		
		recyclerView.setAdapter(mCategoriesAdapter);
		
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clean all command - listener
		App.getRequestQueue().cleanListeners(TAG);
	}

	// Inner Methods
	// ------------------------------------------------------------------------

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * Reads the fragment arguments
	 */
	private void readExtras() {
		getArguments();
	}

	private void initViews() {
		recyclerView = (GridRecyclerView) mRootView.findViewById(R.id.listView_more_offers);
		
		// The column count and the item spacing both come from resources.
		layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.category_columns));
        recyclerView.setLayoutManager(layoutManager);
		ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(getContext(), R.dimen.category_padding);
		recyclerView.addItemDecoration(itemOffsetDecoration);
	}

	/*
	 * Gets more information for a category using comands and then routes the user to offers based upon the result
	 */
	private void getCategoryInfo(final Category c) {

		// The dialog is dismissed in each callback, but only while the activity is alive.
		showProgressDialog();
		
		// The category id is sent as a string, built by concatenating it with an empty string.
		CmdCategoryInfo cmd =
		new CmdCategoryInfo(Settings.server_type,
		Settings.login_cookie,
		ApplicationContext.getInstance().getCurrentLatitude(),
		ApplicationContext.getInstance().getCurrentLongitude(),
		ApplicationContext.getInstance().getUUID(),
		ApplicationContext.getInstance().getCurrentCountryCode(),
		""+c.getCategoryId()
		);

		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseCategoryInfo>>() {

			public void onResponse(ResponseWrapper<ResponseCategoryInfo> response) {
				if (null != getActivity() && !getActivity().isFinishing()) {
					dismissProgressDialog();
					ResponseCategoryInfo categoryInfo = response.getResponse();
					// A country counts as online-only when its id, as a string, appears in the
					// onlinecodes_only_countries array.
					boolean isOnlineOnly = Arrays.asList(getResources().getStringArray(R.array.onlinecodes_only_countries)).contains("" + ApplicationContext.getInstance().getCurrentCountryId());
					// For a country not in the array, allowedSort is 7 and Settings.sort_by is
					// 240. For a listed country, they are 6 and 229.
					int allowedSort = !isOnlineOnly ? 7 : 6;
					Settings.sort_by = !isOnlineOnly ? 240 : 229; 
					Settings.category = c.getCategoryId();
					// Only the success path passes the banner URL taken from the response.
					openOffersList(c.getInStoreOfferType(), c.getOnlineOfferType(), c, allowedSort, categoryInfo.categoryBannerUrl); 
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (null != getActivity() && !getActivity().isFinishing()) {
					dismissProgressDialog();
					// A failed request applies the same sort settings and still opens the list,
					// with a null banner.
					boolean isOnlineOnly = Arrays.asList(getResources().getStringArray(R.array.onlinecodes_only_countries)).contains("" + ApplicationContext.getInstance().getCurrentCountryId());
					int allowedSort = !isOnlineOnly ? 7 : 6;
					Settings.sort_by = !isOnlineOnly ? 240 : 229; 
					Settings.category = c.getCategoryId();
					openOffersList(c.getInStoreOfferType(), c.getOnlineOfferType(), c, allowedSort, null); 
				}
			}
		});

		cmd.setTag(TAG);
		// Caching is off, so each tap sends a fresh request.
		cmd.setShouldCache(false);
		cmd.execute();
	}

	/*
	 * Open the Choose Offer screen
	 */
	private void openOffersList(String inStoreOfferType, String onlineOfferType, Category category, int allowedSort, String bannerImageUrl) {
		// The log line reads Settings.category, which the caller sets just before this call.
		L.d("ActMain", "openOffersList", "Category: " + category.getName() + " ID: " + Settings.category + " AllowedSort: " + allowedSort);

		// The category's widget id is stored globally in Settings before the list activity starts.
		Settings.widget_selected = category.getWidgetId();

		Intent i = new Intent(getActivity(), ActOffersListContainer.class);
		i.putExtra("Category_name", category.getHumanName());
		i.putExtra("InStore Offer_type", inStoreOfferType);
		i.putExtra("Online Offer_type", onlineOfferType);
		i.putExtra("allowedSort", allowedSort);
		i.putExtra("Category_id", "" + category.getCategoryId());
		i.putExtra("is_banner", category.isBanner());
		// On the error path the extra is absent rather than null.
		if(bannerImageUrl != null) i.putExtra("bannerImageUrl", bannerImageUrl);
		// The result for request 541 is only logged.
		startActivityForResult(i, 541);
	}

	// Base methods
	// --------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d("FragChooseOffer", "OnActivityResult", "RequestCode = " + requestCode + " ResultCode = " + resultCode);
	}

	@Override
	public void categoryClicked(int position) {
		// A null item is ignored, so neither the analytics event nor the request is sent.
		Category category = mCategoriesAdapter.getItem(position);
		
		if(category != null) {
			mAnalyticsHelper.sendCategoryClickEvent(category.getHumanName());
			getCategoryInfo(category);
		}
	}
}
