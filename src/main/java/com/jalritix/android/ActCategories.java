package com.jalritix.android;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.jalritix.android.utils.Alerts;

/**
 * Hosts FragCategories, the grid of categories opened from the main screen and the side menu
 * (request 680). No extras and no result.
 */
public class ActCategories extends VCCommandActivity {

    private static final String FRAG_CATEGORIES_KEY = "categories";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_categories);
        customizeActionBar(true, true, R.string.ActCategories_title);

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(FRAG_CATEGORIES_KEY) == null) {
            fm.beginTransaction().add(R.id.main_container, new FragCategories(), FRAG_CATEGORIES_KEY).commit();
        }
        applyStatusBarInsets();
    }

    @Override
    protected void onDestroy() {
        Alerts.clearAlerts(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_right);
    }
}
