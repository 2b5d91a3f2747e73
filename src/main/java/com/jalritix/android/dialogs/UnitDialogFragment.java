/*
 * Shows a single-choice list of the unit names passed in the "unit_items" argument, preselects the
 * index stored in Settings.unit, and reports the picked index to the host activity through
 * UnitDialogListener before closing.
 */
package com.jalritix.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalritix.android.R;
import com.jalritix.android.utils.Settings;

public class UnitDialogFragment extends BaseDialogFragment {
    private UnitDialogListener mUnitDialogListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement UnitDialogListener; otherwise attaching throws with a
            // message naming the activity.
            mUnitDialogListener = (UnitDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UnitDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] units = getArguments().getStringArray("unit_items");

        return new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.ActSettings_txt_units))
                .titleColor(ContextCompat.getColor(getContext(), R.color.text_primary_color))
                .items(units)
                .itemsCallbackSingleChoice(Settings.unit, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // Sends the position in the units array, not its text, so picking the
                        // second item sends 1. This fragment does not write Settings.unit itself.
                        mUnitDialogListener.onUpdateUnit(i);
                        materialDialog.dismiss();
                        return true;
                    }
                }).build();
    }

    public interface UnitDialogListener {
        void onUpdateUnit(int unit);
    }
}
