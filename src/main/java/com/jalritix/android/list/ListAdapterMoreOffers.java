/*
 * Renders a list of OfferInfo entries as detailed rows. Each row shows a logo shared by every row,
 * the title, availability shading, the weekdays on which the offer is not valid, and exclusive,
 * expiry, reservation and usage labels. Unavailable offers get grey title text and a grayscale
 * filter on the logo. setSelectedOfferId and setBrandColor store state that getView reads on every
 * bind. Both call notifyDataSetChanged, so the row whose id matches the selection is repainted
 * with the brand color and every other row gets color 0.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.core.items.OfferInfo;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterMoreOffers extends ArrayAdapter<OfferInfo>
{

    // -----------------------------------------
    // STATIC VARIABLES
    // -----------------------------------------
    public static final String NOT_SAVED = "NOT_SAVED";
    public static final String SAVED = "SAVED";

    // -----------------------------------------
    // LISTVIEW ROW ITEM WITH IMAGE VIEW
    // -----------------------------------------
    public static final int GALLERY_IMAGE = 5;

    // -----------------------------------------
    // ADAPTER VARIABLES
    // -----------------------------------------
    private ArrayList<OfferInfo> items;
    private LayoutInflater inflater;
    private Context ctx;
    /**
     * One logo path, passed in at construction and used for every row whatever the offer.
     */
    private String logoImageUrl;

    // -----------------------------------------
    // INTERNAL VARIABLES
    // -----------------------------------------
    private int selectedOfferId;
    /**
     * Starts at 0, which as an Android color int is fully transparent, so before setBrandColor is
     * called the selected row looks like the others.
     */
    private int color = 0;

    /**
     * Constructor
     * 
     * @param context
     *            The current context.
     * @param resource
     *            The resource ID for a layout file containing a TextView to use when instantiating
     *            views.
     * @param textViewResourceId
     *            The id of the TextView within the layout resource to be populated
     * @param objects
     *            The objects to represent in the ListView.
     */
    public ListAdapterMoreOffers(Context context, int resource, int textViewResourceId,
	    List<OfferInfo> objects, String logoimage)
    {
	super(context, resource, textViewResourceId, objects);

	this.ctx = context;

	// The cast needs objects to be an ArrayList; any other List throws ClassCastException here.
	this.items = (ArrayList<OfferInfo>) objects;
	this.inflater = LayoutInflater.from(context);

	logoImageUrl = logoimage;
    }

    @Override
    public void add(OfferInfo object)
    {
	super.add(object);
    }

    @Override
    public int getCount()
    {
	return items.size();
    }

    public OfferInfo getOfferAt(int i)
    {
	// Guards only against a null list; a bad index still throws from ArrayList.get.
	return items != null ? items.get(i) : null;
    }

    public void setSelectedOfferId(int id)
    {
	selectedOfferId = id;
	notifyDataSetChanged();
    }

    public void setBrandColor(int color)
    {
	this.color = color;
	notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
	Holder holder;
	View rowView = convertView;

	if (rowView == null)
	{
	    // Inflated against the parent without attaching to it, so the parent's layout parameters
	    // apply to the row root.
	    rowView = inflater.inflate(R.layout.more_offers_row, parent, false);
	    holder = new Holder();
	    holder.logo = (NetworkImageView) rowView.findViewById(R.id.VoucherBlock_img_offer);
	    holder.title = (TextView) rowView.findViewById(R.id.ActSingleOffer_row_txt_title);
	    holder.exclusive = (TextView) rowView.findViewById(R.id.VoucherBlock_txt_exclusive);
	    holder.valid = (TextView) rowView.findViewById(R.id.VoucherBlock_txt_valid);
	    holder.expiry = (TextView) rowView.findViewById(R.id.VoucherBlock_txt_expiry);
	    holder.reservation = (TextView) rowView.findViewById(R.id.VoucherBlock_txt_reservation);
	    holder.usages = (TextView) rowView.findViewById(R.id.VoucherBlock_txt_numberUsages);
	    holder.background = (RelativeLayout) rowView.findViewById(R.id.ActMap_row_layout);

	    rowView.setTag(holder);
	}
	else
	{
	    holder = (Holder) rowView.getTag();
	}

	// Rebuilt on each bind from the same logoImageUrl, so every row requests the same image.
	holder.logo.setImageUrl(
		Utils.getImagePath(null, logoImageUrl, null, ctx, 500),
		App.getImageLoader(), true);
	holder.title.setText(items.get(position).getTitle());

	// !-----------------
	// ! IS AVAILABLE
	// !-----------------
	if (items.get(position).isAvailable())
	{
	    // Both the title color and the logo filter are set in each branch, so a recycled row never
	    // keeps the previous offer's styling.
	    holder.title.setTextColor(ctx.getResources().getColor(R.color.black));
	    holder.logo.setColorFilter(null);
	}
	else
	{
	    holder.title.setTextColor(ctx.getResources().getColor(R.color.deal_light_grey));
	    holder.logo.setColorFilter(BaseUtils.getGrayscaleMatrixFilter());
	}

	// !-----------------
	// ! DAYS AVAILABLE
	// !-----------------
	String daysAvailable = Utils.getDaysNotAvailable(ctx, items.get(position)
		.getOfferDaysBitValue(), 7);
	// An empty string from Utils.getDaysNotAvailable hides the validity line; otherwise the text
	// is split on commas and rejoined.
	if (!daysAvailable.equals(""))
	{
	    String finalText = null;

	    String[] dias = daysAvailable.split(",");

	    // text editing. Detect comas and change for " or " if necessary
	    if (dias.length > 2)
	    {
		// For three or more parts, commas join all but the last part, which is joined by the
		// localized "or" word: Mon,Tue,Wed gives Mon, Tue or Wed.
		for (int i = 0; i < dias.length; i++)
		{
		    if (i == 0)
		    {
			finalText = dias[i];
		    }
		    else if (i == dias.length - 1)
		    {
			finalText += " "
				+ ctx.getResources().getString(R.string.ActSingleOffer_txt_or)
				+ " " + dias[i];
		    }
		    else
		    {
			finalText += ", " + dias[i];
		    }

		}
	    }
	    else
	    {
		// A single part is used as is, and two parts are joined by the "or" word: Mon,Tue gives
		// Mon or Tue.
		for (int i = 0; i < dias.length; i++)
		{
		    if (i == 0)
		    {
			finalText = dias[i];
		    }
		    else
		    {
			finalText += " "
				+ ctx.getResources().getString(R.string.ActSingleOffer_txt_or)
				+ " " + dias[i];
		    }
		}
	    }

	    holder.valid.setVisibility(View.VISIBLE);
	    holder.valid.setText(ctx.getResources().getString(
		    R.string.ActSingleOffer_txt_offerNotValid)
		    + " " + finalText);
	}
	else
	{
	    holder.valid.setVisibility(View.GONE);
	}

	// !-----------------
	// ! EXCLUSIVE
	// !-----------------
	if (items.get(position).isExclusive())
	{
	    holder.exclusive.setText(ctx.getResources().getString(R.string.row_exclusive));
	    holder.exclusive.setVisibility(View.VISIBLE);
	}
	else
	{
	    holder.exclusive.setVisibility(View.GONE);
	}

	// !-----------------
	// ! VALID TILL
	// !-----------------
	if (items.get(position).getValidTill() != null && !items.get(position).getValidTill().equals(""))
	{
	    holder.expiry.setVisibility(View.VISIBLE);
	    holder.expiry.setText(ctx.getResources()
		    .getString(R.string.VoucherBlock_txt_expires)
		    + " " + items.get(position).getValidTill());
	}
	else
	{
	    holder.expiry.setVisibility(View.GONE);
	}

	// !-----------------
	// ! RESERVATIONS
	// !-----------------
	if (items.get(position).isReservationRequired())
	{
	    holder.reservation.setText(ctx.getResources().getString(
		    R.string.VoucherBlock_txt_reservation));
	    holder.reservation.setVisibility(View.VISIBLE);
	}
	else
	{
	    holder.reservation.setVisibility(View.GONE);
	}

	// !-----------------
	// ! USAGES LEFT
	// !-----------------
	if (items.get(position).isAllowUnlimitedUsage())
	{
	    // Unlimited usage is checked first, so usageLeft is ignored for such offers.
	    holder.usages.setText(ctx.getResources().getString(
		    R.string.VoucherBlock_txt_unlimited_usages));
	}
	else if (items.get(position).getUsageLeft() == 1)
	{
	    // Exactly one use left takes the singular label; 0 and every other count fall through to
	    // the plural label below.
	    holder.usages.setText(items.get(position).getUsageLeft()
		    + " "
		    + ctx.getResources().getString(
			    R.string.VoucherBlock_txt_redemptions_single));
	}
	else
	{
	    holder.usages.setText(items.get(position).getUsageLeft()
		    + " "
		    + ctx.getResources()
			    .getString(R.string.VoucherBlock_txt_redemptions));
	}
	
	// selectedOfferId starts at 0, so before any call to setSelectedOfferId an offer whose id is 0
	// is drawn as selected.
	if(selectedOfferId == items.get(position).getId())
	{
	    holder.background.setBackgroundColor(color);
	}
	else
	{
	    // Resets the background so a recycled row that was highlighted loses the brand color.
	    holder.background.setBackgroundColor(0);
	}

	return rowView;
    }

    /**
     * Child views looked up once per inflated row and kept in its tag.
     */
    private static class Holder
    {
	RelativeLayout background;
	NetworkImageView logo;
	TextView title;
	TextView exclusive;
	TextView valid;
	TextView expiry;
	TextView reservation;
	TextView usages;
    }

}
