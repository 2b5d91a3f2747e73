/*
 * Shows a list of merchants in a RecyclerView, with one row per merchant that describes the
 * merchant's first offer, plus optional footer rows from the header/footer base adapter. Each row
 * shows the logo, a title with an accent-coloured tag, the days and months the offer is not valid,
 * expiry, redemptions left, branch count and distance, and a saved marker. Rows whose first offer
 * is unavailable are drawn in gray. A tap flows from ViewHolderImage to the
 * RecyclerViewClickListener as an adapter position, and the host can read that merchant back with
 * getOffer.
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
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;

/**
 * The list is kept by reference, so changes the caller makes to it, or that resetAdapter makes,
 * affect both sides.
 */
public class AdapterSimilarOffers extends HeaderFooterRecyclerViewAdapter {
    private  RecyclerViewClickListener recyclerViewClickListener;
    Context ctx;
    private ArrayList<Merchant> items;
    /**
     * The number of footer rows reported to the base adapter; it starts at 0, so no footer is
     * counted by default.
     */
    private int nFooter = 0;
    /**
     * The theme accent colour as a "#RRGGBB" string, worked out once in the constructor and reused
     * for every title tag.
     */
    private String color;
    private String exclusiveTag;
    private String communityeTag;
    private String secretCodeTag;
    private String secretOfferTitle;

    public AdapterSimilarOffers(RecyclerViewClickListener clickListener,ArrayList<Merchant> items,Context ctx) {
        recyclerViewClickListener = clickListener;
        this.items = items;
        this.ctx=ctx;

        TypedValue typedValue = new TypedValue ();
        ctx.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        String hexColor = Integer.toHexString(typedValue.data);
        // Only the RGB part is kept, as six hex digits. For example 0xFF3F51B5 becomes "#3F51B5".
        // The result is spliced into a <font color=...> tag in the row titles.
        color = String.format("#%06X", 0xFFFFFF & typedValue.data);
        // The tag strings are read once here so that binding a row does not look up resources for
        // them again.
        exclusiveTag=this.ctx.getString(R.string.row_exclusive);
        communityeTag=this.ctx.getString(R.string.row_community);
        secretCodeTag=this.ctx.getString(R.string.row_secretcode);
        secretOfferTitle=this.ctx.getString(R.string.secret_code_offerTitle);

        notifyDataSetChanged();
    }

    /**
     * Clears the caller's own list object in place, because the adapter holds the same reference.
     */
    public void resetAdapter(){
        if(items != null)items.clear();
    }
    /**
     * Returns null only when no list was given; an index outside the list still throws from
     * ArrayList.get.
     */
    public Merchant getOffer(int pos){
        if(items != null)
        return items.get(pos);
        else
            return null;
    }

    /**
     * Holds the views of one offer row and keeps the title's original text colour, so that a
     * recycled row can be switched back from gray.
     */
    public static class ViewHolderImage extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final int defaultColor;
        RecyclerViewClickListener recyclerViewClickListener;
        public NetworkImageView logo;
        public TextView title;
        public TextView valid;
        public TextView validMonths;
        public TextView expiry;
        public TextView usages;
        public TextView branches;
        public TextView distance;
        public TextView saved;
        public ViewHolderImage(View v,RecyclerViewClickListener rcl) {
            super(v);
            v.setOnClickListener(this);
            recyclerViewClickListener=rcl;
            logo = v.findViewById(R.id.VoucherBlock_img_offer);
            title = v.findViewById(R.id.ActSingleOffer_row_txt_title);
            valid = v.findViewById(R.id.VoucherBlock_txt_valid);
            validMonths = v.findViewById(R.id.VoucherBlock_txt_validMonths);
            expiry = v.findViewById(R.id.VoucherBlock_txt_expiry);
            usages = v.findViewById(R.id.VoucherBlock_txt_numberUsages);
            branches = v.findViewById(R.id.VoucherBlock_txt_available_in_branches);
            distance = v.findViewById(R.id.VoucherBlock_txt_distance);
            saved = v.findViewById(R.id.VoucherBlock_txt_saved);
          // This colour is later applied to every text view in the row, not only to the title,
          // when the offer is available.
          defaultColor = title.getCurrentTextColor();
        }

