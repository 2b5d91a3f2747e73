/*
 * Shows a list of Deal objects as cards in a RecyclerView built on the header/footer base adapter,
 * with no headers and at most one footer row that addFooter and removeFooter toggle. The
 * constructor reads a primary text colour once. onBindContentItemViewHolder fills each card's
 * image, title, price, expiry, source, discount and area from the Deal at that position and hides
 * fields that are missing. Taps go through DealViewHolder to the listener with the adapter
 * position, and getItem maps a position back to a Deal.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.v3.items.Deal;

import java.util.ArrayList;

public class AdapterDeals extends HeaderFooterRecyclerViewAdapter {

	private RecyclerViewClickListener recyclerViewClickListener;

	public interface RecyclerViewClickListener {
		void dealClicked(int position);
	}

	/**
	 * Either 0 or 1; addFooter sets it, removeFooter clears it, and getFooterItemCount reports it.
	 */
	private int nFooter = 0;

	private ArrayList<Deal> mDeals;

	/**
	 * Applied to the title and price on every bind, so recycled cards all keep the same colour.
	 */
	private int textPrimaryColor;

	/**
	 * When true, the area label is shown for deals that have one.
	 */
	private boolean localDeals;


	public AdapterDeals(Context context, ArrayList<Deal> deals, RecyclerViewClickListener recyclerViewClickListener, boolean isLocalDeals ) {
		this.recyclerViewClickListener = recyclerViewClickListener;
		this.mDeals = deals;
		this.localDeals = isLocalDeals;

		final TypedValue typedValue = new TypedValue();
		final int[] attrs = new int[] { android.R.attr.textColorPrimary };
		final TypedArray arr = context.obtainStyledAttributes(typedValue.data, attrs);
		// Color.RED is only the fallback returned when the attribute holds no colour.
		textPrimaryColor = arr.getColor(0, Color.RED);
		// The TypedArray must be recycled once its value has been read.
		arr.recycle();
	}

	@Override
	protected int getFooterItemCount() {
		return nFooter;
	}

	@Override
	protected int getHeaderItemCount() {
		return 0;
	}

	@Override
	protected int getContentItemCount() {
		return (mDeals != null) ? mDeals.size() : 0;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
		// inflate your footer view here
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_footer, parent, false);
		return new ViewHolderFooter(itemView);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
		// inflate your content item view here
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_deal, parent, false);
		return new DealViewHolder(itemView, recyclerViewClickListener);
	}

	@Override
	protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		Deal offerI = mDeals.get(position);

		DealViewHolder dealVH = (DealViewHolder) holder;

		dealVH.image.setErrorImageResId(R.drawable.no_img_yet_big);
		dealVH.image.setImageUrl(offerI.imageUrl, App.getImageLoader());
		dealVH.title.setTextColor(textPrimaryColor);
		dealVH.price.setTextColor(textPrimaryColor);

		if (offerI.title != null) {
			// Strip a trailing "- <price>" suffix from the title
			if (offerI.price != null && offerI.title.contains("- " + getPriceDecimalValue(offerI.price))) {
				// Only the integer part of the price is matched, so price "12.99" with title "Spa
				// day - 12" gives "Spa day "; replace removes every occurrence of the match.
				String dealTitleFormatted = offerI.title.replace("- " + getPriceDecimalValue(offerI.price), "");
				// Titles are parsed as HTML, so tags and entities in them are rendered rather than
				// shown literally.
				dealVH.title.setText(Html.fromHtml(dealTitleFormatted));
			} else {
				dealVH.title.setText(Html.fromHtml(offerI.title));
			}
		} else {
			dealVH.title.setText("");
		}

		if (offerI.expires != null)
			dealVH.expires.setText("Available until " + offerI.expires);
		else
			dealVH.expires.setText("");

		dealVH.price.setText(offerI.price);

		if (offerI.sourceName != null && offerI.sourceName.length() > 0) {
			dealVH.company.setText("Featured by " + offerI.sourceName);
			dealVH.company.setVisibility(View.VISIBLE);
		} else {
			dealVH.company.setVisibility(View.GONE);
		}

		// Only the exact string "0" counts as no discount; any other non-null value shows as "Save
		// <value>%".
		if (offerI.discount != null && !offerI.discount.equals("0")) {
			dealVH.discount.setText("Save " + offerI.discount + "%");
			dealVH.discount.setVisibility(View.VISIBLE);
		} else {
			dealVH.discount.setVisibility(View.GONE);
		}

		// The area appears only in local-deals lists, and only when it is non-null and non-empty.
		if (localDeals && offerI.area != null && !offerI.area.equals("")) {
			dealVH.area.setText(offerI.area);
			dealVH.area.setVisibility(View.VISIBLE);
		} else {
			dealVH.area.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets one footer and reports its insertion at footer index 0.
	 */
	public void addFooter() {
		nFooter = 1;
		notifyFooterItemInserted(0);
	}

	/**
	 * Does nothing when no footer is shown, so repeated calls have no effect.
	 */
	public void removeFooter() {
		if (nFooter > 0) {
			notifyFooterItemRemoved(0);
			nFooter = 0;
		}
	}

	/**
	 * Clears, in place, the list passed to the constructor, which is the caller's own list.
	 */
	public void resetAdapter() {
		if (mDeals != null)
			mDeals.clear();
	}

	public static class DealViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public NetworkImageView image;
		public TextView title;
		public TextView price;
		public TextView expires;
		public TextView company;
		public TextView discount;
		public TextView area;

		RecyclerViewClickListener recyclerViewClickListener;

		public DealViewHolder(View v, RecyclerViewClickListener recyclerViewClickListener) {
			super(v);
			this.recyclerViewClickListener = recyclerViewClickListener;
			v.setOnClickListener(this);

			image = (NetworkImageView) v.findViewById(R.id.list_parent_img_logo);
			title = (TextView) v.findViewById(R.id.list_parent_txt_offer);
			price = (TextView) v.findViewById(R.id.list_parent_txt_price);
			expires = (TextView) v.findViewById(R.id.list_parent_txt_expires);
			company = (TextView) v.findViewById(R.id.list_parent_txt_company);
			discount = (TextView) v.findViewById(R.id.list_parent_discount);
			area = (TextView) v.findViewById(R.id.list_parent_area);

			// Bold is set once per holder, since it is the same for every deal.
			discount.setTypeface(Typeface.DEFAULT_BOLD);
			area.setTypeface(Typeface.DEFAULT_BOLD);
		}

		@Override
		public void onClick(View view) {
			if (recyclerViewClickListener != null) {
				recyclerViewClickListener.dealClicked(getAdapterPosition());
			}
		}
	}

	public static class ViewHolderFooter extends RecyclerView.ViewHolder {

		public ViewHolderFooter(View v) {
			super(v);
		}
	}

	/**
	 * The position wraps with modulo, so with 5 deals position 7 returns the deal at index 2; a
	 * null or empty list gives null.
	 */
	public Deal getItem(int position) {
		if (mDeals != null && mDeals.size() > 0) {
			int pos = position % mDeals.size();
			return mDeals.get(pos);
		}

		return null;
	}

	public void addDeal(Deal deal) {
		// Ignored when the adapter was built with a null list.
		if (mDeals != null) {
			mDeals.add(deal);
		}
	}

	/**
	 * Keeps everything before the first dot: "12.99" gives "12", and "12" is returned unchanged.
	 */
	private String getPriceDecimalValue(String price) {
		if (price.contains(".")) {
			return price.substring(0, price.indexOf("."));
		}

		return price;

	}
}
