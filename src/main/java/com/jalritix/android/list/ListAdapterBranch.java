/*
 * Binds Branch records to rows of a single layout that shows the trading name and address, a
 * second address line, and a rounded distance in the user's unit; the logo is always hidden. It
 * also records one selected position, set directly or found by matching venue branch id, which
 * callers read back through getSelected.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.core.items.Branch;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.utils.Settings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for send data items to main view 
 * 
 */
public class ListAdapterBranch extends ArrayAdapter<Branch> {
	private LayoutInflater inflater;
	/**
	 * Link to main branch items. 
	 */
	private ArrayList<Branch> items;
	/**
	 * Selected row index. It stays -1 until setSelected or a matching findSelected changes it.
	 */
	private int selected = -1;
	private Context ctx;

	/**
	 * Main class constructor.
	 * 
	 * @param context
	 *            Context
	 * @param resource
	 *            main layout
	 * @param textViewResourceId
	 *            textView layout resource id
	 * @param objects
	 *            array list of Branch objects
	 */
	public ListAdapterBranch(Context context, int resource, int textViewResourceId, List<Branch> objects) {
		super(context, resource, textViewResourceId, objects);
		// The list is kept by reference and cast to ArrayList, so any other List type throws
		// ClassCastException here; the base ArrayAdapter holds the same list.
		items = (ArrayList<Branch>) objects;
		inflater = LayoutInflater.from(context);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.act_map_branch_row, null);
			holder = new Holder();
			holder.rBackground = (RelativeLayout) convertView.findViewById(R.id.ActMap_row_layout);
			holder.title = (TextView) convertView.findViewById(R.id.ActMap_row_txt_title);
			holder.title2 = (TextView) convertView.findViewById(R.id.ActMap_row_txt_title2);
			holder.distance = (TextView) convertView.findViewById(R.id.ActMap_row_txt_distance);
			holder.logo = (ImageView) convertView.findViewById(R.id.ActMap_row_img_logo);
			convertView.setTag(holder);
		} else {
			// Only one layout is used, so every reused row carries a Holder tag.
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText((items.get(position).getTradingNameAndAddress()));
		// Joins address2, town and postcode, skipping null parts and any address2 that is empty or
		// the literal text "null". Address2 "Unit 4", town "Bath" and postcode "BA1" give "Unit 4,
		// Bath BA1"; with only a postcode, just the postcode is shown.
		holder.title2.setText(
				(items.get(position).getBranchesAddress2() != null 
				&& items.get(position).getBranchesAddress2().length() > 0 
				&& !items.get(position).getBranchesAddress2().equals("null")? items.get(position).getBranchesAddress2() + ", " : "") +
				(items.get(position).getTown() != null ? items.get(position).getTown() + " " : "") + 
		        (items.get(position).getPostCode() != null ? items.get(position).getPostCode() : ""));
		holder.distance.setVisibility(View.VISIBLE);
		// BaseUtils.round takes the distance to 2 places with ROUND_HALF_UP. Settings.unit must be
		// a valid index into short_unit_list.
		holder.distance.setText(BaseUtils.round(items.get(position).getDistance(), 2, BigDecimal.ROUND_HALF_UP) + " " + ctx.getResources().getStringArray(R.array.short_unit_list)[Settings.unit] );
		holder.logo.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Holder of main view interface items.
	 * 
	 */
	private class Holder {
		RelativeLayout rBackground;
		TextView title;
		TextView title2;
		TextView distance;
		ImageView logo;
	}

	/**
	 * 
	 * @return currently selected item.
	 */
	public int getSelected() {
		return selected;
	}

	/**
	 * Set selected item.
	 * 
	 * @param selected
	 *            selected item
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	/**
	 * Set position of selected item.
	 * @param branch branch to look for
	 */
	public void findSelected(Branch branch){
		if(branch != null && items != null){
			for(int i = 0; i < items.size(); i++) {
				// Branch ids are compared with ==, and the loop keeps going after a match, so the
				// last matching index wins. When nothing matches, selected keeps its previous
				// value.
				if(items.get(i) != null && items.get(i).getVenueBranchID() == branch.getVenueBranchID()){
					selected = i;
				}
			}
		}	
	}
}
