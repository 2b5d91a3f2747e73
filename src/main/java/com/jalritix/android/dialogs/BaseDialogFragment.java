/*
 * Adds a show variant that lets the caller choose a normal commit or a commit that tolerates state
 * loss when adding the dialog fragment; the other dialogs in this package extend it.
 */
package com.jalritix.android.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Shows the dialog, optionally committing the transaction while allowing state loss
    public void show(FragmentManager manager, String tag, boolean stateLossAllowed) {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(BaseDialogFragment.this, tag);
        try {
            // commit() throws IllegalStateException once the host has saved its state, while
            // commitAllowingStateLoss goes ahead and the addition may be lost if that state is
            // restored.
            if (stateLossAllowed)
                fragmentTransaction.commitAllowingStateLoss();
            else
                fragmentTransaction.commit();
        } catch (IllegalArgumentException e) {
            // ignored
        }
    }
}
