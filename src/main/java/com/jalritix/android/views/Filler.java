/*
 * Stands in for a list or map when there is nothing to show, such as an empty list, a loading
 * state or an error. setup(state) takes one of the int constants, picks a title and message from
 * resources, and shows a refresh control, a progress bar or neither. Clicks on the refresh control
 * go to the RefreshListener given to setListener, and clean() drops it. The refresh control is
 * shown only for NO_NETWORK, TIMEOUT and NO_ACTIVITY_STREAM, and only if a listener was already
 * set when setup ran, so set the listener first.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalritix.android.R;

/**
 * A filler for list /map views when there is no data or state of data change.
 */
public class Filler extends LinearLayout {

    /**
     * Empty history in logged out state
     */
    public static final int HISTORY_LOGIN = 0;

    /**
     * Empty history
     */
    public static final int HISTORY_EMPTY = 1;

    /**
     * Empty wallet in logged out state
     */
    public static final int WALLET_LOGIN = 2;

    /**
     * Empty wallet
     */
    public static final int WALLET_EMPTY = 3;

    /**
     * Location filler
     */
    public static final int NO_LOCATION = 4;

    /**
     * Network filler
     */
    public static final int NO_NETWORK = 5;

    /**
     * No offers
     */
    public static final int NO_OFFERS = 6;

    /**
     * Timeout
     */
    public static final int TIMEOUT = 7;

    /**
     * Search
     */
    public static final int SEARCH = 8;

    /**
     * Search explanation
     */
    public static final int SEARCH_EXPLANATION = 11;

    /**
     * Empty stores
     */
    public static final int NO_STORES = 13;

    /**
     * Location Blocked
     */
    public static final int BLOCKED = 14;

    /**
     * Bad url
     */
    public static final int BAD_URL = 15;

    /**
     * Alert
     */
    public static final int ALERT = 16;

    /**
     * No coupon in wallet
     */
    public static final int NO_COUPONS_WALLET = 18;

    /**
     * No favourites
     */
    public static final int NO_FAVOURITES = 19;

    /**
     * No favourites available. If a user has favourites but none relevant to the searched postcode
     */
    public static final int NO_FAVOURITES_AVAILABLE = 20;

    /**
     * No coupon in category.
     */
    public static final int NO_COUPONS = 21;

    /**
     * No competitions available
     */
    public static final int NO_COMPETITIONS = 22;

    /**
     * Updating offers
     */
    public static final int LOADING_OFFERS = 24;

    /**
     * Empty Inbox Msgs
     */
    public static final int INBOX_EMPTY = 25;

    /**
     * Error unkown state
     */
    public static final int UNKOWN_ERROR = 26;

    /**
     * Not logged in.
     */
    public static final int REWARD_LOGIN = 27;

    /**
     * No activity stream
     */
    public static final int NO_ACTIVITY_STREAM = 28;

    /**
     * No redeemed rewards filler
     */
    public static final int NO_REWARDS = 29;

    /**
     * Both are filled from the title and message fields at the end of setup.
     */
    TextView mTitle, mMessage;

    /**
     * Shown only for LOADING_OFFERS.
     */
    ProgressBar mProgressBar;

    /**
     * Shown only for the states that offer a refresh, and only when a listener is present.
     */
    View mRefresh;

    //Internal.
    String title, message;

    /**
     * Taken from the constructor's context and used for every string lookup in setup.
     */
    Resources res;

    private RefreshListener mRefreshListener;

    /**
     * Only changes who gets refresh clicks; the refresh control's visibility is decided in setup,
     * so call this before setup for the control to appear.
     */
    public void setListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * Drops the listener; a refresh control that is already visible stays visible, but its clicks
     * then do nothing.
     */
    public void clean() {
        mRefreshListener = null;
    }

