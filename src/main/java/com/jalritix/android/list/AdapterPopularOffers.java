/*
 * Binds merchants to offer cards that show a logo and the title of the merchant's first offer.
 * Secret-code, exclusive and community offers get a coloured tag in front of the title. The
 * constructor resolves the theme colours and the tag strings once, so each bind only builds the
 * text. A card tap is forwarded to the listener with the adapter position and the logo view.
 * resetItems empties the list the adapter was given and redraws it.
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

import java.util.ArrayList;

public class AdapterPopularOffers extends RecyclerView.Adapter<AdapterPopularOffers.ViewHolder> {

    //region members

    private Context ctx;
    /**
     * The caller's list is kept by reference, so resetItems clears the caller's list too.
     */
    private ArrayList<Merchant> mMerchants;
    private  RecyclerViewClickListener recyclerViewClickListener;
    /**
     * Theme primary text colour, used for titles of offers that can still be taken.
     */
    private int textPrimaryColor;
    /**
     * Accent colour as a #RRGGBB string, ready to put into the HTML font tags.
     */
    private String color;
    private String exclusiveTag;
    private String communityeTag;
    private String secretCodeTag;

    private String secretOfferTitle;

    //endregion
    //region constructors

    public AdapterPopularOffers(Context ctx, ArrayList<Merchant> merchants, RecyclerViewClickListener clickListener) {
        this.recyclerViewClickListener = clickListener;
        this.mMerchants = merchants;
        this.ctx=ctx;
        TypedValue value = new TypedValue();
        int[] attribute = new int[] { android.R.attr.textColorPrimary };
        TypedArray array = ctx.obtainStyledAttributes(value.data, attribute);
        // Falls back to red when the theme does not provide a primary text colour.
        textPrimaryColor =  array.getColor(0, Color.RED);
        array.recycle();

        TypedValue typedValue = new TypedValue();
        // Passing true resolves the attribute through references, so data ends up holding the
        // final colour value.
        ctx.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        // The accent colour is an ARGB int; only its RGB part is kept as a plain #RRGGBB, e.g.
        // ff2196f3 gives #2196F3.
        color = String.format("#%06X", typedValue.data & 0xFFFFFF);

        exclusiveTag = this.ctx.getString(R.string.row_exclusive);
        communityeTag = this.ctx.getString(R.string.row_community);
        secretCodeTag = this.ctx.getString(R.string.row_secretcode);
        secretOfferTitle = this.ctx.getString(R.string.secret_code_offerTitle);
    }

    //endregion

    //region overrides

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_offer, parent, false);

        // Each holder keeps the listener and forwards clicks to it.
        return new ViewHolder(v,recyclerViewClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Merchant merchant = mMerchants.get(position);
        String styledText;

        // Dims the title only when the merchant has exactly one offer and that offer is
        // unavailable; the else branch restores the normal colour on recycled holders.
        if (merchant.getTotalOffers() == 1 && !merchant.getFirstOffer().isAvailable()) {
            holder.mOfferTitle.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary_color_disable));
        } else {
            holder.mOfferTitle.setTextColor(textPrimaryColor);
        }

        // The checks run in a fixed order: secret code first, then exclusive, then community. A
        // first offer that matches more than one kind gets only the first matching tag.
        if (merchant.isFirstSecretCode()) {
            // A non-null login cookie shows the real offer title; without it, only the generic
            // secret-offer title is shown.
            if (Settings.login_cookie != null) {
                styledText = "<font color=" + color +">"+ secretCodeTag + " </font>" + merchant.getFirstTitle();
                holder.mOfferTitle.setText(Html.fromHtml(styledText));
            }else{
                styledText = "<font color=" + color +">"+ secretCodeTag + " </font>" + secretOfferTitle;
                holder.mOfferTitle.setText(Html.fromHtml(styledText));
            }
        } else if (merchant.isFirstExclusive()) {
            styledText = "<font color=" + color +">"+ exclusiveTag+ " </font>" + merchant.getFirstTitle();
            holder.mOfferTitle.setText(Html.fromHtml(styledText));
        } else if (merchant.isFirstCommunityCode()) {
            styledText = "<font color=" + ContextCompat.getColor(ctx,R.color.community_colors) +">"+ communityeTag+ " </font>" + merchant.getFirstTitle();
            holder.mOfferTitle.setText(Html.fromHtml(styledText));
        } else {
            // Untagged offers are set as plain text, with no HTML parsing.
            holder.mOfferTitle.setText(merchant.getFirstTitle());
        }

        // The logo URL is built by Utils.getImagePath using the Constants.LOGO option and loaded
        // through the shared image loader.
        holder.mLogo.setImageUrl(Utils.getImagePath(null, merchant.merchantLogo, null, ctx, Constants.LOGO), App.getImageLoader(), true);
    }

    @Override
    public int getItemCount() {
        // Unlike resetItems, this reads the list without a null check.
        return mMerchants.size();
    }

    //endregion

    //region viewholder

    public static class ViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
        public NetworkImageView mLogo;
        public TextView mOfferTitle;
        RecyclerViewClickListener recyclerViewClickListener;

        public ViewHolder(View itemView, RecyclerViewClickListener rvcl) {
            super(itemView);
            recyclerViewClickListener = rvcl;
            itemView.setOnClickListener(this);
            mLogo = (NetworkImageView) itemView.findViewById(R.id.logo);
            mOfferTitle = (TextView) itemView.findViewById(R.id.title);
        }

        @Override
        public void onClick(View v) {
            if (recyclerViewClickListener != null) {
                // Passes the logo view along with the position.
                recyclerViewClickListener.popularOfferClick(getAdapterPosition(), mLogo);
            }
        }
    }

    //endregion

    //region interfaces

    public interface RecyclerViewClickListener {
        void popularOfferClick(int position, View view);
    }

    //endregion

    //region public

    public void resetItems() {
        // Clears the list in place rather than replacing it; a null list is skipped, but the
        // redraw still runs.
        if(mMerchants != null)
            mMerchants.clear();

        notifyDataSetChanged();
    }

   //endregion
}
