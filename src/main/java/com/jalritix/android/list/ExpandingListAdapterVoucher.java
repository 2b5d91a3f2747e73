/*
 * Builds the rows of an expandable list from a list of ExpandingListItem objects, where each group
 * is drawn either as a picture deal row or as an offer row, and child rows show the individual
 * offers of a group. getGroupView asks getGroupType which kind a group is, then getDealViewImage
 * or getOfferView reuses or inflates a row, keeps a view holder in the view's tag, and fills it
 * from the item at that index. Items arrive through setItems, addDeal or addItemStandar. Only the
 * add methods pass the handler from setHandler to the item, so setHandler has to be called before
 * them. Groups with a single offer report no children, because that offer is drawn in the group
 * row itself.
 */
package com.jalritix.android.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * In general, getView works the same, getGroupView() is the parent view, getChildView() is the children views.
 * 
 * Adapter of the list in the main view. It has 2 group type: deal and offer.</br>
 * Each group type have a different view.</br>
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class ExpandingListAdapterVoucher extends BaseExpandableListAdapter {

	/**
	 * These values are returned by getGroupType and getChildType and are used as view type
	 * indices, so each must stay below the count of 3 returned by getGroupTypeCount and
	 * getChildTypeCount.
	 */
	public static final int OFFER = 0;
	public static final int DEAL = 1;

	/**
	 * The group position is the index in this list. setItems replaces the reference instead of
	 * copying it, so resetAdapter then clears the caller's own list.
	 */
	private ArrayList<ExpandingListItem> array = new ArrayList<ExpandingListItem>();

	private LayoutInflater mInflater;
	private Handler handler;
	private boolean searchMode;
	private Context ctx;
	/**
	 * Drawable resource id resolved from the theme in the constructor and shown on the right of
	 * time-sensitive child rows; 0 means no drawable.
	 */
	private int clockImageId;
	private boolean downloadOffer = true;
	/**
	 * Rebuilt from the item's currency each time a single-offer deal row is bound, so it only
	 * holds the format of the row bound most recently.
	 */
	private NumberFormat currencyFormatter;

	/**
	 * View holder stored in the tag of picture deal rows; getDealViewImage checks for this type to
	 * decide whether a recycled view can be reused.
	 */
	static class DealPictureViewHolder {
		TextView title;
		TextView price;
		TextView oldPrice;
		TextView boughts;
		TextView trading;
		ImageView image;
		ImageView action;
		RelativeLayout background;
		CountDownTimer timer;
	}

	/**
	 * View holder for offer group rows built by getOfferView.
	 */
	static class ViewHolder {
		TextView company;
		TextView offer;
		TextView distance;
		TextView exclusive;
		ImageView logo;
		ImageView time;
		ImageView action;
		ImageView flag;
		RelativeLayout background;
	}

	/**
	 * getNormalChild treats a recycled view tagged with this holder as unusable and inflates a
	 * child row instead.
	 */
	static class DealViewHolder {
		ImageView logo;
		TextView title;
		TextView trading;
		TextView saving;
		ImageView time;
		RelativeLayout background;
		CountDownTimer timer;
	}

	/**
	 * View holder for child rows; background is switched between the middle and bottom card
	 * pieces.
	 */
	static class ChildViewHolder {
		TextView offer;
		ImageView logo;
		RelativeLayout background;
	}

	public ExpandingListAdapterVoucher(Context context) {
		super();
		ctx = context;
		mInflater = LayoutInflater.from(context);
		
		DataSetObserver newDataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
			}
		};
		registerDataSetObserver(newDataSetObserver);

		// With resolveRefs set to true, resourceId receives the drawable behind the clockImage
		// theme attribute.
		TypedValue typedvalueattr = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.clockImage, typedvalueattr, true);
		clockImageId = typedvalueattr.resourceId;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;
		// getGroupType only returns OFFER or DEAL, so one of the two cases always sets view.
		switch (getGroupType(groupPosition)) {
			case OFFER:
				view = getOfferView(groupPosition, isExpanded, convertView);
				break;
			case DEAL:
				view = getDealViewImage(groupPosition, isExpanded, convertView);
				break;
		}
		return view;
	}

	@Override
	public int getGroupType(int groupPosition) {
		
		// A group is a DEAL row only when the item is a deal and either has exactly one offer or
		// Utils.isSingleOffer() is true. A deal with 3 offers while single-offer mode is off
		// becomes an expandable OFFER row.
		return ((array.get(groupPosition).isDeal && (array.get(groupPosition).getOfferCount() == 1 || Utils.isSingleOffer())) ? DEAL : OFFER);
	}

	@Override
	public int getGroupTypeCount() {
		// The list keeps one recycling pool per type index, so this count must be greater than the
		// largest type value returned.
		return 3;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Out-of-range positions give null here, while getGroupId and the other lookups index the
		// list directly.
		if (groupPosition < array.size())
			return array.get(groupPosition);
		else
			return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids come from the add methods: addDeal gives 0, addItemStandar gives the list size at
		// the time of adding. Items passed through setItems keep whatever id they already had.
		return array.get(groupPosition).getId();
	}

	@Override
	public int getGroupCount() {
		return array.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		// Every child uses the same layout whatever getChildType returns.
		view = getNormalChild(convertView, groupPosition, childPosition);
		return view;
	}

	@Override
	public int getChildType(int groupPositon, int child) {
		return ((array.get(groupPositon).isChildDeal(child)) ? DEAL : OFFER);
	}

	@Override
	public int getChildTypeCount() {
		return 3;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The group item itself is returned for every child; per-child data is read from it with
		// the child position (getChildTitle, isChildCoupon and so on).
		return array.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One offer is shown inside the group row, so it counts as zero children. Examples: 1
		// offer gives 0 children, 3 offers give 3 children, 0 offers give 0.
		int count = (array.get(groupPosition)).getOfferCount();
		if (count == 1) {
			
			count = 0;
		}
		return count;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static String trim(double discount) {
		String ret = String.valueOf(discount);
		if (ret.length() > 3)
			ret = ret.substring(0, 2);
		return ret;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return (array.size() == 0);
	}

	/**
	 * Sets the array of items for the adapter to show.
	 * 
	 * @param newItems
	 *            is an array of items that the adapter is going to show in the ListView
	 */
	public void setItems(ArrayList<ExpandingListItem> newItems) {
		// The list is stored as given, without a notifyDataSetChanged call, and the items do not
		// receive the handler or new ids.
		array = newItems;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler messageHandler) {
		handler = messageHandler;
	}

	public void resetAdapter() {
		// The list is emptied in place without notifying observers.
		array.clear();
	}

	public boolean isDownloadOffer() {
		return downloadOffer;
	}

	public void setDownloadOffer(boolean downloadOffer) {
		this.downloadOffer = downloadOffer;
	}

	@SuppressWarnings("deprecation")
	private void setImageDrawableWithFade(ImageView image, Drawable drawable) {

		// The image fades in over 500 ms only when the view was last showing the placeholder
		// tagged NO_IMG_YET. Tagging it IMAGE afterwards stops later rebinds of the same view from
		// fading again.
		if (image.getTag() == null || !image.getTag().toString().equals("NO_IMG_YET")) {
			image.setImageDrawable(drawable);
		} else {
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(500);
			image.setImageDrawable(drawable);
			image.startAnimation(alpha);
		}
		image.setTag("IMAGE");
	}

	public void setSearchMode(boolean yorn) {
		searchMode = yorn;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Linear search by id. A missing id also returns 0, which looks the same as a match at the
	 * first position.
	 */
	public int getPositionFromId(int id) {
		int size = array.size();
		for (int i = 0; i < size; i++) {
			if (array.get(i).getId() == id)
				return i;
		}
		return 0;
	}

	public void addDeal(ExpandingListItem deal) {
		deal.setAdapterHandler(handler);
		// Inserting at the front shifts every existing item's position by one. Their ids are left
		// unchanged, so after a call to addDeal, ids no longer equal positions.
		deal.setId(0);
		array.add(0, deal);
		notifyDataSetChanged();
	}
	public void addItemStandar(ExpandingListItem i) {
		i.setAdapterHandler(handler);
		// The id is the size before adding, so a list of 2 gives the new item id 2 at index 2,
		// matching its position while only this method is used.
		i.setId(array.size());
		array.add(i);
		notifyDataSetChanged();
	}

	private View getDealViewImage(final int groupPosition, boolean isExpanded, View convertView) {
		View view = convertView;
		DealPictureViewHolder handler;
		ImageView image;
		ImageView action;
		TextView title;
		TextView price;
		TextView oldPrice;
		TextView boughts;
		TextView trading;

		// creating new view
		if (view == null) {
			view = mInflater.inflate(R.layout.venues_list_row_deal_picture, null);

			handler = new DealPictureViewHolder();
			handler.image = (ImageView) view.findViewById(R.id.ActMain_img_background);
			handler.action = (ImageView) view.findViewById(R.id.list_parent_img_action);
			handler.title = (TextView) view.findViewById(R.id.ActMain_txt_dealTitle);
			handler.price = (TextView) view.findViewById(R.id.ActMain_txt_price);
			handler.oldPrice = (TextView) view.findViewById(R.id.ActMain_txt_old_price);
			handler.boughts = (TextView) view.findViewById(R.id.ActMain_txt_boughts);
			handler.trading = (TextView) view.findViewById(R.id.ActMain_txt_trading);
			handler.background = (RelativeLayout) view.findViewById(R.id.venues_list_row_deal);

			view.setTag(handler);
		} else {
			// The recycled view may come from another layout, so a row tagged with a different
			// holder type is replaced by a freshly inflated deal row.
			if (view.getTag() instanceof DealPictureViewHolder) {
				handler = (DealPictureViewHolder) view.getTag();
			} else {
				view = mInflater.inflate(R.layout.venues_list_row_deal_picture, null);

				handler = new DealPictureViewHolder();
				handler.image = (ImageView) view.findViewById(R.id.ActMain_img_background);
				handler.action = (ImageView) view.findViewById(R.id.list_parent_img_action);
				handler.title = (TextView) view.findViewById(R.id.ActMain_txt_dealTitle);
				handler.price = (TextView) view.findViewById(R.id.ActMain_txt_price);
				handler.oldPrice = (TextView) view.findViewById(R.id.ActMain_txt_old_price);
				handler.boughts = (TextView) view.findViewById(R.id.ActMain_txt_boughts);
				handler.trading = (TextView) view.findViewById(R.id.ActMain_txt_trading);
				handler.background = (RelativeLayout) view.findViewById(R.id.venues_list_row_deal);
				view.setTag(handler);
			}
		}
		image = handler.image;
		action = handler.action;
		title = handler.title;
		price = handler.price;
		oldPrice = handler.oldPrice;
		boughts = handler.boughts;
		trading = handler.trading;

		trading.setHorizontallyScrolling(true);
		// Adding the strike-through flag with OR leaves the other paint flags untouched, and
		// repeating it on rebinds changes nothing.
		oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// rellenate the view
		title.setText(array.get(groupPosition).getParentTitle());
		image.setBackgroundColor(Color.WHITE);
		image.setImageDrawable(array.get(groupPosition).getMainImage());
		// A DEAL row with more than one offer only happens when single-offer mode and searchMode
		// are both on. This branch only records the expanded state and does not write the trading
		// name, prices or purchase count.
		if (array.get(groupPosition).getOfferCount() > 1 && (!Utils.isSingleOffer() || searchMode)) {
			if (isExpanded) {
				array.get(groupPosition).setExpanded(true);
			} else {
				array.get(groupPosition).setExpanded(false);
			}

		} else {
			trading.setText(array.get(groupPosition).getVenue().getTradingName());
			// The formatter follows each item's own currency, so rows in different currencies
			// format correctly one after another.
			currencyFormatter = BaseUtils.getNumberFormat(array.get(groupPosition).getCurrency());
			price.setText(array.get(groupPosition).getPriceWithCurrency(currencyFormatter));
			oldPrice.setText(array.get(groupPosition).getOldPriceWithCurrency(currencyFormatter));
			boughts.setText(array.get(groupPosition).getTotalPurchaseCount() + " bought");

		}
		// Deal rows never show the expand arrow.
		action.setVisibility(View.GONE);

		return view;
	}

	private View getOfferView(final int groupPosition, boolean isExpanded, View convertView) {
		View view = convertView;
		ViewHolder handler;
		TextView distance;
		TextView company;
		TextView offer;
		TextView exclusive;
		ImageView logo;
		ImageView time;
		ImageView action;
		ImageView flag;

		// creating new view
		if (view == null) {
			view = mInflater.inflate(R.layout.venues_list_row_parent, null);

			handler = new ViewHolder();
			handler.logo = (ImageView) view.findViewById(R.id.list_parent_img_logo);
			handler.company = (TextView) view.findViewById(R.id.list_parent_txt_company);
			handler.offer = (TextView) view.findViewById(R.id.list_parent_txt_offer);
			handler.distance = (TextView) view.findViewById(R.id.list_parent_txt_tags);
			handler.exclusive = (TextView) view.findViewById(R.id.list_parent_txt_exclusive);
			handler.time = (ImageView) view.findViewById(R.id.list_parent_img_time);
			handler.action = (ImageView) view.findViewById(R.id.list_parent_img_action);
			handler.flag = (ImageView) view.findViewById(R.id.list_parent_img_flag);
			handler.background = (RelativeLayout) view.findViewById(R.id.venues_list_row_parent);
			view.setTag(handler);
		} else {
			// As in the deal row, a recycled view whose tag is not a ViewHolder is discarded and a
			// new offer row is inflated.
			if (view.getTag() instanceof ViewHolder) {
				handler = (ViewHolder) view.getTag();
			} else {
				view = mInflater.inflate(R.layout.venues_list_row_parent, null);
				handler = new ViewHolder();
				handler.logo = (ImageView) view.findViewById(R.id.list_parent_img_logo);
				handler.company = (TextView) view.findViewById(R.id.list_parent_txt_company);
				handler.offer = (TextView) view.findViewById(R.id.list_parent_txt_offer);
				handler.distance = (TextView) view.findViewById(R.id.list_parent_txt_tags);
				handler.exclusive = (TextView) view.findViewById(R.id.list_parent_txt_exclusive);
				handler.time = (ImageView) view.findViewById(R.id.list_parent_img_time);
				handler.action = (ImageView) view.findViewById(R.id.list_parent_img_action);
				handler.flag = (ImageView) view.findViewById(R.id.list_parent_img_flag);
				handler.background = (RelativeLayout) view.findViewById(R.id.venues_list_row_parent);
				view.setTag(handler);
			}
		}
		logo = handler.logo;
		company = handler.company;
		offer = handler.offer;
		distance = handler.distance;
		exclusive = handler.exclusive;
		time = handler.time;
		action = handler.action;
		flag = handler.flag;

		distance.setHorizontallyScrolling(true);
		company.setHorizontallyScrolling(true);

		// rellenate the view
		company.setText(array.get(groupPosition).getParentTradingName());
		offer.setText(array.get(groupPosition).getParentTitle());
		// Only items that are both mobile friendly and online codes show the fixed mobile-friendly
		// label in blue instead of the distance.
		if (array.get(groupPosition).isMobileFriendly() && array.get(groupPosition).isOnlineCode) {
			distance.setText(R.string.ActSingleOffer_txt_mobilyFriendly);
			distance.setTextColor(Color.parseColor("#3875db"));
		} else {
			distance.setText(array.get(groupPosition).getParentDistance());
			distance.setTextColor(Color.BLACK);
		}

		logo.setBackgroundColor(Color.parseColor("#f2f2f2"));

		// more than one offer and the list is not limited to single offers (or we are searching): expandable group
		if (array.get(groupPosition).getOfferCount() > 1 && (!Utils.isSingleOffer() || searchMode)) {
			action.setVisibility(View.VISIBLE);
			flag.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
			offer.setTextColor(Color.BLACK);
			// Coupon groups replace the company line with the branch trading name.
			if (array.get(groupPosition).isCoupon) {
				company.setText(array.get(groupPosition).getParentBranchTradingName());
			}
			if (array.get(groupPosition).getImage() != null) {
				setImageDrawableWithFade(logo, array.get(groupPosition).getImage());
			} else {
				// The placeholder is tagged NO_IMG_YET so that the next bind with a real image
				// fades in through setImageDrawableWithFade.
				logo.setImageResource(R.drawable.no_img_yet);
				logo.setTag("NO_IMG_YET");
			}

			// The expanded state is copied into the item, and the row background switches to the
			// card top so it joins the child cards below it.
			if (isExpanded) {
				array.get(groupPosition).setExpanded(true);
				action.setBackgroundResource(R.drawable.collapse);
				handler.background.setBackgroundResource(R.drawable.card_background_top);
			} else {
				array.get(groupPosition).setExpanded(false);
				action.setBackgroundResource(R.drawable.expand);
				handler.background.setBackgroundResource(R.drawable.card_background_asset);
			}

		} else { // asset
			// Single-offer rows use the full card background because no child rows follow them.
			handler.background.setBackgroundResource(R.drawable.card_background_asset);

			// flag
			if (array.get(groupPosition).isCherryPoints()) {
				flag.setBackgroundResource(R.drawable.cherry_flag);
				flag.setVisibility(View.VISIBLE);
				action.setVisibility(View.INVISIBLE); // hidden but keeps its space in the layout

			} else if (array.get(groupPosition).isCompetition) {
				flag.setBackgroundResource(R.drawable.competition_flag);
				flag.setVisibility(View.VISIBLE);
				action.setVisibility(View.INVISIBLE); // hidden but keeps its space in the layout
			} else {
				flag.setVisibility(View.GONE);
				action.setVisibility(View.GONE);
			}
			// Time sensitivity and exclusivity are read from the venue's first offer, which for a
			// single-offer row is the offer on display.
			if (array.get(groupPosition).getVenue().getFirstOffer().isTimeSensitive()) {
				time.setVisibility(View.VISIBLE);
			} else {
				time.setVisibility(View.GONE);
			}
			// This reads the distance text set above, so an empty distance string hides the field
			// rather than leaving a blank gap.
			if (distance.getText().length() == 0) {
				distance.setVisibility(View.GONE);
			} else {
				distance.setVisibility(View.VISIBLE);
			}
			if (array.get(groupPosition).getVenue().getFirstOffer().isExclusive()){
				exclusive.setVisibility(View.VISIBLE);
			}else{
				exclusive.setVisibility(View.GONE);
			}
			// For unavailable items, gray overrides the black or blue distance colour set earlier,
			// and the logo is converted to grayscale. The available branch leaves the distance
			// colour as set earlier.
			if (array.get(groupPosition).isParentAvailable() == false) {
				company.setTextColor(Color.GRAY);
				offer.setTextColor(Color.GRAY);
				distance.setTextColor(Color.GRAY);
				if (array.get(groupPosition).getImage() != null) {
					setImageDrawableWithFade(logo, BaseUtils.convertToGrayscale(array.get(groupPosition).getImage()));
				} else {
					logo.setImageResource(R.drawable.no_img_yet);
					logo.setTag("NO_IMG_YET");
				}
			} else {
				company.setTextColor(Color.BLACK);
				offer.setTextColor(Color.BLACK);
				if (array.get(groupPosition).getImage() != null) {
					setImageDrawableWithFade(logo, array.get(groupPosition).getImage());
				} else {
					logo.setImageResource(R.drawable.no_img_yet);
					logo.setTag("NO_IMG_YET");
				}
			}
		}
		return view;
	}

	private View getNormalChild(View convertViewChild, final int groupPosition, int childPosition) {
		
		TextView offer;
		ChildViewHolder handler;
		ImageView logo;
		View view = convertViewChild;

		// Any recycled view not tagged with DealViewHolder is cast straight to ChildViewHolder.
		if (view == null || (view.getTag() instanceof DealViewHolder)) {
			view = mInflater.inflate(R.layout.venues_list_row_child, null);

			handler = new ChildViewHolder();
			handler.offer = (TextView) view.findViewById(R.id.list_child_txt_offer);
			handler.logo = (ImageView) view.findViewById(R.id.list_child_img_logo);
			handler.background = (RelativeLayout) view.findViewById(R.id.venues_list_row_child);

			view.setTag(handler);
		} else {
			handler = (ChildViewHolder) view.getTag();
		}
		offer = handler.offer;
		logo = handler.logo;

		// Only coupon children show an image; the others hide the logo entirely.
		if (array.get(groupPosition).isChildCoupon(childPosition)) {
			logo.setBackgroundColor(Color.WHITE);
			logo.setImageDrawable(array.get(groupPosition).getChildImage(childPosition));
			logo.setVisibility(View.VISIBLE);
		} else {
			logo.setVisibility(View.GONE);
		}
		offer.setText(array.get(groupPosition).getChildTitle(childPosition));
		if (array.get(groupPosition).isChildAvailable(childPosition))
			offer.setTextColor(Color.BLACK);
		else
			offer.setTextColor(Color.GRAY);
		if (array.get(groupPosition).isChildTimeSensitive(childPosition)) {
			// The clock drawable resolved in the constructor goes in the right-hand slot; passing
			// 0 for all four slots clears a clock left over from a recycled row.
			offer.setCompoundDrawablesWithIntrinsicBounds(0, 0, clockImageId, 0);
		} else
			offer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// The last child gets the card bottom piece and the others get the middle piece. With 3
		// children, positions 0 and 1 use the middle piece and position 2 uses the bottom.
		if (childPosition >= array.get(groupPosition).getChildCount() - 1 && array.get(groupPosition).getChildCount() != 0) {
			handler.background.setBackgroundResource(R.drawable.card_background_base);
		} else
			handler.background.setBackgroundResource(R.drawable.card_background_mid);

		return view;
	}
}
