package com.jalritix.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.jalritix.android.utils.AnalyticsHelper;

/**
 * Fragment twin of VCCommandActivity: analytics helper and the progress dialog that shows
 * {@link #message}.
 */
public abstract class VCCommandFragment extends Fragment {

	public String message;
	protected ProgressDialog dialog;

	// analytics helper
	protected AnalyticsHelper mAnalyticsHelper;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mAnalyticsHelper = AnalyticsHelper.getInstance(context);
	}

	/**
	 * Any previous dialog is dismissed first so only one is shown; a BadTokenException leaves the
	 * dialog created but not shown.
	 */
	public void showProgressDialog() {
		try {
			dismissProgressDialog();
			dialog = new ProgressDialog(getActivity());

			dialog.setMessage(message);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading));
			dialog.show();
		} catch (WindowManager.BadTokenException ex) {
			// the window is no longer valid, the dialog is not shown
		}
	}

	protected void dismissProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Fragments that receive messages from worker threads return their handler here.
	 */
	protected Handler createHandler() {
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dropped here so a paused fragment does not keep a window attached to it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
