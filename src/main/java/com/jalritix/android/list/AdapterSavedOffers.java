/*
 * Shows a list of saved merchants, one row per merchant built from its first offer, and lets the
 * user select rows for deletion. getContentItemViewType picks the large-image row when the first
 * offer has a main gallery image, and the plain row otherwise. onCreateContentItemViewHolder
 * inflates the matching layout, and onBindContentItemViewHolder dispatches on the holder class to
 * the matching bind method. Every content holder shares the adapter's single MultiSelector, so a
 * long press on any row puts the whole list into selection mode. Deletion goes in order:
 * getVenuesToDelete turns selected positions into ids from getFirstId, removeItems drops merchants
 * with those ids, and clearSelections leaves selection mode.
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
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;
import java.util.List;

public class AdapterSavedOffers extends HeaderFooterRecyclerViewAdapter {

    /**
     * View type codes returned by getContentItemViewType and switched on in
     * onCreateContentItemViewHolder. OFFER is also the fallback for out-of-range positions and
     * unknown types.
     */
    public static final int OFFER       = 0;
    public static final int OFFER_IMAGE = 1;
    /**
     * Footer row count reported to the base adapter through getFooterItemCount; it starts at 0.
     */
    private int nFooter = 0;

    /**
     * One selector for the whole list, handed to every content holder, so selection state and
     * selection mode are shared across all rows.
     */
    MultiSelector multiSelector = new MultiSelector();

    private RecyclerViewClickListener recyclerViewClickListener;
    /**
     * Held by reference, not copied, so resetAdapter, addEvents and removeItems also change the
     * list the caller passed in.
     */
    private ArrayList<Merchant> merchants;

    Context ctx;

    /**
     * Tag labels read once from string resources in the constructor and put in front of offer
     * titles in the bind methods.
     */
    private String exclusiveTag;
    private String communityeTag;
    private String secretCodeTag;
    private String secretOfferTitle;

    /**
     * Theme accent colour as a #RRGGBB string, used inside HTML font tags for the secret-code and
     * exclusive labels.
     */
    private String color;
    public AdapterSavedOffers(RecyclerViewClickListener recyclerViewClickListener, ArrayList<Merchant> merchants, Context ctx){

        // With resolveRefs set to true, resolveAttribute follows references to the final value, so
        // tv.data holds the packed colour int.
        TypedValue tv = new TypedValue();
        ctx.getTheme().resolveAttribute(R.attr.colorAccent, tv, true);
        int c = tv.data;
        // Only the RGB part is kept, as six hex digits: 0xFF3F51B5 becomes "#3F51B5".
        color = String.format("#%06X", c & 0xFFFFFF);

        this.recyclerViewClickListener = recyclerViewClickListener;
        this.merchants = merchants;
        this.ctx = ctx;

        exclusiveTag = ctx.getString(R.string.row_exclusive);
        communityeTag = ctx.getString(R.string.row_community);
        secretCodeTag = ctx.getString(R.string.row_secretcode);
        secretOfferTitle = ctx.getString(R.string.secret_code_offerTitle);

        notifyDataSetChanged();
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getFooterItemCount() {
        return nFooter;
    }

    @Override
    protected int getContentItemCount() {
        // A null list counts as empty, so the list shows no content rows instead of failing.
        return merchants != null? merchants.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_footer, parent, false);
        return new ViewHolderFooter(view);
    }

    @Override
    protected int getContentItemViewType(int position) {
        // Out-of-range positions fall back to the plain row instead of throwing from get; for
        // example, position 5 with 5 merchants returns OFFER.
        if (position < 0 || position >= merchants.size())
            return OFFER;

        //If true we have to display offers with the big picture
        Merchant merchant = merchants.get(position);
        // A merchant gets OFFER_IMAGE only when it and its first offer are non-null and that offer
        // has a main gallery image. bindOfferImageViewHolder relies on this, because it reads
        // getFirstOffer() without a null check.
        if (merchant != null &&
                merchant.getFirstOffer() != null &&
                merchant.getFirstOffer().getMainGalleryImage() != null) {
            return OFFER_IMAGE;
        }

        return OFFER;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case OFFER:
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offer, parent, false);
                return new OfferViewHolder(view, recyclerViewClickListener, multiSelector);
            }
            case OFFER_IMAGE:
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offer_image, parent, false);
                return new OfferImageViewHolder(view, recyclerViewClickListener, multiSelector);
            }
        }

        // Any other viewType falls back to the plain offer row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offer, parent, false);
        return new OfferViewHolder(view, recyclerViewClickListener, multiSelector);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch is on the holder's class rather than on the view type, so each holder is bound
        // by the method that matches its layout.
        if (holder instanceof OfferImageViewHolder) {
            bindOfferImageViewHolder(holder, position);
        }
        else {
            bindOfferViewHolder(holder, position);
        }
    }

    /**
     * Fills a plain row with the company name, expiry label, logo, tagged offer title and
     * availability colours. Each field is set on every branch, because recycled holders would
     * otherwise keep values from the row they showed before.
     */
    private void bindOfferViewHolder(RecyclerView.ViewHolder holder, int position) {

        OfferViewHolder offerHolder = (OfferViewHolder) holder;
        // Lets the text run past the view width on one line instead of wrapping.
        offerHolder.distance.setHorizontallyScrolling(true);
        offerHolder.company.setHorizontallyScrolling(true);

        offerHolder.company.setText(merchants.get(position).merchantName);

        if (merchants.get(position).getFirstValidTill() != null) {

            // The valid-till string is read with the pattern yyyy-MM-dd'T'HH:mm. When
            // isExpiredDate reports it as expired, a red EXPIRED label is shown; otherwise the
            // label is grey and made of the expires string, a space and the formatted date.
            if (BaseUtils.isExpiredDate(merchants.get(position).getFirstValidTill(), "yyyy-MM-dd'T'HH:mm")) {
                offerHolder.distance.setText("EXPIRED");
                offerHolder.distance.setTextColor(Color.RED);
            } else {
                offerHolder.distance.setText(ctx.getResources().getString(R.string.ListAdapterVoucherWallet_expires) + " " + merchants.get(position).getFirstValidFormatted());
                offerHolder.distance.setTextColor(Color.parseColor("#888888"));
            }
        }
        else {
            // With no valid-till date the label is emptied, so a recycled row does not keep an
            // expiry from its previous merchant.
            offerHolder.distance.setText("");
        }

        // The logo URL is built by Utils.getImagePath from the merchant logo field, with the
        // Constants.LOGO type.
        String imagePath = Utils.getImagePath(null, merchants.get(position).merchantLogo, null, ctx, Constants.LOGO);
        offerHolder.logo.setImageUrl(imagePath, App.getImageLoader(), true);

        // Tag priority is secret code, then exclusive, then community, and only the first match
        // gets a coloured prefix. A secret-code offer shows its real title only while
        // Settings.login_cookie is set; otherwise it shows the generic secretOfferTitle.
        if (merchants.get(position).isFirstSecretCode()) {
            if (Settings.login_cookie != null) {
                offerHolder.offer.setText(Html.fromHtml("<font color=" + color + ">" + secretCodeTag + " </font>" + merchants.get(position).getFirstTitle()));
            }
            else {
                offerHolder.offer.setText(Html.fromHtml("<font color=" + color + ">" + secretCodeTag + " </font>" + secretOfferTitle));
            }
        } else if (merchants.get(position).getFirstOffer() != null && merchants.get(position).getFirstOffer().isExclusive()) {
            offerHolder.offer.setText(Html.fromHtml("<font color=" + color + ">" + exclusiveTag + " </font>" + merchants.get(position).getFirstTitle()));
        } else if (merchants.get(position).getFirstOffer() != null && merchants.get(position).getFirstOffer().isCommunityCode()) {
            // The community prefix puts the colour resource's int from ContextCompat.getColor into
            // the font tag, not the hex string held in color.
            offerHolder.offer.setText(Html.fromHtml("<font color="+ContextCompat.getColor(ctx, R.color.community_colors)+">" + communityeTag + " </font>" + merchants.get(position).getFirstTitle()));
        }
        else {
            offerHolder.offer.setText(merchants.get(position).getFirstTitle());
        }

        // An offer that reports itself unavailable greys out both the offer and company text. A
        // merchant with no first offer takes the else branch and is drawn in black.
        if (merchants.get(position).getFirstOffer() != null && !merchants.get(position).getFirstOffer().isAvailable()) {
            offerHolder.offer.setTextColor(Color.GRAY);
            offerHolder.company.setTextColor(Color.GRAY);
        }
        else {
            offerHolder.offer.setTextColor(Color.BLACK);
            offerHolder.company.setTextColor(Color.BLACK);
        }
    }

    /**
     * Fills a large-image row with the same steps as bindOfferViewHolder, plus the main image.
     * getFirstOffer() is used without a null check, relying on getContentItemViewType giving this
     * layout only to merchants that have a first offer.
     */
    private void bindOfferImageViewHolder(RecyclerView.ViewHolder holder, int position) {

        OfferImageViewHolder offerHolder = (OfferImageViewHolder) holder;
        offerHolder.distance.setHorizontallyScrolling(true);
        offerHolder.company.setHorizontallyScrolling(true);

        offerHolder.offer.setText(merchants.get(position).getFirstTitle());
        offerHolder.company.setText(merchants.get(position).merchantName);

        if (!merchants.get(position).getFirstOffer().isAvailable()) {
            offerHolder.offer.setTextColor(Color.GRAY);
            offerHolder.company.setTextColor(Color.GRAY);
        }
        else {
            offerHolder.offer.setTextColor(Color.BLACK);
            offerHolder.company.setTextColor(Color.BLACK);
        }

        String imagePath = Utils.getImagePath(null, merchants.get(position).merchantLogo, null, ctx, Constants.LOGO);
        offerHolder.logo.setImageUrl(imagePath, App.getImageLoader(), true);
        // The error image is set before the load starts, so it is in place if the request fails.
        offerHolder.image.setErrorImageResId(R.drawable.no_img_yet_big);
        offerHolder.image.setImageUrl(
                Utils.getImagePath(null, merchants.get(position).getFirstOffer().getMainImage()
                        , null, ctx, 0), App.getImageLoader(), true);

        // The title is set again here with the same tag rules as in bindOfferViewHolder, so the
        // prefixed form is the one that is shown.
        if (merchants.get(position).isFirstSecretCode()) {
            if (Settings.login_cookie != null) {
                offerHolder.offer.setText(Html.fromHtml("<font color=" + color + ">" + secretCodeTag + " </font>" + merchants.get(position).getFirstTitle()));
            }
            else {
                offerHolder.offer.setText(Html.fromHtml("<font color=" + color + ">" + secretCodeTag + " </font>" + secretOfferTitle));
            }
        } else if (merchants.get(position).getFirstOffer().isExclusive()) {
            offerHolder.offer.setText(Html.fromHtml("<font color=" + color + ">" + exclusiveTag + " </font>" + merchants.get(position).getFirstTitle()));
        } else if (merchants.get(position).getFirstOffer().isCommunityCode()) {
            offerHolder.offer.setText(Html.fromHtml("<font color="+ContextCompat.getColor(ctx, R.color.community_colors)+">" + communityeTag + " </font>" + merchants.get(position).getFirstTitle()));
        }
        else {
            offerHolder.offer.setText(merchants.get(position).getFirstTitle());
        }

        if (merchants.get(position).getFirstValidTill() != null) {
            if (BaseUtils.isExpiredDate(merchants.get(position).getFirstValidTill(), "yyyy-MM-dd'T'HH:mm")) {
                offerHolder.distance.setText("EXPIRED");
                offerHolder.distance.setTextColor(Color.RED);
            } else {
                offerHolder.distance.setText(ctx.getResources().getString(R.string.ListAdapterVoucherWallet_expires) + " " + merchants.get(position).getFirstValidFormatted());
                offerHolder.distance.setTextColor(Color.parseColor("#888888"));
            }
        }
        else {
            offerHolder.distance.setText("");
        }
    }

    /**
     * Callbacks to the screen hosting the list. itemClicked gets the adapter position and the
     * row's logo view; multichoiceStatus fires when a long press turns on selection mode.
     */
    public interface RecyclerViewClickListener {
        void itemClicked(int position, View view);
        void multichoiceStatus();
    }

    /**
     * Empties the list in place without notifying RecyclerView. addEvents calls
     * notifyDataSetChanged, so a reset followed by addEvents refreshes the view.
     */
    public void resetAdapter(){

        if(merchants != null)
            merchants.clear();

    }

    /**
     * Appends to the existing list rather than replacing it. If the adapter was built with a null
     * list, nothing is added but the view is still refreshed.
     */
    public void addEvents(ArrayList<Merchant> merchants){

        if(this.merchants != null)
            this.merchants.addAll(merchants);

        notifyDataSetChanged();
    }

    /**
     * Returns null only when the list is null; an out-of-range position throws from ArrayList.get.
     */
    public Merchant getItem(int position){
        if(merchants != null)
            return merchants.get(position);

        return null;
    }

    /**
     * Linear search that returns the first merchant whose getFirstId equals id, or null when none
     * matches or the list is null.
     */
    public Merchant getMerchantById(int id){
        Merchant merchant = null;

        if(merchants != null)
            for(int i=0; i < merchants.size(); ++i) {
                if(merchants.get(i).getFirstId() == id) {
                    merchant = merchants.get(i);
                    break;
                }
            }

        return merchant;
    }

    public int getCount(){
        return merchants != null ? merchants.size() : 0;
    }

    /**
     * Holder for the plain row. SwappingHolder swaps in the selector_favorites background while
     * the shared MultiSelector is in selection mode.
     */
    public static class OfferViewHolder extends SwappingHolder implements View.OnClickListener, View.OnLongClickListener {
        public NetworkImageView logo;
        public TextView company;
        public TextView offer;
        public TextView distance;
        RecyclerViewClickListener recyclerViewClickListener;
        MultiSelector multiSelector;

        public OfferViewHolder(View view, RecyclerViewClickListener recyclerViewClickListener, MultiSelector multiSelector) {
            super(view, multiSelector);
            this.multiSelector = multiSelector;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            setSelectionModeBackgroundDrawable(view.getContext().getResources().getDrawable(
                    R.drawable.selector_favorites));

            this.recyclerViewClickListener = recyclerViewClickListener;

            logo = (NetworkImageView) view.findViewById(R.id.list_parent_img_logo);
            offer = (TextView) view.findViewById(R.id.list_parent_txt_offer);
            company = (TextView) view.findViewById(R.id.list_parent_txt_company);
            distance = (TextView) view.findViewById(R.id.list_parent_txt_tags);
        }

        @Override
        public void onClick(View view) {

            // In selection mode a tap toggles this row's selection. Otherwise the tap goes to the
            // listener with the adapter position and the logo view.
            if(multiSelector.isSelectable()) {
                multiSelector.tapSelection(this);
            }
            else if(recyclerViewClickListener != null)
                recyclerViewClickListener.itemClicked(getAdapterPosition(), logo);
        }

        @Override
        public boolean onLongClick(View view) {

            // Only the first long press enters selection mode, selects this row and calls
            // multichoiceStatus. Later long presses while the list is selectable change nothing.
            if(!multiSelector.isSelectable()) {
                multiSelector.setSelectable(true);
                multiSelector.tapSelection(this);

                if (recyclerViewClickListener != null)
                    recyclerViewClickListener.multichoiceStatus();
            }

            // Returns true, so the long press is consumed and no click follows on release.
            return true;
        }
    }

    /**
     * Holder for the large-image row, with the same click and selection behaviour as
     * OfferViewHolder plus an extra image view for the offer picture.
     */
    public static class OfferImageViewHolder extends SwappingHolder implements View.OnClickListener, View.OnLongClickListener {
        public NetworkImageView logo;
        public NetworkImageView image;
        public TextView company;
        public TextView offer;
        public TextView distance;
        RecyclerViewClickListener recyclerViewClickListener;
        MultiSelector multiSelector;

        public OfferImageViewHolder(View view, RecyclerViewClickListener recyclerViewClickListener, MultiSelector multiSelector) {

            super(view, multiSelector);
            this.multiSelector = multiSelector;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            setSelectionModeBackgroundDrawable(view.getContext().getResources().getDrawable(
                    R.drawable.selector_favorites));

            this.recyclerViewClickListener = recyclerViewClickListener;

            logo = (NetworkImageView) view.findViewById(R.id.list_parent_img_logo);
            image = (NetworkImageView) view.findViewById(R.id.ActMain_img_background);
            company = (TextView) view.findViewById(R.id.list_parent_txt_company);
            offer = (TextView) view.findViewById(R.id.list_parent_txt_offer);
            distance = (TextView) view.findViewById(R.id.list_parent_txt_tags);
        }

        @Override
        public void onClick(View view) {

            if(multiSelector.isSelectable()) {
                multiSelector.tapSelection(this);
            }
            else if(recyclerViewClickListener != null)
                recyclerViewClickListener.itemClicked(getAdapterPosition(), logo);
        }

        @Override
        public boolean onLongClick(View view) {

            if(!multiSelector.isSelectable()) {
                multiSelector.setSelectable(true);
                multiSelector.tapSelection(this);

                if (recyclerViewClickListener != null)
                    recyclerViewClickListener.multichoiceStatus();
            }

            return true;
        }
    }

    /**
     * Turns the selected adapter positions into merchant ids by overwriting each entry of the list
     * returned by getSelectedPositions. For example, positions [0, 2] become [getFirstId of
     * merchant 0, getFirstId of merchant 2]. Positions are used directly as indexes into
     * merchants, so call this before removeItems, which shifts them.
     */
    public List<Integer> getVenuesToDelete(){
        List<Integer> vToDelete = multiSelector.getSelectedPositions();
        if(vToDelete != null && vToDelete.size() > 0)
            for(int i=0; i < vToDelete.size(); ++i)
                vToDelete.set(i,  merchants.get(vToDelete.get(i)).getFirstId());

        return vToDelete;
    }

    /**
     * Removes every merchant whose getFirstId matches any id in venues, checking each id against
     * each merchant. Matches are gathered first and removed with a single removeAll, so the list
     * is not changed while it is being scanned. An empty venues list removes nothing but still
     * refreshes the view.
     */
    public void removeItems(List<Integer> venues) {

        ArrayList<Merchant> merchantsToDelete = new ArrayList<Merchant>();

        for(int i=0; i<venues.size(); ++i){
            for(int k=0; k<merchants.size(); ++k){
                if(merchants.get(k).getFirstId() == venues.get(i).intValue())
                    merchantsToDelete.add(merchants.get(k));
            }
        }

        merchants.removeAll(merchantsToDelete);

        notifyDataSetChanged();
    }

    /**
     * Drops all selections and leaves selection mode, so taps go back to itemClicked instead of
     * toggling selection.
     */
    public void clearSelections(){
        multiSelector.clearSelections();
        multiSelector.setSelectable(false);
    }

    /**
     * Plain holder for the view_footer layout; it has nothing to bind.
     */
    public static class ViewHolderFooter extends RecyclerView.ViewHolder {

        public ViewHolderFooter(View view) {
            super(view);
        }
    }
}
