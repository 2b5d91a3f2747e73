/*
 * Fills the offer details block: usage count, saved flag, terms, expiry, the days and months when
 * the offer is not valid, branch count and a three-step reward flow. create looks up the views and
 * must run before setData or updateOffer, which store the offer and rerun every populate step. One
 * click listener drives the reward flow: its currentStep moves from one to three while it updates
 * views, sends analytics and calls the RewardListener. If no login cookie is set, it asks for
 * login instead.
 */
package com.jalritix.android.viewcontrollers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalritix.android.R;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.items.OfferInfo;

public class CtrlOfferInfo extends BaseController {

    // Custom listener

    public interface RewardListener {

        /**
         * Called by setRewards every time a reward offer is populated, so the host can hide its
         * own buttons.
         */
        void hideButtons();

        /**
         * Called when the reward button is pressed at step two, as the flow moves to step three.
         */
        void redeemOffer();

        /**
         * Called on each press of the reward button once the flow has reached step three.
         */
        void visitRewards();

        /**
         * Called on any reward button press while no login cookie is set; the step does not
         * change.
         */
        void loginRequested();
    }

    // Constants

    public final static int STEP_ONE   = 1;
    /**
     * Values held by currentStep. A logged-in click moves one step forward; step three is final
     * and stays.
     */
    public final static int STEP_TWO   = 2;
    public final static int STEP_THREE = 3;

    // Variables

    private ViewGroup mRootView;

    private TextView  tTotalUsages;
    private TextView  tSaved;

    private TextView  tTermsConditionsText;
    private View      tTermsConditionsContainer;

    private TextView  tExpiry;
    private TextView  tValid;
    private TextView  tMonths;
    private TextView  tOtherBranches;

    private RelativeLayout rewardsContainer;
    private TextView       circle2;
    private TextView       circle3;
    private TextView       rewardStep2;
    private TextView       rewardStep3;
    private TextView       rewardMessage;
    private Button         rewardAction;
    /**
     * Optional; every use checks it for null, so the controller also runs without a listener.
     */
    private RewardListener rewardListener;

    private OfferInfo offer;
    /**
     * Accent colour as a #RRGGBB string, used in the HTML font tag that setExpires builds.
     */
    private String    color;
    /**
     * Used only to build analytics labels in the reward click listener.
     */
    private String    merchantName;
    /**
     * Starts at one and is never reset by setData or updateOffer, so the reward flow keeps its
     * progress when the offer is refreshed.
     */
    private int currentStep = STEP_ONE;


    // Set-up and populate

    public CtrlOfferInfo(Context context) {
        super(context);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs set to true, a reference in the accent attribute is followed through to
        // the final colour value.
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        // Only the RGB part of the resolved accent colour is kept, as six hex digits. For a
        // colour such as 0xFF123456 this gives "#123456".
        int c = typedValue.data;
        color = String.format("#%06X", c & 0xFFFFFF);
    }

    /**
     * This must be called before any manipulation of the view can be made
     *
     * @param rootView The root view of the activity
     */
    @Override
    public void create(View rootView) {
        mRootView = (ViewGroup) rootView;
        initViews();
    }

    /**
     * MUST be called within resume of the controlling class
     */
    @Override
    public void resume() {
        super.resume();
    }

    // Public setters

    /***
     * This must be called in order to populate the controller
     *
     * @param offer
     * @param merchantName
     */
    public void setData(OfferInfo offer, String merchantName) {
        // Stores the merchant name for analytics labels, then repopulates every detail from the
        // new offer.
        this.offer = offer;
        this.merchantName = merchantName;
        populateDetails();
    }

    /**
     * This can be called to refresh the details displayed on the page
     *
     * @param offer
     */
    public void updateOffer(OfferInfo offer) {
        // Keeps the earlier merchant name and the current reward step; only the offer changes.
        this.offer = offer;
        populateDetails();
    }

    public void setListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    // Data manipulation

    private void initViews() {

        tTotalUsages = mRootView.findViewById(R.id.VoucherBlock_txt_numberUsages);
        tSaved = mRootView.findViewById(R.id.VoucherBlock_txt_saved);
        tTermsConditionsText = mRootView.findViewById(R.id.Offer_txt_description);
        tTermsConditionsContainer = mRootView.findViewById(R.id.Offer_txt_container);
        tExpiry = mRootView.findViewById(R.id.VoucherBlock_txt_expiry);
        tValid = mRootView.findViewById(R.id.VoucherBlock_txt_valid);
        tMonths = mRootView.findViewById(R.id.VoucherBlock_txt_months);
        tOtherBranches = mRootView.findViewById(R.id.VoucherBlock_txt_available_in_branches);

        rewardsContainer = mRootView.findViewById(R.id.RewardBlock);
        circle2 = mRootView.findViewById(R.id.reward_activate_circle_two);
        circle3 = mRootView.findViewById(R.id.reward_activate_circle_three);
        rewardStep2 = mRootView.findViewById(R.id.reward_visit);
        rewardStep3 = mRootView.findViewById(R.id.reward_thatsit);
        rewardMessage = mRootView.findViewById(R.id.reward_message);
        rewardAction = mRootView.findViewById(R.id.reward_button);
    }

