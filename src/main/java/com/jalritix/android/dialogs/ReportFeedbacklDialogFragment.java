/*
 * Collects a reason for flagging an offer through a radio group and an optional free-text field,
 * then passes it to the host activity as one string. onAttach binds the host as
 * ReportFeedbackListener. onCreateDialog builds the dialog and then looks up radioGroup and
 * eReport, which the button callback reads later. Selecting a radio button shows or hides the text
 * field, and the positive button turns the selection into the reason string.
 */
package com.jalritix.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalritix.android.R;

public class ReportFeedbacklDialogFragment extends BaseDialogFragment {
    private ReportFeedbackListener mReportFeedbackListener;
    /**
     * Assigned after the dialog is built; the positive callback can rely on it because the button
     * can only be pressed after onCreateDialog has returned.
     */
    private RadioGroup radioGroup;
    private EditText   eReport;

    // ============================================================
    // Public methods
    // ============================================================

    public ReportFeedbacklDialogFragment() {
        /**
         * Empty constructor required for DialogFragment
         */
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // Throws at attach time when the host does not implement the listener, so the problem
            // shows up before any dialog is built.
            mReportFeedbackListener = (ReportFeedbackListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ReportFeedbackListener");
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.ActSingleOffer_dlg_flag))
                .titleColor(ContextCompat.getColor(getContext(), R.color.text_primary_color))
                .customView(R.layout.dialog_report_feedback, true)
                .positiveText(getResources().getString(R.string.ok))
                .negativeText(getResources().getString(R.string.cancel))
                .alwaysCallMultiChoiceCallback()
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        String dismissReason = "";
                        // getCheckedRadioButtonId returns -1 when nothing is selected; that falls
                        // to default and leaves the reason empty.
                        switch (radioGroup.getCheckedRadioButtonId()) {
                            case R.id.radio0:
                                dismissReason = getResources().getString(R.string.ActSingleOffer_txt_incorrectName);
                                break;
                            case R.id.radio1:
                                // These visibility calls repeat what the change listener already
                                // set for the same choice, so the append below sees the field
                                // hidden for radio1 and shown for radio2.
                                eReport.setVisibility(View.GONE);
                                dismissReason = getResources().getString(R.string.ActSingleOffer_txt_placeClosed);
                                break;
                            case R.id.radio2:
                                eReport.setVisibility(View.VISIBLE);
                                eReport.setHint(getResources().getString(R.string.ActSingleOffer_hint_sayReason));
                                dismissReason = getResources().getString(R.string.ActSingleOffer_txt_otherReason);
                                break;

                            default:
                                break;
                        }

                        // An empty reason skips both the listener and the explicit dismiss; with
                        // no button checked, for example, nothing is sent.
                        if (dismissReason.length() > 1) {
                            // The free text is appended directly, with no separator, and only
                            // while the field is visible; radio2 with text "x" sends the
                            // other-reason string immediately followed by "x".
                            mReportFeedbackListener.rejectOffer(dismissReason
                                    + (eReport.getVisibility() == View.VISIBLE ? eReport.getText().toString() : ""));
                            materialDialog.dismiss();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        // Default behaviour is automatically calling dismiss
                    }
                }).build();

        radioGroup = (RadioGroup) materialDialog.getCustomView().findViewById(R.id.radioGroup);
        eReport = (EditText) materialDialog.getCustomView().findViewById(R.id.eReport);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // radio0 and radio2 show the text field with different hints and radio1 hides it;
                // any other id leaves the field as it was.
                switch (checkedId) {
                    case R.id.radio0:
                        eReport.setVisibility(View.VISIBLE);
                        eReport.setHint(getResources().getString(R.string.ActSingleOffer_hint_provideAddress));
                        break;
                    case R.id.radio1:
                        eReport.setVisibility(View.GONE);
                        break;
                    case R.id.radio2:
                        eReport.setVisibility(View.VISIBLE);
                        eReport.setHint(getResources().getString(R.string.ActSingleOffer_hint_sayReason));
                        break;
                }
            }
        });

        return materialDialog;
    }

    // ============================================================
    // Public interfaces
    // ============================================================

    public interface ReportFeedbackListener {
        public void rejectOffer(String reason);
    }
}
