/*
 * Shows a confirmation screen with one send button, drawn in a bundled bold font on a white
 * background. Opening the screen records a click with the current settings and location. Pressing
 * the button returns result 1 to the caller and closes the screen. Settings are saved on every
 * pause. A child started with request code 40 can close this screen with result 1 or -1. Handler
 * message 3 reports connection problems as a toast or as a parental-lock dialog.
 */
package com.jalritix.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import android.view.MenuItem;
import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.base.android.library.utils.BaseUtils;
import com.bugsense.trace.BugSenseHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.Typefaces;

public class ActSucces extends VCCommandActivity implements View.OnClickListener {

	private Button bSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		customizeActionBar(true, true, false, 0);
		setContentView(R.layout.act_succes);

		initViews();
		initListeners();
		readExtras();
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps settings stored however the user leaves the screen.
		savePrefs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden each time the screen resumes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseUtils.unbindReferences(this, R.id.ActSucces_root);
		System.gc();
	}

	private void initViews() {
		bSend = (Button) findViewById(R.id.ActSucces_btn_send);
	}

	private void initListeners() {
		bSend.setOnClickListener(this);
	}

	private void readExtras() {
		getIntent();
	}

	private void init() {

		// Fills in a device identifier only when none is set yet; an existing value is left as is.
		if (ApplicationContext.getInstance().getImei().equals(""))
			ApplicationContext.getInstance().setImei(BaseUtils.getDeviceBestUDID(getApplicationContext()));

		Typeface rockBold = Typefaces.get(getApplicationContext(), "rock_b.ttf");
		bSend.setTypeface(rockBold);

		// Background
		((RelativeLayout) findViewById(R.id.ActSucces_root)).setBackgroundColor(Color.WHITE);

		// ***CLICKS MANAGER*** //
		ClicksManager.getInstance().addClick(
				new Click(ClicksManager.CLICK_ITEM, ClicksManager.SUCCES, 0, 0, Settings.category,
						Settings.channel, Settings.radius, Settings.city_id, 0, ApplicationContext
								.getInstance().getCurrentLatitude(), ApplicationContext.getInstance()
								.getCurrentLongitude()));
	}

	private void savePrefs() {
		try {
			// Settings.init runs before saveSettings; any exception is reported and swallowed so a
			// pause cannot crash the app.
			Settings.init(getApplicationContext());
			Settings.saveSettings();

		} catch (Exception e) {
			e.printStackTrace();
			BugSenseHandler.sendExceptionMessage("SIGNIN_SAVE_PREFERENCES", null, e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ActSucces_btn_send:
			// Result 1 tells the caller the user confirmed.
			setResult(1);
			finish();
			break;
		default:
			break;
		}
	}

	// ON ACTIVITY RESULT
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		L.d("ActSucces", "OnActivityResult", "RquestCode: " + requestCode + " ResultCode: " + resultCode);

		switch (requestCode) {
		// For request 40, a child result of 1 is passed on as 1 and a result of 4 as -1
		// (RESULT_OK); any other result leaves this screen open.
		case 40:
			switch (resultCode) {

			case 1:
				setResult(1);
				finish();
				break;

			case 4:
				setResult(-1);
				finish();
				break;
			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				L.d("ActSucces", "Handler", "New message: WHAT " + msg.what + " ARG1: " + msg.arg1
						+ " ARG2: " + msg.arg2);
				if (!isFinishing()) {
					// The progress dialog is dismissed on every message that arrives while the
					// activity is not finishing.
					dismissProgressDialog();
					switch (msg.what) {

					case 3:
						// arg1 of -2 shows the server toast unless arg2 is 180, which stays
						// silent; otherwise arg2 600 opens the parental lock with msg.obj as its
						// text, and any other value shows the toast.
						if (msg.arg1 == -2) {
							if (msg.arg2 != 180) {
								// Server error
								Utils.showToast(ActSucces.this,
										res.getString(R.string.ActSignIn_toast_couldNotConnectToServer));
							}
							break;
						}
						if (msg.arg2 == 600) {
							Utils.showParentalLock(ActSucces.this, "Connection blocked",
									res.getString(R.string.ParentalLock_txt_message), (String) msg.obj,
									null, null, "Help");
							break;
						}
						// Server error
						Utils.showToast(ActSucces.this,
								res.getString(R.string.ActSignIn_toast_couldNotConnectToServer));
						break;

					default:
						break;
					}
				} else {
					L.d("ActSucces", "Handler", "APP IS CLOSING");
				}
			}
		};
	}

}
