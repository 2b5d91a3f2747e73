/*
 * Hosts the account screen by adding a FragMyAccount to the main container once, under a fixed
 * tag, and releases view references when destroyed.
 */
package com.jalritix.android;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.BaseUtils;

/**
 * Hosts the user's account screen
 */
public class ActMyAccount extends VCCommandActivity {

    private static final String FRAG_MYACCOUNT_KEY = "myaccount";

    private FragMyAccount mFragMyAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1. set the layout that holds the fragment container
        setContentView(R.layout.act_my_account);
        // 2. now set the toolbar as the actionbar
        customizeActionBar(true, true, R.string.nav_myaccount);
        initFragment();
        applyStatusBarInsets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Alerts tied to this activity are cleared before its views are unbound.
        Alerts.clearAlerts(this);

        BaseUtils.unbindReferences(this, R.id.ActMyAccount_root);
        System.gc();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment under this tag, so a
        // new one is added only when none is found. In that case mFragMyAccount stays null.
        Fragment f = fm.findFragmentByTag(FRAG_MYACCOUNT_KEY);

        if (f == null) {
            mFragMyAccount = new FragMyAccount();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.main_container, mFragMyAccount, FRAG_MYACCOUNT_KEY);
            ft.commit();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so that the leaving animation applies to the
        // closing transition.
        overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
    }
}
