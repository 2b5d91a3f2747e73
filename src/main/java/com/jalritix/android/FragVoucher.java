/*
 * Shows one voucher as a receipt and lets the user finish it, read its terms or report it. The
 * voucher and branch id come from the fragment arguments in onCreateView, and onActivityCreated
 * then replaces the voucher with the saved one when state is restored. Every onResume runs
 * initViews, initListeners and initVoucher in that order, because the later steps use the views
 * found by the first. Layouts that contain lMachine play a printing animation with vibration on
 * the first resume, while other layouts hide and show the action bar as the user scrolls. A report
 * sends a CmdOfferReport tagged "FragVoucher", and either reply sets a result and finishes the
 * host activity.
 */
package com.jalritix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.base.android.library.views.NotifyingScrollView;
import com.jalritix.android.dialogs.ReportFeedbacklDialogFragment;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdOfferReport;
import com.jalritix.android.v3.items.Voucher;
import com.jalritix.android.v3.responses.ResponseOfferReport;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.viewcontrollers.CtrlVoucherStandard;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fragment that displays a single voucher.
 */
public class FragVoucher extends VCCommandFragment implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "FragVoucher";

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    private String barCodeUrl = null;

    private Voucher voucher;
    /**
     * Stays 0 when the arguments lack "Branch_id" and is sent as-is with a report.
     */
    private int branchId;

    private View mRootView;

    private NotifyingScrollView receiptScroll;
    private LinearLayout lMachine;
    private Button bFinish;

    private View vReceiptView;

    /**
     * True when the inflated layout has an lMachine view; it selects the printing animation over
     * the scroll-driven action bar.
     */
    private boolean hasMashine;

    /**
     * Kept in saved state so the print animation runs only on the first resume, not again after
     * the fragment is recreated.
     */
    private boolean firstTime = true;

    /**
     * Threshold in dp; initListeners scales it into pixels in mMoveOffset.
     */
    private final int MOVE_OFFSET = 5;
    private int mMoveOffset = 5;
    /**
     * Running scroll delta, clamped to the range -mMoveOffset to +mMoveOffset by the scroll
     * listener.
     */
    private int mScrollD = 0;

    private Vibrator vibrator;

    private CtrlVoucherStandard voucherStandard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_voucher, container, false);
        readExtras();
        setHasOptionsMenu(true);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d("ActVoucher", "onResume", "called");

        // initListeners reads lMachine and receiptScroll from initViews, and initVoucher creates
        // vReceiptView, which the block below needs.
        initViews();
        initListeners();
        initVoucher();

        if (firstTime) {
            firstTime = false;
            if (hasMashine) {
                L.d("ActVoucher", "onResume", "receipt made visible and animated");
                // initAnimation sets the view back to VISIBLE right away before it starts the
                // animation.
                vReceiptView.setVisibility(View.GONE);
                initAnimation(vReceiptView);
            } else {
                L.d("ActVoucher", "onResume", "receipt made visible1");
                vReceiptView.setVisibility(View.VISIBLE);
            }
        }else{
            L.d("ActVoucher", "onResume", "receipt made visible2");
            vReceiptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops listeners of queued requests tagged "FragVoucher", the tag given to the report
        // command, so replies no longer reach this fragment.
        App.getRequestQueue().cleanListeners("FragVoucher");

        // Stops the vibration pattern if it is still playing when the fragment goes away.
        if (vibrator != null)
            vibrator.cancel();

        if (voucherStandard != null)
            voucherStandard.destroy();

        Alerts.clearAlerts(getActivity());

        BaseUtils.unbindReferences(getActivity(), R.id.ActVoucher_root);
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("voucher", voucher);
        outState.putBoolean("firstTime", firstTime);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so a restored voucher overrides the one read from the
        // arguments.
        if (savedInstanceState != null) {
            voucher = savedInstanceState.getParcelable("voucher");
            firstTime = savedInstanceState.getBoolean("firstTime");
        }
    }

    /**
     * Read the voucher and branch id from the fragment arguments, if any.
     */
    private void readExtras() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            voucher = bundle.getParcelable("Voucher");
            branchId = bundle.getInt("Branch_id", 0);
        }
    }

    /** initialise all views */
    private void initViews() {
        lMachine = (LinearLayout) (mRootView.findViewById(R.id.lMachine));
        receiptScroll = (NotifyingScrollView) (mRootView.findViewById(R.id.ActVoucher_scrollView));
        bFinish = (Button) (mRootView.findViewById(R.id.b_ActVoucher_Finish));
    }

    /** Build and inflate voucher view. */
    private void initVoucher() {
        // A ScrollView holds only one direct child, so the receipt is built and added only while
        // the scroll view is empty; later resumes keep the existing view.
        if (receiptScroll != null && receiptScroll.getChildCount() == 0) {
            L.d("ActVoucher", "initVoucher", "added receipt to scroll view");
            voucherStandard = new CtrlVoucherStandard(getActivity(), voucher);
            vReceiptView = voucherStandard.getVoucherView();
            receiptScroll.addView(vReceiptView);
        }
    }

    /** Set up controls, assign listeners. */
    private void initListeners() {
        // Must run after initViews, since it depends on whether that call found lMachine.
        hasMashine = lMachine != null;

        if (bFinish != null)
            bFinish.setOnClickListener(this);

        if (receiptScroll != null && !hasMashine) {
            // Converts the dp threshold to pixels, e.g. 5 at density 2.0 gives 10.
            mMoveOffset = (int) (MOVE_OFFSET * getResources().getDisplayMetrics().density);
            receiptScroll.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
                public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                    // With mMoveOffset 10, scrolling down 4 then 7 px gives 11, which is clamped
                    // to 10 and hides the bar. The user must then scroll up 20 px to reach -10 and
                    // show it again.
                    mScrollD += t - oldt;
                    // Assumes the host activity is a VCCommandActivity; any other host makes this
                    // cast fail.
                    ActionBar actionBar = ((VCCommandActivity) getActivity()).getSupportActionBar();
                    // At the top of the list the delta resets and the bar is always shown.
                    if (t <= 1) {
                        mScrollD = 0;
                        actionBar.show();
                    }
                    if (mScrollD >= mMoveOffset) {
                        mScrollD = mMoveOffset;
                        if (actionBar.isShowing()) {
                            actionBar.hide();
                        }
                    } else if (mScrollD <= -mMoveOffset) {
                        mScrollD = -mMoveOffset;
                        if (!actionBar.isShowing()) {
                            actionBar.show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_ActVoucher_Finish:
                finishVoucher();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void finishVoucher() {
        Intent i = new Intent();
        // Needs a non-null voucher; the host receives result code 1 with the offer id.
        i.putExtra("Offer_id", voucher.getOfferID());
        getActivity().setResult(1, i);
        if (vibrator != null)
            vibrator.cancel();
        ((ActVoucher) getActivity()).showPostRedemption();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already in the menu so only menu_voucher's items appear.
        menu.clear();
        inflater.inflate(R.menu.menu_voucher, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuTerms:
                openTermsAndConditionsScreen();
                return true;

            case R.id.menuFinish:
                finishVoucher();
                return true;

            case R.id.menuReport:
                showReportFeedback();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // ***********************Print Out Voucher Animation ***********************************

    int dot=100;
    int long_gap=250;
    /**
     * Vibrator durations in ms that alternate off and on, starting with a 1000 ms wait, then three
     * runs of ten 100 ms steps split by 250 ms entries.
     */
    long[] pattern = {
            1000,
            dot,dot,dot,dot,dot,dot,dot,dot,dot,dot,
            long_gap,
            dot,dot,dot,dot,dot,dot,dot,dot,dot,dot,
            long_gap,
            dot,dot,dot,dot,dot,dot,dot,dot,dot,dot,
    };

    Animation.AnimationListener animationListener= new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
        }
    };

    private void initAnimation(View anim) {
        anim.setVisibility(View.VISIBLE);
        // When Settings.animation is false the receipt simply appears, with no animation and no
        // vibration.
        if (Settings.animation) {
            Animation aim = AnimationUtils.loadAnimation(getActivity(), R.anim.printing);
            // Keeps the view at the animation's final frame after it ends.
            aim.setFillAfter(true);
            aim.setAnimationListener(animationListener);
            anim.startAnimation(aim);
            // Start vibrate
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(pattern, -1);
        }
    }

    private void showReportFeedback() {
        FragmentManager ft = getActivity().getSupportFragmentManager();

        ReportFeedbacklDialogFragment report = (ReportFeedbacklDialogFragment) ft.findFragmentByTag("report_feedback");

        // The tag lookup stops repeated taps from stacking a second report dialog.
        if (report == null) {
            Bundle bundle = new Bundle();
            ReportFeedbacklDialogFragment dialog = new ReportFeedbacklDialogFragment();
            dialog.setArguments(bundle);
            dialog.show(ft, "report_feedback", true);
        }
    }

    private void executeAddRejectedOffer(String reportText) {
        // get current Date/Time as string
        Calendar calendar = Calendar.getInstance();
        // Uses the device's default time zone; SSS is the milliseconds followed by four literal
        // zeros for a seven-digit fraction (45 ms becomes 0450000) and Z appends an offset such
        // as +0100.
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'Z");
        String viewDate = gmtFormat.format(calendar.getTime());

        // The report carries the current location, offer id, branchId (0 if not supplied), the
        // view timestamp, the user's text and the UUID.
        CmdOfferReport cmd = new CmdOfferReport(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(), voucher.getOfferID(), branchId, viewDate, reportText, ApplicationContext
                .getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOfferReport>>() {

            @Override
            public void onResponse(ResponseWrapper<ResponseOfferReport> response) {
                // The reply can arrive after the fragment is detached or the activity is
                // finishing, so it is ignored then.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    L.d("ActVoucher", "CmdOfferReport", "Offer rejected");
                    Intent mIntent = new Intent();
                    mIntent.putExtra("Offer_id", voucher.getOfferID());
                    mIntent.putExtra("message", R.string.ActSingleOffer_toast_reportSubmitted);
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                    getActivity().finish();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    L.d("ActVoucher", "CmdOfferReport", "Offer rejected");
                    Intent mIntent = new Intent();
                    mIntent.putExtra("Offer_id", voucher.getOfferID());
                    // Failure also returns RESULT_OK, and only the message resource id tells the
                    // host that the report did not go through.
                    mIntent.putExtra("message", R.string.ActSingleOffer_toast_errorSubmittingReport);
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                    getActivity().finish();

                }
            }
        });
        // This tag must match the one onDestroy passes to cleanListeners.
        cmd.setTag("FragVoucher");
        cmd.execute();
    }

    private void openTermsAndConditionsScreen() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActTerms.class);
        intent.putExtra("Image_url", voucher.getImageUrl());
        intent.putExtra("Venue_name", voucher.getTradingName());
        intent.putExtra("Offer", voucher.getOfferInfo());
        startActivity(intent);
    }

    /**
     * Public entry point that sends the report text for the current voucher and branch.
     */
    public void rejectOffer(String reportText) {
        executeAddRejectedOffer(reportText);
    }

}
