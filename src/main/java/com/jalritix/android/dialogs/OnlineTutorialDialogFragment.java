/*
 * Shows the online redemption help dialog, whose instruction steps name a button whose label
 * arrives as a fragment argument. onCreate reads the label before onCreateDialog formats it into
 * the step 2 and step 3 strings, so that order matters. As in the in-store help, the checkbox
 * holds the inverse of Settings.show_redemption_help_online and saves settings on every click.
 */
package com.jalritix.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalritix.android.R;
import com.jalritix.android.utils.Settings;

public class OnlineTutorialDialogFragment extends BaseDialogFragment {

    /**
     * Starts empty but is replaced in onCreate by the argument value, which is null if the
     * "online_btn_text" key is absent.
     */
    private String mButtonTextForInstruction = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires an arguments bundle; with none set, getArguments returns null and this call
        // throws.
        mButtonTextForInstruction = getArguments().getString("online_btn_text");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.dialog_help_txt_title_online))
                .titleColor(ContextCompat.getColor(getContext(), R.color.text_primary_color))
                .customView(R.layout.dialog_redeem_help_online, true)
                .positiveText(getResources().getString(R.string.dialog_help_btn_continue))
                .alwaysCallSingleChoiceCallback()
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        dismiss();
                    }
                }).build();

        final CheckBox checkbox = (CheckBox) materialDialog.getCustomView().findViewById(R.id.dialog_checkbox);

        checkbox.setChecked(!Settings.show_redemption_help_online);

        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.show_redemption_help_online = !checkbox.isChecked();
                Settings.saveSettings();
            }
        });

        TextView step2Text = (TextView) materialDialog.getCustomView().findViewById(R.id.dialog_help_txt_step2);
        TextView step3Text = (TextView) materialDialog.getCustomView().findViewById(R.id.dialog_help_txt_step3);

        // The same label fills the placeholder in both step templates, so one argument drives the
        // text of two steps.
        step2Text.setText(String.format(getActivity().getResources().getString(R.string.dialog_help_txt_step2_online), mButtonTextForInstruction));
        step3Text.setText(String.format(getActivity().getResources().getString(R.string.dialog_help_txt_step3_online), mButtonTextForInstruction));

        return materialDialog;
    }


}
