package com.jalritix.android;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.BaseUtils;

/**
 * Registration screen on phones: hosts FragRegistration, which ends this screen with result 1
 * once the account is registered. The up button leaves the whole sign-in flow with result 4;
 * back returns to the sign-in form.
 */
public class ActRegister extends VCCommandActivity {

    private static final String FRAG_REGISTRATION_KEY = "reg";

    private FragRegistration mFragRegistration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_register);
        customizeActionBar(true, true, R.string.nav_register);

        initFragment();

        applyStatusBarInsets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Alerts.clearAlerts(this);
        BaseUtils.unbindReferences(this, R.id.ActRegister_root);
        System.gc();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the tagged fragment itself.
        mFragRegistration = (FragRegistration) fm.findFragmentByTag(FRAG_REGISTRATION_KEY);
        if (mFragRegistration == null) {
            mFragRegistration = new FragRegistration();
            fm.beginTransaction().add(R.id.main_container, mFragRegistration, FRAG_REGISTRATION_KEY).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(4);
                finish();
                overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
    }
}
