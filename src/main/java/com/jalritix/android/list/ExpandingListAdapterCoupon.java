/*
 * Feeds an expandable list of saved vouchers, with one group per ListItemVoucherWallet and one
 * child for each coupon download of the venue's first offer. Items enter through addItemStandar,
 * which gives each one the current handler and a sequential id and then calls notifyObservers; the
 * list widget then asks for counts, types and views. Group rows show the offer title, trading
 * name, expiry state and logo, and they write the expanded flag back into the item. Child rows
 * show a numbered coupon with its saved date. Observers live in this class's own vector, so
 * changes reach them only through notifyObservers.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalritix.android.R;

import java.util.ArrayList;
import java.util.Vector;

public class ExpandingListAdapterCoupon extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	public static final int PARENT_DEAL = 0;
	public static final int CHILD_DEAL = 1;
	/**
	 * Holds every observer the list registers; registerDataSetObserver does not call the
	 * superclass, so the inherited notifyDataSetChanged never reaches these and notifyObservers is
	 * the only way to signal a change.
	 */
	private Vector<DataSetObserver> mObservers = null;
	private ArrayList<ListItemVoucherWallet> array = null;
	private Context context;
	/**
	 * Handed to each item in addItemStandar; items added before setHandler keep whatever value the
	 * field held when they were added, possibly null.
	 */
	private Handler handler;

	public ExpandingListAdapterCoupon(Context ctx) {
		mObservers = new Vector<DataSetObserver>();
		array = new ArrayList<ListItemVoucherWallet>();
		context = ctx;
		mInflater = LayoutInflater.from(ctx);
	}
	

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getParentView(groupPosition, isExpanded, convertView);
	}

	/**
	 * Groups with more than one download are PARENT_DEAL, groups whose first offer has zero or one
	 * download are CHILD_DEAL, and groups without a first offer fall back to PARENT_DEAL; for
	 * example 3 downloads gives 0 and 1 download gives 1.
	 */
	@Override
	public int getGroupType(int position) {

		int type = PARENT_DEAL;

		if (array.get(position).getVenue().getFirstOffer() != null) {
			int vouchers = array.get(position).getVenue().getFirstOffer().getNumberOfDownloads();
			if (vouchers > 1) {
				type = PARENT_DEAL;
			} else {
				type = CHILD_DEAL;
			}
		}

		return type;

	}

	@Override
	public int getGroupTypeCount() {
		return 3;
	}

	@Override
	public int getGroupCount() {
		return array.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return array.get(groupPosition).getId();
	}

	@Override
	public Object getGroup(int groupPosition) {

		ListItemVoucherWallet obj = null;

		if (groupPosition < array.size()) {
			obj = array.get(groupPosition);
		}

		return obj;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getChildView(convertView, groupPosition, childPosition);
	}

	@Override
	public int getChildTypeCount() {
		return 3;
	}

	/**
	 * Every child row reports the same view type, 0.
	 */
	@Override
	public int getChildType(int groupPositon, int child) {

		return PARENT_DEAL;

	}

	/**
	 * Uses the first offer's download count as the number of coupon rows, except that a single
	 * download yields no children, so that group cannot expand; 3 downloads gives 3 children, 1 or
	 * 0 downloads gives 0, and a missing first offer gives 0.
	 */
	@Override
	public int getChildrenCount(int position) {

		int numberDeals = 0;

		if (array.get(position).getVenue().getFirstOffer() != null) {
			numberDeals = array.get(position).getVenue().getFirstOffer().getNumberOfDownloads();
		}

		if (numberDeals == 1) {
			numberDeals = 0;
		}

		return numberDeals;
	}

	/**
	 * Every child maps back to its group's item; childPosition is not used.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return array.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return (array.size() == 0);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservers.remove(observer);
	}

	public int getCount() {
		return array.size();
	}

	/**
	 * The id is the list size at insertion, so three adds give ids 0, 1 and 2; removeItemStandar
	 * does not renumber, so after removing position 0 the rows at positions 0 and 1 carry ids 1
	 * and 2.
	 */
	public void addItemStandar(ListItemVoucherWallet item) {
		item.setAdapterHandler(handler);
		item.setId(array.size());
		array.add(item);
		notifyObservers();
	}

	public void removeItemStandar(int position) {
		array.remove(position);
		notifyObservers();
	}

	/**
	 * Positions at or past the end return null instead of throwing.
	 */
	public ListItemVoucherWallet getItem(int position) {
		ListItemVoucherWallet item = null;

		if (position < array.size()) {
			item = array.get(position);
		}

		return item;

	}

	public void notifyObservers() {
		for (DataSetObserver observer : mObservers) {
			observer.onChanged();
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Clears the items without notifying observers; call notifyObservers afterwards for the list
	 * to redraw.
	 */
	public void resetAdapter() {
		array.clear();
	}

	/**
	 * Binds a group row. It reuses the ViewHolder stored in a recycled view's tag or inflates a
	 * new row, then fills in text, expiry, logo and markers from the item at groupPosition,
	 * because a recycled view still shows the previous group's content.
	 */
	public View getParentView(int groupPosition, boolean isExpanded, View convertView) {

		ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.venues_list_row_parent, null);

			holder = new ViewHolder();
			holder.background = (RelativeLayout) convertView.findViewById(R.id.venues_list_row_parent);
			holder.logo = (ImageView) convertView.findViewById(R.id.list_parent_img_logo);
			holder.offer = (TextView) convertView.findViewById(R.id.list_parent_txt_offer);
			holder.company = (TextView) convertView.findViewById(R.id.list_parent_txt_company);
			holder.distance = (TextView) convertView.findViewById(R.id.list_parent_txt_tags);
			holder.exclusive = (TextView) convertView.findViewById(R.id.list_parent_txt_exclusive);
			holder.time = (ImageView) convertView.findViewById(R.id.list_parent_img_time);
			holder.action = (ImageView) convertView.findViewById(R.id.list_parent_img_action);
			holder.flag = (ImageView) convertView.findViewById(R.id.list_parent_img_flag);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// CONFIGURING THE VIEWS
		// ************************************************************************************************************
		holder.distance.setHorizontallyScrolling(true);
		holder.company.setHorizontallyScrolling(true);

		holder.offer.setText(array.get(groupPosition).getOfferTitle());
		holder.company.setText(array.get(groupPosition).getTradingName());

		// An empty validTill blanks the expiry line; otherwise an expired item shows "EXPIRED" in
		// red and a live one shows the localized expires label followed by the date in grey.
		if (!array.get(groupPosition).getValidTill().equals("")) {

			if (array.get(groupPosition).hasExpire()) {
				holder.distance.setText("EXPIRED");
				holder.distance.setTextColor(Color.RED);
			} else {

				holder.distance.setText(context.getResources().getString(R.string.ListAdapterVoucherWallet_expires) + " " + array.get(groupPosition).getValidTill());
				holder.distance.setTextColor(Color.parseColor("#888888"));
			}

		} else {
			holder.distance.setText("");
		}

		holder.logo.setBackgroundColor(Color.parseColor("#f2f2f2"));
		// Items without a loaded drawable show the no_img_yet placeholder.
		if (array.get(groupPosition).getImage() != null) {
			holder.logo.setImageDrawable(array.get(groupPosition).getImage());
		} else {
			holder.logo.setImageResource(R.drawable.no_img_yet);
		}

		// With no first offer, the time and exclusive markers are hidden.
		if (array.get(groupPosition).getVenue().getFirstOffer() != null && array.get(groupPosition).getVenue().getFirstOffer().isTimeSensitive()) {
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.INVISIBLE);
		}

		if (array.get(groupPosition).getVenue().getFirstOffer() != null && array.get(groupPosition).getVenue().getFirstOffer().isExclusive()) {
			holder.exclusive.setVisibility(View.VISIBLE);
		} else {
			holder.exclusive.setVisibility(View.GONE);
		}

		// The expanded state passed in by the list is copied into the item. When open, the action
		// icon shows collapse; when closed, multi-download groups show expand and single-download
		// groups show a chevron, since they have no children to open.
		if (isExpanded) {

			array.get(groupPosition).setExpanded(true);

			holder.background.setBackgroundResource(R.drawable.card_background_top);
			holder.action.setBackgroundResource(R.drawable.collapse);

		} else {

			holder.background.setBackgroundResource(R.drawable.card_background_asset);
			array.get(groupPosition).setExpanded(false);

			if (array.get(groupPosition).getVenue().getFirstOffer() != null) {
				if (array.get(groupPosition).getVenue().getFirstOffer().getNumberOfDownloads() > 1) {
					holder.action.setBackgroundResource(R.drawable.expand);
				} else {

					holder.action.setBackgroundResource(R.drawable.chevron);

					if (!array.get(groupPosition).getVenue().getFirstOffer().hasExpire()) {
						array.get(groupPosition).getVenue().getFirstOffer().getRedemptionDate(0);
					}

				}

			}

		}

		// The flag marker is hidden on every bind.
		holder.flag.setVisibility(View.GONE);
		// ************************************************************************************************************

		return convertView;
	}

	/**
	 * Caches the group row's subviews in the view's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		RelativeLayout background;
		ImageView logo;
		TextView offer;
		TextView company;
		TextView distance;
		TextView exclusive;
		ImageView time;
		ImageView flag;
		ImageView action;
	}

	/**
	 * Child rows exist only when getChildrenCount returned more than one download, and that
	 * requires a first offer, so getFirstOffer is dereferenced here without a null check.
	 */
	public View getChildView(View convertView, int groupPosition, int childPosition) {

		ChildViewHolder holder;

		if (convertView == null) {

			holder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.venues_list_row_purchase_deal, null);

			holder.title = (TextView) convertView.findViewById(R.id.list_child_txt_offer);
			holder.expiresDate = (TextView) convertView.findViewById(R.id.list_child_txt_date);
			holder.background = (RelativeLayout) convertView.findViewById(R.id.venues_list_row_child);

			convertView.setTag(holder);
		} else
			holder = (ChildViewHolder) convertView.getTag();

		// CONFIGURING THE VIEWS
		// ************************************************************************************************************
		holder.title.setText("Coupon #" + (childPosition + 1));
		holder.expiresDate.setText(context.getString(R.string.ActMyCloudWalletCoupons_txt_saved) + " " + array.get(groupPosition).getVenue().getFirstOffer().getDownloadDate(childPosition));

		// The last coupon of a group gets the base card drawable and the others get the middle
		// one; with 3 downloads, children 0 and 1 use card_background_mid and child 2 uses
		// card_background_base.
		if (childPosition >= array.get(groupPosition).getVenue().getFirstOffer().getNumberOfDownloads() - 1 && array.get(groupPosition).getVenue().getFirstOffer().getNumberOfDownloads() != 0) {
			holder.background.setBackgroundResource(R.drawable.card_background_base);
		} else {
			holder.background.setBackgroundResource(R.drawable.card_background_mid);
		}
		// ************************************************************************************************************

		return convertView;
	}

	// Holds the views of a single voucher/coupon row
	static class ChildViewHolder {
		TextView title;
		TextView expiresDate;
		RelativeLayout background;
	}

}
