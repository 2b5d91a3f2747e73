/*
 * Turns a list of OfferInfo objects into coupon rows for an AbsListView. The list given to the
 * constructor is handed to the superclass and also kept as items, so add() and the reads in
 * getCount and getView work on one list. Each new row is a MySelectionBoundsAdjuster frame around
 * the inflated row layout, with a Holder in its tag so recycled rows skip the view lookups.
 * markOfferAsDownloaded and markOfferAsRemoved change the first matching offer in place and do not
 * notify, so callers must refresh the list themselves.
 */
package com.jalritix.android.list;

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

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.OfferInfo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ListAdapterCoupons extends ArrayAdapter<OfferInfo>{

	private LayoutInflater inflater;

	private ArrayList<OfferInfo> items;
	private Context ctx;

	private NumberFormat currencyFormatter;

	public ListAdapterCoupons(Context context, int resource,
			int textViewResourceId, List<OfferInfo> objects) {
		super(context, resource, textViewResourceId, objects);
		this.ctx = context;
		// The cast throws ClassCastException if the list is not an ArrayList; keeping the same
		// reference the superclass holds lets add() show up in getCount.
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
	 * Linear search by id: sets the in-cloud flag on the first match and returns it, or returns
	 * null when nothing matches or items is null.
	 */
	public OfferInfo markOfferAsDownloaded(int offerId){
		if (items != null)
			for (OfferInfo offer: items){
				if (offer.getId() == offerId){
					offer.setOfferInCloud(true);
					return offer;
				}
			}
		return null;

	}
	/**
	 * Same search as markOfferAsDownloaded, but clears the in-cloud flag.
	 */
	public OfferInfo markOfferAsRemoved(int offerId){
		if (items != null)
			for (OfferInfo offer: items){
				if (offer.getId() == offerId){
					offer.setOfferInCloud(false);
					return offer;
				}
			}
		return null;

	}
	/**
	 * Caches the row's child views and is stored as the wrapper's tag.
	 */
	private class Holder {
		LinearLayout rBackground;
		TextView title;
		TextView expiryDate;
		TextView saveUpTo;
		NetworkImageView logo;
	}


	/**
	 * With items present, each offer goes through add(), which appends to the shared list. With
	 * items null, only this field is replaced. A null newOffers throws when items exists.
	 */
	public void addOffersToList(ArrayList<OfferInfo> newOffers){

		if (items != null){
			for (int i =0; i < newOffers.size(); i++)
				add(newOffers.get(i));
		}
		else items = newOffers;

	}

	public void resetAdapter(){
		if (items != null)
			items.clear();
		// Notifies even when items is null, so the list redraws with whatever count remains.
		notifyDataSetChanged();
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		MySelectionBoundsAdjuster wrapper;
		// A new row wraps the inflated layout so the selection highlight can follow the background
		// view's padding; recycled rows reuse the tagged Holder.
		if (convertView == null) {
			wrapper = new MySelectionBoundsAdjuster(App.getContext());
			convertView = wrapper;
			// Inflating with a null root means the row layout's own root layout parameters from
			// XML are not applied.
			View v = inflater.inflate(R.layout.row_coupon, null);
			((ViewGroup) convertView).addView(v);
			
			holder = new Holder();
			holder.rBackground = (LinearLayout)convertView.findViewById(R.id.OfferRow_layout);
			holder.title = (TextView)convertView.findViewById(R.id.OfferRow_txt_title);
			holder.expiryDate = (TextView)convertView.findViewById(R.id.OfferRow_txt_ends);
			holder.saveUpTo = (TextView)convertView.findViewById(R.id.OfferRow_txt_saveUpToValue);
			holder.logo = (NetworkImageView) convertView.findViewById(R.id.OfferRow_img_logo);
			convertView.setTag(holder);
			wrapper = (MySelectionBoundsAdjuster) convertView;
			wrapper.setBackgroundView(holder.rBackground);
		}
		else{
			holder = (Holder) convertView.getTag();
		}

		holder.title.setText(items.get(position).getTitle());

		// Rebuilt for every bound row from that offer's currency, so rows with different
		// currencies format correctly.
		currencyFormatter = BaseUtils.getNumberFormat(items.get(position).getCurrency());

		// Only CashValue and Percentage set saveUpTo; any other type clears the text.
		switch (items.get(position).getDiscountType()) {

		case "CashValue": {
			holder.saveUpTo.setText(items.get(position).getTotalSavingsCurrency(currencyFormatter));
			break;
		}
		case "Percentage": {
			holder.saveUpTo.setText(items.get(position).getDiscountValue() + "%");
			break;
		}
		default:
			holder.saveUpTo.setText("");
			break;
		}
		// A null valid-till string hides the view, but the text below is still set, ending in
		// "null".
		holder.expiryDate.setVisibility(items.get(position).getValidTilldEEEEddMMMMMyyyy() != null ? View.VISIBLE : View.GONE);
		holder.expiryDate.setText(ctx.getResources().getString(R.string.ListAdapterVoucherWallet_expires) +
				" " + items.get(position).getValidTilldEEEEddMMMMMyyyy());
		String imageLogoUrl = Utils.getImagePath(null, items.get(position).getLogoPath(), null, ctx,Constants.LOGO);
		holder.logo.setImageUrl(imageLogoUrl,App.getImageLoader(),true);

		return convertView;
	}
	/**
	 * Lets the list shrink its selector to the background view's padded area. It does nothing
	 * until setBackgroundView is called.
	 */
	private static class MySelectionBoundsAdjuster extends FrameLayout implements AbsListView.SelectionBoundsAdjuster {
		private View bgView;
		public MySelectionBoundsAdjuster(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public MySelectionBoundsAdjuster(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MySelectionBoundsAdjuster(Context context) {
			super(context);
		}
		
		// Shrinks the list selector to the padded area of the background view.
		@Override
		public void adjustListItemSelectionBounds(Rect rect) {
			// Example: with left padding 8 and right padding 8, a rect from 0 to 300 becomes 8 to
			// 292.
			if (bgView != null) {
				rect.left += bgView.getPaddingLeft();
				rect.top += bgView.getPaddingTop();
				rect.right -= bgView.getPaddingRight();
				rect.bottom -= bgView.getPaddingBottom();
			}
		}

		public void setBackgroundView(View view) {
			this.bgView = view;
		}
	}
}
