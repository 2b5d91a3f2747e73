/*
 * Shows the screen that follows a voucher redemption. The voucher comes from the fragment
 * arguments. Exactly one header controller is created from it: rate us, favourite or share. The
 * two footer buttons either close the activity or start an offer report. A report first needs a
 * signed-in, non-msisdn user; otherwise the sign-in screen opens. rejectOffer sends the report
 * request, whose listeners are tied to TAG so onDestroy can detach them. onResume and onDestroy
 * forward to whichever header controller exists.
 */
package com.jalritix.android;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.AppRater;
import com.jalritix.android.dialogs.ReportFeedbacklDialogFragment;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdOfferReport;
import com.jalritix.android.v3.items.Voucher;
import com.jalritix.android.v3.responses.ResponseOfferReport;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.viewcontrollers.CtrlPostRedemptionFavourite;
import com.jalritix.android.viewcontrollers.CtrlPostRedemptionRateUs;
import com.jalritix.android.viewcontrollers.CtrlPostRedemptionShare;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FragPostRedemption extends VCCommandFragment implements View.OnClickListener {
	/**
	 * Used both as the request tag in executeAddRejectedOffer and as the key passed to
	 * cleanListeners in onDestroy, so the two must stay equal.
	 */
	private static final String TAG = "FragPostRedemption";


	private View mRootView;
	private View postRedemptionFavouriteView;
	private View postRedemptionShareView;
	private View postRedemptionRateUsView;

	private Button bDone;
	private Button bReport;

	/**
	 * Stays null when the fragment has no arguments, yet initControllers and the report code
	 * dereference it, so callers must supply a "Voucher" parcelable.
	 */
	private Voucher mVoucher;
	/**
	 * At most one of these three controllers is non-null after initControllers; resumeControllers
	 * and destroyControllers rely on that.
	 */
	private CtrlPostRedemptionFavourite ctrlPostRedemptionFavourite;
	private CtrlPostRedemptionShare ctrlPostRedemptionShare;
	private CtrlPostRedemptionRateUs ctrlPostRedemptionRateUs;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.frag_post_redemption, container, false);

		initViews();
		initListeners();
		// Must run before initControllers, which reads mVoucher to fill the header.
		readExtras();
		initControllers();
		initButtons();

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeControllers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		App.getRequestQueue().cleanListeners(TAG);
		Alerts.clearAlerts(getActivity());
		destroyControllers();
	}

	private void initViews() {
		postRedemptionFavouriteView = mRootView.findViewById(R.id.PostRedemption_header_favourite);
		postRedemptionShareView = mRootView.findViewById(R.id.PostRedemption_header_share);
		postRedemptionRateUsView = mRootView.findViewById(R.id.PostRedemption_header_rate_us);

		// The ids do not match the roles: this button is relabeled "done" in initButtons and
		// onClick matches on the same id.
		bDone = (Button) mRootView.findViewById(R.id.Footer_btn_useVoucher);
		bReport = (Button) mRootView.findViewById(R.id.Footer_btn_download);
	}

	private void initListeners() {
		bDone.setOnClickListener(this);
		bReport.setOnClickListener(this);
	}

	private void readExtras() {
		Bundle extras = getArguments();
		if (extras != null) {
			mVoucher = extras.getParcelable("Voucher");
		}
	}

	/**
	 * Returns after the first non-null controller; because only one is ever created, that is the
	 * one shown.
	 */
	private void resumeControllers() {
		if (ctrlPostRedemptionFavourite != null) {
			this.ctrlPostRedemptionFavourite.resume();
			return;
		}
		if (ctrlPostRedemptionShare != null) {
			this.ctrlPostRedemptionShare.resume();
			return;
		}
		if (ctrlPostRedemptionRateUs != null) {
			this.ctrlPostRedemptionRateUs.resume();
			return;
		}
	}

	private void destroyControllers() {
		if (ctrlPostRedemptionFavourite != null) {
			this.ctrlPostRedemptionFavourite.destroy();
			return;
		}
		if (ctrlPostRedemptionShare != null) {
			this.ctrlPostRedemptionShare.destroy();
			return;
		}
		if (ctrlPostRedemptionRateUs != null) {
			this.ctrlPostRedemptionRateUs.destroy();
			return;
		}
	}

	private void initControllers() {
		// Only one header is shown: rate us, otherwise favourite, otherwise share
		if (AppRater.showDisplayAskToRate(getActivity(), 3, 3, false) == true) {
			ctrlPostRedemptionRateUs = new CtrlPostRedemptionRateUs(getActivity());
			ctrlPostRedemptionRateUs.create(postRedemptionRateUsView);
			ctrlPostRedemptionRateUs.setData(mVoucher.getTradingName());
			postRedemptionRateUsView.setVisibility(View.VISIBLE);

		} else {
			// A voucher that is already a favourite gets the share header instead, since asking to
			// favourite it again would be pointless.
			if (mVoucher.isFavourite() == false) {
				ctrlPostRedemptionFavourite = new CtrlPostRedemptionFavourite(getActivity());
				ctrlPostRedemptionFavourite.create(postRedemptionFavouriteView);
				ctrlPostRedemptionFavourite.setData(mVoucher.getImageUrl(), mVoucher.getTradingName(), mVoucher.getVenueID());
				postRedemptionFavouriteView.setVisibility(View.VISIBLE);
			} else {
				ctrlPostRedemptionShare = new CtrlPostRedemptionShare(getActivity());
				ctrlPostRedemptionShare.create(postRedemptionShareView);
				// getOfferInfo() is dereferenced directly, so the share header needs a voucher
				// that carries offer info.
				ctrlPostRedemptionShare.setData(mVoucher.getImageUrl(), mVoucher.getTradingName(), mVoucher.getOfferTitle(), mVoucher.getOfferInfo().getOfferDomainID());
				postRedemptionShareView.setVisibility(View.VISIBLE);
			}
		}

	}

	private void initButtons() {
		this.bDone.setText(R.string.ActPostRedemptionInstore_btn_done);
		this.bReport.setText(R.string.ActPostRedemptionInstore_btn_report);
	}

	private void showReportFeedback() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// Looking the dialog up by tag first means a second tap on Report while the dialog is open
		// creates no duplicate.
		ReportFeedbacklDialogFragment mData = (ReportFeedbacklDialogFragment) fm.findFragmentByTag("report_feedback");

		if (mData == null) {
			Bundle bd = new Bundle();
			mData = new ReportFeedbacklDialogFragment();
			bd.putString("Venue_name", mVoucher.getTradingName());
			bd.putString("Event_category", GA.POSTREDEMPTION_ACTIONS);
			mData.setArguments(bd);
			mData.show(fm, "report_feedback", true);
		}

	}

	private void openSignInScreen() {
		Intent intentOffer = new Intent(getActivity(), ActSignIn.class);
		// Started through the activity, so the result for request code 30 reaches the activity's
		// onActivityResult rather than this fragment's.
		getActivity().startActivityForResult(intentOffer, 30, ActivityOptions.makeCustomAnimation(getContext(), R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
	}

	private void executeAddRejectedOffer(String rejectedReason) {

		Calendar calendar = Calendar.getInstance();

		// In SimpleDateFormat, "SSS" is milliseconds, followed by four literal zeros to give a
		// seven-digit fraction, and Z is the numeric offset. For example, 123 ms at UTC gives ".1230000+0000".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'Z");
		// Calendar.getInstance() and the formatter both use the device's default time zone, so Z
		// prints the local offset, e.g. "+0200", not UTC.
		String loggedDate = format.format(calendar.getTime());

		CmdOfferReport cReport = new CmdOfferReport(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), mVoucher.getOfferID(), 0, loggedDate, rejectedReason, ApplicationContext.getInstance().getUUID());
		cReport.setListeners(new Response.Listener<ResponseWrapper<ResponseOfferReport>>() {
								 @Override
								 public void onResponse(ResponseWrapper<ResponseOfferReport> response) {
									 // The response can arrive after the user has left the screen;
									 // the check keeps the alert from touching a detached fragment
									 // or a finishing activity.
									 if (getActivity() != null && !getActivity().isFinishing()) {
										 L.d(TAG, "CmdOfferReport", "Offer reported");
										 Alerts.displayInfo(getActivity(), R.string.ActSingleOffer_toast_reportSubmitted);
									 }
								 }
							 },
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "POST - /offers/{OfferId}/report", null, null, 0);
							Alerts.displayInfo(getActivity(), R.string.ActSingleOffer_toast_errorSubmittingReport);
						}
					}
				}
		);
		// Lets onDestroy drop these listeners through cleanListeners(TAG) if the request is still
		// pending.
		cReport.setTag(TAG);
		cReport.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Footer_btn_useVoucher:
				getActivity().finish();
				break;
			case R.id.Footer_btn_download:
				// Both conditions must hold to report: a login cookie exists and the user is not
				// flagged as an msisdn user. If either fails, for example an msisdn user, the
				// sign-in screen opens instead.
				if (Settings.login_cookie != null && Settings.msisdn_user == false) {
					showReportFeedback();
				} else {
					openSignInScreen();
				}
				break;
		}
	}

	/**
	 * Public entry point that sends the report with the given reason; nothing in this class calls
	 * it, so it is reached from outside the fragment.
	 */
	public void rejectOffer(String rejectReason) {
		executeAddRejectedOffer(rejectReason);
	}

}