    /**
     * With only this constructor, the view is meant to be created from a layout, where attrs is
     * supplied.
     */
    public Filler(Context context, AttributeSet attrs) {
        super(context, attrs);
        res = context.getResources();

        //inflate the view
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this makes the filler layout's children direct children of this
        // LinearLayout, so the findViewById calls below find them.
        inflater.inflate(R.layout.filler, this, true);

        mTitle = findViewById(R.id.filler_title);
        mMessage = findViewById(R.id.filler_body);
        mProgressBar = findViewById(R.id.filler_progressBar);

        mRefresh = findViewById(R.id.filler_refresh);
        mRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener can be null here because it may never have been set or may have
                // been cleared by clean().
                if (mRefreshListener != null)
                    mRefreshListener.onRequestRefresh();
            }
        });

        //Center the views
        setOrientation(VERTICAL);
        // Together with the vertical orientation, this stacks title, body, progress bar and
        // refresh control in one centered column.
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Setup the view based on the data it is filling.
     *
     * @param state The state this is filling, one of the constants of this class.
     */
    public void setup(int state) {
        // Defaults for every state: title visible, progress bar and refresh control hidden; cases
        // below override only what differs.
        int titleVisibility = VISIBLE;
        int progressVisibility = GONE;
        int refreshVisibility = GONE;
        // A value that matches no case changes no text, so title and message keep what the
        // previous call set, while the visibilities fall back to the defaults above.
        switch (state) {

            case HISTORY_LOGIN:
                title = res.getString(R.string.Filler_title_history);
                message = res.getString(R.string.Filler_message_history_login);
                break;

            case HISTORY_EMPTY:
                title = res.getString(R.string.Filler_title_history);
                message = res.getString(R.string.Filler_message_history_empty);
                break;

            case WALLET_LOGIN:
                title = res.getString(R.string.Filler_title_wallet);
                message = res.getString(R.string.Filler_message_wallet_login);
                break;

            case WALLET_EMPTY:
                title = res.getString(R.string.Filler_title_wallet);
                message = res.getString(R.string.Filler_message_wallet_empty);
                break;

            case NO_LOCATION:
                title = res.getString(R.string.Filler_title_no_location);
                message = res.getString(R.string.Filler_message_no_location);
                break;

            case NO_NETWORK:
                title = res.getString(R.string.Filler_title_no_network);
                message = res.getString(R.string.Filler_message_no_network);
                // Without a listener a refresh control would do nothing when clicked, so it stays
                // hidden; the same check is made for TIMEOUT and NO_ACTIVITY_STREAM.
                if (mRefreshListener != null) {
                    progressVisibility = GONE;
                    refreshVisibility = VISIBLE;
                }
                break;

            case NO_OFFERS:
                title = res.getString(R.string.Filler_title_no_offers);
                message = res.getString(R.string.Filler_message_no_offers);
                break;

            case TIMEOUT:
                title = res.getString(R.string.Filler_title_timeout);
                message = res.getString(R.string.Filler_message_timeout);

                if (mRefreshListener != null) {
                    progressVisibility = GONE;
                    refreshVisibility = VISIBLE;
                }
                break;

            case SEARCH:
                title = res.getString(R.string.Filler_title_search);
                message = res.getString(R.string.Filler_message_search);
                break;

            case SEARCH_EXPLANATION:
                title = res.getString(R.string.Filler_message_search_exp_title);
                message = res.getString(R.string.Filler_message_search_exp_body);
                break;

            case NO_STORES:
                title = res.getString(R.string.Filler_title_no_stores);
                message = res.getString(R.string.Filler_message_no_stores);
                break;

            // Uses the same title as NO_NETWORK but its own message.
            case BLOCKED:
                title = res.getString(R.string.Filler_title_no_network);
                message = res.getString(R.string.Filler_message_no_blocked);
                break;

            case BAD_URL:
                title = res.getString(R.string.Filler_title_bad_url);
                message = res.getString(R.string.Filler_message_no_valid_url);
                break;

            case ALERT:
                title = res.getString(R.string.Filler_title_alert);
                message = res.getString(R.string.Filler_message_alert);
                break;

            case NO_COUPONS_WALLET:
                title = res.getString(R.string.Filler_title_coupons);
                message = res.getString(R.string.Filler_message_coupon_empty);
                break;

            case NO_FAVOURITES:
                title = res.getString(R.string.Filler_title_no_favourites);
                message = res.getString(R.string.Filler_message_no_favourites);
                break;

            // Shares the NO_OFFERS title, with a message for when none of the user's favourites
            // are relevant to the searched area.
            case NO_FAVOURITES_AVAILABLE:
                title = res.getString(R.string.Filler_title_no_offers);
                message = res.getString(R.string.Filler_message_no_favourites_available);
                break;

            case NO_COUPONS:
                title = res.getString(R.string.Filler_title_no_offers);
                message = res.getString(R.string.Filler_message_no_coupons_in_category);
                break;

            case NO_COMPETITIONS:
                title = res.getString(R.string.Filler_title_no_competitions);
                message = res.getString(R.string.Filler_message_no_competitions);
                break;

            case INBOX_EMPTY:
                title = res.getString(R.string.Filler_title_inbox);
                message = res.getString(R.string.Filler_message_inbox_empty);
                break;

            // Uses the NO_NETWORK title with a general error message.
            case UNKOWN_ERROR:
                title = res.getString(R.string.Filler_title_no_network);
                message = res.getString(R.string.ActSingleOffer_toast_generalError);
                break;

            case REWARD_LOGIN:
                title = res.getString(R.string.rewards_rewards);
                message = res.getString(R.string.rewards_you_must_login);
                break;

            case NO_ACTIVITY_STREAM:
                title = res.getString(R.string.rewards_activity);
                message = res.getString(R.string.rewards_no_activity_stream);
                if (mRefreshListener != null) {
                    progressVisibility = GONE;
                    refreshVisibility = VISIBLE;
                }
                break;

            case NO_REWARDS:
                title = res.getString(R.string.rewards_no_rewards);
                message = res.getString(R.string.rewards_no_rewards_msg);
                break;

            // The title field is not reassigned here, so the hidden title still holds the previous
            // state's text; only the message changes.
            case LOADING_OFFERS:
                titleVisibility = INVISIBLE; // keep the layout height preserved
                progressVisibility = VISIBLE;
                message = res.getString(R.string.Dlg_updatingOffers);
                break;
        }

        // Title and message are fields, so any state that does not set one leaves the earlier text
        // in place.
        mMessage.setText(message);
        mTitle.setText(title);
        mTitle.setVisibility(titleVisibility);
        mRefresh.setVisibility(refreshVisibility);
        mProgressBar.setVisibility(progressVisibility);
    }

    /**
     * A listener to call a refresh on refresh click.
     */
    public interface RefreshListener {

        /**
         * Called when a refresh is requested.
         */
        void onRequestRefresh();

    }

}
