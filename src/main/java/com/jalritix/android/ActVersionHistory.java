/*
 * Shows the installed version name and this release's notes as bullet points. onCreate sets the
 * layout before init fills the two text views. Leaving through the home button or back plays the
 * same slide-to-right transition, and onDestroy releases the references under the root view.
 */
package com.jalritix.android;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.viewcontrollers.TextFormatter;

/**
 * Version history (from ActSettings, extra "theme"): the installed version and the "what's new"
 * points of this release, the same list CtrlWhatsNew shows once after an update.
 */
public class ActVersionHistory extends VCCommandActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init, because init looks its text views up by id.
        setContentView(R.layout.act_version_history);
        customizeActionBar(true, true, R.string.ActVersionHistory_title);
        init();
        applyStatusBarInsets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseUtils.unbindReferences(this, R.id.ActVersionHistory_root);
    }

    private void init() {
        // Starts empty so that, if the package lookup throws, the version string is still
        // formatted, just with an empty version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.ActVersionHistory_txt_version)).setText(getString(R.string.ActVersionHistory_txt_version, version));
        ((TextView) findViewById(R.id.ActVersionHistory_txt_notes)).setText(
                TextFormatter.formatBulletPoints(this, getResources().getStringArray(R.array.whats_new_section)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Called after finish so this exit slides the screen out to the right, matching
            // onBackPressed.
            overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
    }
}
