/*
 * Shows a list of rewards as one section of a sectioned RecyclerView, with a header row carrying
 * the section title and one row per reward. The section library asks for the item count, creates
 * the header and row holders, and calls the bind methods. Each row's dates, status text, status
 * icon and claim button are set from the reward's state string. The claim button works only for
 * rewards in the "Verified" state. Its click sends an analytics event, then hands the reward's
 * tracking token and terms to the listener supplied at construction.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.AnalyticsHelper;
import com.jalritix.android.v3.items.Reward;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

public class RewardSection extends StatelessSection {
    protected AnalyticsHelper mAnalyticsHelper;
    Context ctx;
    String title;
    ArrayList<Reward> rewards;

    public RewardSection(String title, ArrayList<Reward> rewards, Context context, RewardSectionListener listener, AnalyticsHelper analyticsHelper) {
        // Each reward row is built from view_row_reward and the header from view_reward_header;
        // the holders below look up view ids inside these layouts.
        super(SectionParameters.builder().itemResourceId(R.layout.view_row_reward).headerResourceId(R.layout.view_reward_header).build());
        this.mAnalyticsHelper = analyticsHelper;
        this.ctx = context;
        this.title = title;
        this.rewards = rewards;
        rewardSectionListener = listener;
    }

    /**
     * May be null; a claim click then does nothing, and no analytics event is sent either.
     */
    RewardSectionListener rewardSectionListener;

    public interface RewardSectionListener {
        void claimReward(String token, String[] rewardTerms);
    }

    @Override
    public int getContentItemsTotal() {

        // A null list counts as zero rows, so onBindItemViewHolder is never asked to index into
        // it.
        if (rewards != null)
            return rewards.size();
        else return 0;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RewardSection.HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        RewardSection.HeaderViewHolder headerHolder = (RewardSection.HeaderViewHolder) holder;

        headerHolder.tvTitle.setText(title);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new RewardSection.ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RewardSection.ItemViewHolder itemHolder = (RewardSection.ItemViewHolder) holder;

        itemHolder.merchantName.setText(rewards.get(position).merchant.merchantName);
        itemHolder.offerTitle.setText(rewards.get(position).offerTtile);
        itemHolder.logo.setErrorImageResId(R.drawable.no_img_yet_big);
        // The logo URL comes from the merchant's branch logo path, resolved by Utils with the LOGO
        // type; if loading fails the no_img_yet_big drawable is shown instead.
        String imageUrl = Utils.getImagePath(null, rewards.get(position).merchant.getLogoBranchImageUrl(), null, ctx, Constants.LOGO);
        itemHolder.logo.setImageUrl(imageUrl, App.getImageLoader());
        // Only the exact strings "Pending", "Verified" and "Declined" are matched; any other value
        // leaves every status view, including the claim button, as it was.
        switch (rewards.get(position).state) {
            case "Pending":
                // The tracked date is converted by BaseUtils and inserted into the
                // rewards_link_tracked string; the same line is repeated in each of the three
                // branches.
                itemHolder.trackedDate.setText(ctx.getString(R.string.rewards_link_tracked, BaseUtils.convertStringToEEEEDDMMMMYYYY(rewards.get(position).trackedDate)));
                itemHolder.verifiedDate.setText(R.string.rewards_verified_pending);
                itemHolder.verified.setText(R.string.rewards_verified);
                itemHolder.verified.setTextColor(ContextCompat.getColor(ctx, R.color.black));
                itemHolder.circleVerified.setImageResource(R.drawable.ic_dots);
                itemHolder.circleVerified.setBackgroundResource(R.drawable.reward_circle_dotted);
                // A pending reward cannot be claimed yet: the button is disabled, given the
                // secondary style, and no expiry line is shown.
                itemHolder.claimReward.setEnabled(false);
                TextViewCompat.setTextAppearance(itemHolder.claimReward, R.style.secondaryButton);
                itemHolder.expiryClaim.setVisibility(View.GONE);
                break;
            case "Verified":
                itemHolder.trackedDate.setText(ctx.getString(R.string.rewards_link_tracked, BaseUtils.convertStringToEEEEDDMMMMYYYY(rewards.get(position).trackedDate)));
                // The verified date appears in parentheses, for example "(" + converted date +
                // ")".
                itemHolder.verifiedDate.setText("(" + BaseUtils.convertStringToEEEEDDMMMMYYYY(rewards.get(position).verifiedDate) + ")");
                itemHolder.verified.setText(R.string.rewards_verified);
                itemHolder.verified.setTextColor(ContextCompat.getColor(ctx, R.color.rewards_circle_activate));
                itemHolder.circleVerified.setImageResource(R.drawable.ic_tick);
                itemHolder.claimReward.setEnabled(true);
                TextViewCompat.setTextAppearance(itemHolder.claimReward, R.style.ctaButtonVC);
                itemHolder.circleVerified.setBackgroundResource(R.drawable.reward_circle_green);
                // Only this branch attaches a click listener. The anonymous class captures the
                // final position and reads rewards again at click time.
                itemHolder.claimReward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rewardSectionListener != null) {
                            // The analytics label joins merchant name and offer title, for example
                            // merchant "Cafe" with offer "Free coffee" gives "Cafe | Reward | Free
                            // coffee".
                            mAnalyticsHelper.claimReward(rewards.get(position).merchant.merchantName + " | Reward | " + rewards.get(position).offerTtile);
                            rewardSectionListener.claimReward(rewards.get(position).rewardTrackingToken, rewards.get(position).terms);
                        }

                    }
                });
                // The claim deadline comes from rewardExpiry and is shown only for verified
                // rewards.
                itemHolder.expiryClaim.setText(ctx.getString(R.string.rewards_must_claim, BaseUtils.convertStringToEEEEDDMMMMYYYY(rewards.get(position).rewardExpiry)));
                itemHolder.expiryClaim.setVisibility(View.VISIBLE);
                break;
            case "Declined":
                itemHolder.trackedDate.setText(ctx.getString(R.string.rewards_link_tracked, BaseUtils.convertStringToEEEEDDMMMMYYYY(rewards.get(position).trackedDate)));
                // A declined reward shows the not-verified message and colour, a cross in an
                // orange circle, and a disabled secondary-styled button.
                itemHolder.verifiedDate.setText(R.string.rewards_not_verified_message);
                itemHolder.verified.setTextColor(ContextCompat.getColor(ctx, R.color.rewards_not_verified));
                itemHolder.verified.setText(R.string.rewards_not_verified);
                itemHolder.circleVerified.setImageResource(R.drawable.ic_cross);
                itemHolder.circleVerified.setBackgroundResource(R.drawable.reward_circle_orange);
                itemHolder.claimReward.setEnabled(false);
                TextViewCompat.setTextAppearance(itemHolder.claimReward, R.style.secondaryButton);
                itemHolder.expiryClaim.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Finds each row's child views once, when the row is created, so binding only sets their
     * content.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView merchantName, offerTitle, trackedDate, verifiedDate, verified, expiryClaim;
        private com.jalritix.android.volley.NetworkImageView logo;
        private ImageView circleVerified;
        private Button claimReward;

        ItemViewHolder(View itemView) {
            super(itemView);

            merchantName = (TextView) itemView.findViewById(R.id.list_parent_txt_company);
            offerTitle = (TextView) itemView.findViewById(R.id.list_parent_txt_offer);
            logo = (com.jalritix.android.volley.NetworkImageView) itemView.findViewById(R.id.list_parent_img_logo);
            trackedDate = (TextView) itemView.findViewById(R.id.reward_activate_date);
            verifiedDate = (TextView) itemView.findViewById(R.id.reward_visit_date);
            verified = (TextView) itemView.findViewById(R.id.reward_visit);
            expiryClaim = (TextView) itemView.findViewById(R.id.reward_expiry_claim);
            circleVerified = (ImageView) itemView.findViewById(R.id.reward_activate_circle_two);
            claimReward = (Button) itemView.findViewById(R.id.reward_button);
        }
    }

    /**
     * Holds the single title view that onBindHeaderViewHolder fills with the section title.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);

            tvTitle =  (TextView) itemView.findViewById(R.id.reward_header_title);
        }
    }
}
