package com.calravik.retail.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.jalritix.android.R;

/**
 * Activity to show the {@link ConsoleFragment}, for easy console access.
 */
public final class ConsoleActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies the console fragment, so this activity needs no code of its own.
        setContentView(R.layout.plot_console_activity);
    }
}
