/*
 * Builds the in-store redemption help dialog from a custom layout, with a continue button and a
 * checkbox that writes straight to the shared Settings store. The checkbox holds the inverse of
 * Settings.show_redemption_help: checked means the help is turned off. Each click saves settings
 * at once rather than when the dialog closes.
 */
package com.jalritix.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalritix.android.R;
import com.jalritix.android.utils.Settings;

public class InstoreTutorialDialogFragment extends BaseDialogFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.dialog_help_txt_title))
                .titleColor(ContextCompat.getColor(getContext(), R.color.text_primary_color))
                .customView(R.layout.dialog_redeem_help, true)
                .positiveText(getResources().getString(R.string.dialog_help_btn_continue))
                .alwaysCallSingleChoiceCallback()
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {

                        // dismissAllowingStateLoss lets the continue button close the dialog even
                        // after the host has saved its state.
                        dismissAllowingStateLoss();
                    }
                }).build();

        final CheckBox checkbox = (CheckBox) materialDialog.getCustomView().findViewById(R.id.dialog_checkbox);

        // The box starts as the negation of the stored flag, so a flag of false shows it ticked.
        checkbox.setChecked(!Settings.show_redemption_help);

		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Settings.show_redemption_help = !checkbox.isChecked();
                Settings.saveSettings();
			}
		});



        return materialDialog;
    }
}
