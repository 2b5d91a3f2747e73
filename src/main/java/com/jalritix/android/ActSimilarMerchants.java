/*
 * Hosts a single similar-merchants fragment and gives it the launching intent's extras as its
 * arguments. Each pause saves Settings. On destruction it clears the database adapter, the alerts
 * and the view references and logs the heap, and only then calls super. Back closes with
 * RESULT_OK; Up finishes without setting a result.
 */
package com.jalritix.android;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;

/**
 * Similar merchants activity
 *
 */
public class ActSimilarMerchants extends VCCommandActivity {

    private static final String FRAG_SIMILAR_MERCHANTS = "similar_merchants";


    private FragSimilarMerchants fragSimilarOffers;

    // --------------------------------------------
    // Activity Da-ta Cycle
    // --------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        L.d("ActSimilarOffers", "onCreate", "onCreate");

        super.onCreate(savedInstanceState);

        // Set Content View
        setContentView(R.layout.act_similar_offers);
        customizeActionBar(true, true, R.string.ActSingleOffer_txt_similar_merchants);

        // first execution
        initFragments();

        applyStatusBarInsets();
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Save User prefs
        savePrefs();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clean references from database
        DBAdapter.clean();
        Alerts.clearAlerts(this);

        BaseUtils.unbindReferences(this, R.id.ActMain_root);
        System.gc();

        // Show Debug logcat information
        BaseUtils.logHeap(this.getClass());
        // super.onDestroy runs last, after all cleanup and the heap log.
        super.onDestroy();
    }

    // --------------------------------------------
    // Helper methods
    // --------------------------------------------

    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        fragSimilarOffers = (FragSimilarMerchants) fm.findFragmentByTag(FRAG_SIMILAR_MERCHANTS);
        // Created only when no fragment with this tag was restored; the extras may be null if the
        // intent carries none.
        if (fragSimilarOffers == null) {
            fragSimilarOffers = new FragSimilarMerchants();
            Bundle args = getIntent().getExtras();
            fragSimilarOffers.setArguments(args);
            fm.beginTransaction().add(R.id.main_container, fragSimilarOffers, FRAG_SIMILAR_MERCHANTS).commit();
        }

    }

    /**
     * Save User current settings
     */
    public void savePrefs() {
        try {
            // Exceptions are printed and swallowed, so a failed save can't crash onPause.
            Settings.init(getApplicationContext());
            Settings.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------------------------------
    // User Interaction methods
    // --------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handles ActBar back menu having also VCCommandActivity active
        super.onOptionsItemSelected(item);
        // super runs first for every item; only home then finishes, and the method returns true
        // whatever the id.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }


        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Back Button
            case KeyEvent.KEYCODE_BACK:

                // Back sets RESULT_OK before finishing and consumes the key; other keys go to
                // super.
                setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
