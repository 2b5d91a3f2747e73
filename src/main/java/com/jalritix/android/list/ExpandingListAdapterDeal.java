/*
 * Feeds an expandable list of deals, with one group per ExpandingListItemDeal and one child for
 * each voucher downloaded for the venue's first offer. add appends an item and remembers where the
 * first expired one landed, but it does not notify observers; callers then invoke notifyObservers.
 * That is the only way registered observers hear of changes, because registration bypasses the
 * superclass. Group rows show the deal picture, prices formatted in the deal's currency and an
 * expand chevron, and they write the expanded flag back into the item. Child rows show each
 * voucher's redemption or validity state.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.general.L;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;

public class ExpandingListAdapterDeal extends BaseExpandableListAdapter {
	
	// =============================================================================================================
	// VARIABLES
	// -------------------------------------------------------------------------------------------------------------
	private LayoutInflater inflater;
	/**
	 * Rebuilt from each item's currency every time a group row is bound, so one row's currency
	 * never carries over to the next.
	 */
	private NumberFormat currencyFormatter;
	public static final int PARENT_DEAL = 0;
	public static final int CHILD_DEAL = 1;
	/**
	 * registerDataSetObserver stores observers here instead of calling the superclass, so the
	 * inherited notifyDataSetChanged does not reach them.
	 */
	private final Vector<DataSetObserver> observers = new Vector<DataSetObserver>();
	private ArrayList<ExpandingListItemDeal> array = new ArrayList<ExpandingListItemDeal>();
	/**
	 * Index of the first expired item added, or -1 while none has been added; later expired items
	 * leave it unchanged.
	 */
	private int expiredHeaderIndex = -1;
	
	private Context ctx;
	
	// =============================================================================================================
	// CONSTRUCTOR
	// -------------------------------------------------------------------------------------------------------------
	public ExpandingListAdapterDeal(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		this.ctx = ctx;
	}

	// =============================================================================================================
	// IMPLEMENTED METHODS
	// -------------------------------------------------------------------------------------------------------------
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public long getGroupId(int position) {
		return array.get(position).getId();
	}

	@Override
	public int getGroupCount() {
		return array.size();
	}

	/**
	 * A first offer with n downloads gives n voucher rows, except that one download gives none, so
	 * only multi-voucher deals expand; a missing first offer gives 0.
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

	@Override
	public Object getGroup(int position) {
		ExpandingListItemDeal obj = null;

		if (position < array.size()) {
			obj = array.get(position);
		}

		return obj;
	}

	/**
	 * Each child maps back to its group's item; childPosition is ignored.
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
	public boolean isEmpty() {
		return (array.size() == 0);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getDealViewImage(groupPosition, isExpanded, convertView);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getChildView(convertView, groupPosition, childPosition);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	@Override
	public int getChildTypeCount() {
		return 3;
	}

	@Override
	public int getGroupTypeCount() {
		return 3;
	}

	/**
	 * Multi-download groups are PARENT_DEAL, groups whose first offer has at most one download are
	 * CHILD_DEAL, and groups without a first offer stay PARENT_DEAL; for example 4 downloads gives
	 * 0 and 1 download gives 1.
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
	
	/**
	 * Every child row reports view type 0.
	 */
	@Override
	public int getChildType(int parent, int position) {
		return 0;
	}
	
	// =============================================================================================================
	// METHODS
	// -------------------------------------------------------------------------------------------------------------
	public void add(ExpandingListItemDeal item) {
		
		// Adding does not notify observers; call notifyObservers once the items are in.
		array.add(item);
		
		// Remember the index of the first expired item
		if (item.hasExpire() && expiredHeaderIndex == -1) {
			
			// Adding a live item, another live item and then two expired items sets the index to 2
			// when the third item arrives and leaves it at 2 for the fourth.
			expiredHeaderIndex = array.size() - 1;
			L.d("ExpandingListAdapterDeal", "ADD", "The header was off, index is " + expiredHeaderIndex);
			
		}
		
	}
	
	public ExpandingListItemDeal getItem(int pos) {
		
		// Returns null for a position at or past the end of the list.
		return ((array != null) & (pos < array.size()))
				? array.get(pos)
				: null;
		
	}

	public void notifyObservers() {
		
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
		
	}

	/**
	 * Binds a deal row. A recycled view is reused only when its tag is a DealPictureViewHolder; a
	 * null view, or one carrying another holder type, is replaced by a freshly inflated picture
	 * row, so a view built from a different layout is never rebound as this one.
	 */
	private View getDealViewImage(int groupPosition, boolean isExpanded, View convertView) {
		
		DealPictureViewHolder holder;
		
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.venues_list_row_deal_picture, null);
			holder = new DealPictureViewHolder();
			
			holder.image = (ImageView) convertView.findViewById(R.id.ActMain_img_background);
			holder.action = (ImageView) convertView.findViewById(R.id.list_parent_img_action);

			holder.title = (TextView) convertView.findViewById(R.id.ActMain_txt_dealTitle);
			holder.price = (TextView) convertView.findViewById(R.id.ActMain_txt_price);
			holder.oldPrice = (TextView) convertView.findViewById(R.id.ActMain_txt_old_price);
			holder.boughts = (TextView) convertView.findViewById(R.id.ActMain_txt_boughts);
			holder.trading = (TextView) convertView.findViewById(R.id.ActMain_txt_trading);
			holder.background = (RelativeLayout) convertView.findViewById(R.id.venues_list_row_deal);
			
			convertView.setTag(holder);
			
		} else if (convertView.getTag() instanceof DealPictureViewHolder){
			holder = (DealPictureViewHolder) convertView.getTag();
		}
		else{
			convertView = inflater.inflate(R.layout.venues_list_row_deal_picture, null);
			holder = new DealPictureViewHolder();
			
			holder.image = (ImageView) convertView.findViewById(R.id.ActMain_img_background);
			holder.action = (ImageView) convertView.findViewById(R.id.list_parent_img_action);

			holder.title = (TextView) convertView.findViewById(R.id.ActMain_txt_dealTitle);
			holder.price = (TextView) convertView.findViewById(R.id.ActMain_txt_price);
			holder.oldPrice = (TextView) convertView.findViewById(R.id.ActMain_txt_old_price);
			holder.boughts = (TextView) convertView.findViewById(R.id.ActMain_txt_boughts);
			holder.trading = (TextView) convertView.findViewById(R.id.ActMain_txt_trading);
			holder.background = (RelativeLayout) convertView.findViewById(R.id.venues_list_row_deal);
			
			convertView.setTag(holder);
			
		}
		
		// CONFIGURING THE VIEWS
		// ************************************************************************************************************
		
		holder.trading.setHorizontallyScrolling(true);

		// OR-ing the strike-through flag into the existing flags keeps the old price crossed out
		// whether the view is new or recycled.
		holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		holder.title.setText(array.get(groupPosition).getTitle());
		holder.trading.setText(array.get(groupPosition).getVenue().getTradingName());
		
		holder.image.setBackgroundColor(Color.WHITE);
		// The main image is set on every bind before the expiry check, so a recycled row that
		// showed a grayscale picture is restored for a live deal.
		holder.image.setImageDrawable(array.get(groupPosition).getMainImage());

		currencyFormatter = BaseUtils.getNumberFormat(array.get(groupPosition).getCurrency());

		holder.price.setText(array.get(groupPosition).getPriceWithCurrency(currencyFormatter));
		holder.oldPrice.setText(array.get(groupPosition).getOldPriceWithCurrency(currencyFormatter));
		
		// CHECK IF THE DEAL EXPIRE
		if (array.get(groupPosition).doesExpire()) {
			// IF THE DEAL IS EXPIRED
			if (array.get(groupPosition).hasExpire()) holder.image.setImageDrawable(BaseUtils.convertToGrayscale(array.get(groupPosition).getMainImage()));
			else {
				// IF THE DEAL STILL HAS USES LEFT
				if (array.get(groupPosition).getUsageLeft() >= 1) {
					array.get(groupPosition).hasOfferStarted();
				}
			}
		}
		// ************************************************************************************************************
		
		if (array.get(groupPosition).getVenue().getFirstOffer() != null && array.get(groupPosition).getVenue().getFirstOffer().getNumberOfDownloads() > 1) {

			// Only deals whose first offer has more than one download get a visible chevron,
			// pointing up when open and down when closed, and the expanded state is copied into
			// the item; all other deals hide the action icon.
			if (isExpanded) {
				array.get(groupPosition).setExpanded(true);
				holder.action.setVisibility(View.VISIBLE);
				holder.action.setImageResource(R.drawable.chevron_up);
				holder.background.setBackgroundResource(R.drawable.card_background_top);	
			} else {
				array.get(groupPosition).setExpanded(false);
				holder.action.setVisibility(View.VISIBLE);
				holder.action.setImageResource(R.drawable.chevron_down);
				holder.background.setBackgroundResource(R.drawable.card_background_asset);
			}
			
		} else {
			holder.action.setVisibility(View.GONE);
		}

		return convertView;

	}

	/**
	 * Children exist only for first offers with more than one download, so the first offer is used
	 * here without a null check.
	 */
	public View getChildView(View convertView, int groupPosition, int childPosition) {
		
		ChildViewHolder holder;
		
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.venues_list_row_purchase_deal, null);
			
			holder.title = (TextView) convertView.findViewById(R.id.list_child_txt_offer);
			holder.expiresDate = (TextView) convertView.findViewById(R.id.list_child_txt_date);
			holder.background = (RelativeLayout) convertView.findViewById(R.id.venues_list_row_child);
			convertView.setTag(holder);
			
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		// CONFIGURING THE VIEWS
		// ************************************************************************************************************
		holder.title.setText("Voucher #" + (childPosition + 1));
		// Visibility is restored on every bind because the non-expiring branch below hides the
		// date, and this row may be recycled.
		holder.expiresDate.setVisibility(View.VISIBLE);
		
		// Already redeemed voucher
		if (array.get(groupPosition).getVenue().getFirstOffer().getRedemptionDate(childPosition) != null) {
			
			// A non-null redemption date marks the voucher as used, and its redeemed-at text is
			// shown in grey.
			holder.expiresDate.setText(array.get(groupPosition).getRedeemedAt(childPosition));
			holder.expiresDate.setTextColor(Color.parseColor("#888888"));
			holder.title.setTextColor(Color.BLACK);
			
		} else {
			
			// For an unused voucher the first matching case wins: non-expiring deals hide the
			// date, expired deals show the expired message, deals with no uses left show
			// validTill, deals that have not started show their start date, and the rest show
			// validTill.
			holder.expiresDate.setTextColor(Color.BLACK);
			
			if (!array.get(groupPosition).doesExpire()) {
				
				// Deals that never expire hide the date line.
				holder.expiresDate.setVisibility(View.INVISIBLE);
				
			} else {
				
				if (array.get(groupPosition).hasExpire()) {
					
					holder.expiresDate.setText(ctx.getString(R.string.ActMyCloudWallet_toast_dealExpired));
					
				} else {
					
					if (array.get(groupPosition).getUsageLeft() < 1) {
						
						holder.expiresDate.setText(array.get(groupPosition).getValidTill());
						
					} else {
						
						if (!array.get(groupPosition).hasOfferStarted()) {
							
							holder.expiresDate.setText("This deal can be used from: " + array.get(groupPosition).getOfferStartDate());
							
						} else {
							holder.expiresDate.setText(array.get(groupPosition).getValidTill());
						}
						
					}
					
				}
				
			}
			
		}
		
		// SETS THE BACKGROUND DRAWABLE ACCORDING THE POSITION IN THE LIST
		/////////////////////////////////////////////////////////////////////////////////
		if (childPosition >= array.get(groupPosition).getVenue().getFirstOffer().getNumberOfDownloads() - 1 && array.get(groupPosition).getVenue().getFirstOffer().getNumberOfDownloads() != 0) {
			// The last voucher gets the base card drawable and the others get the middle one; with
			// 4 downloads, children 0 to 2 use card_background_mid and child 3 uses
			// card_background_base.
			holder.background.setBackgroundResource(R.drawable.card_background_base);	
		} else {
			holder.background.setBackgroundResource(R.drawable.card_background_mid);
		}
		// ************************************************************************************************************
		
		return convertView;
		
	}
	
	/**
	 * Holder for the deal picture row; getDealViewImage checks a view's tag against this class
	 * before reusing the view.
	 */
	static class DealPictureViewHolder {
		RelativeLayout background;
		TextView title;
		TextView price;
		TextView oldPrice;
		TextView trading;
		TextView boughts;
		CountDownTimer timer;
		ImageView image;
		ImageView action;
		TextView tHeader;
	}

	/**
	 * Holder for voucher rows, kept in the child view's tag so that recycled rows skip
	 * findViewById.
	 */
	private class ChildViewHolder {
		TextView title;
		TextView expiresDate;
		RelativeLayout background;
	}

	private class ParentViewHolder {
		RelativeLayout background;
		TextView title;
		TextView expiresDate;
		TextView tradingName;
		ImageView logo;
		ImageView time;
		TextView tHeader;
	}
	
}
