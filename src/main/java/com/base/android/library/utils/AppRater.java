package com.base.android.library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.base.android.library.R;

/**
 * "Rate this app" prompt: counts the uses of the app and asks for a rating once the app has been
 * installed for some days and used some times, until the user rates it or declines.
 */
public class AppRater {

    private static final String PREFS = "apprater";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";
    private static final String USES = "uses";
    private static final String FIRST_USE = "first_use";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Counts one more use; the first call also stores the date of first use.
     */
    public static void increaseAppUsed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(USES, prefs.getInt(USES, 0) + 1);
        if (prefs.getLong(FIRST_USE, 0) == 0) {
            editor.putLong(FIRST_USE, System.currentTimeMillis());
        }
        editor.apply();
    }

    /**
     * True when the user has not rated or declined yet and the app has been used at least
     * {@code uses} times over at least {@code days} days; {@code force} skips the two counts.
     */
    public static boolean showDisplayAskToRate(Activity activity, int days, int uses, boolean force) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return false;
        }
        if (force) {
            return true;
        }
        long firstUse = prefs.getLong(FIRST_USE, 0);
        return firstUse != 0 && prefs.getInt(USES, 0) >= uses
                && System.currentTimeMillis() >= firstUse + days * DAY_MS;
    }

    /**
     * Shows the rating dialog when {@link #showDisplayAskToRate} allows it.
     */
    public static void displayAsk2Rate(final Activity activity, int days, int uses, boolean force) {
        if (!showDisplayAskToRate(activity, days, uses, force)) {
            return;
        }
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.apprater_title)
                .setMessage(R.string.apprater_message)
                .setPositiveButton(R.string.apprater_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            L.d("AppRater", "displayAsk2Rate", "No store app: " + e.getMessage());
                        }
                    }
                })
                .setNeutralButton(R.string.apprater_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Counting starts again from now.
                        prefs.edit().putInt(USES, 0).putLong(FIRST_USE, System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton(R.string.apprater_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
