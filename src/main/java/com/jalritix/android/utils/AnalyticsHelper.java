/*
 * Wraps one Google Analytics tracker in a process-wide singleton and sends event, social, campaign
 * and promotion hits through it. The tracker is built once from the global tracker XML resource,
 * with advertising-id collection on and exception reporting off. Activity start, activity stop and
 * logout each re-sync the tracker's "&uid" field with a SHA-256 hex digest of Settings.token. Most
 * event methods pick category and action strings from GA and funnel into the four-argument
 * sendEvent.
 */
package com.jalritix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.security.MessageDigest;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Promotion;
import com.jalritix.android.R;
import com.jalritix.android.v3.general.L;

public class AnalyticsHelper {

    /**
     * Last user id pushed to the tracker, where "" means none; it is kept so checkGaUserId only
     * touches the tracker when the id changes.
     */
    private String mGaUserId = "";
    private Tracker mTracker;
    private GoogleAnalytics mAnalytics;

    private static AnalyticsHelper sInstance;

    /**
     * The first call builds the helper from its context; later calls ignore their context and
     * return that instance until killInstance clears it.
     */
    public static AnalyticsHelper getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsHelper(context);
        }
        return sInstance;
    }
    public static void killInstance() { sInstance = null; }


    private AnalyticsHelper(final Context context) {
        mAnalytics = GoogleAnalytics.getInstance(context);
        L.d("TEST GAV - CREATE TRACKER");
        mTracker = mAnalytics.newTracker(R.xml.analytics_global_tracker);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableExceptionReporting(false);
    }

    /**
     * Only re-syncs the user id, so the uid is removed only if Settings.token has already been
     * cleared when this runs.
     */
    public void logout() {
        checkGaUserId();
    }

    public void activityStart(final Activity activity) {
        L.d("TEST GAV - START ACTIVITY");
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        checkGaUserId();
    }

    public void activityStop(final Activity activity) {
        L.d("TEST GAV - STOP ACTIVITY");
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        checkGaUserId();
    }

    public void openOffer(String offerName, String merchantName) {
        sendEvent(GA.OFFER_OPEN_ACTIONS, merchantName, offerName, 1);
    }

    public void openRewards(String action) {
        sendEvent(GA.REWARDS, GA.GET_REWARD, action, 1);
    }

    public void activateRewards(String action) {
        sendEvent(GA.REWARDS, GA.ACTIVATE_REWARD, action, 1);
    }

    public void visitRewards(String action) {
        sendEvent(GA.REWARDS, GA.VISIT_REWARD, action, 1);
    }

    public void viewRewards(String action) {
        sendEvent(GA.REWARDS, GA.VIEW_REWARDS, action, 1);
    }

    public void openCardReward(String action) {
        sendEvent(GA.REWARDS, GA.VIEW_REWARDS, action, 1);
    }

    public void claimReward(String action) {
        sendEvent(GA.REWARDS, GA.CLAIM_REWARDS, action, 1);
    }

    public void chooseReward(String action) {
        sendEvent(GA.REWARDS, GA.CHOOSE_REWARDS, action, 1);
    }

    public void confirmReward(String action) {
        sendEvent(GA.REWARDS, GA.CONFIRM_REWARDS, action, 1);
    }

    public void sendCategoryClickEvent(String categoryName) {
        sendEvent(GA.CATEGORIES_SELECTED, categoryName);
    }

    private void checkGaUserId() {

        String userId = getUserId();

        String nowAnalyticsId = mTracker.get("&uid");

        // Acts when the derived id differs from the stored one, or when the tracker holds no uid
        // while an id exists. Example: with a token newly set, the stored "" differs from the
        // 64-character digest, so the digest is stored and set; with no token both sides are ""
        // and nothing changes.
        if (!mGaUserId.equals(userId) || nowAnalyticsId == null && !userId.equals("")) {

            // store new uid
            mGaUserId = userId == null ? "" : userId;

            if (mGaUserId.equals("")) {
                // Null removes the uid, so later hits carry no user id.
                mTracker.set("&uid", null);
            } else {
                mTracker.set("&uid", mGaUserId);
            }
            L.d("TEST GAV - set userId " + mTracker.get("&uid"));
        }
    }

    private String getUserId() {
        // A one-way digest of the login token serves as the analytics user id.
        return Settings.token != null && !Settings.token.equals("") ? digestHex(Settings.token) : "";
    }

    /**
     * Each of the 32 SHA-256 bytes becomes two lowercase hex digits, since %02x formats a negative
     * byte as unsigned, giving 64 characters; any failure returns "", which checkGaUserId treats
     * as no user.
     */
    private static String digestHex(final String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The shorter overloads default the label to null and the value to 1.
     */
    public void sendEvent(String category, String action) {
        sendEvent(category, action, null);
    }

    public void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, 1);
    }

    public void sendEvent(String category, String action, String label, long value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
        L.d("TEST GAV - EVENT - c: " + category + " - a: " + action + " - l: " + label + " - v: " + value);
    }

    public void setPushCampaign() {
        Uri link = Uri.parse("https://play.google.com/store/apps/details?id=com.jalritix.android&referrer=utm_source%3Dpushwoosh%26utm_medium%3Dpush%26utm_content%3Dstatic");
        // Campaign values ride on the next hit this tracker sends rather than going out now; the
        // two preset links differ only in utm source and content.
        mTracker.setCampaignParamsOnNextHit(link);
    }

    public void setGeoCampaign() {
        Uri link = Uri.parse("https://play.google.com/store/apps/details?id=com.jalritix.android&referrer=utm_source%3Dplot%26utm_medium%3Dpush%26utm_content%3Dgeo");
        mTracker.setCampaignParamsOnNextHit(link);
    }

    /**
     * Sends a screen-view hit at once, with campaign fields parsed from the link's utm parameters.
     */
    public void setCampaign(String link) {
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCampaignParamsFromUrl(link).build());
    }

    public void sendSocial(final String network, final  String action, final String target) {
        mTracker.send(new HitBuilders.SocialBuilder()
                .setNetwork(network)
                .setAction(action)
                .setTarget(target)
                .build());
    }

    public void sendCampaign(String link) {
        mTracker.send(new HitBuilders.AppViewBuilder()
                .setCampaignParamsFromUrl(link).build());
    }

    public void sendPromotionClick(String id, String name, String creative, String position) {
        Promotion promotion = new Promotion()
                .setId(id)
                .setName(name)
                .setCreative(creative)
                .setPosition(position);

        // The promotion is tagged as a click and sent on an event hit under the "Internal
        // Promotions" category, labelled with the promotion name.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addPromotion(promotion)
                .setPromotionAction(Promotion.ACTION_CLICK)
                .setCategory("Internal Promotions")
                .setAction(Promotion.ACTION_CLICK)
                .setLabel(name);

        mTracker.send(builder.build());
    }
}
