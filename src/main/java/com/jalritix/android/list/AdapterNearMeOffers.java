/*
 * Shows nearby merchants as cards with a title, a distance and a logo. Each bind greys the title
 * when the merchant's only offer is unavailable. It also puts a tag in the accent or community
 * colour before the title for secret-code, exclusive or community offers. A card with several
 * offers shows a count of its offers instead of an offer title. A click reports the card's
 * position and its logo view.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.items.OfferInfo;

import java.util.ArrayList;

public class AdapterNearMeOffers extends RecyclerView.Adapter<AdapterNearMeOffers.ViewHolder> {

    private ArrayList<Merchant> mMerchants;
    private RecyclerViewClickListener recyclerViewClickListener;
    private Context ctx;
    private int textPrimaryColor;
    private String color;
    private String exclusiveTag;
    private String communityeTag;
    private String secretCodeTag;
    private String secretOfferTitle;

    public AdapterNearMeOffers(Context context, ArrayList<Merchant> merchants, RecyclerViewClickListener recyclerViewClickListener) {
        this.recyclerViewClickListener = recyclerViewClickListener;
        this.mMerchants = merchants;
        this.ctx=context;

        //Retrieve color primary text from attributes
        TypedValue typedValue = new TypedValue();
        // The primary text colour is read from the styled attributes, with red used when it cannot
        // be resolved; the TypedArray is recycled once the colour is read.
        int[] textSizeAttr = new int[] { android.R.attr.textColorPrimary };
        int indexOfAttrTextSize = 0;
        TypedArray a = ctx.obtainStyledAttributes(typedValue.data, textSizeAttr);
        textPrimaryColor = a.getColor(indexOfAttrTextSize, Color.RED);
        a.recycle();

        TypedValue typedValue1 = new TypedValue();
        ctx.getTheme().resolveAttribute(R.attr.colorAccent, typedValue1, true);
        // Only the RGB part of the accent colour is kept as six hex digits for the font tag, so
        // 0xFFFF4081 becomes "#FF4081".
        this.color=String.format("#%06X", typedValue1.data & 0xFFFFFF);

        this.exclusiveTag=ctx.getString(R.string.row_exclusive);
        this.communityeTag=ctx.getString(R.string.row_community);
        this.secretCodeTag=this.ctx.getString(R.string.row_secretcode);

        this.secretOfferTitle=this.ctx.getString(R.string.secret_code_offerTitle);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_nearme, parent, false);

        ViewHolder vh = new ViewHolder(v, recyclerViewClickListener);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Merchant merchant = mMerchants.get(position);

        // Text of title
        if (merchant.getTotalOffers() == 1 && !merchant.getFirstOffer().isAvailable()) {
            holder.mOfferTitle.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary_color_disable));
        }
        else {
            holder.mOfferTitle.setTextColor(textPrimaryColor);
        }

        if (merchant.isFirstSecretCode()) {
            // Logged-in users see the secret offer's own title; others see a general secret-offer
            // title.
            if(Settings.login_cookie != null) {
                holder.mOfferTitle.setText(Html.fromHtml("<font color=" + color + ">" + secretCodeTag + " </font>" + merchant.getFirstTitle()));
            } else {
                holder.mOfferTitle.setText(Html.fromHtml("<font color=" + color + ">" + secretCodeTag + " </font>" + secretOfferTitle));
            }
        } else if(merchant.isFirstExclusive() && merchant.getTotalOffers()==1) {
            holder.mOfferTitle.setText(Html.fromHtml("<font color=" + color + ">" + exclusiveTag + " </font>" + getParentOfferTitle(merchant)));
        } else if(merchant.isFirstCommunityCode() && merchant.getTotalOffers()==1) {
            holder.mOfferTitle.setText(Html.fromHtml("<font color=" + ContextCompat.getColor(ctx, R.color.community_colors) + ">" + communityeTag + " </font>" + getParentOfferTitle(merchant)));
        } else {
            holder.mOfferTitle.setText(getParentOfferTitle(merchant));
        }

        // The distance comes from the merchant's first branch and is formatted by Utils.
        holder.mDistance.setText(Utils.getDistanceOffer(merchant.getFirstBranchDistance(), ctx));
        holder.mLogo.setImageUrl(Utils.getImagePath(null, merchant.merchantLogo, null, ctx, Constants.LOGO), App.getImageLoader(), true);
    }

    @Override
    public int getItemCount() {
        return mMerchants.size();
    }

    public Merchant getItem(int position) {
        // Returns null when there is no list or the position is past the end.
        return (mMerchants!=null && mMerchants.size()>position)? mMerchants.get(position):null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public NetworkImageView mLogo;
        public TextView mOfferTitle, mDistance;
        RecyclerViewClickListener recyclerViewClickListener;

        public ViewHolder(View itemView, RecyclerViewClickListener recyclerViewClickListener) {
            super(itemView);
            this.recyclerViewClickListener = recyclerViewClickListener;
            itemView.setOnClickListener(this);

            mLogo = (NetworkImageView) itemView.findViewById(R.id.logo);
            mOfferTitle = (TextView) itemView.findViewById(R.id.title);
            mDistance = (TextView) itemView.findViewById(R.id.distance);
        }

        @Override
        public void onClick(View v) {
            if (recyclerViewClickListener != null) {
                // The logo view is passed along with the position.
                recyclerViewClickListener.nearmeMerchantClicked(getAdapterPosition(), mLogo);
            }
        }
    }

    /**
     * Builds the title from the offers: an empty string when there are none, the first offer's
     * title when there is one, and for a total of 3 the text "3 " followed by the offers string.
     */
    private String getParentOfferTitle(Merchant merchant) {
        String parentTitle = "";
        OfferInfo[] offerInfo = merchant.getOffersInfo();

        if(offerInfo.length>0)parentTitle = offerInfo[0].getTitle();

        if(merchant.getTotalOffers()>1) {
            parentTitle = merchant.getTotalOffers() + " "
                    + ctx.getResources().getString(R.string.ActMain_txt_offers);
        }

        return parentTitle;
    }

    public interface RecyclerViewClickListener {
        void nearmeMerchantClicked(int position, View view);
    }


}
