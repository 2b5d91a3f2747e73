/*
 * Binds a fixed array of ChildItem objects to two row layouts, chosen for each position by whether
 * the item is a deal. getView asks getItemViewType for the type and hands the position to the
 * matching row builder. Deal rows show the title, a saving text that depends on the discount type,
 * the trading name and a time icon. Offer rows show the title in black, with a clock drawable on
 * the right when the item is time sensitive. Each builder reuses convertView only when its tag
 * holds that builder's holder type, and otherwise inflates a fresh layout.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.core.items.ChildItem;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;

import java.text.NumberFormat;

public class ListAdapterChildItem extends BaseAdapter{

	/**
	 * These are the two values getItemViewType returns, and getView switches on them.
	 */
	public static final int OFFER=0;
	public static final int DEAL=1;

	
	private LayoutInflater inflater;
	private ChildItem[] childItems;
	private String tradingName;
	private Context ctx;
	/**
	 * Rebuilt for every deal row from that item's currency sign, so it only ever reflects the row
	 * bound most recently.
	 */
	private NumberFormat currencyFormatter;
	
	public ListAdapterChildItem(Context ctx, ChildItem[] childItems) {
		this.childItems = childItems;
		this.inflater = LayoutInflater.from(ctx);
		this.ctx = ctx;
		
	}
	
	@Override
	public int getCount() {
		return childItems.length;
	}

	@Override
	public ChildItem getItem(int position) {	
		return childItems[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	private View getDealRow(int position, View convertView) {
		DealHolder dealHolder;
		if (convertView == null){
			dealHolder = new DealHolder();
			convertView = inflater.inflate(R.layout.map_list_row_deal_child, null);
			dealHolder.offer = (TextView)convertView.findViewById(R.id.ActMain_txt_dealTitle);
			dealHolder.saving  = (TextView)convertView.findViewById(R.id.ActMain_txt_saving);
			dealHolder.trading  = (TextView)convertView.findViewById(R.id.ActMain_txt_trading);
			dealHolder.time  = (ImageView)convertView.findViewById(R.id.list_child_img_time);			
			convertView.setTag(dealHolder);
		} else {
			// A recycled view may come from the offer layout, so the tag is checked before the
			// cast, and a new deal layout is inflated when it does not match.
			if (convertView.getTag() instanceof DealHolder) {
				dealHolder = (DealHolder)convertView.getTag();
			} else {
				dealHolder = new DealHolder();
				convertView = inflater.inflate(R.layout.map_list_row_deal_child, null);
				dealHolder.offer = (TextView)convertView.findViewById(R.id.ActMain_txt_dealTitle);
				dealHolder.saving  = (TextView)convertView.findViewById(R.id.ActMain_txt_saving);
				dealHolder.trading  = (TextView)convertView.findViewById(R.id.ActMain_txt_trading);
				dealHolder.time  = (ImageView)convertView.findViewById(R.id.list_child_img_time);			
				convertView.setTag(dealHolder);
			}
		}
		dealHolder.offer.setText(childItems[position].getOfferTitle());
		currencyFormatter = BaseUtils.getNumberFormat(childItems[position].getOfferCurrencySign());
		
		// Discount types 30, 31 and 32 pick plain, percentage and currency saving text; any other
		// value clears the saving text.
		switch (childItems[position].getDiscountType()) {
		case 30:
			dealHolder.saving.setText(ctx.getString(R.string.MapListAdapter_txt_save));
			break;
		case 31:
			dealHolder.saving.setText( new StringBuilder(ctx.getString(R.string.MapListAdapter_txt_save))
			.append(" ").append(trim(childItems[position].getDiscountValue())).append("%").toString());
			break;
		case 32:
			dealHolder.saving.setText(new StringBuilder(ctx.getString(R.string.MapListAdapter_txt_save)) 
			.append(" ").append(childItems[position].getTotalSavingsCurrency(currencyFormatter)).toString());
			break;
		default:
			dealHolder.saving.setText("");
			break;
		}
		// The same trading name, set through setTradingName, is appended after " @ " on every deal
		// row.
		dealHolder.trading.setText(" @ "+tradingName);
		// GONE removes the icon's space when the item is not time sensitive.
		if (childItems[position].isTimeSensitve()) {
			dealHolder.time.setVisibility(View.VISIBLE);
		} else {
			dealHolder.time.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Keeps the whole part once the decimal text is longer than three characters and the whole
	 * part has two digits or more, else the first three characters: 7.5 stays "7.5", 7.25
	 * becomes "7.2", 12.5 becomes "12" and 100.0 becomes "100".
	 */
	private static String trim(double discount) {
		String ret = String.valueOf(discount);
		if (ret.length()>3) {
			int dot = ret.indexOf('.');
			// dot > 1 means the whole part has at least two digits, so the text is cut at the dot.
			// Otherwise three characters are kept. Example: String.valueOf(7.25) is "7.25", which
			// is 4 long with the dot at index 1, so substring(0, 3) gives "7.2".
			ret = ret.substring(0, dot > 1 ? dot : 3);
		}
		return ret;
	}
	
	private View getOfferRow(int position, View convertView) {
		Holder holder;
		if (convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.venues_list_row_child_map, null);
			holder.offer = (TextView)convertView.findViewById(R.id.list_child_txt_offer);
			convertView.setTag(holder);
		} else {
			// The tag check stops a recycled deal row, tagged with a DealHolder, from being cast
			// to Holder.
			if (convertView.getTag() instanceof Holder){
				holder = (Holder)convertView.getTag();
			} else {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.venues_list_row_child_map, null);
				holder.offer = (TextView)convertView.findViewById(R.id.list_child_txt_offer);
				convertView.setTag(holder);
			}
		}
		holder.offer.setTextColor(Color.BLACK);
		holder.offer.setText(childItems[position].getOfferTitle());
		if (childItems[position].isTimeSensitve()){
			// The four arguments are the left, top, right and bottom drawable ids, so the clock
			// appears only on the right.
			holder.offer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_icon_on, 0);
		} else {
			// Passing zeros clears the clock a recycled row may still show.
			holder.offer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0 , 0);
		}
		
		
		
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// getItemViewType returns only OFFER or DEAL, so one of the two branches always assigns v.
		switch(this.getItemViewType(position)) {
			case OFFER: v = getOfferRow(position, convertView); break;
			case DEAL: v = getDealRow(position, convertView); break;
		}
		return v;
	}
	

	@Override
	public int getItemViewType(int position) {
		return childItems[position].isDeal()?DEAL:OFFER;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	/**
	 * Should be set before deal rows are bound, since getDealRow reads it for every deal row.
	 */
	public void setTradingName(String topLine) {
		this.tradingName = topLine;
	}
	
	/**
	 * Caches the four views of a deal row so findViewById runs once per inflated layout.
	 */
	class DealHolder {
		TextView offer;
		TextView saving;
		TextView trading;
		ImageView time;

	}
	
	class Holder {
		TextView offer;
	}
	

}
