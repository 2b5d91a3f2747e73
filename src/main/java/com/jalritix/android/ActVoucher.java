/*
 * Takes a Voucher plus channel and branch ids from the intent and packs them into the arguments of
 * a new FragVoucher. Both fragments are found by tag, so a recreated activity keeps whichever of
 * the two was on screen and does not build a new one. The back key never closes this activity; it
 * only brings back a hidden action bar. readExtras has to run before initFragment, since the
 * arguments are built from the fields it fills.
 */
package com.jalritix.android;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.jalritix.android.dialogs.ReportFeedbacklDialogFragment;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.Voucher;

/**
 * Shows one voucher in a FragVoucher, then FragPostRedemption once it is finished, and forwards
 * report feedback from the dialog to the fragment on screen.
 */
public class ActVoucher extends VCCommandActivity implements ReportFeedbacklDialogFragment.ReportFeedbackListener{

    /*
     *  FRAGMENTS TAG
     */
    private static final String FRAG_VOUCHER_KEY = "voucher";
    /**
     * Tag used both when adding the post-redemption fragment and when looking it up again after
     * recreation or for feedback.
     */
    private static final String FRAG_POST_REDEMPTION_KEY = "postRedemption";

    /*
     * FRAGMENTS
     */
    private FragVoucher fragVoucher;

    /*
     * VOUCHER
     */
    private Voucher voucher;
    /**
     * Only read from the intent on first creation. After a restore it stays 0, which matters only
     * if a new FragVoucher is built.
     */
    private int channelID;
    private int branchId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Customize activity as dialog if it is on tablet
        if(Constants.IS_TABLET)
        {
            int width  = (int)getResources().getDimension(R.dimen.voucher_dialog_height);
            int height = (int)getResources().getDimension(R.dimen.voucher_dialog_width);

            Utils.showAsPopup(this, width, height);
        }


        super.onCreate(savedInstanceState);

        readExtras(savedInstanceState);

        setContentView(R.layout.act_voucher);

        customizeActionBar(false, false, 0);

        initFragment();
        super.applyStatusBarInsets();
    }

    /**
     *  Read activity extras
     */
    private void readExtras(Bundle savedInstanceState)
    {
        // On recreation the voucher is taken from the saved state under "Voucher" instead of the
        // intent.
        if(savedInstanceState != null)
        {
            voucher = savedInstanceState.getParcelable("Voucher");
        }else{
            Bundle bundle = getIntent().getExtras();
            // On first creation the intent is expected to carry extras; a null bundle would throw
            // here.
            voucher = bundle.getParcelable("Voucher");
            channelID = getIntent().getIntExtra("Channel_id", 0);
        }

        // Read from the intent in both cases, defaulting to 0 when absent.
        branchId = getIntent().getIntExtra("Branch_id", 0);
    }

    /**
     * Initialize fragment manager
     */
    private void initFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        fragVoucher = (FragVoucher)fm.findFragmentByTag(FRAG_VOUCHER_KEY);

        // A new voucher fragment is built only on a fresh start. If the post-redemption screen was
        // restored, fragVoucher stays null and nothing is added.
        if(fragVoucher == null && fm.findFragmentByTag(FRAG_POST_REDEMPTION_KEY) == null)
        {
            fragVoucher = new FragVoucher();

            Bundle args = new Bundle();
            args.putParcelable("Voucher", voucher);
            args.putInt("Channel_id", channelID);
            args.putInt("Branch_id", branchId);

            fragVoucher.setArguments(args);

            fm.beginTransaction()
                    .add(R.id.main_container, fragVoucher, FRAG_VOUCHER_KEY)
                    .commit();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActionBar actionBar = getSupportActionBar();

            // The key is always consumed: a hidden action bar is shown again, and a visible one is
            // left as it is.
            if(!actionBar.isShowing()){
                actionBar.show();
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The finished voucher gives way to the post-redemption screen, whose Done closes this activity.
     */
    public void showPostRedemption() {
        FragPostRedemption fragPostRedemption = new FragPostRedemption();
        // Reuses the voucher fragment's arguments, so the post-redemption screen gets the same
        // Voucher, channel and branch ids. This relies on fragVoucher having been set in
        // initFragment.
        fragPostRedemption.setArguments(fragVoucher.getArguments());
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragPostRedemption, FRAG_POST_REDEMPTION_KEY).commit();
    }

    @Override
    public void rejectOffer(String reasonId) {
        // fragVoucher still points at the voucher fragment after it has been replaced. The
        // post-redemption fragment is therefore looked up first, so feedback reaches whichever
        // screen is current.
        FragPostRedemption fragPostRedemption = (FragPostRedemption) getSupportFragmentManager().findFragmentByTag(FRAG_POST_REDEMPTION_KEY);
        if(fragPostRedemption != null)
            fragPostRedemption.rejectOffer(reasonId);
        else if(fragVoucher != null)
            fragVoucher.rejectOffer(reasonId);
    }
}
