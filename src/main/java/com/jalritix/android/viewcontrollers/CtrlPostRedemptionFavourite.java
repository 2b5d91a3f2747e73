/*
 * Drives the post-redemption panel that offers to add the venue to the user's favourites. create
 * binds the views and listeners and starts a scale animation on the heart, and setData then fills
 * the title, description and logo. setData must come after create, because it writes into views
 * that initViews looks up. A tap on the button or the heart either sends the add-favourite command
 * or opens sign-in. A successful response swaps the button's icon for the liked drawable and
 * clears the request cache.
 */
package com.jalritix.android.viewcontrollers;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.volley.NetworkImageView;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.jalritix.android.ActSignIn;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdAddFavouriteVenue;
import com.jalritix.android.v3.responses.ResponseAddFavouriteVenue;
import com.jalritix.android.v3.responses.ResponseWrapper;

public class CtrlPostRedemptionFavourite extends BaseController {

    /**
     * Kept until destroy sets it to null; both network callbacks check it before touching any
     * view.
     */
    private Activity activity;

    private Button bFavourite;
    private NetworkImageView mLogo, mHeart;
    private TextView mTitle, mDescription;
    private ViewGroup mRootView;

    /**
     * tradingName and venueID are stored by setData and read only when the favourite request is
     * sent.
     */
    private String tradingName;
    private int venueID;

    public CtrlPostRedemptionFavourite(Activity parent) {
        super(parent);
        activity = parent;
    }

    @Override
    public void create(View root) {
        mRootView = (ViewGroup) root;
        initViews();
        initListeners();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void destroy() {
        super.destroy();
        activity = null;
    }


    /**
     * The button and the heart share this listener and take the same path.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.act_post_redemption_favourite:
                case R.id.act_post_redemption_hearth:
                    // Adding a favourite needs both a login cookie and a session that is not an
                    // msisdn_user one; every other case goes to sign-in instead.
                    if(Settings.login_cookie!=null && !Settings.msisdn_user) {
                        executeAddFavouriteVenue();
                    } else {
                        openSignInScreen();
                    }
                    break;
            }
        }
    };

    /**
     * The views are null until create has run, so calling this first throws. tradingName is
     * substituted into both string resources through String.format.
     */
    public void setData(String logoPath, String tradingName, int venueID) {
        this.tradingName = tradingName;
        this.venueID = venueID;
        String title = String.format(getResources().getString(R.string.ActPostRedemptionInstore_favourite_title), tradingName);
        mTitle.setText(title);
        String description = String.format(getResources().getString(R.string.ActPostRedemptionInstore_favourite_description), tradingName);
        mDescription.setText(description);
        String logoUrl = Utils.getImagePath(null, logoPath, null, activity, Constants.LOGO);
        mLogo.setImageUrl(logoUrl, App.getImageLoader());
    }

    private void initViews() {
        bFavourite = (Button) mRootView.findViewById(R.id.act_post_redemption_favourite);
        mLogo = (NetworkImageView) mRootView.findViewById(R.id.act_post_redemption_logo);
        mTitle = (TextView) mRootView.findViewById(R.id.act_post_redemption_title);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mDescription = (TextView) mRootView.findViewById(R.id.act_post_redemption_description);
        mHeart = (NetworkImageView) mRootView.findViewById(R.id.act_post_redemption_hearth);
    }

    private void initListeners() {
        bFavourite.setOnClickListener(onClickListener);
        mHeart.setOnClickListener(onClickListener);

        // The animator is loaded from a resource and started once, at creation, with the heart as
        // its target.
        Animator animation = AnimatorInflater.loadAnimator(context, R.animator.scale_up_down);
        animation.setTarget(mHeart);
        animation.start();
    }

    private void openSignInScreen() {
        Intent signIn = new Intent(activity, ActSignIn.class);
        // The result goes back to the hosting activity's onActivityResult under
        // Constants.REQUEST_SIGNIN.
        activity.startActivityForResult(signIn, Constants.REQUEST_SIGNIN, ActivityOptions.makeCustomAnimation(getContext(), R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
    }

    private void executeAddFavouriteVenue() {
        // The analytics event is sent before the request, so it is logged whether or not the add
        // succeeds.
        mAnalyticsHelper.sendEvent(GA.FAVOURITES_ACTIONS,tradingName, GA.FAVOURITES_POST_REDEMPTION_PAGE);

        // Either callback dismisses this dialog, but only while the activity is still alive.
        showProgressDialog();
        CmdAddFavouriteVenue cmd = new CmdAddFavouriteVenue(Settings.server_type, Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(),
                venueID, ApplicationContext.getInstance().getUUID());
        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseAddFavouriteVenue>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseAddFavouriteVenue> response) {
                // All UI work is skipped once the controller is destroyed or the activity is
                // finishing, because these views belong to that activity.
                if (activity != null && !activity.isFinishing()) {
                    L.d("ActPostRedemptionInstore", "CmdAddFavouriteVenue", "Merchant added");

                    dismissProgressDialog();
                    // The new liked drawable takes the bounds of the current left drawable.
                    // setCompoundDrawables draws using bounds already set on the drawable, so this
                    // keeps the icon at the same size.
                    Drawable[] drawables = bFavourite.getCompoundDrawables();
                    Rect r = null;
                    if(drawables!=null && drawables.length>0) {
                        r =drawables[0].getBounds();
                    }
                    Drawable d = getResources().getDrawable(R.drawable.tabbarliked);
                    d.setBounds(r);
                    bFavourite.setCompoundDrawables(d, null, null, null);

                    // Clearing the whole Volley cache stops later requests from being served
                    // responses that were cached before the favourite was added.
                    App.getRequestQueue().getCache().clear();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activity != null && !activity.isFinishing()) {
                    dismissProgressDialog();
                    // The failure is reported under the label of the favourites PUT request, and
                    // then a general error message is shown.
                    ErrorHandler.analyzeError(mAnalyticsHelper, activity, error, "PUT - /user/favourites", null, null, 0);
                    Alerts.displayError(activity, R.string.ActSingleOffer_toast_generalError);
                }
            }
        });
        cmd.execute();
    }
}
