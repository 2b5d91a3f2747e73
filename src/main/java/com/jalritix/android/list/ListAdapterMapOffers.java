/*
 * Shows a fixed array of OfferInfo entries as rows, each holding one text view with the offer's
 * title in black. getView sends every position through getItemViewType, which always gives OFFER,
 * and then to getOfferRow. getOfferRow reuses a recycled row only when its tag is a Holder and
 * otherwise inflates a new one.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.core.items.OfferInfo;
import com.jalritix.android.R;

import java.text.NumberFormat;

public class ListAdapterMapOffers extends BaseAdapter
{

    // ------------------------------------------------
    // PRIVATE VARIABLES
    // ------------------------------------------------
    private OfferInfo[] childItems;
    private LayoutInflater inflater;
    private NumberFormat currencyFormatter;
    private Context ctx;
    private String tradingName;

    // !------------------------------------------------
    // ! ITEM TYPE VALUES
    // !------------------------------------------------
    public final static int OFFER = 0;

    public ListAdapterMapOffers(Context ctx, OfferInfo[] childItems)
    {
	// The array is stored by reference; getCount reads its length, so a null array throws there.
	this.childItems = childItems;
	this.inflater = LayoutInflater.from(ctx);
	this.ctx = ctx;
    }

    public int getCount()
    {
	return childItems.length;
    }

    public OfferInfo getItem(int position)
    {
	return childItems[position];
    }

    public long getItemId(int position)
    {
	return 0;
    }

    public int getItemViewType(int position)
    {
	return OFFER;
    }

    public int getViewTypeCount()
    {
	return 3;
    }

    class Holder
    {
	TextView offer;
    }

    /**
     * Keeps strings of up to three characters and cuts longer ones to their first two: 12.5 gives
     * "12.5" and then "12", while 1.0 stays "1.0".
     */
    private static String trim(double num)
    {
	String ret = String.valueOf(num);
	if (ret.length() > 3)
	    ret = ret.substring(0, 2);

	return ret;
    }

    public void setTradingName(String s)
    {
	tradingName = s;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
	View rowView = null;
	int rowType = getItemViewType(position);

	// Only OFFER is handled; any other type would leave rowView null.
	switch (rowType)
	{
	    case OFFER:
		rowView = getOfferRow(position, convertView);
		break;
	}

	return rowView;
    }

    private View getOfferRow(int position, View convertView)
    {
	View rowView = convertView;
	Holder holder;

	if (rowView == null)
	{
	    holder = new Holder();
	    rowView = inflater.inflate(R.layout.venues_list_row_child_map, null);
	    holder.offer = (TextView) rowView.findViewById(R.id.list_child_txt_offer);
	    rowView.setTag(holder);
	}
	else
	{
	    // A recycled view with a different kind of tag is not reused; a freshly inflated row
	    // replaces it.
	    if (rowView.getTag() instanceof Holder)
	    {
		holder = (Holder) rowView.getTag();
	    }
	    else
	    {
		holder = new Holder();
		rowView = inflater.inflate(R.layout.venues_list_row_child_map, null);
		holder.offer = (TextView) rowView.findViewById(R.id.list_child_txt_offer);
		rowView.setTag(holder);
	    }
	}

	// Set on each bind so a recycled row always gets black text.
	holder.offer.setTextColor(Color.BLACK);
	holder.offer.setText(childItems[position].getTitle());

	return rowView;
    }

}
