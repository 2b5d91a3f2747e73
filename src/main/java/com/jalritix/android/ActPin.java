package com.jalritix.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdMsisdnCaptureEnd;
import com.jalritix.android.v3.responses.ResponseMsisdnCaptureEnd;
import com.jalritix.android.v3.responses.ResponseWrapper;

/**
 * PIN entry after the phone number (ActTelephone, request 480, extra "DomainId"): the PIN sent by
 * text message is checked with the domain's PIN call. When it is right the phone is linked, and
 * the screen ends with result 1.
 */
public class ActPin extends VCCommandActivity implements View.OnClickListener {

    private static final String TAG = "ActPin";

    private int domainId;

    private EditText ePin;
    private Button bSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        setContentView(R.layout.act_pin);
        customizeActionBar(true, true, R.string.ActPin_title);
        initViews();
        applyStatusBarInsets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getRequestQueue().cleanListeners(TAG);
        Alerts.clearAlerts(this);
        BaseUtils.unbindReferences(this, R.id.ActPin_root);
    }

    private void readExtras() {
        domainId = getIntent().getIntExtra("DomainId", 0);
    }

    private void initViews() {
        ePin = findViewById(R.id.ActPin_edit_pin);
        bSend = findViewById(R.id.ActPin_btn_send);
        bSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String pin = ePin.getText().toString().trim();
        if (pin.length() == 0) {
            ePin.setError(getString(R.string.ActPin_err_pin));
        } else {
            executeSendPin(pin);
        }
    }

    private void executeSendPin(String pin) {
        message = getString(R.string.ActPin_dlg_checking);
        showProgressDialog();

        CmdMsisdnCaptureEnd cmd = new CmdMsisdnCaptureEnd(Settings.server_type, Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(), String.valueOf(domainId), pin,
                Settings.token, ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseMsisdnCaptureEnd>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseMsisdnCaptureEnd> response) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                ResponseMsisdnCaptureEnd result = response.getResponse();
                if (result != null && result.userToken != null) {
                    L.d(TAG, "CmdMsisdnCaptureEnd", "Phone linked");
                    // The token names the phone identity in later sign-ins (MsisdnUserToken).
                    Settings.token_msisdn = result.userToken;
                    Settings.msisdn_registered = true;
                    Settings.saveSettings();
                    setResult(1);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                String errorCode = ErrorHandler.analyzeError(mAnalyticsHelper, ActPin.this, error,
                        "POST - /user/domains/pin", null, null, 0);
                if ("InvalidCredentials".equals(errorCode)) {
                    ePin.setError(getString(R.string.ActPin_err_wrongPin));
                }
            }
        });

        cmd.setTag(TAG);
        cmd.setShouldCache(false);
        cmd.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
