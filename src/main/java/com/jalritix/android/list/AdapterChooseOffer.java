/*
 * Binds a list of OfferInfo items into RecyclerView rows, using the header/footer base adapter
 * with no headers and no footer rows. The constructor resolves the theme accent colour and the tag
 * strings once. onBindContentItemViewHolder then fills each row from the item at that position: it
 * greys out unavailable offers, builds "not valid on" sentences for days and months, picks a
 * coloured title prefix, and shows or hides the expiry, usage, branch, distance and saved fields.
 * Row taps go through ViewHolderImage to the RecyclerViewClickListener with the adapter position,
 * and getOffer turns that position back into the OfferInfo.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.items.OfferInfo;

import java.util.ArrayList;

public class AdapterChooseOffer extends HeaderFooterRecyclerViewAdapter {

	/**
	 * Receives row taps and is handed to every content holder created; it may be null, in which
	 * case taps are ignored.
	 */
	private RecyclerViewClickListener recyclerViewClickListener;

	/**
	 * Callback for a tap on an offer row; position is the adapter position, which equals the index
	 * into items because there are no headers.
	 */
	public interface RecyclerViewClickListener {
		public void itemClicked(int position);
	}

	/**
	 * Footer row count; nothing in this class changes it, so it stays 0 and no footer row is laid
	 * out.
	 */
	private int nFooter = 0;

	/**
	 * Accent colour as "#RRGGBB", built once in the constructor and used for the secret-code and
	 * exclusive prefixes.
	 */
	private String color;
	private String exclusiveTag;
	private String communityeTag;
	private String secretCodeTag;
	private String secretOfferTitle;

	/**
	 * One logo URL shared by every row, so each row shows the same image rather than one per
	 * offer.
	 */
	private String logoImageUrl;

	Context ctx;

	/**
	 * Held by reference, not copied, so resetAdapter clears the caller's own list and changes the
	 * caller makes show up at the next bind.
	 */
	private ArrayList<OfferInfo> items = null;

	public AdapterChooseOffer(RecyclerViewClickListener recyclerViewClickListener, ArrayList<OfferInfo> items, Context ctx, String logoImageUrl) {
		this.recyclerViewClickListener = recyclerViewClickListener;
		this.items = items;
		this.ctx = ctx;
		this.logoImageUrl = logoImageUrl;

		// Accent colour as an HTML colour string for the tag prefixes
		TypedValue typedValue = new TypedValue();
		ctx.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
		// Only the RGB part is kept, as six hex digits: 0xFFE91E63 gives "#E91E63".
		color = String.format("#%06X", typedValue.data & 0xFFFFFF);

		// Tag and placeholder strings are loaded once here rather than on every bind.
		exclusiveTag = this.ctx.getString(R.string.row_exclusive);
		communityeTag = this.ctx.getString(R.string.row_community);
		secretCodeTag = this.ctx.getString(R.string.row_secretcode);
		secretOfferTitle = this.ctx.getString(R.string.secret_code_offerTitle);
	}

	protected int getFooterItemCount() {
		return nFooter;
	}

	@Override
	protected int getHeaderItemCount() {
		return 0;
	}

	/**
	 * A null list counts as empty, so the adapter can be built before data arrives.
	 */
	protected int getContentItemCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
		// getHeaderItemCount reports 0 headers, so no header holder is built here.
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
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_choose_offer, parent, false);
		return new ViewHolderImage(itemView, recyclerViewClickListener);
	}

	@Override
	protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Content rows are always ViewHolderImage, since onCreateContentItemViewHolder builds only
		// that type.
		final ViewHolderImage image = (ViewHolderImage) holder;
		// The tag is the position with a leading space, e.g. " 3" for position 3.
		image.logo.setTag(" " + position);
		image.logo.setDefaultImageResId(R.drawable.no_img_yet);
		image.logo.setImageUrl(Utils.getImagePath(null, logoImageUrl, null, ctx, Constants.LOGO), App.getImageLoader(), true);

		// Both branches set every colour and the logo filter because holders are recycled: a row
		// last bound to an unavailable offer would otherwise stay grey. defaultColor is the title
		// colour captured when the holder was created.
		if (items.get(position).isAvailable()){
			image.logo.setColorFilter(null);

			image.title.setTextColor(image.defaultColor);
			image.valid.setTextColor(image.defaultColor);
			image.validMonths.setTextColor(image.defaultColor);
			image.expiry.setTextColor(image.defaultColor);
			image.usages.setTextColor(image.defaultColor);
			image.distance.setTextColor(image.defaultColor);
			image.branches.setTextColor(image.defaultColor);
			image.saved.setTextColor(image.defaultColor);
		} else {
			image.logo.setColorFilter(BaseUtils.getGrayscaleMatrixFilter());

			image.title.setTextColor(Color.GRAY);
			image.valid.setTextColor(Color.GRAY);
			image.validMonths.setTextColor(Color.GRAY);
			image.expiry.setTextColor(Color.GRAY);
			image.usages.setTextColor(Color.GRAY);
			image.distance.setTextColor(Color.GRAY);
			image.branches.setTextColor(Color.GRAY);
			image.saved.setTextColor(Color.GRAY);
		}

		//Invalid Days
		String daysNotAvailable = Utils.getDaysNotAvailable(ctx, items.get(position).getInvalidDays());
		// An empty string means no excluded days and hides the line with GONE.
		if (!daysNotAvailable.equals("")) {
			String[] daysSplit = daysNotAvailable.split(",");
			String daysNA = null;
			// Three or more names are joined with commas, with the ActSingleOffer_txt_or text
			// before the last: "A,B,C" becomes "A, B <or> C", where <or> is that text.
			if (daysSplit.length > 2) {
				for (int index = 0; index < daysSplit.length; index++) {
					if (index == 0) {
						daysNA = daysSplit[index];
					} else if (index == (daysSplit.length - 1)) {
						daysNA = daysNA + " " + ctx.getResources().getString(R.string.ActSingleOffer_txt_or) + " " + daysSplit[index];
					} else {
						daysNA = daysNA + ", " + daysSplit[index];
					}
				}
			} else {
				// One or two names: a single name stands alone, and two are joined as "A <or> B".
				for (int index = 0; index < daysSplit.length; index++) {
					if (index == 0) {
						daysNA = daysSplit[index];
					} else {
						daysNA = daysNA + " " + ctx.getResources().getString(R.string.ActSingleOffer_txt_or) + " " + daysSplit[index];
					}
				}
			}

			image.valid.setVisibility(View.VISIBLE);
			image.valid.setText(ctx.getResources().getString(R.string.ActSingleOffer_txt_offerNotValid) + " " + daysNA);
		} else {
			image.valid.setVisibility(View.GONE);
		}

		//Invalid Months
		String monthsNotAvailable = Utils.getMonthsNotAvailable(ctx, items.get(position).getInvalidMonths());
		// Same joining rules as the days above, applied to the months the offer is not valid in.
		if (!monthsNotAvailable.equals("")) {
			String[] monthsSplit = monthsNotAvailable.split(",");
			String monthsNA = null;
			if (monthsSplit.length > 2) {
				for (int index = 0; index < monthsSplit.length; index++) {
					if (index == 0) {
						monthsNA = monthsSplit[index];
					} else if (index == (monthsSplit.length - 1)) {
						monthsNA = monthsNA + " " + ctx.getResources().getString(R.string.ActSingleOffer_txt_or) + " " + monthsSplit[index];
					} else {
						monthsNA = monthsNA + ", " + monthsSplit[index];
					}
				}
			} else {
				for (int index = 0; index < monthsSplit.length; index++) {
					if (index == 0) {
						monthsNA = monthsSplit[index];
					} else {
						monthsNA = monthsNA + " " + ctx.getResources().getString(R.string.ActSingleOffer_txt_or) + " " + monthsSplit[index];
					}
				}
			}

			image.validMonths.setVisibility(View.VISIBLE);
			image.validMonths.setText(ctx.getResources().getString(R.string.ActSingleOffer_txt_offerNotValidMonth) + " " + monthsNA);
		} else {
			image.validMonths.setVisibility(View.GONE);
		}

		// Prefix priority is secret code, then exclusive, then community; at most one prefix is
		// shown per row.
		if (items.get(position).isSecretCode()) {
			// Without a login cookie, the real title of a secret-code offer is replaced by the
			// generic secret offer title.
			if (Settings.login_cookie != null) {
				image.title.setText(Html.fromHtml("<font color=" + color + ">" + secretCodeTag + " </font>" + items.get(position).getTitle()));
			} else {
				image.title.setText(Html.fromHtml("<font color=" + color + ">" + secretCodeTag + " </font>" + secretOfferTitle));
			}
		} else if (items.get(position).isExclusive()) {
			image.title.setText(Html.fromHtml("<font color=" + color + ">" + exclusiveTag + " </font>" + items.get(position).getTitle()));
		} else if (items.get(position).isCommunityCode()) {
			// Community offers take their prefix colour from their own colour resource instead of
			// the accent colour.
			int communitycolorGreen = ContextCompat.getColor(ctx, R.color.community_colors);
			image.title.setText(Html.fromHtml("<font color=" + communitycolorGreen + ">" + communityeTag + " </font>" + items.get(position).getTitle()));
		} else {
			image.title.setText(items.get(position).getTitle());
		}

		//Expiration Date
		if (items.get(position).getValidTilldEEEEddMMMMMyyyy() != null && !items.get(position).getValidTilldEEEEddMMMMMyyyy().equals("")) {
			// Shown only when the date string is non-null and non-empty; otherwise the line is
			// hidden with GONE.
			image.expiry.setVisibility(View.VISIBLE);
			image.expiry.setText(ctx.getResources().getString(R.string.VoucherBlock_txt_expires) + " " + items.get(position).getValidTilldEEEEddMMMMMyyyy());
		} else {
			image.expiry.setVisibility(View.GONE);
		}

		//Usages left
		if (items.get(position).isAllowUnlimitedUsage()) {
			image.usages.setText(ctx.getResources().getString(R.string.VoucherBlock_txt_unlimited_usages));
		} else if (items.get(position).getUsageLeft() == 1) {
			image.usages.setText(items.get(position).getUsageLeft()+" "+ctx.getResources().getString(R.string.VoucherBlock_txt_redemptions_single));
		} else {
			// Any count other than 1, including 0, takes the plural label, so 3 gives "3 "
			// followed by the plural text; unlimited offers skip the count entirely.
			image.usages.setText(items.get(position).getUsageLeft()+" "+ctx.getResources().getString(R.string.VoucherBlock_txt_redemptions));
		}

		//Branches
		if (items.get(position).getTotalBranches() > 0) {
			// Reads as the pre text, the count, then the singular suffix for exactly one branch or
			// the plural suffix otherwise.
			image.branches.setVisibility(View.VISIBLE);
			image.branches.setText(ctx.getResources().getString(R.string.VoucherBlock_txt_branch_pre) + " " + items.get(position).getTotalBranches() + " " +
					((items.get(position).getTotalBranches() == 1) ? ctx.getResources().getString(R.string.VoucherBlock_txt_branchsingle_post) : ctx.getResources().getString(R.string.VoucherBlock_txt_branch_post)));

			if (items.get(position).getFirstBranch() != null) {
				image.distance.setVisibility(View.VISIBLE);
				image.distance.setText(Utils.getDistanceOffer(items.get(position).getFirstBranch().distance, ctx));
			} else {
				// INVISIBLE rather than GONE keeps the distance view's space in the row layout.
				image.distance.setVisibility(View.INVISIBLE);
			}
		} else {
			// With no branches, both views stay INVISIBLE, so the row keeps its height.
			image.branches.setVisibility(View.INVISIBLE);
			image.distance.setVisibility(View.INVISIBLE);
		}

		if (items.get(position).isOfferInCloud()) {
			image.saved.setVisibility(View.VISIBLE);
		} else {
			image.saved.setVisibility(View.GONE);
		}
	}

	/**
	 * Empties the shared items list in place; the list object itself stays the same.
	 */
	public void resetAdapter() {
		if (items != null)
			items.clear();
	}

	/**
	 * Holds the views of one offer row, looked up once, and forwards taps on the whole row to the
	 * listener.
	 */
	public static class ViewHolderImage extends RecyclerView.ViewHolder implements View.OnClickListener {
		public NetworkImageView logo;
		public TextView title;
		public TextView valid;
		public TextView validMonths;
		public TextView expiry;
		public TextView usages;
		public TextView branches;
		public TextView distance;
		public TextView saved;


		/**
		 * The title colour as inflated, before any binding; it restores rows after an unavailable
		 * offer greyed them.
		 */
		private final int defaultColor;
		RecyclerViewClickListener recyclerViewClickListener;

		public ViewHolderImage(View v, RecyclerViewClickListener recyclerViewClickListener) {
			super(v);

			v.setOnClickListener(this);
			this.recyclerViewClickListener = recyclerViewClickListener;

			logo = (NetworkImageView)v.findViewById(R.id.VoucherBlock_img_offer);
			title = (TextView)v.findViewById(R.id.ActSingleOffer_row_txt_title);
			valid = (TextView)v.findViewById(R.id.VoucherBlock_txt_valid);
			validMonths = (TextView)v.findViewById(R.id.VoucherBlock_txt_validMonths);
			expiry = (TextView)v.findViewById(R.id.VoucherBlock_txt_expiry);
			usages = (TextView)v.findViewById(R.id.VoucherBlock_txt_numberUsages);
			branches = (TextView)v.findViewById(R.id.VoucherBlock_txt_available_in_branches);
			distance = (TextView)v.findViewById(R.id.VoucherBlock_txt_distance);
			saved = (TextView)v.findViewById(R.id.VoucherBlock_txt_saved);

			defaultColor = title.getCurrentTextColor();
		}

		@Override
		public void onClick(View view) {
			if (recyclerViewClickListener != null) {
				// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
				// removed or before layout.
				recyclerViewClickListener.itemClicked(getAdapterPosition());
			}
		}
	}

	/**
	 * Empty holder for the view_footer layout; it has no binding.
	 */
	public static class ViewHolderFooter extends RecyclerView.ViewHolder {

		public ViewHolderFooter(View v) {
			super(v);
		}
	}

	public OfferInfo getOffer(int position){
		// Null only when items is null; a position outside the list throws
		// IndexOutOfBoundsException from ArrayList.get.
		return (items != null) ? items.get(position) : null;
	}
}
