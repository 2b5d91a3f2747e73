/*
 * Shows reward options as gift card tiles, each only a logo image loaded from a URL built by
 * Utils.getImagePath, with a placeholder drawable until it loads. An optional single footer row is
 * switched with addFooter and removeFooter, and no header rows are reported. The constructor keeps
 * the caller's list by reference, and resetAdapter empties that same list. A tap on a tile passes
 * its adapter position to the listener, and getRewardOption or getGiftId map that position back to
 * the data.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.RewardOption;
import com.jalritix.android.views.NetworkImageViewFixedRatio;

import java.util.ArrayList;

public class AdapterCards extends HeaderFooterRecyclerViewAdapter {
    private RecyclerViewClickListener recyclerViewClickListener;
    private ArrayList<RewardOption> merchants;
    private int nFooter = 0;
    Context ctx;

    public AdapterCards(RecyclerViewClickListener listener, ArrayList<RewardOption> merchants, Context context) {
        recyclerViewClickListener = listener;
        this.merchants = merchants;
        ctx = context;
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
        if(merchants != null) {
            return merchants.size();
        } else return 0;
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
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_giftcard, parent, false);
        return new ViewHolderImage(view, recyclerViewClickListener);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ViewHolderImage vImage = ((ViewHolderImage) viewHolder);
        // The tag is the position with a leading space; for example, position 4 gives the tag "
        // 4".
        vImage.mImageView.setTag(" " + position);
        // Set before the URL so the placeholder is shown while the image loads.
        vImage.mImageView.setDefaultImageResId(R.drawable.no_img_yet);
        vImage.mImageView.setImageUrl(Utils.getImagePath(null, merchants.get(position).imageUrl, null, ctx, 1), App.getImageLoader(), true);

    }

    /**
     * Clears the shared list in place, so the list the caller passed to the constructor is emptied
     * too. No change notification is sent here, so the caller must notify the adapter afterwards.
     */
    public void resetAdapter() {
        if(merchants != null)
            merchants.clear();
    }

    public interface RecyclerViewClickListener {
        void itemClicked(int position);
    }

    public void addFooter() {
        // The count is set to 1 before the insert is announced, so the base adapter already sees
        // the footer row.
        nFooter = 1;
        notifyFooterItemInserted(0);
    }

    public void removeFooter() {
        if (nFooter > 0) {
            notifyFooterItemRemoved(0);
            nFooter = 0;
        }
    }

    public static class ViewHolderImage extends RecyclerView.ViewHolder implements View.OnClickListener {
        public NetworkImageViewFixedRatio mImageView;
        RecyclerViewClickListener recyclerViewClickListener;

        public ViewHolderImage(View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(this);
            recyclerViewClickListener = listener;

            mImageView = (NetworkImageViewFixedRatio) itemView.findViewById(R.id.logo);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is passed on as it is, and it can be RecyclerView.NO_POSITION
            // (-1) while a layout is pending.
            if (recyclerViewClickListener != null)
                recyclerViewClickListener.itemClicked(getAdapterPosition());
        }
    }


    public static class ViewHolderFooter extends RecyclerView.ViewHolder {
        public ViewHolderFooter(View itemView) {
            super(itemView);
        }
    }

    public RewardOption getRewardOption(int position) {
        // Gives null for a position at or past the end. For example, with 5 options, position 5
        // returns null and position 4 returns the last option.
        if (merchants != null && merchants.size() > position)
            return merchants.get(position);
        return null;
    }

    /**
     * Uses the same range check as getRewardOption, but returns only the option's giftId.
     */
    public String getGiftId(int position) {
        if (merchants != null && merchants.size() > position)
            return merchants.get(position).giftId;
        return null;
    }


}
