/*
 * Debug screen that shows the device's push token and lets the user switch Settings.server_type
 * between live (1) and staging (2) with two radio buttons. init checks the button that matches the
 * current value before initListeners attaches the listener. Because of that order, setting up the
 * screen does not fire the change handler or set a result.
 */
package com.jalritix.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.utils.Settings;

public class ActDebugMode extends VCCommandActivity {

    private TextView tPushTokens;

    private RadioButton rLive;
    private RadioButton rStaging;
    private RadioGroup radioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_debug);

        customizeActionBar(true, true, R.string.app_name_uno);

        initViews();
        init();
        initListeners();

        applyStatusBarInsets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Alerts.clearAlerts(this);
        BaseUtils.unbindReferences(this, R.id.ActDebug_root);
        // Requests garbage collection once references under the root view have been unbound.
        System.gc();
    }

    private void initViews() {
        tPushTokens = findViewById(R.id.ActDebug_txt_pushToken);
        radioGroup = findViewById(R.id.radioGroup);
        rLive = findViewById(R.id.radioButtonLive);
        rStaging = findViewById(R.id.radioButtonStaging);
    }

    private void initListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked ids other than the two buttons leave server_type unchanged but still
                // reach setResult.
                switch (checkedId) {
                    case R.id.radioButtonLive:
                        // live server
                        Settings.server_type = 1;
                        break;
                    case R.id.radioButtonStaging:
                        // staging server
                        Settings.server_type = 2;
                        break;
                }
                // Result code 2 is set on every change. The caller receives it even if the user
                // ends on the server that was first selected.
                setResult(2);
            }
        });
    }

    private void init() {

        tPushTokens.setText(getString(R.string.push_token_value, ApplicationContext.getInstance().getPushToken()));

        // Values other than 1 or 2 leave both buttons unchecked.
        switch (Settings.server_type) {
            case 1:
                rLive.setChecked(true);
                break;
            case 2:
                rStaging.setChecked(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // The home button and the back button both finish with the same reversed slide
                // animation.
                overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
    }
}
