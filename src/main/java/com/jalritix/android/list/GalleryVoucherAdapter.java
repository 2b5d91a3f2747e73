/*
 * Feeds a Gallery with offer cards built from a list of GalleryVoucherItem objects, picking one of
 * three layouts per position from its OfferInfo: coupon when isCoupon, otherwise deal when isDeal,
 * otherwise a plain offer. getView dispatches on getItemViewType to getVoucher, getDealVoucher or
 * getCoupon. Each of these inflates or reuses a view, caches its child views in a holder tag, then
 * runs a fixed series of setters that read the item at that position. Card sizes are scaled once
 * in the constructor from display density. Observers are kept by hand and hear of changes only
 * when the owner calls notifyObservers.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.android.core.items.OfferInfo;
import com.android.core.items.OfferTerm;
import com.base.android.library.utils.BaseUtils;
import com.base.android.library.views.AutoResizeTextView;
import com.jalritix.android.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;

/**
 * This class is responsible for send data items to main view
 * 
 */
public class GalleryVoucherAdapter implements SpinnerAdapter {
	
	/**
	 * These are the three view types returned by getItemViewType; getViewTypeCount reports 3 to
	 * match them.
	 */
	private static final int OFFER = 0;
	private static final int DEAL = 1;
	private static final int COUPON = 2;
	
	/**
	 * Card dimensions are in density-independent units, and the constructor converts them to
	 * pixels. Plain offers and coupons share WIDTH, while deals take their width from their
	 * content.
	 */
	private static int WIDTH = 300;
	private static int HEIGHT = 150;
	private static int DEAL_HEIGHT = 240;
	private static int COUPON_HEIGHT = 170;
	
	/**
	 * Display density factor from the context, used only to scale the dp constants in the
	 * constructor.
	 */
	final float SCALE;
	
	
	private LayoutInflater inflater;
	/* Link to main offer items */
	private ArrayList<GalleryVoucherItem> items;
	/* Context used to access resources */
	private Context ctx;
	/**
	 * Registered observers, called only from notifyObservers. Duplicates are kept, so an observer
	 * registered twice is called twice per change.
	 */
	private Vector<DataSetObserver> mObservers = null;
	/**
	 * When true, an online-code offer that needs neither a call nor a reservation shows the
	 * mobile-friendly label.
	 */
	private boolean mobileFriendlyWebsite = false;
	/**
	 * Read by setLimited; when true, the limited-quantity line stays hidden.
	 */
	private boolean fromWallet = false;
	
	/* Number formatter needed to display price on deals */
	private NumberFormat currencyFormatter;
	
	/* Scaled voucher dimensions in pixels */
	private int width;
	private int height;
	private int dealHeith;
	private int couponHeith;
	
	/**
	 * Main class constructor.
	 * 
	 * @param ctx
	 *            Context
	 * @param items
	 *            source of data to be inserted into gallery
	 * @param mobileFriendlyWebsite
	 *            whether online code offers are marked as mobile friendly
	 */
	public GalleryVoucherAdapter(Context ctx, ArrayList<GalleryVoucherItem> items, boolean mobileFriendlyWebsite) {
		// The items list is kept by reference, so changes the caller makes to it show up here, and
		// cleanVouchers clears the caller's list too.
		this.inflater = LayoutInflater.from(ctx);
		this.mObservers = new Vector<DataSetObserver>();
		this.mobileFriendlyWebsite  = mobileFriendlyWebsite;
		this.items = items;
		this.ctx = ctx;
		SCALE = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. At density 0.75, 150 dp is 112.5
		// and becomes 113 rather than 112. At 2.0, 300 dp becomes 600 and 240 dp becomes 480.
		width = (int) (WIDTH * SCALE + 0.5f);
		height = (int) (HEIGHT * SCALE + 0.5f);
		dealHeith = (int) (DEAL_HEIGHT * SCALE + 0.5f);
		couponHeith = (int) (COUPON_HEIGHT * SCALE + 0.5f);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View offer = null;
        // The position's type decides which holder a reused view must carry; each builder inflates
        // a new view when the tag holds another holder type.
        switch (getItemViewType(position)) {
	        case OFFER:
	            offer = getVoucher(position, convertView);
	        	break;
	        case DEAL:
	        	offer = getDealVoucher(position, convertView);
	        	break;
	        case COUPON:
	        	offer = getCoupon(position, convertView);
	        	break;
            default:
            	offer = null;
        }
        return offer;
	}

