/*
 * Supplies rows for a list of deals, one row per record in an ArrayList that setData replaces and
 * addDeal or addData extend, each change calling notifyDataSetChanged. getView inflates a row once
 * per recycled view and keeps its child views in a holder stored as the view's tag. On every bind
 * it fills the image, title, price, expiry, source, discount and area from the record. The
 * constructor computes the image width and primary text color once for all rows.
 */
package com.jalritix.android.dealcloud.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.dealcloud.net.ImageUrlFormatter;
import com.jalritix.android.dealcloud.net.responses.Deals;

import java.util.ArrayList;
import java.util.LinkedList;

public class DealsAdapter extends BaseAdapter
	{
	private ArrayList<Deals.DealTransferObject> array;
	private final LayoutInflater mInflter;
	private Resources mResources;
	private LinkedList<DealViewHolder> mHolders = new LinkedList<>();
	private int textPrimaryColor;

	/**
	 * Fallback width. The constructor replaces it with the display width divided by the column
	 * count, for example 1080 / 3 = 360 pixels.
	 */
	private int mImageWidth = 300;

	/**
	 * When false, the area label is hidden on every row. setData sets it.
	 */
	private boolean localDeals = false;

	public DealsAdapter(Context context)
		{
		mResources = context.getResources();
		mInflter = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mImageWidth = wm.getDefaultDisplay().getWidth() / mResources.getInteger(R.integer.grid_collumns_giftcloud);

		TypedValue typedValue = new TypedValue();
		int[] textColorAttr = new int[]{ android.R.attr.textColorPrimary };
		int indexOfAttrTextColor = 0;
		TypedArray a = context.obtainStyledAttributes(typedValue.data, textColorAttr);
		// Reads the theme's primary text color and falls back to opaque red if it does not
		// resolve. recycle must come after the read.
		textPrimaryColor = a.getColor(indexOfAttrTextColor, 0xffff0000);
		a.recycle();
		}

	/**
	 * Replaces the whole list; deals must not be null because its length is read.
	 */
	public void setData(Deals.DealTransferObject[] deals, boolean localDeals)
		{
		// A fresh list is built, so rows from earlier calls are dropped.
		array = new ArrayList<>(deals.length);

		for (Deals.DealTransferObject deal : deals)
			{
			array.add(deal);
			}
		this.localDeals = localDeals;
		notifyDataSetChanged();
		}

	public void addDeal(Deals.DealTransferObject deal)
		{
		// Before the first setData the list is null and the deal is dropped, but observers are
		// still notified.
		if (array != null)
			{
			array.add(deal);
			}
		notifyDataSetChanged();
		}

	public void addData(Deals.DealTransferObject[] deals)
		{
		if (deals != null)
			{
			for (int i = 0; i < deals.length; i++)
				{
				array.add(deals[i]);
				}
			}
		notifyDataSetChanged();
		}

	public void resetAdapter()
		{
		if (array != null)
			{
			array.clear();
			}
		}

	@Override
	public int getCount()
		{
		return array != null ? array.size() : 0;
		}

	@Override
	public Deals.DealTransferObject getItem(int position)
		{
		// Positions past the end are clamped to the last index.
		if (position >= array.size())
			{
			position = array.size() - 1;
			}
		return array.get(position);
		}

	@Override
	public long getItemId(int position)
		{
		return position;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
		{
		DealViewHolder holder;
		Deals.DealTransferObject item = getItem(position);

		// Only fresh views are inflated and looked up. Recycled ones reuse the holder from their
		// tag, and the bold typefaces set here persist across reuse.
		if (convertView == null)
			{
			convertView = mInflter.inflate(R.layout.venues_list_row_parent_deal, parent, false);

			holder = new DealViewHolder();
			mHolders.add(holder);
			holder.image = (NetworkImageView)convertView.findViewById(R.id.list_parent_img_logo);
			holder.title = (TextView)convertView.findViewById(R.id.list_parent_txt_offer);
			holder.price = (TextView)convertView.findViewById(R.id.list_parent_txt_price);
			holder.expires = (TextView)convertView.findViewById(R.id.list_parent_txt_expires);
			holder.company = (TextView)convertView.findViewById(R.id.list_parent_txt_company);
			holder.discount = (TextView)convertView.findViewById(R.id.list_parent_discount);
			holder.area = (TextView)convertView.findViewById(R.id.list_parent_area);

			holder.discount.setTypeface(Typeface.DEFAULT_BOLD);
			holder.area.setTypeface(Typeface.DEFAULT_BOLD);


			convertView.setTag(holder);
			}
		else
			{
			holder = (DealViewHolder)convertView.getTag();
			}

		// Every field is set on each bind, visibility included, because a recycled view still
		// shows the previous record.
		holder.image.setImageUrl(ImageUrlFormatter.format(item.imageUrl, mImageWidth, ""), App.getImageLoader());
		holder.title.setTextColor(textPrimaryColor);
		holder.price.setTextColor(textPrimaryColor);

		// Strips the price suffix from the title using the price's whole-pound part: price "12.99"
		// and title "Mug - £12" show as "Mug ".
		if (item.title.contains("- £" + getPriceDecimalValue(item.price)))
			{
			holder.title.setText(item.title.replace("- £" + getPriceDecimalValue(item.price), ""));
			}
		else
			{
			holder.title.setText(item.title);
			}

		holder.expires.setText("Available until " + item.expires);

		holder.price.setText("£" + item.price);
		holder.company.setText("Featured by " + item.sourceName);

		// The discount is hidden when null or "0"; a value of "25" shows as "Save 25%".
		if (item.discount == null || item.discount.equals("0"))
			{
			holder.discount.setVisibility(View.GONE);
			}
		else
			{
			holder.discount.setText("Save " + item.discount + "%");
			holder.discount.setVisibility(View.VISIBLE);
			}

		// The area appears only for local deals that have a non-empty area.
		if (!localDeals || item.area == null || item.area.equals(""))
			{
			holder.area.setVisibility(View.GONE);
			}
		else
			{
			holder.area.setText(item.area);
			holder.area.setVisibility(View.VISIBLE);
			}

		return convertView;
		}

	private String getPriceDecimalValue(String price)
		{
		// Keeps the text before the first dot: "12.99" gives "12", and "12" stays "12".
		if (price.contains("."))
			{
			price = price.substring(0, price.indexOf("."));
			}
		return price;
		}

	private static class DealViewHolder
		{
		NetworkImageView image;
		TextView title;
		TextView price;
		TextView expires;
		TextView company;
		TextView discount;
		TextView area;
		}
	}
