/*
 * Renders OfferInfo entries as coupon rows showing a title, a savings label chosen by discount
 * type, an optional expiry line and a logo. Helper methods flip an offer's cloud flag by id,
 * append batches, clear the list and fetch an offer by index. On API 11 and above each inflated
 * row is wrapped in MySelectionBoundsAdjuster. The row's background layout is registered with that
 * wrapper, so the list's selection highlight is inset by the layout's padding.
 */
package com.jalritix.android.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.core.items.OfferInfo;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ListAdapterOffers extends ArrayAdapter<OfferInfo> {

	// -----------------------------------------
	// STATIC VARIABLES
	// -----------------------------------------
	public static final String NOT_SAVED = "NOT_SAVED";
	public static final String SAVED = "SAVED";

	// -----------------------------------------
	// ADAPTER VARIABLES
	// -----------------------------------------
	private ArrayList<OfferInfo> items;
	private LayoutInflater inflater;

	// -----------------------------------------
	// ITERNAL VARIABLES
	// -----------------------------------------
	private Context ctx;
	/**
	 * Replaced on every bind with a formatter for the current offer's currency, so it never
	 * carries over between rows.
	 */
	private NumberFormat currencyFormatter;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The current context.
	 * @param resource
	 *            The resource ID for a layout file containing a TextView to
	 *            use when instantiating views.
	 * @param textViewResourceId
	 *            The id of the TextView within the layout resource to be
	 *            populated
	 * @param objects
	 *            The objects to represent in the ListView.
	 */
	public ListAdapterOffers(Context context, int resource,
			int textViewResourceId, List<OfferInfo> objects) {
		super(context, resource, textViewResourceId, objects);

		this.ctx = context;

		// Requires an ArrayList; any other List throws ClassCastException.
		this.items = (ArrayList<OfferInfo>) objects;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void add(OfferInfo object) {
		super.add(object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Utility function to mark an offer as downloaded.
	 * 
	 * @param id
	 *            The offer's Id
	 * @return The matching offer, or null if none is found
	 */
	public OfferInfo markOfferAsDownloaded(int id) {
		// A linear scan that stops at the first matching id, so only that offer's cloud flag is
		// set; nothing here notifies the list.
		if (items != null) {
			for (OfferInfo offerInfo : items) {
				if (offerInfo.getId() == id) {
					offerInfo.setOfferInCloud(true);
					return offerInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Same scan as markOfferAsDownloaded, but it clears the cloud flag; it returns null when no id
	 * matches or when items is null.
	 */
	public OfferInfo markOfferAsRemoved(int id) {
		if (items != null) {
			for (OfferInfo offerInfo : this.items) {
				if (offerInfo.getId() == id) {
					offerInfo.setOfferInCloud(false);
					return offerInfo;
				}
			}
		}
		return null;
	}

	public void addOffersToList(ArrayList<OfferInfo> offersArray) {
		// When a list is present, each offer goes through add and so through ArrayAdapter.add, and
		// a null offersArray then throws. When there is no list, the given one becomes items
		// directly.
		if (this.items != null) {
			for (int i = 0; i < offersArray.size(); i++) {
				add(offersArray.get(i));
			}
		} else {
			this.items = offersArray;
		}
	}

	public void resetAdapter() {
		if (this.items != null) {
			// Clears the list in place without calling notifyDataSetChanged.
			this.items.clear();
		}
	}

	public OfferInfo getOfferAt(int i) {
		return items != null ? (OfferInfo) items.get(i) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			// The FrameLayout wrapper is built from App.getContext(); findViewById below still
			// reaches the inflated row because it searches descendants.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				convertView = new MySelectionBoundsAdjuster(App.getContext());
				View mainView = inflater.inflate(R.layout.row_coupon, null);
				((ViewGroup) convertView).addView(mainView);
			} else {
				convertView = inflater.inflate(R.layout.row_coupon, null);
			}
			holder = new Holder();
			holder.rBackground = (LinearLayout) convertView
					.findViewById(R.id.OfferRow_layout);
			holder.title = (TextView) convertView
					.findViewById(R.id.OfferRow_txt_title);
			holder.expiryDate = (TextView) convertView
					.findViewById(R.id.OfferRow_txt_ends);
			holder.saveUpTo = (TextView) convertView
					.findViewById(R.id.OfferRow_txt_saveUpToValue);
			holder.logo = (NetworkImageView) convertView
					.findViewById(R.id.OfferRow_img_logo);
			convertView.setTag(holder);

			// Links the wrapper to the row's background so adjustListItemSelectionBounds can read
			// its padding.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				((MySelectionBoundsAdjuster) convertView)
						.setBackgroundView(holder.rBackground);
			}
		} else
			holder = (Holder) convertView.getTag();

		// !-----------------
		// ! TITLE
		// !-----------------
		holder.title.setText(items.get(position).getTitle());

		// !-----------------
		// ! SAVE UP TO
		// !-----------------
		currencyFormatter = BaseUtils.getNumberFormat(items.get(position)
				.getCurrency());
		// Type 31 shows the value as a percentage and 32 as a currency total. Other types clear
		// the text.
		switch (items.get(position).getDiscountType()) {

		case 31:
			holder.saveUpTo
					.setText(items.get(position).getDiscountValue() + "%");
			break;

		case 32:
			// Formats the offer's total savings with the currency formatter built just above.
			holder.saveUpTo.setText(items.get(position).getTotalSavingsCurrency(currencyFormatter));
			break;

		default:
			// Clearing matters for recycled rows, which would otherwise keep the previous offer's
			// savings text.
			holder.saveUpTo.setText("");
			break;
		}

		// !-----------------
		// ! EXPIRY DATE
		// !-----------------
		if (items.get(position).getValidTill() != null) {
			// Only null hides the line; an empty validTill still shows it, with just the prefix.
			holder.expiryDate.setVisibility(View.VISIBLE);
			holder.expiryDate.setText(ctx.getResources().getString(
					R.string.ListAdapterVoucherWallet_expires)
					+ " "
					+ items.get(position).getValidTill());
		} else {
			holder.expiryDate.setVisibility(View.GONE);
		}

		// !-----------------
		// ! IMAGE URI
		// !-----------------
		String path = items.get(position).getLogoPath();
		String url = Utils.getImagePath(null, path, null, ctx,
				43);
		holder.logo.setImageUrl(url, App.getImageLoader(), true);

		return convertView;
	}

	/**
	 * Child views cached per row in its tag; on API 11 and above the tag sits on the wrapper.
	 */
	private class Holder {
		LinearLayout rBackground;

		TextView title;
		TextView expiryDate;
		NetworkImageView logo;
		TextView saveUpTo;
	}

	/**
	 * SelectionBoundsAdjuster exists from API 11, which matches the SDK_INT checks in getView, the
	 * only place in this file that creates this class.
	 */
	@TargetApi(11)
	private static class MySelectionBoundsAdjuster extends FrameLayout
			implements AbsListView.SelectionBoundsAdjuster {

		private View bgView;

		public MySelectionBoundsAdjuster(Context context, AttributeSet attrs,
				int defStyle) {

			super(context, attrs, defStyle);
		}

		public MySelectionBoundsAdjuster(Context context, AttributeSet attrs) {

			super(context, attrs);
		}

		public MySelectionBoundsAdjuster(Context context) {

			super(context);
		}

		/**
		 * Shrinks the selector rectangle by bgView's padding: bounds 0,0,100,50 with padding 4 on
		 * each side become 4,4,96,46. With no background view set, the bounds are left as given.
		 */
		@Override
		public void adjustListItemSelectionBounds(Rect bounds) {

			if (bgView != null) {
				bounds.left += bgView.getPaddingLeft();
				bounds.top += bgView.getPaddingTop();
				bounds.right -= bgView.getPaddingRight();
				bounds.bottom -= bgView.getPaddingBottom();
			}
		}

		public void setBackgroundView(View v) {

			bgView = v;
		}
	}

}
