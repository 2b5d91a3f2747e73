/*
 * A header-only section for a sectioned RecyclerView adapter that shows four reward totals fixed
 * at construction. It reports no content items, so only the header view holder is created and
 * bound. The totals are shown as plain whole numbers, and the two money values get a pound sign.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritix.android.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public class RewardHeader extends StatelessSection {
    Context ctx;
    long totalEarned;
    long totalValueTracked;
    int totalRewardsClaim;
    int totalTracked;

    public RewardHeader(Context context, long totalEarned, long totalTrackedValue, int totalRewardsClaim, int totalTracked) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.view_row_reward)
                .headerResourceId(R.layout.view_reward_summary)
                .build());
        this.ctx= context;
        this.totalEarned = totalEarned;
        this.totalTracked = totalTracked;
        this.totalRewardsClaim = totalRewardsClaim;
        this.totalValueTracked = totalTrackedValue;
    }

    @Override
    public int getContentItemsTotal() {
        // With zero items the adapter asks only for the header, which is why the item methods
        // return null or do nothing.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return null;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // The cast relies on the holder having come from getHeaderViewHolder.
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

        // No currency formatting: a totalEarned of 1250 shows as "£1250".
        headerViewHolder.totalEarned.setText("£"+totalEarned);
        // Concatenating with an empty string turns the int counts into text; passing the int to
        // setText directly would be read as a resource id.
        headerViewHolder.totalClaimRewards.setText(""+totalRewardsClaim);
        headerViewHolder.totalActiveTracked.setText(""+ totalTracked);
        headerViewHolder.totalTrackedValue.setText("£"+totalValueTracked);
    }

    /**
     * Looks up the four summary TextViews once for each header view.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView totalEarned;
        TextView totalClaimRewards;
        TextView totalActiveTracked;
        TextView totalTrackedValue;
        HeaderViewHolder(View view) {
            super(view);
            totalEarned = view.findViewById(R.id.totalEarned);
            totalClaimRewards = view.findViewById(R.id.readyToClaim);
            totalActiveTracked = view.findViewById(R.id.activeTracked);
            totalTrackedValue = view.findViewById(R.id.trackedValue);
        }
    }
}