	@Override
	public int getCount() {
		// Returns the live list size, which cleanVouchers brings to zero.
		return items.size();
	}

	@Override
	public OfferInfo getItem(int position) {
		// Hands out the OfferInfo rather than the GalleryVoucherItem, so callers do not get the
		// image wrapper.
		return items.get(position).getOfferInfo();
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the offer. hasStableIds is false, so the widget is not told that ids
		// stay tied to positions.
		return items.get(position).getOfferInfo().getId();
	}
    @Override
    public int getItemViewType(int position) {
    	// Coupon is tested first, so an offer flagged as both coupon and deal shows as a coupon;
    	// only an offer that is neither becomes OFFER.
    	return items.get(position).getOfferInfo().isCoupon() ? COUPON : (items.get(position).getOfferInfo().isDeal() ? DEAL : OFFER);
    }
    
    @Override
    public int getViewTypeCount() {
        return 3;
    }

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	    // Vector.remove drops only the first matching registration, so an observer added twice
	    // still gets one callback per change.
	    mObservers.remove(observer);
	}
	
	/**
	 * Notify all registered observers that the data has changed
	 */
	public void notifyObservers() {
		// Callers must invoke this after changing the list, because nothing in the adapter calls
		// it. Iterating the Vector while an observer registers or unregisters inside onChanged
		// would throw ConcurrentModificationException.
		for (DataSetObserver observer : mObservers) {
			observer.onChanged();
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	    mObservers.add(observer);
	}
	
	/**
	 * Returns generated voucher view to main screen view
	 * 
	 * @param position
	 *            current voucher position
	 * @param convertView
	 *            convert View (can be null)
	 * @return generated voucher view
	 */
	public View getVoucher(int position, View convertView) {
		Holder holder;
		// Inflating without a parent drops the root's XML layout params, so fixed Gallery params
		// of width by height pixels are set explicitly.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.voucher_block, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(width, height));
			holder = new Holder();
			holder.offer = (TextView) convertView.findViewById(R.id.VoucherBlock_txt_offer);
			holder.reservation = (TextView) convertView.findViewById(R.id.VoucherBlock_txt_reservation);
			holder.time = (TextView) convertView.findViewById(R.id.VoucherBlock_tTime);
			holder.rTime = (RelativeLayout) convertView.findViewById(R.id.VoucherBlock_rel_time);
			holder.rBackground = (RelativeLayout) convertView.findViewById(R.id.VoucherBlock_root);
			convertView.setTag(holder);
		} else {
			// A view built by getDealVoucher or getCoupon carries a different holder, so it cannot
			// be reused for a plain offer and a new block is inflated.
			if (convertView.getTag() instanceof Holder) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.voucher_block, null);
				convertView.setLayoutParams(new Gallery.LayoutParams(width, height));
				holder = new Holder();
				holder.offer = (TextView) convertView.findViewById(R.id.VoucherBlock_txt_offer);
				holder.reservation = (TextView) convertView.findViewById(R.id.VoucherBlock_txt_reservation);
				holder.time = (TextView) convertView.findViewById(R.id.VoucherBlock_tTime);
				holder.rTime = (RelativeLayout) convertView.findViewById(R.id.VoucherBlock_rel_time);
				holder.rBackground = (RelativeLayout) convertView.findViewById(R.id.VoucherBlock_root);
				convertView.setTag(holder);
			}
		}
		// Each setter rewrites the fields it owns on every call, since a reused view still shows
		// the previous item's values.
		setBackground(holder, position);
		setReservationText(holder, position);
		setOfferText(holder, position);
		setTime(holder, position);
		return convertView;
	}
	
	
	public View getDealVoucher(int position, View convertView) {
		DealHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.voucher_deal_block, null);
			// Deal cards take their width from their content; only the height is fixed, to the
			// scaled deal height.
			convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, dealHeith));
			holder = new DealHolder();
			holder.rBackground = (RelativeLayout) convertView.findViewById(R.id.VoucherDealBlock_root);
			holder.offer = (TextView) convertView.findViewById(R.id.ActDealVenue_txt_title);
			// The time and reservation views use the same ids as the plain voucher layout, so the
			// deal setters work on them the same way as the offer setters do.
			holder.time = (TextView) convertView.findViewById(R.id.VoucherBlock_tTime);
			holder.reservation = (TextView) convertView.findViewById(R.id.VoucherBlock_txt_reservation);
			holder.rTime = (RelativeLayout) convertView.findViewById(R.id.VoucherBlock_rel_time);
			holder.iLogo = (ImageView) convertView.findViewById(R.id.ActDealVenue_img_dealImage);
			holder.tCost = (AutoResizeTextView) convertView.findViewById(R.id.ActDealVenue_txt_cost);
			holder.tDiscount = (AutoResizeTextView) convertView.findViewById(R.id.ActDealVenue_txt_discount);
			holder.tPurchase = (AutoResizeTextView) convertView.findViewById(R.id.ActDealVenue_txt_countBought);
			holder.tSaving = (AutoResizeTextView) convertView.findViewById(R.id.ActDealVenue_txt_saving);
			holder.limited = (TextView) convertView.findViewById(R.id.ActDealVenue_txt_limited);
			holder.lBought = (LinearLayout) convertView.findViewById(R.id.ActDealVenue_layout_bought);
			convertView.setTag(holder);
		} else {
			if (convertView.getTag() instanceof DealHolder) {
				holder = (DealHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.voucher_deal_block, null);
				convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, dealHeith));
				holder = new DealHolder();
				holder.rBackground = (RelativeLayout) convertView.findViewById(R.id.VoucherDealBlock_root);
				holder.offer = (TextView) convertView.findViewById(R.id.ActDealVenue_txt_title);
				holder.time = (TextView) convertView.findViewById(R.id.VoucherBlock_tTime);
				holder.reservation = (TextView) convertView.findViewById(R.id.VoucherBlock_txt_reservation);
				holder.rTime = (RelativeLayout) convertView.findViewById(R.id.VoucherBlock_rel_time);
				holder.iLogo = (ImageView) convertView.findViewById(R.id.ActDealVenue_img_dealImage);
				holder.tCost = (AutoResizeTextView) convertView.findViewById(R.id.ActDealVenue_txt_cost);
				holder.tDiscount = (AutoResizeTextView) convertView.findViewById(R.id.ActDealVenue_txt_discount);
				holder.tPurchase = (AutoResizeTextView) convertView.findViewById(R.id.ActDealVenue_txt_countBought);
				holder.tSaving = (AutoResizeTextView) convertView.findViewById(R.id.ActDealVenue_txt_saving);
				holder.limited = (TextView) convertView.findViewById(R.id.ActDealVenue_txt_limited);
				holder.lBought = (LinearLayout) convertView.findViewById(R.id.ActDealVenue_layout_bought);
				convertView.setTag(holder);
			}
		}
		// Deal backgrounds are always white, whatever the loyalty points, unlike plain offers.
		setBackground(holder);
		setReservationText(holder, position);
		setMainImage(holder, position);
		setDealTitle(holder, position);
		setDealTime(holder, position);
		setPrice(holder, position);
		setLimited(holder, position);
		setBought(holder, position);
		return convertView;
	}
	
	public View getCoupon(int position, View convertView) {
		CouponHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.voucher_coupon_block, null);
			// Coupons share the plain offer's width but use the scaled coupon height.
			convertView.setLayoutParams(new Gallery.LayoutParams(width, couponHeith));
			holder = new CouponHolder();
			holder.offer = (TextView) convertView.findViewById(R.id.VoucherCouponBlock_txt_offer);
			holder.description = (TextView) convertView.findViewById(R.id.VoucherCouponBlock_txt_description);
			holder.iLogo = (ImageView) convertView.findViewById(R.id.VoucherCouponBlock_img_logo);
			holder.rBackground = (RelativeLayout) convertView.findViewById(R.id.VoucherCouponBlock_root);
			convertView.setTag(holder);
		} else {
			if (convertView.getTag() instanceof CouponHolder) {
				holder = (CouponHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.voucher_coupon_block, null);
				convertView.setLayoutParams(new Gallery.LayoutParams(width, couponHeith));
				holder = new CouponHolder();
				holder.offer = (TextView) convertView.findViewById(R.id.VoucherCouponBlock_txt_offer);
				holder.description = (TextView) convertView.findViewById(R.id.VoucherCouponBlock_txt_description);
				holder.iLogo = (ImageView) convertView.findViewById(R.id.VoucherCouponBlock_img_logo);
				holder.rBackground = (RelativeLayout) convertView.findViewById(R.id.VoucherCouponBlock_root);
				convertView.setTag(holder);
			}
		}
		// Coupons show only the title, the first term's description and the image, with no
		// reservation or time rows.
		setOfferText(holder, position);
		setOfferDescription(holder, position);
		setMainImage(holder, position);
		return convertView;
	}
	
	private void setBackground(Holder holder, int position){
		// A positive loyalty point count gives the ticket drawable background. Zero or a negative
		// count falls back to white, which also resets a reused view.
		if (items.get(position).getOfferInfo().getLoyaltyPoints() > 0) {
			holder.rBackground.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.voucher_ticket_cherry));
		} else {
			holder.rBackground.setBackgroundColor(ctx.getResources().getColor(R.color.white));
		}
	}
	
	private void setReservationText(Holder holder, int position){
		// The checks run in order: call-to-redeem wins over reservation-required, which wins over
		// the mobile-friendly label. The label needs both the constructor flag and an online-code
		// offer; otherwise the row is GONE and takes no space.
		if (items.get(position).getOfferInfo().isCallToRedeem()) {
			holder.reservation.setText(R.string.ActSingleOffer_txt_telephoneOffer);
			holder.reservation.setTextColor(Color.parseColor("#f00000"));
			holder.reservation.setVisibility(View.VISIBLE);
		} else if (items.get(position).getOfferInfo().isReservationRequired()) {
			holder.reservation.setVisibility(View.VISIBLE);
			holder.reservation.setTextColor(Color.parseColor("#f00000"));
			holder.reservation.setVisibility(View.VISIBLE);
		} else {
			if (mobileFriendlyWebsite && items.get(position).getOfferInfo().isOnlineCode()) {
				holder.reservation.setText(R.string.ActSingleOffer_txt_mobilyFriendly);
				holder.reservation.setTextColor(Color.parseColor("#3875db"));
				holder.reservation.setVisibility(View.VISIBLE);
			} else {
				holder.reservation.setVisibility(View.GONE);
			}
		}
	}
	
	private void setOfferText(Holder holder, int position){
		holder.offer.setText(items.get(position).getOfferInfo().getTitle());
		// The colour is set on every bind so a reused view always ends up black.
		holder.offer.setTextColor(Color.BLACK);
	}
	
	private void setTime(Holder holder, int position){
		if (items.get(position).getOfferInfo().isTimeSensitive()) {
			// BaseUtils.returnValidHours turns the offer's time bit value into display text.
			// Offers that are not time-sensitive hide the whole time row, not just the text.
			holder.time.setText(BaseUtils.returnValidHours(items.get(position).getOfferInfo().getOfferTimesBitValue()));
			holder.rTime.setVisibility(View.VISIBLE);
		} else {
			holder.rTime.setVisibility(View.GONE);
		}	
	}
	
	private void setBackground(DealHolder holder){
		holder.rBackground.setBackgroundColor(ctx.getResources().getColor(R.color.white));
	}
	
	private void setReservationText(DealHolder holder, int position){
		if (items.get(position).getOfferInfo().isCallToRedeem()) {
			holder.reservation.setText(R.string.ActSingleOffer_txt_telephoneOffer);
			holder.reservation.setTextColor(Color.parseColor("#f00000"));
			holder.reservation.setVisibility(View.VISIBLE);
		} else if (items.get(position).getOfferInfo().isReservationRequired()) {
			holder.reservation.setVisibility(View.VISIBLE);
			holder.reservation.setTextColor(Color.parseColor("#f00000"));
			holder.reservation.setVisibility(View.VISIBLE);
		} else {
			if (mobileFriendlyWebsite && items.get(position).getOfferInfo().isOnlineCode()) {
				holder.reservation.setText(R.string.ActSingleOffer_txt_mobilyFriendly);
				holder.reservation.setTextColor(Color.parseColor("#3875db"));
				holder.reservation.setVisibility(View.VISIBLE);
			} else {
				holder.reservation.setVisibility(View.GONE);
			}
		}
	}
	
	private void setMainImage(DealHolder holder, int position){
		// The grey backdrop shows while getImage returns null because the picture is not cached
		// yet. That call also starts the download, and the picture appears only when the card is
		// bound again.
		holder.iLogo.setBackgroundColor(Color.parseColor("#f2f2f2"));
		holder.iLogo.setImageDrawable(items.get(position).getImage());
	}
	
	private void setDealTitle(DealHolder holder, int position){
		holder.offer.setText(items.get(position).getOfferInfo().getTitle());
	}
	
	private void setDealTime(DealHolder holder, int position){
		if (items.get(position).getOfferInfo().isTimeSensitive()) {
			holder.time.setText(BaseUtils.returnValidHours(items.get(position).getOfferInfo().getOfferTimesBitValue()));
			holder.rTime.setVisibility(View.VISIBLE);
		} else {
			holder.rTime.setVisibility(View.GONE);
		}
	}
	
	private void setPrice(DealHolder holder, int position){
		// The formatter is rebuilt from each offer's currency before the savings and price are
		// formatted, so the shared field matches the item being bound. It must run before the two
		// currency calls below.
		currencyFormatter = BaseUtils.getNumberFormat(items.get(position).getOfferInfo().getCurrency());
		holder.tSaving.setText(items.get(position).getOfferInfo().getTotalSavingsCurrency(currencyFormatter));
		// trim shortens the discount before the percent sign is added, so 25.0 shows as 25%.
		holder.tDiscount.setText(trim(items.get(position).getOfferInfo().getDiscountValue()) + "%");
		holder.tCost.setText(items.get(position).getOfferInfo().getPriceWithCurrency(currencyFormatter));
		holder.tPurchase.setText(items.get(position).getOfferInfo().getTotalPurchaseCount() + " " + ctx.getString(R.string.ActDealVenue_txt_alreadyBought));
	}
	
	private void setLimited(DealHolder holder, int position){
		if (!fromWallet) {
			// Remaining stock is maxBids minus totalPurchaseCount. The line shows only when
			// maxBids is positive and fewer than 10 remain. With 50 max and 45 bought, remaining
			// is 5, the plural string is used and the format receives 5 + 1 = 6. Exactly one
			// remaining picks the singular string.
			if (items.get(position).getOfferInfo().getMaxBids() > 0 && (items.get(position).getOfferInfo().getMaxBids() - items.get(position).getOfferInfo().getTotalPurchaseCount()) < 10) {
				holder.limited.setVisibility(View.VISIBLE);
				String message;
				if ((items.get(position).getOfferInfo().getMaxBids() - items.get(position).getOfferInfo().getTotalPurchaseCount()) == 1){
					message = ctx.getString(R.string.ActDealVenue_dlg_deal);
				} else {
					message = ctx.getString(R.string.ActDealVenue_dlg_deals);
				}
				holder.limited.setText(String.format(ctx.getString(R.string.ActDealVenue_txt_limitedQuantity), items.get(position).getOfferInfo().getMaxBids() - items.get(position).getOfferInfo().getTotalPurchaseCount() + 1, message));
			} else {
				// INVISIBLE keeps the line's space in the layout, unlike GONE.
				holder.limited.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.limited.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setBought(DealHolder holder, int position){
		// A purchase end of zero or below hides the bought row but keeps its space.
		if (items.get(position).getOfferInfo().getPurchaseEnd() <= 0) {
			holder.lBought.setVisibility(View.INVISIBLE);
		} else {
			holder.lBought.setVisibility(View.VISIBLE);
		}
	}
	private void setOfferText(CouponHolder holder, int position){
		holder.offer.setText(items.get(position).getOfferInfo().getTitle());
		holder.offer.setTextColor(Color.BLACK);
	}
	
	private void setOfferDescription(CouponHolder holder, int position){
		// Only the first term is shown. With null or empty terms the description view is left as
		// it was.
		if (items.get(position).getOfferInfo().getTerms() != null && items.get(position).getOfferInfo().getTerms().length > 0) {
			OfferTerm offerTerm = items.get(position).getOfferInfo().getTerms()[0];
			holder.description.setText(offerTerm.getDescription());
			holder.description.setTextColor(Color.BLACK);
		}	
	}
	
	private void setMainImage(CouponHolder holder, int position){
		holder.iLogo.setBackgroundColor(Color.parseColor("#f2f2f2"));
		holder.iLogo.setImageDrawable(items.get(position).getImage());
	}
	
	
	/**
	 * Shortens the discount text to its whole part when that has two digits or more, else to
	 * three characters: 25.0 becomes "25", 100.0 becomes "100", 5.5 stays "5.5" and 5.25
	 * becomes "5.2".
	 */
	private static String trim(double discount) {
		// A negative value such as -5.5 has its dot at index 2, so it becomes "-5".
		String ret = String.valueOf(discount);
		if (ret.length() > 3) {
			int dot = ret.indexOf('.');
			ret = ret.substring(0, dot > 1 ? dot : 3);
		}
		return ret;
	}
	
	/**
	 * Caches the child views of a plain voucher block in the view's tag, so rebinding skips
	 * findViewById.
	 */
	private static class Holder {
		TextView offer;
		RelativeLayout rBackground;
		TextView reservation;
		RelativeLayout rTime;
		TextView time;
	}
	
	/**
	 * Child views of a deal block, including the price, discount, savings and purchase-count
	 * fields filled by setPrice.
	 */
	private static class DealHolder {
		ImageView iLogo;
		RelativeLayout rBackground;
		RelativeLayout rTime;
		TextView offer;
		TextView reservation;
		AutoResizeTextView tCost;
		AutoResizeTextView tDiscount;
		AutoResizeTextView tSaving;
		AutoResizeTextView tPurchase;
		TextView time;
		LinearLayout lBought;
		TextView limited;
	}
	
	/**
	 * Child views of a coupon block; it has no time or reservation rows.
	 */
	private static class CouponHolder {
		ImageView iLogo;
		RelativeLayout rBackground;
		TextView offer;
		TextView description;
	}
	
	/**
	 * Destroy gallery vouchers items
	 */
	public void cleanVouchers() {
		// Each item's handlers are released before the shared list is emptied. Because the context
		// is dropped, getView and the setters will fail if called afterwards, and getCount returns
		// zero.
		if(items != null) {
			for(GalleryVoucherItem item : items) {
				item.cleanObject();
			}
			items.clear();
		}
		
		ctx = null;
	}
}
