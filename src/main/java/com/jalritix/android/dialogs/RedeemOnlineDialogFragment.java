/*
 * Shows an online offer's code, lets the user copy it to the clipboard, and then hands control
 * back to the host activity through OnOnlineRedemption. onAttach binds the host as the listener
 * before onCreateDialog builds the dialog from the "Offer_code" and "Offer_title" arguments.
 * Auto-dismiss, cancel and outside touches are all turned off, so the dialog closes through the
 * copy button, which calls shopNow, or through the back key, which calls closeOffer.
 */
package com.jalritix.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalritix.android.R;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;

public class RedeemOnlineDialogFragment extends BaseDialogFragment {

	private String			mVenue;
	private String			mOfferCode;
	/**
	 * Set in onAttach; both ways out of the dialog call into it, so it must be non-null by the
	 * time the dialog is shown.
	 */
	OnOnlineRedemption	mOnOnlineRedemption;

	// ============================================================
	// Public methods
	// ============================================================

	public RedeemOnlineDialogFragment() {

	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
        mOfferCode = getArguments().getString("Offer_code");
        mVenue = getArguments().getString("Offer_title");

		MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.online_offer_dlg_title))
                .titleColor(getResources().getColor(R.color.jalritix_color))
                .customView(R.layout.dialog_redeem_online, true)
                .positiveText(getResources().getString(R.string.online_offer_dlg_dismiss))
                .autoDismiss(false)
                .cancelable(false)
                .alwaysCallSingleChoiceCallback()
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        L.d("RedeemOnlineDialogFragment", "onPositive", "copy");
                        copyAndDismiss();
                    }
                }).build();

        materialDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on the release of a back press that was not canceled, so the down
                // event passes through and closeOffer runs once per press.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                    mOnOnlineRedemption.closeOffer();
                    dialog.cancel();
                    // Returning true consumes the key so the dialog does not also handle it.
                    return true;
                }
                return false;
            }
        });

        materialDialog.setCanceledOnTouchOutside(false);

        TextView txtLine1 = (TextView)materialDialog.getCustomView().findViewById(R.id.online_offer_dlg_line1);
		txtLine1.setText(String.format(getString(R.string.online_offer_dlg_line1), mVenue));
		// Passes the whole formatted line, the venue substring and the brand color to
		// Utils.setColor.
		Utils.setColor(txtLine1, txtLine1.getText().toString(), mVenue, getResources().getColor(R.color.jalritix_color));

		((TextView)materialDialog.getCustomView().findViewById(R.id.dialog_offer_cannot_be_used_txt_valid)).setText(mOfferCode);

		return materialDialog;
	}

	private void copyAndDismiss() {
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("offercode", mOfferCode);

		clipboard.setPrimaryClip(clip);

		Toast.makeText(getActivity(), R.string.online_offer_dlg_copied, Toast.LENGTH_SHORT).show();

		mOnOnlineRedemption.shopNow();
		dismiss();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			mOnOnlineRedemption = (OnOnlineRedemption) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnOnlineRedemption");
		}
	}

	// ============================================================
	// Public interfaces
	// ============================================================

	public interface OnOnlineRedemption {
		public void shopNow();
		public void closeOffer();
	}
}