    /**
     * A null offer leaves every view as it was. setRewards runs first, so hideButtons reaches the
     * host before the other rows are filled.
     */
    private void populateDetails() {

        if (offer != null) {
            setRewards();
            setNumberUsages();
            setOfferSaved();
            setTermsAndConditions();
            setExpires();
            setValidDays();
            setValidMonths();
            setOtherBranches();
        }
    }

    private void setRewards() {
        // Attaches the click listener again on each populate, which replaces the previous one.
        // When logged in, the message includes the user's name and email; otherwise it invites
        // login.
        if (offer.isReward()) {
            rewardsContainer.setVisibility(View.VISIBLE);
            rewardAction.setOnClickListener(onClickListener);

            if (Settings.login_cookie != null) {
                rewardMessage.setText(context.getString(R.string.rewards_hi, Settings.user_name, Settings.user_email));
            } else {
                rewardMessage.setText(context.getString(R.string.rewards_login));
            }
            if (rewardListener != null) {
                rewardListener.hideButtons();
            }
        } else {
            rewardsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Unlimited offers show a fixed text. Otherwise the count comes first, followed by a word
     * chosen by the count: 1 takes the singular form, and 0 or 3 take the plural form.
     */
    private void setNumberUsages() {
        if (offer.isAllowUnlimitedUsage()) {
            tTotalUsages.setText(getString(R.string.VoucherBlock_txt_unlimited_usages));
        } else {
            if (offer.getUsageLeft() == 1) {
                tTotalUsages.setText(offer.getUsageLeft() + " " + getString(R.string.VoucherBlock_txt_redemptions_single));
            } else {
                tTotalUsages.setText(offer.getUsageLeft() + " " + getString(R.string.VoucherBlock_txt_redemptions));
            }
        }
    }

    private void setOfferSaved() {
        if (offer.isOfferInCloud()) {
            tSaved.setVisibility(View.VISIBLE);
        } else {
            tSaved.setVisibility(View.GONE);
        }
    }

    private void setTermsAndConditions() {

		/*
         * T&C's
		 */
        CharSequence descriptionTextIsNull = TextFormatter.formatTermsAndConditions(context, offer);

        // The container is hidden when the formatted terms are null or no longer than one
        // character after the replacement, so a single character such as one space hides it.
        if (descriptionTextIsNull != null && descriptionTextIsNull.toString().replace(" ", " ").length() > 1) {

            CharSequence description = TextFormatter.formatTermsAndConditions(context, offer);

            if (description != "") {
                tTermsConditionsText.setText(description);
                tTermsConditionsContainer.setVisibility(View.VISIBLE);
            } else {
                tTermsConditionsText.setText(null);
                tTermsConditionsContainer.setVisibility(View.GONE);
            }
        } else {
            tTermsConditionsText.setText(null);
            tTermsConditionsContainer.setVisibility(View.GONE);
        }
    }

    private void setExpires() {
        // The row is shown only when the formatted expiry text is non-empty. If DateUtils.isToday
        // reports that the expiry timestamp is today, an ends-today message in the accent colour
        // replaces the date.
        if (offer.getValidTilldEEEEddMMMMMyyyy() != null && !offer.getValidTilldEEEEddMMMMMyyyy().equals("")) {
            tExpiry.setVisibility(View.VISIBLE);
            if (DateUtils.isToday(offer.getExpiresOn())) {
                tExpiry.setText(Html.fromHtml("<font color=" + color + ">" + getString(R.string.VoucherBlock_txt_endsToday) + " </font>"));
            } else {
                tExpiry.setText(getString(R.string.VoucherBlock_txt_expires) + " " + offer.getValidTilldEEEEddMMMMMyyyy());
            }
        } else {
            tExpiry.setVisibility(View.GONE);
        }
    }

    private void setValidDays() {
        // If the offer is not valid in certain days, display which days the offer is not valid

        String days = Utils.getDaysNotAvailable(context, offer.getInvalidDays());

        if (!days.equals("")) {

            String daysInShortForm = null;

            // The unavailable days arrive as one comma-separated string; it is split into names
            // and rejoined for display.
            String tempArray[] = days.split(",");

            // With three or more names, all but the last are joined with commas and the last with
            // the localized "or" word, so A,B,C becomes "A, B or C". With one or two names, A
            // stays A and A,B becomes "A or B".
            if (tempArray.length > 2) {
                for (int i = 0; i < tempArray.length; i++) {
                    if (i == 0) {
                        daysInShortForm = tempArray[i];
                    } else if (i == tempArray.length - 1) {
                        daysInShortForm = daysInShortForm + " " + getString(R.string.ActSingleOffer_txt_or) + " " + tempArray[i];
                    } else {
                        daysInShortForm = daysInShortForm + ", " + tempArray[i];
                    }
                }

            } else {
                for (int i = 0; i < tempArray.length; i++) {
                    if (i == 0) {
                        daysInShortForm = tempArray[i];
                    } else {
                        daysInShortForm = daysInShortForm + " " + getString(R.string.ActSingleOffer_txt_or) + " " + tempArray[i];
                    }
                }
            }

            tValid.setVisibility(View.VISIBLE);
            tValid.setText(getString(R.string.ActSingleOffer_txt_offerNotValid) + " " + daysInShortForm);
        } else {
            tValid.setVisibility(View.GONE);
        }
    }

    private void setValidMonths() {
        // If the offer is not valid in certain months, display which months the offer is not valid

        String days = Utils.getMonthsNotAvailable(context, offer.getInvalidMonths());

        if (!days.equals("")) {

            String daysInShortForm = null;

            String tempArray[] = days.split(",");

            // Same joining rule as setValidDays; here days and daysInShortForm hold month names.
            if (tempArray.length > 2) {
                for (int i = 0; i < tempArray.length; i++) {
                    if (i == 0) {
                        daysInShortForm = tempArray[i];
                    } else if (i == tempArray.length - 1) {
                        daysInShortForm = daysInShortForm + " " + getString(R.string.ActSingleOffer_txt_or) + " " + tempArray[i];
                    } else {
                        daysInShortForm = daysInShortForm + ", " + tempArray[i];
                    }
                }

            } else {
                for (int i = 0; i < tempArray.length; i++) {
                    if (i == 0) {
                        daysInShortForm = tempArray[i];
                    } else {
                        daysInShortForm = daysInShortForm + " " + getString(R.string.ActSingleOffer_txt_or) + " " + tempArray[i];
                    }
                }
            }

            tMonths.setVisibility(View.VISIBLE);
            tMonths.setText(getString(R.string.ActSingleOffer_txt_offerNotValidMonth) + " " + daysInShortForm);
        } else {
            tMonths.setVisibility(View.GONE);
        }
    }

    private void setOtherBranches() {
        // Places the count between two localized fragments and uses the singular ending for
        // exactly one branch. A count of zero or less hides the row.
        if (offer.getTotalBranches() > 0) {
            tOtherBranches.setVisibility(View.VISIBLE);
            String branchText = getString(R.string.VoucherBlock_txt_branch_pre)
                    + " " + offer.getTotalBranches() + " "
                    + getString(offer.getTotalBranches() == 1 ? R.string.VoucherBlock_txt_branchsingle_post : R.string.VoucherBlock_txt_branch_post);

            tOtherBranches.setText(branchText);

        } else {
            tOtherBranches.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only the reward button. When logged in, step one moves to two: circle two is marked
     * and activation analytics are sent. Step two moves to three: circle three is marked,
     * redeemOffer is called and visit analytics are sent. At step three, each press calls
     * visitRewards and sends view analytics.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Settings.login_cookie != null) {
                switch (currentStep) {
                    case STEP_ONE:
                        currentStep = STEP_TWO;
                        rewardMessage.setText(R.string.rewards_important);
                        circle2.setBackgroundResource(R.drawable.reward_circle_green);
                        rewardStep2.setTypeface(null, Typeface.BOLD);
                        rewardStep2.setTextColor(ContextCompat.getColor(context, R.color.text_primary_color));
                        rewardAction.setText(R.string.rewards_btn_visit);
                        // mAnalyticsHelper is inherited. The label joins the merchant name,
                        // "Reward" and the offer title, separated by vertical bars.
                        mAnalyticsHelper.activateRewards(merchantName + " | Reward | " + offer.getTitle());
                        break;
                    case STEP_TWO:
                        currentStep = STEP_THREE;
                        rewardMessage.setText(R.string.rewards_view_message);
                        circle3.setBackgroundResource(R.drawable.reward_circle_green);
                        rewardStep3.setTypeface(null, Typeface.BOLD);
                        rewardStep3.setTextColor(ContextCompat.getColor(context, R.color.text_primary_color));
                        rewardAction.setText(R.string.rewards_btn_view);
                        if (rewardListener != null) {
                            rewardListener.redeemOffer();
                        }
                        mAnalyticsHelper.visitRewards(merchantName + " | Reward | " + offer.getTitle());
                        break;
                    case STEP_THREE:
                        if (rewardListener != null) {
                            rewardListener.visitRewards();
                        }
                        mAnalyticsHelper.viewRewards(merchantName + " | Reward | " + offer.getTitle());
                        break;
                }

            } else {
                if (rewardListener != null) {
                    rewardListener.loginRequested();
                }
            }
        }
    };
}
