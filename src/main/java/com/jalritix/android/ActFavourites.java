/*
 * A single-fragment activity. It titles the action bar from the "Category_name" extra and hosts
 * one FragFavourites under a fixed tag. The sync menu item asks that fragment to refresh its list,
 * and shared settings are saved on every pause.
 */
package com.jalritix.android;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;

public class ActFavourites extends VCCommandActivity {

    private FragFavourites fragFavourites;
    private static final String FRAG_FAVOURITES = "favourites";

    private String mCategoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        L.d("ActFavourites", "onCreate", "onCreate");

        // The extra is read before the base onCreate, but it is only used afterwards as the action
        // bar title.
        mCategoryName = getIntent().getStringExtra("Category_name");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_favorites);

        customizeActionBar(true, true, mCategoryName);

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
        savePrefs();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DBAdapter.clean();
        Alerts.clearAlerts(this);
        BaseUtils.unbindReferences(this, R.id.ActMain_root);
        System.gc();
        BaseUtils.logHeap(this.getClass());
        super.onDestroy();
    }

    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();

        // Looking up by tag first reuses the fragment the FragmentManager restored after
        // recreation, so a second copy is not stacked in main_container.
        fragFavourites = (FragFavourites) fm.findFragmentByTag(FRAG_FAVOURITES);
        if (fragFavourites == null) {
            fragFavourites = new FragFavourites();
            fm.beginTransaction().add(R.id.main_container, fragFavourites, FRAG_FAVOURITES).commit();
        }
    }

    /**
     * Uses the application context rather than the activity. Any exception is printed and
     * swallowed, so a failed save never breaks onPause.
     */
    public void savePrefs() {
        try {
            Settings.init(getApplicationContext());
            Settings.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_favorites, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base result is ignored, and true is returned for every item, including ones not
        // handled here.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
                break;
            case R.id.menuSync:
                if (fragFavourites != null) {
                    // The null check covers a refresh requested before initFragments has assigned
                    // the fragment.
                    fragFavourites.refreshActualList();
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is handled here rather than in onBackPressed: it returns RESULT_OK and uses the
            // same exit animation as the home button. Other keys go to the base handler.
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK);
                this.finish();
                overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
