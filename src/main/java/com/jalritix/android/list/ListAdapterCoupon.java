/*
 * Binds a growable list of Venue entries to list rows, reusing each row's child views through a
 * ViewHolder kept in the row's tag. The add, remove and reset methods change the list and then
 * call notifyDataSetChanged so the attached list redraws. Each bound row shows the trading name, a
 * logo URL built by Utils.getImagePath and the first branch's address summary. The company and
 * exclusive views are hidden, and the venue is marked as not expanded.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.core.items.Venue;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;

import java.util.ArrayList;

public class ListAdapterCoupon extends BaseAdapter
{

    /**
     * Created empty in the constructor and changed only by addItemStandar, removeItemStandar and
     * resetAdapter, each of which notifies observers afterwards.
     */
    private ArrayList<Venue> array = null;
    private Context ctx;
    private LayoutInflater mInflater;

    public ListAdapterCoupon(Context context)
    {
	array = new ArrayList<Venue>();
	this.ctx = context;
	this.mInflater = LayoutInflater.from(context);
    }

    public boolean hasStableIds()
    {
	return false;
    }

    public boolean isEmpty()
    {
	return array.size() == 0 ? true : false;
    }

    /**
     * all positions are selectable
     */
    public boolean areAllItemsEnabled()
    {
	return true;
    }

    @Override
    public int getCount()
    {
	return array.size();
    }

    public void addItemStandar(Venue i)
    {
	array.add(i);
	notifyDataSetChanged();
    }

    public void removeItemStandar(int index)
    {
	// ArrayList.remove(int) removes by position, so an index outside 0..size-1 throws
	// IndexOutOfBoundsException before any notify happens.
	array.remove(index);
	notifyDataSetChanged();
    }

    @Override
    public Venue getItem(int position)
    {
	// Positions at or past the end give null instead of throwing; a negative position still throws
	// from ArrayList.get.
	return position < array.size() ? array.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
	// Unlike getItem, this has no bounds check, so an out-of-range position throws.
	return array.get(position).getVenuId();
    }

    public void resetAdapter()
    {
	// Notifies the attached list so it stops showing the cleared rows.
	array.clear();
	notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
	Venue rowData = array.get(i);
	ViewHolder holder;

	// CREATE A NEW ROW
	if (convertView == null)
	{
	    // Inflated with no parent, so the layout parameters declared on the row root in XML are
	    // not applied.
	    convertView = mInflater.inflate(R.layout.venues_list_row_parent, null);
	    holder = new ViewHolder();
	    holder.background = (RelativeLayout) convertView.findViewById(R.id.venues_list_row_parent);
	    holder.logo = (NetworkImageView) convertView.findViewById(R.id.list_parent_img_logo);
	    holder.offer = (TextView) convertView.findViewById(R.id.list_parent_txt_offer);
	    holder.company = (TextView) convertView.findViewById(R.id.list_parent_txt_company);
	    holder.distance = (TextView) convertView.findViewById(R.id.list_parent_txt_tags);
	    holder.exclusive = (TextView) convertView.findViewById(R.id.list_parent_txt_exclusive);
	    convertView.setTag(holder);
	    // Set only when the row is first built; the default image stays on the NetworkImageView
	    // when the row is recycled.
	    holder.logo.setDefaultImageResId(R.drawable.no_img_yet);
	}
	else
	{
	    holder = (ViewHolder) convertView.getTag();
	}

	// Applied on every bind, including recycled rows.
	holder.distance.setHorizontallyScrolling(true);
	holder.company.setHorizontallyScrolling(true);

	// !-----------------
	// ! TOP LINE
	// !-----------------
	// NAME
	String topLine = rowData.getTradingName();
	holder.offer.setText(topLine);

	// !-----------------
	// ! CENTRAL LINE
	// !-----------------
	holder.company.setVisibility(View.INVISIBLE);

	// !-----------------
	// ! LOGO
	// !-----------------
	String url = Utils
		.getImagePath(null, rowData.getBranchImagePath(), null, ctx,
			43);
	holder.logo.setImageUrl(url, App.getImageLoader(), true);

	// !-----------------
	// ! EXCLUSIVE FLAG
	// !-----------------
	holder.exclusive.setVisibility(View.GONE);

	// !-----------------
	// ! DISTANCE
	// !-----------------
	holder.distance.setText(rowData.getFirstBranch().getAddressSummary());

	// !-----------------
	// ! VIEW MORE/EXTRA
	// !-----------------
	rowData.setExpanded(false);

	// no action is taken for offers with a redemption date
	if (rowData.getOffersInfo() != null && !rowData.getFirstOffer().hasExpire()
		&& rowData.getFirstOffer().getRedemptionDate(0) != null)
	{
	}

	return convertView;
    }

    /**
     * Caches the child views found once per inflated row, so later binds skip findViewById.
     */
    static class ViewHolder
    {
	RelativeLayout background;
	NetworkImageView logo;
	TextView offer;
	TextView company;
	TextView distance;
	TextView exclusive;
    }

}
