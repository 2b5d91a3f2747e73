/*
 * Shows one Crouton banner at a time for info or error messages on an activity, with a lazily
 * built, cached style for each kind. Each display call ignores text equal to what is currently
 * tracked as showing for its kind. Otherwise it cancels all croutons, clears the activity's
 * croutons and shows the new one. When a banner is removed its tracked text is reset to empty, so
 * the same message can be shown again, and tapping a banner hides it.
 */
package com.jalritix.android.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.jalritix.android.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import de.keyboardsurfer.android.widget.crouton.Style;

public class Alerts {

    /**
     * Text of the error banner currently shown, or empty once it has been removed; compared
     * against new errors to drop repeats.
     */
    private static String sCurrError = "";
    private static String sCurrInfo = "";
    private static Style sErrorStyle;
    private static Style sInfoStyle;

    public static void clearAlerts(Activity activity) {
        Crouton.clearCroutonsForActivity(activity);
    }

    /**
     * The click listener is attached right after show(); a tap hides this crouton through
     * Crouton.hide.
     */
    private static void show(final Crouton crouton) {
        crouton.show();
        crouton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Crouton.hide(crouton);
            }
        });
    }

    private static Style getInfoStyle() {

        // Built once on first use and reused afterwards: shown for 5000 ms with the app's own in
        // and out animations.
        if (sInfoStyle == null) {
            Configuration alertConfiguration = new Configuration.Builder()
                    .setDuration(5000)
                    .setInAnimation(R.anim.show_crouton)
                    .setOutAnimation(R.anim.hide_crouton)
                    .build();
            Style.Builder builder = new Style.Builder(Style.INFO)
                    .setPaddingDimensionResId(R.dimen.notification_padding)
                    .setBackgroundDrawable(R.drawable.crouton_bg_info)
                    .setConfiguration(alertConfiguration);

            sInfoStyle = builder.build();
        }

        return sInfoStyle;
    }

    public static void displayInfo(Activity activity, int resource) {
        displayInfo(activity, activity.getString(resource));
    }

    public static void displayInfo(Activity activity, String info) {
        // A repeat of the info text still tracked as showing is ignored, so quick duplicate calls
        // don't restart the banner.
        if (!sCurrInfo.equals(info)) {

            // Cancels every queued crouton, error banners included, before the new one is made.
            Crouton.cancelAllCroutons();
            sCurrInfo = info;
            Crouton.clearCroutonsForActivity(activity);
            final Crouton crouton = Crouton.makeText(activity, info, getInfoStyle());
            crouton.setLifecycleCallback(new LifecycleCallback() {

                @Override
                public void onDisplayed() {
                }

                @Override
                public void onRemoved() {
                    // Resetting the tracked text lets the same message appear again after this
                    // banner has left.
                    sCurrInfo = "";
                }

            });
            show(crouton);
        }
    }

    private static Style getErrorStyle() {

        if (sErrorStyle == null) {
            Configuration alertConfiguration = new Configuration.Builder()
                    .setDuration(5000)
                    .setInAnimation(R.anim.show_crouton)
                    .setOutAnimation(R.anim.hide_crouton)
                    .build();
            Style.Builder builder = new Style.Builder(Style.ALERT)
                    .setPaddingDimensionResId(R.dimen.notification_padding)
                    .setBackgroundDrawable(R.drawable.crouton_bg_error)
                    .setConfiguration(alertConfiguration);

            sErrorStyle = builder.build();
        }

        return sErrorStyle;
    }

    public static void displayError(Activity activity, int resource) {
        displayError(activity, activity.getString(resource));
    }

    public static void displayError(Activity activity, String error) {
        // Same flow as displayInfo but tracked in its own field, so an error and an info with
        // equal text don't suppress each other.
        if (!sCurrError.equals(error)) {

            Crouton.cancelAllCroutons();
            sCurrError = error;
            Crouton.clearCroutonsForActivity(activity);
            final Crouton crouton = Crouton.makeText(activity, error, getErrorStyle());
            crouton.setLifecycleCallback(new LifecycleCallback() {

                @Override
                public void onDisplayed() {
                }

                @Override
                public void onRemoved() {
                    sCurrError = "";
                }

            });
            show(crouton);
        }
    }
}
