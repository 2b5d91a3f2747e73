/*
 * Hosts the sign-in fragment in main_container and, when the layout has registration_container, a
 * registration fragment beside it. Both are looked up by tag first, so after recreation the
 * activity reuses the fragments the FragmentManager restored instead of adding duplicates. Back
 * closes with RESULT_OK, while Up closes without setting a result. Every activity result is passed
 * on to all attached fragments.
 */
package com.jalritix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalritix.android.general.L;

import java.util.List;

/**
 * Login screen for JalriTix application
 */
public class ActSignIn extends VCCommandActivity {


    private static final String FRAG_SIGNIN_KEY = "siginin";
    private static final String FRAG_REGISTRATION_KEY = "reg";

    private FragSignIn mFragSignIn;
    private FragRegistration mFragRegistration;

    // --------------------------------------------
    // Activity Da-ta Cycle
    // --------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Content View
        setContentView(R.layout.act_signin);
        customizeActionBar(true, true, R.string.nav_login);

        // Init fragments
        initFragment();

        applyStatusBarInsets();

    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the tag lookup returns the restored fragment; only a missing one is
        // created, with themeId in its arguments.
        mFragSignIn = (FragSignIn) fm.findFragmentByTag(FRAG_SIGNIN_KEY);
        if (mFragSignIn == null) {

            mFragSignIn = new FragSignIn();
            Bundle bundle = new Bundle();
            bundle.putInt("theme", themeId);
            mFragSignIn.setArguments(bundle);
            fm.beginTransaction().add(R.id.main_container, mFragSignIn, FRAG_SIGNIN_KEY).commit();
        }
        // The registration fragment is added only if the inflated layout contains
        // registration_container.
        if (findViewById(R.id.registration_container) != null) {
            mFragRegistration = (FragRegistration) fm.findFragmentByTag(FRAG_REGISTRATION_KEY);
            if (mFragRegistration == null) {
                mFragRegistration = new FragRegistration();
                fm.beginTransaction().add(R.id.registration_container, mFragRegistration, FRAG_REGISTRATION_KEY).commit();
            }
        }

    }


    // --------------------------------------------
    // User Interaction methods
    // --------------------------------------------

    /**
     * Defines onKeyDown system events (to exit from this screen)
     *
     * @param keyCode Code of key pressed
     * @param event   KeyEvent
     * @return boolean represents if process was completed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Check which key was pressed
        switch (keyCode) {

            // Exit this screen when back is pressed
            case KeyEvent.KEYCODE_BACK:
                // End this activity
                setResult(RESULT_OK);
                // RESULT_OK is set before finish; the exit animation is applied after it.
                finish();
                // Add Exit Animation
                overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // --------------------------------------------
    // Menu-listener methods
    // --------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes without setResult, so the caller gets the default RESULT_CANCELED.
                finish();
                overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fm = getSupportFragmentManager();

        List<Fragment> listFragments = fm.getFragments();
        // Each fragment in the manager gets the same request code, result and data, so each must
        // ignore codes it did not start.
        for (Fragment fragment : listFragments) {
            // forward the result to the child fragments
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // Finally notify
        L.d("ActSignIn", "OnActivityResult", "RequestCode: " + requestCode + " ResultCode: " + resultCode);
    }
}