        @Override
        public void onClick(View view) {
            // There are no header rows, so the adapter position passed on here matches the index
            // that getOffer expects.
            if(recyclerViewClickListener != null)
                recyclerViewClickListener.itemClicked(getAdapterPosition());
        }
    }
    public static class ViewHolderFooter extends RecyclerView.ViewHolder{

        public ViewHolderFooter(View v) {
            super(v);
        }
    }
    /**
     * Implemented by the host to react to a tap on a content row, given its adapter position.
     */
    public  interface RecyclerViewClickListener {
        public void itemClicked(int position);

    }
    @Override
    protected int getHeaderItemCount() {
        // There are no header rows, so content rows start at adapter position 0.
        return 0;
    }

    @Override
    protected int getFooterItemCount() {
        return nFooter;
    }
    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }
    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }
    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_footer, parent, false);
        ViewHolderFooter vh = new ViewHolderFooter(v);
        return vh;
    }
    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Each content row gets the shared click listener, so taps reach the host without the
        // adapter handling them.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_choose_offer, parent, false);
        ViewHolderImage vh = new ViewHolderImage(v, recyclerViewClickListener);
        return vh;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderImage vh = (ViewHolderImage) holder;
        // The tag holds the position with a leading space; for position 3 it is " 3".
        vh.logo.setTag(" " + position);
        vh.logo.setDefaultImageResId(R.drawable.no_img_yet);
        vh.logo.setImageUrl(Utils.getImagePath(null,items.get(position).merchantLogo,null,ctx,Constants.LOGO),App.getImageLoader(),true);
        // Both branches set every colour, because holders are reused: without the reset, a row
        // once grayed would stay gray when it is rebound to an available offer.
        if(items.get(position).getFirstOffer().isAvailable()){
            vh.logo.setColorFilter(null);
            vh.title.setTextColor(vh.defaultColor);
            vh.valid.setTextColor(vh.defaultColor);
            vh.validMonths.setTextColor(vh.defaultColor);
            vh.expiry.setTextColor(vh.defaultColor);
            vh.usages.setTextColor(vh.defaultColor);
            vh.distance.setTextColor(vh.defaultColor);
            vh.branches.setTextColor(vh.defaultColor);
            vh.saved.setTextColor(vh.defaultColor);
        }else{
            vh.logo.setColorFilter( BaseUtils.getGrayscaleMatrixFilter());
            vh.title.setTextColor(Color.GRAY);
            vh.valid.setTextColor(Color.GRAY);
            vh.validMonths.setTextColor(Color.GRAY);
            vh.expiry.setTextColor(Color.GRAY);
            vh.usages.setTextColor(Color.GRAY);
            vh.distance.setTextColor(Color.GRAY);
            vh.branches.setTextColor(Color.GRAY);
            vh.saved.setTextColor(Color.GRAY);
        }
        //Day validity
        String days = Utils.getDaysNotAvailable(ctx, items.get(position).getFirstOffer().getInvalidDays());
        // The comma-separated day names are joined into readable text. With three or more parts,
        // "A,B,C" becomes "A, B" followed by the "or" string and "C". With two parts, "A,B"
        // becomes "A", "or", "B". One part is shown as it is.
        if(!days.equals("")){
            String[] partsString =days.split(",");
            String finalString=null;
            if(partsString.length>2)
                for(int i=0 ;i< partsString.length;i++)
                    if(i==0)finalString=partsString[i];
                    else if(i==partsString.length-1)finalString=finalString+" "+ctx.getResources().getString(R.string.ActSingleOffer_txt_or)+" "+partsString[i];
                    else finalString=finalString+", "+ partsString[i];
            else
                for(int i=0 ;i< partsString.length;i++)
                    if(i==0)finalString=partsString[i];
                    else finalString=finalString+" "+ctx.getResources().getString(R.string.ActSingleOffer_txt_or)+" "+partsString[i];
            vh.valid.setVisibility(View.VISIBLE);
            vh.valid.setText(ctx.getResources().getString(R.string.ActSingleOffer_txt_offerNotValid)+" "+finalString);
        }else
            vh.valid.setVisibility(View.GONE);
        //Months Validity
        String months = Utils.getMonthsNotAvailable(ctx, items.get(position).getFirstOffer().getInvalidMonths());
        // The same joining rule as for days is applied to the invalid months, and the months line
        // is hidden when none are returned.
        if(!months.equals("")){
            String[] partsString =months.split(",");
            String finalString=null;
            if(partsString.length>2)
                for(int i=0 ;i< partsString.length;i++)
                    if(i==0)finalString=partsString[i];
                    else if(i==partsString.length-1)finalString=finalString+" "+ctx.getResources().getString(R.string.ActSingleOffer_txt_or)+" "+partsString[i];
                    else finalString=finalString+", "+ partsString[i];
            else
                for(int i=0 ;i< partsString.length;i++)
                    if(i==0)finalString=partsString[i];
                    else finalString=finalString+" "+ctx.getResources().getString(R.string.ActSingleOffer_txt_or)+" "+partsString[i];
            vh.validMonths.setVisibility(View.VISIBLE);
            vh.validMonths.setText(ctx.getResources().getString(R.string.ActSingleOffer_txt_offerNotValidMonth)+" "+finalString);
        }else
            vh.validMonths.setVisibility(View.GONE);

        // The checks run in order, so secret code wins over exclusive, which wins over community.
        // A secret code offer shows its real title only when Settings.login_cookie is set;
        // otherwise it shows the generic secret offer title.
        if(items.get(position).isFirstSecretCode()){
            if(Settings.login_cookie!=null)
                vh.title.setText(Html.fromHtml("<font color="+color+">"+secretCodeTag+" </font>"+items.get(position).getFirstTitle()));
            else
            vh.title.setText(Html.fromHtml("<font color="+color+">"+secretCodeTag+" </font>"+secretOfferTitle));
        }else if(items.get(position).isFirstExclusive()) vh.title.setText(Html.fromHtml("<font color="+color+">"+exclusiveTag+" </font>"+items.get(position).getFirstOffer().getTitle()));
        else if(items.get(position).isFirstCommunityCode()) vh.title.setText(Html.fromHtml("<font color="+ContextCompat.getColor(ctx,R.color.community_colors)+">"+communityeTag+" </font>"+items.get(position).getFirstOffer().getTitle()));
        else vh.title.setText(items.get(position).getFirstOffer().getTitle());

        // A null or empty expiry string hides the line, so rows never show the "expires" label
        // with no date.
        if(items.get(position).getFirstOffer().getValidTilldEEEEddMMMMMyyyy() == null || items.get(position).getFirstOffer().getValidTilldEEEEddMMMMMyyyy().equals(""))
            vh.expiry.setVisibility(View.GONE);
        else{
            vh.expiry.setVisibility(View.VISIBLE);
            vh.expiry.setText(ctx.getResources().getString(R.string.VoucherBlock_txt_expires)+" "+items.get(position).getFirstOffer().getValidTilldEEEEddMMMMMyyyy());
        }

        // Unlimited offers show a fixed label. Otherwise the singular wording is used only when
        // exactly 1 use is left, so 0 and 5 both take the plural form.
        if(items.get(position).getFirstOffer().isAllowUnlimitedUsage()) 
            vh.usages.setText(ctx.getResources().getString(R.string.VoucherBlock_txt_unlimited_usages));
        else{
            if(items.get(position).getFirstOffer().getUsageLeft() == 1) 
                vh.usages.setText(items.get(position).getFirstOffer().getUsageLeft()+" "+ctx.getResources().getString(R.string.VoucherBlock_txt_redemptions_single));
        else                             
               vh.usages.setText(items.get(position).getFirstOffer().getUsageLeft()+" "+ctx.getResources().getString(R.string.VoucherBlock_txt_redemptions));
        }
        
        // The branch line appears only when the count is above zero and uses the singular suffix
        // for exactly one branch. INVISIBLE rather than GONE keeps the row's layout the same when
        // there are no branches.
        if(items.get(position).getTotalBranches() > 0 ) {
            vh.branches.setVisibility(View.VISIBLE);
            vh.branches.setText(ctx.getResources().getString(R.string.VoucherBlock_txt_branch_pre)+" "+items.get(position).getTotalBranches()+" "+(items.get(position).getTotalBranches() == 1 ?ctx.getResources().getString(R.string.VoucherBlock_txt_branchsingle_post):ctx.getResources().getString(R.string.VoucherBlock_txt_branch_post)));
            // Distance is taken from the first branch, so it is shown only when that branch
            // exists.
            if(items.get(position).getFirstBranch()!=null) {
                vh.distance.setVisibility(View.VISIBLE);
                vh.distance.setText(Utils.getDistanceOffer(items.get(position).getFirstBranch().distance,ctx));
            }else vh.distance.setVisibility(View.INVISIBLE);
        }else {
            vh.branches.setVisibility(View.INVISIBLE);
            vh.distance.setVisibility(View.INVISIBLE);
        }
        // The saved marker follows the offer's in-cloud flag and takes no space when hidden.
        if(items.get(position).getFirstOffer().isOfferInCloud()) vh.saved.setVisibility(View.VISIBLE);
        else vh.saved.setVisibility(View.GONE);
    }
    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
