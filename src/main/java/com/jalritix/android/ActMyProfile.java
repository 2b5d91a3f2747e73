/*
 * Hosts FragMyProfile in main_container below a customised action bar. The fragment is added only
 * when none with the "myprofile" tag exists, so a recreated activity reuses the fragment its
 * FragmentManager restored instead of adding a second one. On destroy it clears shown alerts and
 * unbinds the view tree, and back navigation closes with the slide-out animation.
 */
package com.jalritix.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.BaseUtils;

public class ActMyProfile extends VCCommandActivity {
    private FragMyProfile mFragMyProfile;

    private static final String FRAG_MYACCOUNT_KEY      = "myprofile";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_profile);
        customizeActionBar(true, true, R.string.nav_mydetails);
        initFragment();
        super.applyStatusBarInsets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear shown alerts
        Alerts.clearAlerts(this);
        BaseUtils.unbindReferences(this, R.id.ActMyAccount_root);
        System.gc();
    }

    /**
     * initialises the profile fragment
     */
    private void initFragment() {
        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction xact;

        // When a restored fragment exists, nothing is added and mFragMyProfile stays null.
        if(fragMan.findFragmentByTag(FRAG_MYACCOUNT_KEY) == null) {
            xact = fragMan.beginTransaction();

            // My Profile fragment
            mFragMyProfile = new FragMyProfile();
            xact.add(R.id.main_container, mFragMyProfile, FRAG_MYACCOUNT_KEY);
            xact.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
    }
}
