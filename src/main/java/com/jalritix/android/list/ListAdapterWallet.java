/*
 * Backs a list of venue offers with two row layouts: a plain row, and a picture row that is used
 * when the venue's first offer has a main gallery image. getView asks getItemViewType for the
 * layout and hands the row to one of the two builders, which reuse recycled rows through tag
 * holders. A per-position checked map and a running count are shared by the checkable-row code and
 * the selection methods. Most mutators call notifyDataSetChanged so the list redraws.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.core.items.Venue;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;

import java.util.ArrayList;

public class ListAdapterWallet extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Venue> array = null;
	/**
	 * These are view-type ids returned by getItemViewType. The platform requires them to lie in 0
	 * to getViewTypeCount() - 1.
	 */
	public static final int OFFER=0, OFFER_IMAGE=1;

	private Context ctx;
	/**
	 * Checked flags are keyed by list position, not by Venue, and absent keys read as false.
	 */
	private SparseBooleanArray itemsChecked = new SparseBooleanArray();
	/**
	 * This holds the number of positions currently marked true, kept in step by every selection
	 * method.
	 */
	private int itemsCheckedCount = 0;

	public ListAdapterWallet(Context context) {
		array = new ArrayList<Venue>();
		ctx = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCheckedCount(){
		return itemsCheckedCount;
	}

	public boolean isChecked(int position){
		return itemsChecked.get(position, false);
	}

	public void setChecked(int position, boolean isChecked){
		// The count moves only on a real change, so checking position 3 twice counts once and
		// unchecking an unchecked row leaves the count at its value.
		if(isChecked != itemsChecked.get(position, false)){
			itemsCheckedCount += isChecked ? 1 : -1;
			itemsChecked.put(position, isChecked);
			notifyDataSetChanged();
		}
	}

	public boolean[] getChecked(){
		// The result is sized to the current item count. Flags at positions beyond it are dropped,
		// and positions never set come back false.
		int n = array.size();
		boolean[] returnValue = new boolean[n];
		for(int i = 0; i < n; i++){
			returnValue[i] = itemsChecked.get(i, false);
		}
		return returnValue;
	}

	public void setChecked(boolean[] values){
		// The whole selection is replaced and the count is recomputed from the array, e.g. {true,
		// false, true} gives a count of 2. False entries are stored too, which reads the same as
		// absent.
		itemsChecked = new SparseBooleanArray();
		itemsCheckedCount = 0;
		for(int i = 0; i < values.length; i++){
			itemsChecked.put(i, values[i]);
			if(values[i]){
				itemsCheckedCount++;
			}
		}
		notifyDataSetChanged();
	}

	public void clearChecked(){
		// The map is rebuilt and observers are notified only when something was checked, so
		// clearing an empty selection does not trigger a redraw.
		if(itemsCheckedCount > 0){
			itemsChecked = new SparseBooleanArray();
			itemsCheckedCount = 0;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the ListView keep separate recycle pools for the plain and picture
		// layouts.
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Add item to the list
	 * @param venue The item to add
	 */
	public void addItemStandar(Venue venue) {
		array.add(venue);
		this.notifyDataSetChanged();
	}

	/**
	 * Remove the items at the given positions from the list
	 * @param positions positions
	 */
	public void removeItems(int[] positions) {
		// All positions are resolved to items before any removal, because removing by index inside
		// the loop would shift later positions. For example, with positions {1, 3} on five items,
		// removing index 1 first would move the old index 3 to index 2.
		Venue[] items = new Venue[positions.length];
		for (int i = 0; i < positions.length; i++) {
			items[i] = getItem(positions[i]);
		}
		for (Venue item : items) {
			array.remove(item);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Venue getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		if (position < array.size())
			return array.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, which changes when items are removed, matching hasStableIds
		// returning false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		if (array.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * remove al items from the list
	 */
	public void resetAdapter() {
		// This does not call notifyDataSetChanged, unlike the add and remove methods.
		array.clear();
	}

	@Override
	public int getItemViewType(int position) {
		// Out-of-range positions and any missing link in venue, first offer or main gallery image
		// fall back to the plain layout.
		int choice = OFFER;
		if (position >= 0 && position < array.size()) {
			Venue item = array.get(position);

			if (item != null && item.getFirstOffer() != null && item.getFirstOffer().getMainGalleryImage() != null) {
				choice = OFFER_IMAGE;
			} 
		}
		return choice;
	}

	/**
	 * Return the view to show for the specific position
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// getItemViewType only yields these two values, so v is always assigned by one of the
		// builders.
		switch (getItemViewType(position)) {
		case OFFER:
			v = getOfferView(position, convertView, parent);
			break;
		case OFFER_IMAGE:
			v = getOfferViewImage(position, convertView, parent);
			break;
		}
		return v;
	}

	/**
	 * Row for an offer without main image
	 */
	private View getOfferView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.venues_list_row_parent, null);
			holder = new ViewHolder();
			holder.logo = (com.jalritix.android.volley.NetworkImageView) convertView.findViewById(R.id.list_parent_img_logo);
			holder.offer = (TextView) convertView.findViewById(R.id.list_parent_txt_offer);
			holder.company = (TextView) convertView.findViewById(R.id.list_parent_txt_company);
			holder.distance = (TextView) convertView.findViewById(R.id.list_parent_txt_tags);
			holder.exclusive = (TextView) convertView.findViewById(R.id.list_parent_txt_exclusive);
			// The holder is stored on the row so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
			// The placeholder image is set once, when the row is first created.
			holder.logo.setDefaultImageResId(R.drawable.no_img_yet);
		} else { 
			holder = (ViewHolder) convertView.getTag();
		}
		// Despite its name, the distance view shows the expiry text.
		holder.distance.setHorizontallyScrolling(true);
		holder.company.setHorizontallyScrolling(true);
		holder.offer.setText(array.get(position).getFirstTitle());
		holder.company.setText(array.get(position).getTradingName());
		// A missing or empty valid-till date clears the line. Otherwise the expiry date decides
		// between the red EXPIRED text and the grey expiry text.
		if(array.get(position).getFirstValidTill() != null && !array.get(position).getFirstValidTill().equals("")){
			if(BaseUtils.isExpired(array.get(position).getFirstExpiresOn())){
				holder.distance.setText("EXPIRED");
				holder.distance.setTextColor(Color.RED);
			}else{
				holder.distance.setText(ctx.getResources().getString(R.string.ListAdapterVoucherWallet_expires)+" "+array.get(position).getFirstValidTill());
				holder.distance.setTextColor(Color.parseColor("#888888"));
			}
		}else{
			holder.distance.setText("");
		}
		// The checked state is applied only when the inflated root view implements Checkable.
		if (convertView instanceof Checkable){
			((Checkable) convertView).setChecked(isChecked(position));
		}

		// The logo URL is built from the venue's image path with the LOGO image type.
		String url = Utils.getImagePath(null, array.get(position).getImagePath(), null, ctx, Constants.LOGO);
		holder.logo.setImageUrl(url,App.getImageLoader(),true);
		// A null first offer hides the exclusive badge and leaves the texts black.
		if(array.get(position).getFirstOffer() != null && array.get(position).getFirstOffer().isExclusive()){
			holder.exclusive.setVisibility(View.VISIBLE);
		}else{
			holder.exclusive.setVisibility(View.GONE);
		}
		if(array.get(position).getFirstOffer() != null && !array.get(position).getFirstOffer().isAvailable()){
			holder.offer.setTextColor(Color.GRAY);
			holder.company.setTextColor(Color.GRAY);
		}else{
			holder.offer.setTextColor(Color.BLACK);
			holder.company.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	/**
	 * Row for an offer with main image
	 */
	private View getOfferViewImage(int position, View convertView, ViewGroup parent) {
		OfferPictureHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.venues_list_row_parent_picture, null);
			holder = new OfferPictureHolder();
			holder.logo = (com.jalritix.android.volley.NetworkImageView) convertView.findViewById(R.id.list_parent_img_logo);
            holder.image = (com.jalritix.android.volley.NetworkImageView) convertView.findViewById(R.id.ActMain_img_background);
            holder.brand = (ImageView) convertView.findViewById(R.id.list_parent_img_brand);
			holder.company = (TextView) convertView.findViewById(R.id.list_parent_txt_company);
			holder.offer = (TextView) convertView.findViewById(R.id.list_parent_txt_offer);
			holder.distance = (TextView) convertView.findViewById(R.id.list_parent_txt_tags);
			holder.exclusive = (TextView) convertView.findViewById(R.id.list_parent_txt_exclusive);
			convertView.setTag(holder);
			holder.logo.setDefaultImageResId(R.drawable.no_img_yet);
		} else {
			// A recycled row carrying another holder type is not reused. A fresh picture row is
			// inflated in its place.
			if(convertView.getTag() instanceof OfferPictureHolder){
				holder = (OfferPictureHolder) convertView.getTag();
			}else{
				convertView = mInflater.inflate(R.layout.venues_list_row_parent_picture, null);
				holder = new OfferPictureHolder();
				holder.logo = (com.jalritix.android.volley.NetworkImageView) convertView.findViewById(R.id.list_parent_img_logo);
	               holder.image = (com.jalritix.android.volley.NetworkImageView) convertView.findViewById(R.id.ActMain_img_background);
	                holder.brand = (ImageView) convertView.findViewById(R.id.list_parent_img_brand);
				holder.company = (TextView) convertView.findViewById(R.id.list_parent_txt_company);
				holder.offer = (TextView) convertView.findViewById(R.id.list_parent_txt_offer);
				holder.distance = (TextView) convertView.findViewById(R.id.list_parent_txt_tags);
				holder.exclusive = (TextView) convertView.findViewById(R.id.list_parent_txt_exclusive);
				convertView.setTag(holder);
				holder.logo.setDefaultImageResId(R.drawable.no_img_yet);
			}
		}
		holder.distance.setHorizontallyScrolling(true);
		holder.company.setHorizontallyScrolling(true);
		holder.offer.setText(array.get(position).getFirstTitle());
		holder.company.setText(array.get(position).getTradingName());
		// The first offer is used here without a null check, since getItemViewType picks this
		// layout only when the first offer is non-null.
		if(!array.get(position).getFirstOffer().isAvailable()){
			holder.offer.setTextColor(Color.GRAY);
			holder.company.setTextColor(Color.GRAY);
		}else{
			holder.offer.setTextColor(Color.BLACK);
			holder.company.setTextColor(Color.BLACK);
		}
		String url = Utils.getImagePath(null, array.get(position).getImagePath(), null, ctx, Constants.LOGO);
		holder.logo.setImageUrl(url,App.getImageLoader(),true);
        // The background uses the offer's main image with image type 0, while the logo uses LOGO.
        holder.image.setImageUrl(Utils.getImagePath(null, array.get(position).getFirstOffer().getMainImage(), null, ctx, 0),App.getImageLoader(),true);
		if(array.get(position).getFirstOffer().isExclusive()){
			holder.exclusive.setVisibility(View.VISIBLE);
		}else{
			holder.exclusive.setVisibility(View.GONE);
		}
		// The expiry display follows the same rule as the plain row.
		if(!array.get(position).getFirstValidTill().equals("")){
			if(BaseUtils.isExpired(array.get(position).getFirstExpiresOn())){
				holder.distance.setText("EXPIRED");
				holder.distance.setTextColor(Color.RED);
			}else{
				holder.distance.setText(ctx.getResources().getString(R.string.ListAdapterVoucherWallet_expires)+" "+array.get(position).getFirstValidTill());
				holder.distance.setTextColor(Color.parseColor("#888888"));
			}
		}else{
			holder.distance.setText("");
		}
		return convertView;
	}

	/**
	 * This caches the plain row's views between recycles.
	 */
	static class ViewHolder {
		NetworkImageView logo;
		TextView offer;
		TextView company;
		TextView distance;
		TextView exclusive;
	}

	/**
	 * The picture-row holder adds the main image view and the brand image view to the plain row's
	 * fields.
	 */
	static class OfferPictureHolder {
		NetworkImageView logo;
		NetworkImageView image;
		TextView offer;
		TextView company;
		TextView distance;
		TextView exclusive;
        ImageView brand;
	}
}
