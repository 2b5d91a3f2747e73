/*
 * Hosts a single FragSimilarOffers fragment in main_container and gives it the launching intent's
 * extras as its arguments. onCreate sets the layout and action bar, then adds the fragment only
 * when the fragment manager has none under its tag. Settings are written out on every pause. On
 * destroy the activity calls DBAdapter.clean, clears alerts, unbinds the view tree and logs the
 * heap. Both the home button and the back key close the screen.
 */
package com.jalritix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;

public class ActSimilarOffers extends VCCommandActivity {

    /*
     *  FRAGMENTS TAG
     */
    private static final String FRAG_SIMILAR_OFFERS = "similar_offers";

    /*
     * FRAGMENTS
     */
    private FragSimilarOffers fragSimilarOffers;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        L.d("ActSimilarOffers", "onCreate", "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_similar_offers);

        customizeActionBar(true, true, R.string.SimilarOffers);

        initFragments();
        super.applyStatusBarInsets();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Written on every pause, so settings changed while this screen is shown are saved before
        // it leaves the foreground.
        savePrefs();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // The database and alert cleanup runs before super.onDestroy, while the activity is still
        // fully in place.
        DBAdapter.clean();

        Alerts.clearAlerts(this);
        BaseUtils.unbindReferences(this, R.id.ActMain_root);
        System.gc();

        BaseUtils.logHeap(this.getClass());

        super.onDestroy();
    }

    /**
     * Initialize UI fragments manager
     */
    private void initFragments()
    {
        FragmentManager fm = getSupportFragmentManager();

        // Looks the fragment up by tag first. After a configuration change the fragment manager
        // restores it, and adding another here would stack a second copy in main_container.
        fragSimilarOffers = (FragSimilarOffers)fm.findFragmentByTag(FRAG_SIMILAR_OFFERS);
        if(fragSimilarOffers == null)
        {
            fragSimilarOffers = new FragSimilarOffers();

            // The extras are passed through unchanged and may be null if the activity was started
            // without any.
            Bundle args = getIntent().getExtras();

            fragSimilarOffers.setArguments(args);

            fm.beginTransaction()
                .add(R.id.main_container, fragSimilarOffers, FRAG_SIMILAR_OFFERS)
                .commit();
        }
    }

    public void savePrefs()
    {
        // Any exception from Settings is printed and swallowed, so a failed save never ends
        // onPause with an error.
        try {
			/* Initialize settings */
            Settings.init(getApplicationContext());

			/* Save latest updated settings */
            Settings.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled here, after super has had its
        // turn.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key reports RESULT_OK to the caller and finishes without passing the key to
            // super.
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
