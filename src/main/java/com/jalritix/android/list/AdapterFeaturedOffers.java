package com.jalritix.android.list;

import android.content.Context;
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

import java.util.ArrayList;

/**
 * Carousel of featured merchants that repeats its items with no end, by mapping each adapter
 * position back onto the merchant list.
 */
public class AdapterFeaturedOffers extends RecyclerView.Adapter<AdapterFeaturedOffers.ViewHolder> {
    private ArrayList<Merchant> mMerchants;
    private RecyclerViewClickListener recyclerViewClickListener;
    private Context ctx;
    private String color;
    private String exclusiveTag;
    private String communityeTag;
    private String rewardTag;
    private String secretCodeTag;
    private String secretOfferTitle;

    public AdapterFeaturedOffers(Context context, ArrayList<Merchant> merchants, RecyclerViewClickListener recyclerViewClickListener) {
        this.recyclerViewClickListener = recyclerViewClickListener;
        this.mMerchants = merchants;
        this.ctx=context;

        TypedValue typedValue = new TypedValue();
        ctx.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        // Only the RGB part is kept, as six hex digits, for the font tag. For 0xFF3F51B5 the
        // result is "#3F51B5".
        this.color=String.format("#%06X", typedValue.data & 0xFFFFFF);

        this.exclusiveTag=ctx.getString(R.string.row_exclusive);
        this.communityeTag=ctx.getString(R.string.row_community);
        this.rewardTag=this.ctx.getString(R.string.row_reward);
        this.secretCodeTag=this.ctx.getString(R.string.row_secretcode);
        this.secretOfferTitle=this.ctx.getString(R.string.secret_code_offerTitle);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_featured, parent, false);

        ViewHolder vh = new ViewHolder(v, recyclerViewClickListener);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Adapter positions run up to Integer.MAX_VALUE, so they are wrapped into the list; with 4
        // merchants, position 9 shows merchant 1. An empty list is never bound, as getItemCount
        // then reports no items.
        position = position % mMerchants.size();
        Merchant merchant = mMerchants.get(position);
        if (merchant.isFirstSecretCode()) {
            // Without a login cookie the real title of a secret code offer is hidden and a fixed
            // placeholder title is shown.
            if(Settings.login_cookie != null) {
                holder.mOfferTitle.setText(Html.fromHtml("<font color=" + color + ">" + secretCodeTag + " </font>" + merchant.getFirstTitle()));
            } else {
                holder.mOfferTitle.setText(Html.fromHtml("<font color=" + color + ">" + secretCodeTag + " </font>" + secretOfferTitle));
            }
        } else if(merchant.isFirstExclusive()) {
            holder.mOfferTitle.setText(Html.fromHtml("<font color=" + color + ">" + exclusiveTag + " </font>" + merchant.getFirstTitle()));
        } else if(merchant.isFirstReward()) {
            holder.mOfferTitle.setText(Html.fromHtml("<font color=" + color + ">" + rewardTag + " </font>" + merchant.getFirstTitle()));
        } else if(merchant.isFirstCommunityCode()) {
            // The community tag colour is written as a decimal int from getColor, not the hex
            // string used for the other tags.
            holder.mOfferTitle.setText(Html.fromHtml("<font color=" + ContextCompat.getColor(ctx, R.color.community_colors) + ">" + communityeTag + " </font>" + merchant.getFirstTitle()));
        } else {
            holder.mOfferTitle.setText(merchant.getFirstTitle());
        }

        String imagePath = merchant.getFeaturedImagePath();
        holder.mLogo.setVisibility(View.VISIBLE);
        if (imagePath != null) {
            // The featured image is preferred, then the merchant logo. Each path is fetched with
            // its own size argument.
            holder.mLogo.setImageUrl(Utils.getImagePath(null, imagePath, null, ctx, Constants.FEATURED_IMAGE), App.getImageLoader(), true);
        } else if (merchant.merchantLogo != null) {
            holder.mLogo.setImageUrl(Utils.getImagePath(null, merchant.merchantLogo, null, ctx, Constants.LOGO), App.getImageLoader(), true);
        } else {
            // Hiding is undone when the view is bound again, so a recycled view is shown again
            // for a later merchant that has an image.
            holder.mLogo.setVisibility(View.GONE);
        }
    }

    public Merchant getItem(int position) {
        // The modulo runs before the null and size check, so a null or empty list throws rather
        // than returning null.
        position = position % mMerchants.size();
        return (mMerchants!=null && mMerchants.size()>position)? mMerchants.get(position):null;
    }

    /**
     * Click handlers get raw adapter positions and must map them through this before indexing the
     * merchant list.
     */
    public int getRealPosition(int position) {
        return position % mMerchants.size();
    }

    @Override
    public int getItemCount() {
        // This reports an effectively endless item count so the carousel can keep scrolling, or
        // none when the list is empty; the real count is the merchant list size.
        return mMerchants.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public NetworkImageView mLogo;
        public TextView mOfferTitle;
        RecyclerViewClickListener recyclerViewClickListener;

        public ViewHolder(View itemView, RecyclerViewClickListener recyclerViewClickListener) {
            super(itemView);
            this.recyclerViewClickListener = recyclerViewClickListener;
            itemView.setOnClickListener(this);

            mLogo = (NetworkImageView) itemView.findViewById(R.id.logo);
            mOfferTitle = (TextView) itemView.findViewById(R.id.title);
        }

        @Override
        public void onClick(View v) {
            if (recyclerViewClickListener != null) {
                recyclerViewClickListener.featuredOfferClicked(getAdapterPosition());
            }
        }
    }


    public interface RecyclerViewClickListener {
        void featuredOfferClicked(int position);
    }

}
