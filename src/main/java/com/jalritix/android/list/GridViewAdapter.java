/*
 * Turns a list of ExpandingListItem entries into grid rows of three kinds: plain offers, offers
 * with a main image, and competitions. getView asks getItemViewType which kind a row is and passes
 * the work to one of three builders. Each builder reuses a recycled row only when that row's tag
 * holds the matching holder class; otherwise it inflates a new layout. The builders share the
 * adapter's state: the item list, the history, search and sort flags that decide which texts,
 * badges and borders appear, and the theme text colour read once in the constructor. Callers fill
 * the list through setItems or addItemStandar and empty it with resetAdapter.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.core.items.OfferInfo;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.items.ExpandingListItem;
import com.jalritix.android.utils.Settings;

import java.text.NumberFormat;
import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
	
    /**
     * Row kinds returned by getItemViewType. The list view needs each value to lie between 0 and
     * getViewTypeCount() minus one, so 0, 1 and 2 fit the count of 3.
     */
    public static final int OFFER = 0;
    public static final int COMPETITION = 1;
	public static final int OFFER_IMAGE = 2;

    /**
     * Backing list that list positions index into. setItems replaces it with the caller's own list
     * object, so later changes made through either reference affect both.
     */
    private ArrayList<ExpandingListItem> array = null;
    private LayoutInflater mInflater;
    private Context ctx;
    /**
     * Shared formatter that is replaced from each item's currency whenever a competition-layout
     * row shows prices.
     */
    private NumberFormat currencyFormatter;
    /**
     * Sort mode passed to Utils.isSingleOffer. It takes its starting value from Settings when the
     * adapter is built and changes only through setSortBy.
     */
    private int sortBy = Settings.sort_by;
    /**
     * When true, a row with more than one offer is drawn in its multi-offer form whatever the sort
     * mode is.
     */
    private boolean searchMode;

    /**
     * In history mode the distance field shows the redemption date and no row is drawn as
     * unavailable, because each greying check also tests this flag.
     */
    private boolean mShowHistory = false;
    
    /**
     * Theme's primary text colour. It is read once in the constructor and applied to titles in
     * plain offer rows and competition rows.
     */
    int textPrimaryColor;
    
    /**
     * Cached child views of the plain offer row, stored as the row's tag so a recycled row can
     * skip findViewById.
     */
    static class ViewHolder {
        NetworkImageView logo;
		TextView company;
		TextView offer;
		TextView distance;
		TextView exclusive;
        ImageView brand;
        View background;
        TextView location;
	}
    
    /**
     * Child views of the competition picture layout, cached the same way.
     */
    static class DealPictureViewHolder{
    	NetworkImageView image;
    	TextView title;
    	TextView price;
    	TextView oldPrice;
    	TextView timeLeft;
    	TextView trading;
    }

    /**
     * Child views of the offer-with-picture layout: the plain row's fields plus the large main
     * image.
     */
    static class OfferPictureHolder{
        NetworkImageView logo;
        ImageView brand;
        NetworkImageView image;
        TextView company;
        TextView offer;
        TextView distance;
        TextView exclusive; 
        View background;
        TextView location;
    }
    
    
    /**
     * Starts with an empty list, so getCount, isEmpty and getItem already work before any items
     * arrive.
     */
    public GridViewAdapter(Context context) {
		super();
		ctx = context;
		
		array = new ArrayList<ExpandingListItem>();
		
		mInflater = LayoutInflater.from(ctx);
		
		// Resolves textColorPrimary from the context's styled attributes into textPrimaryColor,
		// with red as the fallback. The local TypedArray named array hides the item list field
		// only inside this constructor, so the recycle call does not touch the items.
		TypedValue typedValue = new TypedValue();
        // Now we need to retrieve the reference to one of the resources mentioned above
        int[] attribute = new int[] { android.R.attr.textColorPrimary };
        // Then we need to obtain a special array from the currently used theme
        TypedArray array = context.obtainStyledAttributes(typedValue.data, attribute);
        // Finally, we can indicate the item at which position we are interested
        textPrimaryColor = array.getColor(0, Color.RED);
        // To improve performance, make sure we always recycle the array to free up resources
        array.recycle();
	}
    
    /**
     * Competition takes precedence over a main image, so an item with both is drawn as
     * COMPETITION. A position outside the list, which includes any position on an empty list,
     * falls back to OFFER instead of throwing.
     */
    @Override
    public int getItemViewType(int position) {
    	
    	int resources = OFFER;
    	
    	if (position >= 0 && position < array.size()) {
    		ExpandingListItem item = array.get(position);
    		
        	if (item.isCompetition) {
        		resources = COMPETITION;
        	}
        	else if (item.hasMainImage()) {
        		resources = OFFER_IMAGE;
        	}
    	}
    	
    	return resources;
    }
    

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = null;
    	// Dispatches on the same type the list view uses when it recycles rows, so convertView
    	// normally comes from a row of the same kind. Each builder still checks the tag before
    	// reusing it.
    	switch (getItemViewType(position)) {
		case OFFER:
			view=getOfferView(position, convertView, parent);
			break;
		case COMPETITION:
			view=getCompetitionViewImage(position, convertView, parent);
			break;
		case OFFER_IMAGE:
			view=getOfferViewImage(position, convertView, parent);
			break;
		default:
			view = null;
		}
    	
    	return view;
    }

	/**
	 * Must equal the number of distinct values getItemViewType can return, which here is OFFER,
	 * COMPETITION and OFFER_IMAGE.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	/**
	 * Returns null for a position outside the list instead of throwing.
	 */
	public ExpandingListItem getItem(int position) {
    	if (position >= 0 && position < array.size()) {
    		return array.get(position);
    	}
    	else {
    		return null;
    	}
    }

    /**
     * Unlike getItem, this method has no bounds check, so an out-of-range position throws
     * IndexOutOfBoundsException from the list. The id is whatever the item carries; addItemStandar
     * sets it to the item's insertion index.
     */
    public long getItemId(int position) {
        return array.get(position).getId();
    }

    @Override
    public int getCount() {
        return array.size();
    }

	/**
	 * Ids are not declared stable, so the list view does not use getItemId to match rows across
	 * data changes.
	 */
	@Override
    public boolean hasStableIds() {
        return false;
    }

	@Override
	public boolean isEmpty() {
		return (array.size() == 0);
	}
	
	/**
	 * Keeps the caller's list itself and does not call notifyDataSetChanged, so the caller has to
	 * notify for the grid to redraw.
	 */
	public void setItems(ArrayList<ExpandingListItem> array) {
        this.array = array;
    }

	/**
	 * Clears the list in place, which also empties a list that was handed in through setItems. No
	 * change notification is sent.
	 */
	public void resetAdapter() {
        if (array != null) array.clear();
    }
	
	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

    /**
     * The id is set to the list size before the add, so ids follow insertion order: the first item
     * added to an empty list gets id 0 and the next gets id 1. The grid is notified after every
     * single add.
     */
    public void addItemStandar(ExpandingListItem item){
		item.setId(array.size()); //id = order of items in list
		array.add(item);
		notifyDataSetChanged();
	}
    
    /**
     * Neither this setter nor setSortBy redraws anything; the new value applies to rows bound from
     * then on.
     */
    public void showHistory(boolean val){
    	mShowHistory = val;
    }
    
    public void setSortBy(int val){
    	sortBy = val;
    }

    /**
     * Returns the item's own distance only for a non-null item that is neither a competition nor
     * an online code. A null list, an out-of-range position and every other item give -1. For
     * example, position 5 of a five-item list gives -1.
     */
    public double getDistance(int position){
    	double distance = -1;
    	if (null != array && array.size() > position && position >= 0 ){
	    	ExpandingListItem item = array.get(position);
	    	if (null != item && !(item.isMobileFriendly() && item.isOnlineCode && null!= item.getVenue() && null == item.getVenue().getFirstBranch()) && !item.isCompetition && !item.isOnlineCode){	    		
	    		distance = item.getDistance();
	    	}
    	}
    	return distance;
    }

    /**
     * Every row is reported as enabled, and that includes rows drawn greyed out as unavailable.
     */
    public boolean areAllItemsEnabled(){
    	return(true);
    }

    /**
     * A null offer yields an empty string. Otherwise the result is the history label, a space, and
     * the offer's redemption date at index 0.
     */
    public String getDateReedem(OfferInfo offer){
    	String redeem = "";
    	if (null != offer){
    		redeem = ctx.getResources().getString(R.string.ListItemVoucherHistory) + " " + offer.getRedemptionDate(0);
    	}
    	return(redeem);
    }

	/**
	 * Builds a competition picture row. A convertView tagged with another holder type came from a
	 * different layout, so a new row is inflated instead. Inflating against the parent without
	 * attaching it gives the row the parent's layout params.
	 */
	private View getCompetitionViewImage(int position, View vi, ViewGroup parent){
		
		DealPictureViewHolder holder;
		if (vi == null){
			vi = mInflater.inflate(R.layout.venues_list_row_deal_picture, parent, false);
			holder=new DealPictureViewHolder();
			
			holder.image = (NetworkImageView)vi.findViewById(R.id.ActMain_img_background);
			holder.title = (TextView)vi.findViewById(R.id.ActMain_txt_dealTitle);
			holder.price = (TextView)vi.findViewById(R.id.ActMain_txt_price);
			holder.oldPrice = (TextView)vi.findViewById(R.id.ActMain_txt_old_price);
			holder.timeLeft = (TextView)vi.findViewById(R.id.ActMain_txt_time_left);
			holder.trading = (TextView)vi.findViewById(R.id.ActMain_txt_trading);
			
			vi.setTag(holder);
		}
		else if (vi.getTag() instanceof DealPictureViewHolder){
			holder=(DealPictureViewHolder)vi.getTag();
		}
		else{
			vi = mInflater.inflate(R.layout.venues_list_row_deal_picture, parent, false);
			holder=new DealPictureViewHolder();
			
			holder.image = (NetworkImageView)vi.findViewById(R.id.ActMain_img_background);
			holder.title = (TextView)vi.findViewById(R.id.ActMain_txt_dealTitle);
			holder.price = (TextView)vi.findViewById(R.id.ActMain_txt_price);
			holder.oldPrice = (TextView)vi.findViewById(R.id.ActMain_txt_old_price);
			holder.timeLeft = (TextView)vi.findViewById(R.id.ActMain_txt_time_left);
			holder.trading = (TextView)vi.findViewById(R.id.ActMain_txt_trading);
			
			vi.setTag(holder);
		}

		//This to scroll long text in the trading name
		holder.trading.setHorizontallyScrolling(true);
		holder.title.setText(array.get(position).getParentTitle());
		holder.image.setImageUrl(
				array.get(position).getMainImagePath(),
				App.getImageLoader(),
				true);
		// The title colour is set again on every bind so a recycled row does not keep an older
		// colour.
		holder.title.setTextColor(textPrimaryColor);
		// History mode clears both price fields and shows the redemption date of the venue's first
		// offer. This branch dereferences the venue, so the item needs one.
		if (mShowHistory) {
			holder.price.setText("");
			holder.oldPrice.setText("");
			holder.trading.setText(array.get(position).getParentTradingName());
			holder.timeLeft.setText(getDateReedem(array.get(position).getVenue().getFirstOffer()));
		}
		else if (array.get(position).isCompetition){
			holder.price.setText("");
			holder.oldPrice.setText("");
			holder.trading.setText(array.get(position).getParentTradingName());
			holder.timeLeft.setText(ctx.getString(R.string.ActCompetition_txt_timeLeft) + " " + 
					array.get(position).getVenue().getFirstOffer().getTimeLeft());
		}
		else{
			// Priced rows clear the time field and format both prices with a formatter built from
			// the item's own currency. The strike-through flag is only ever ORed in and never
			// removed, so a recycled row keeps it in every branch.
			holder.timeLeft.setText("");
			//Strike-through line on "Old Price"
			holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			holder.trading.setText(array.get(position).getVenue().getTradingName());
			currencyFormatter = BaseUtils.getNumberFormat(array.get(position).getCurrency());
			holder.price.setText(array.get(position).getPriceWithCurrency(currencyFormatter));
			holder.oldPrice.setText(array.get(position).getOldPriceWithCurrency(currencyFormatter));
		}
		return vi;
	}
	
	/**
	 * Builds a row for a non-competition item that has a main image. The layout is inflated with
	 * no parent. The logo placeholder drawable is set only when a row is created, not when one is
	 * reused.
	 */
	private View getOfferViewImage(int position, View vi,final ViewGroup parent) {
		
		
		 final OfferPictureHolder holder;

         //View Holder design pattern
         if (null==vi){         	
         	vi = mInflater.inflate(R.layout.venues_list_row_parent_picture, null);
         	holder = new OfferPictureHolder();

         	holder.logo=(NetworkImageView)vi.findViewById(R.id.list_parent_img_logo);
         	holder.image = (NetworkImageView) vi.findViewById(R.id.ActMain_img_background);
         	holder.brand=(ImageView) vi.findViewById(R.id.list_parent_img_brand);

         	holder.company=(TextView)vi.findViewById(R.id.list_parent_txt_company);
         	holder.offer=(TextView)vi.findViewById(R.id.list_parent_txt_offer);
         	holder.distance=(TextView)vi.findViewById(R.id.list_parent_txt_tags);
         	holder.exclusive=(TextView)vi.findViewById(R.id.list_parent_txt_exclusive);
         	holder.location = (TextView)vi.findViewById(R.id.list_parent_txt_location);
         	holder.background = vi.findViewById(R.id.list_item_container);
         	
         	vi.setTag(holder);
         	holder.logo.setDefaultImageResId(R.drawable.no_img_yet);
         }
         else if(vi.getTag() instanceof OfferPictureHolder){
         	holder=(OfferPictureHolder)vi.getTag();
         }
         else{
         	vi=mInflater.inflate(R.layout.venues_list_row_parent_picture, null);
         	holder = new OfferPictureHolder();

         	holder.logo=(NetworkImageView)vi.findViewById(R.id.list_parent_img_logo);
         	holder.image = (NetworkImageView) vi.findViewById(R.id.ActMain_img_background);
         	holder.brand=(ImageView) vi.findViewById(R.id.list_parent_img_brand);

         	holder.company=(TextView)vi.findViewById(R.id.list_parent_txt_company);
         	holder.offer=(TextView)vi.findViewById(R.id.list_parent_txt_offer);
         	holder.distance=(TextView)vi.findViewById(R.id.list_parent_txt_tags);
         	holder.exclusive=(TextView)vi.findViewById(R.id.list_parent_txt_exclusive);
         	holder.location = (TextView)vi.findViewById(R.id.list_parent_txt_location);
         	holder.background = vi.findViewById(R.id.list_item_container);

         	vi.setTag(holder);
         	holder.logo.setDefaultImageResId(R.drawable.no_img_yet);
         }
         
        // Long distance and company texts scroll sideways on one line instead of wrapping.
        holder.distance.setHorizontallyScrolling(true);
        holder.company.setHorizontallyScrolling(true);
        
        /* Data formatting */
    	holder.company.setText(array.get(position).getParentTradingName());
    	holder.offer.setText(array.get(position).getParentTitle());
    	// The distance field is shown and the location field hidden first, because a recycled row
    	// may still carry either state from its last item. The location field can be absent from
    	// the layout, which is why it is null-checked.
    	holder.distance.setVisibility(View.VISIBLE);
    	if (null!=holder.location){
    		holder.location.setVisibility(View.GONE);
    	}
    	// In history mode the distance field holds the redemption date in a fixed blue.
    	if (mShowHistory){
    		holder.distance.setText(getDateReedem(array.get(position).getVenue().getFirstOffer()));
    		holder.distance.setTextColor(Color.parseColor("#3875db"));
    	}
    	else if (array.get(position).isCompetition){
    		holder.distance.setText(ctx.getString(R.string.ActCompetition_txt_timeLeft)
    		                        + " " + array.get(position).getVenue().getFirstOffer().getTimeLeft());
    	}
    	else if (!array.get(position).isOnlineCode){
            if (null!=holder.location){
                holder.location.setVisibility(View.VISIBLE);
                holder.location.setText(array.get(position).getParentDistance());
                holder.location.setTextColor(ctx.getResources().getColor(R.color.text_secondary_color));
                holder.distance.setText(array.get(position).getDistanceOffer());
            }
            else{
                holder.distance.setText(array.get(position).getParentDistance() + " - " +
                        array.get(position).getDistanceOffer());
            }
    		holder.distance.setTextColor(ctx.getResources().getColor(R.color.text_primary_color));
    	}
    	else {
    		holder.distance.setText(null);
    		holder.distance.setVisibility(View.GONE);
    	}
    	holder.image.setImageUrl(
    			array.get(position).getMainImagePath(), App.getImageLoader(),
    			true);

    	/* Setting visual attributes */
    	if (array.get(position).getOfferCount() > 1 && (!Utils.isSingleOffer(sortBy) || searchMode)) {
    		    		
    		holder.offer.setTextColor(Color.BLACK);
    		
    		/* In case we are displaying the coupons in a multiple location run sort we probably want to have the brand name that they share and show
    		 * in the main text of the venue item
    		 */
			if (array.get(position).isCoupon) {
				holder.company.setText(array.get(position).getParentBranchTradingName());
			}
			
			// Clears any grayscale filter an unavailable row left on the logo before the branch
			// venue image loads into it.
			holder.logo.setColorFilter(null);
			holder.logo.setImageUrl(
					array.get(position).getBranchVenueImagePath(),
					App.getImageLoader(),
					true);
			
			// Multi-offer rows hide the exclusive badge and the brand icon and use the plain
			// border. setBackground exists from Jelly Bean onward, so older devices use
			// setBackgroundDrawable.
			holder.exclusive.setVisibility(View.GONE);
            if (holder.background != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.background.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.checkable_selector_border));
                }
                else {
                    holder.background.setBackground(ctx.getResources().getDrawable(R.drawable.checkable_selector_border));
                }
            }
			holder.brand.setVisibility(View.GONE);
    	}
    	else {    		
    		
    		// Empty text hides the field, for example the empty string getDateReedem returns for a
    		// null offer, or the null text set for online codes.
    		if (holder.distance.getText().length() == 0){
    			holder.distance.setVisibility(View.GONE);
    		}
    		else{
    			holder.distance.setVisibility(View.VISIBLE);
    		}

    		// The venue's first offer decides the exclusive badge. In history mode the exclusive
    		// border is not applied, so the background is left as it was.
    		if (array.get(position).getVenue().getFirstOffer().isExclusive()) {
				holder.exclusive.setVisibility(View.VISIBLE);
                if (holder.background != null && !mShowHistory) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        holder.background.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.checkable_selector_exclusive_border));
                    }
                    else {
                        holder.background.setBackground(ctx.getResources().getDrawable(R.drawable.checkable_selector_exclusive_border));
                    }
                }
            }
			else{
				holder.exclusive.setVisibility(View.GONE);
                if (holder.background != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        holder.background.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.checkable_selector_border));
                    }
                    else {
                        holder.background.setBackground(ctx.getResources().getDrawable(R.drawable.checkable_selector_border));
                    }
                }
            }

    		// The brand icon is shown only when the item's parent-offer brand check returns true,
    		// and is hidden otherwise so a recycled row does not keep it.
    		if (array.get(position).isParentOfferVodafone()) {
				holder.brand.setVisibility(View.VISIBLE);
			}
    		else {
				holder.brand.setVisibility(View.GONE);
			}
    		
    		// The distance colour is set twice, so the disabled resource colour replaces gray. The
    		// grayscale filter is set before each image URL is set again, so both images load
    		// greyed.
    		if ( !mShowHistory && !array.get(position).isParentAvailable()) {
    			
    			holder.company.setTextColor(Color.GRAY);
        		holder.offer.setTextColor(Color.GRAY);
        		holder.distance.setTextColor(Color.GRAY);
                holder.distance.setTextColor(ctx.getResources().getColor(R.color.text_primary_color_disable));
                if (null!=holder.location){
                    holder.location.setTextColor(ctx.getResources().getColor(R.color.text_primary_color_disable));
                }

                if (holder.background != null) {
                    holder.background.setBackgroundColor(ctx.getResources().getColor(R.color.grid_background_disabled));
                }

                holder.image.setColorFilter(BaseUtils.getGrayscaleMatrixFilter());
    			holder.image.setImageUrl(
    					array.get(position).getMainImagePath(),
    					App.getImageLoader(),
    					true);
    			
    			holder.logo.setColorFilter(BaseUtils.getGrayscaleMatrixFilter());
    			holder.logo.setImageUrl(
    					array.get(position).getOfferImagePath(),
    					App.getImageLoader(),
    					true);
    		
    		}
    		else {
    			// This branch also runs in history mode, so the black set here replaces the blue
    			// date colour chosen above. Both colour filters are cleared for rows reused from
    			// unavailable items.
    			holder.company.setTextColor(Color.BLACK);
        		holder.offer.setTextColor(Color.BLACK);
        		holder.distance.setTextColor(Color.BLACK);
        		holder.image.setColorFilter(null);
        		
        		holder.logo.setColorFilter(null);
    			holder.logo.setImageUrl(
    					array.get(position).getOfferImagePath(),
    					App.getImageLoader(),
    					true);
    			
    		}
    	}
		return vi;
	}
	
	/**
	 * Builds a row for a plain offer. It uses the same holder reuse rule and the same distance
	 * logic as the picture row, but titles start in the theme colour and the logo never gets a
	 * colour filter.
	 */
	private View getOfferView(int position, View vi, ViewGroup parent) {
		
		
		//TODO: Optimization of this Code, many view are repeated
		
        ViewHolder holder;

        //View Holder design pattern
        if (null==vi){         	
        	vi = mInflater.inflate(R.layout.venues_list_row_parent, null);
        	holder = new ViewHolder();

        	holder.logo=(NetworkImageView)vi.findViewById(R.id.list_parent_img_logo);
        	holder.brand=(ImageView) vi.findViewById(R.id.list_parent_img_brand);

        	holder.company=(TextView)vi.findViewById(R.id.list_parent_txt_company);
        	holder.offer=(TextView)vi.findViewById(R.id.list_parent_txt_offer);
        	holder.distance=(TextView)vi.findViewById(R.id.list_parent_txt_tags);
        	holder.exclusive=(TextView)vi.findViewById(R.id.list_parent_txt_exclusive);
        	holder.background = vi.findViewById(R.id.list_item_container);
        	holder.location = (TextView)vi.findViewById(R.id.list_parent_txt_location);
        	vi.setTag(holder);
        	holder.logo.setDefaultImageResId(R.drawable.no_img_yet);
        }
        else if(vi.getTag() instanceof ViewHolder){
        	holder=(ViewHolder)vi.getTag();
        }
        else{
        	vi=mInflater.inflate(R.layout.venues_list_row_parent, null);
        	holder = new ViewHolder();

        	holder.logo=(NetworkImageView)vi.findViewById(R.id.list_parent_img_logo);
        	holder.brand=(ImageView) vi.findViewById(R.id.list_parent_img_brand);

        	holder.company=(TextView)vi.findViewById(R.id.list_parent_txt_company);
        	holder.offer=(TextView)vi.findViewById(R.id.list_parent_txt_offer);
        	holder.distance=(TextView)vi.findViewById(R.id.list_parent_txt_tags);
        	holder.exclusive=(TextView)vi.findViewById(R.id.list_parent_txt_exclusive);
        	holder.background = vi.findViewById(R.id.list_item_container);
        	holder.location = (TextView)vi.findViewById(R.id.list_parent_txt_location);
        	vi.setTag(holder);
        	holder.logo.setDefaultImageResId(R.drawable.no_img_yet);
        }
        
        //This to scroll long text in distance field
        holder.distance.setHorizontallyScrolling(true);
        // Only the company field scrolls here besides distance; the offer title wraps normally.
        holder.company.setHorizontallyScrolling(true);
        
        /* Data formatting */
    	holder.company.setText(array.get(position).getParentTradingName());
    	holder.offer.setText(array.get(position).getParentTitle());
    	holder.distance.setVisibility(View.VISIBLE);
    	if (null!=holder.location){
    		holder.location.setVisibility(View.GONE);
    	}
    	if (mShowHistory){
    		holder.distance.setText(getDateReedem(array.get(position).getVenue().getFirstOffer()));
    		holder.distance.setTextColor(Color.parseColor("#3875db"));
    	}
    	else if (array.get(position).isCompetition){
    		holder.distance.setText(ctx.getString(R.string.ActCompetition_txt_timeLeft) + " " + 
    			array.get(position).getVenue().getFirstOffer().getTimeLeft());
    	}
    	else if (!array.get(position).isOnlineCode){
            if (null!=holder.location){
                holder.location.setVisibility(View.VISIBLE);
                holder.location.setText(array.get(position).getParentDistance());
                holder.location.setTextColor(ctx.getResources().getColor(R.color.text_secondary_color));
                holder.distance.setText(array.get(position).getDistanceOffer());
            }
            else{
                holder.distance.setText(array.get(position).getParentDistance() + " - " +
					array.get(position).getDistanceOffer());
            }
    		holder.distance.setTextColor(ctx.getResources().getColor(R.color.text_primary_color));
    	}
    	else {
    		/* Map the null string so that we don't add any extra stray characters to the screen */
    		holder.distance.setText(null);
    		holder.distance.setVisibility(View.GONE);
    	}
    	
    	// Both titles take the theme colour on every bind. Only the unavailable case below
    	// replaces it.
    	holder.company.setTextColor(textPrimaryColor);
		holder.offer.setTextColor(textPrimaryColor);
    	
    	/* Setting visual attributes */
    	if (array.get(position).getOfferCount() > 1 && (!Utils.isSingleOffer(sortBy) || searchMode)) {
    		    		
    		/* In case we are displaying the coupons in a multiple location run sort we probably want to have the brand name that they share and show
    		 * in the main text of the venue item
    		 */
			if (array.get(position).isCoupon) {
				holder.company.setText(array.get(position).getParentBranchTradingName());
			}
			
			// Multi-offer rows show the branch venue image as the logo, while single-offer rows
			// further down show the offer image.
			holder.logo.setImageUrl(
					array.get(position).getBranchVenueImagePath(), App.getImageLoader(),
					true);
			
			holder.exclusive.setVisibility(View.GONE);
            if (holder.background != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.background.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.checkable_selector_border));
                }
                else {
                    holder.background.setBackground(ctx.getResources().getDrawable(R.drawable.checkable_selector_border));
                }
            }
			holder.brand.setVisibility(View.GONE);
    	}
    	else {    		
    		
    		// Hiding an empty distance field only happens in the single-offer branch. Multi-offer
    		// rows keep the field shown, apart from the online-code case
    		// above.
    		if (holder.distance.getText().length() == 0){
    			holder.distance.setVisibility(View.GONE);
    		}
    		else{
    			holder.distance.setVisibility(View.VISIBLE);
    		}

    		// The badge and border follow the venue's first offer, as in the picture row. In
    		// history mode the exclusive border is skipped.
    		if (array.get(position).getVenue().getFirstOffer().isExclusive()) {
				holder.exclusive.setVisibility(View.VISIBLE);
                if (holder.background != null && !mShowHistory) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        holder.background.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.checkable_selector_exclusive_border));
                    }
                    else {
                        holder.background.setBackground(ctx.getResources().getDrawable(R.drawable.checkable_selector_exclusive_border));
                    }
                }
            }
			else{
				holder.exclusive.setVisibility(View.GONE);
                if (holder.background != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        holder.background.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.checkable_selector_border));
                    }
                    else {
                        holder.background.setBackground(ctx.getResources().getDrawable(R.drawable.checkable_selector_border));
                    }
                }
            }

    		if (array.get(position).isParentOfferVodafone()) {
				holder.brand.setVisibility(View.VISIBLE);
			}
    		else {
				holder.brand.setVisibility(View.GONE);
			}
    		
    		// Loads the offer image as the logo on every single-offer bind, overwriting whatever a
    		// recycled row last displayed.
    		holder.logo.setImageUrl(
					array.get(position).getOfferImagePath(), App.getImageLoader(),
					true);
    		
    		// Unavailable parents outside history mode get the disabled colour on every text
    		// field, and a disabled background colour that replaces the border drawable set just
    		// above.
    		if ( !mShowHistory && !array.get(position).isParentAvailable()) {
    			holder.company.setTextColor(ctx.getResources().getColor(R.color.text_primary_color_disable));
                holder.offer.setTextColor(ctx.getResources().getColor(R.color.text_primary_color_disable));
                holder.distance.setTextColor(ctx.getResources().getColor(R.color.text_primary_color_disable));

                if (null!=holder.location){
                    holder.location.setTextColor(ctx.getResources().getColor(R.color.text_primary_color_disable));
                }

                if (holder.background != null) {
                    holder.background.setBackgroundColor(ctx.getResources().getColor(R.color.grid_background_disabled));
                }
    		}
    	}
		return vi;
	}	

}
