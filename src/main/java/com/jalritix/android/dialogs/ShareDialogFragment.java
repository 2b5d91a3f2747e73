/*
 * Builds a share chooser as a two-column table of every activity that accepts a plain-text
 * ACTION_SEND, then launches the tapped app with content chosen by its package name. onCreate
 * copies the merchant, offer, description, link and share-app flag from the arguments, and the
 * click listener reads them when a cell is tapped. Each cell carries its ResolveInfo as its view
 * tag, which is how the single shared listener knows which app to start. When no app matches, the
 * dialog shows only a message.
 */
package com.jalritix.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalritix.android.R;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.AnalyticsHelper;

import java.util.List;

public class ShareDialogFragment extends BaseDialogFragment
{
    /**
     * Each of these is null when its argument key is absent; shareApp defaults to false instead.
     */
    String merchant;
    String offer;
    String description;
    String link;
    boolean shareApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        merchant = getArguments().getString("share_merchant");
        offer = getArguments().getString("share_offer");
        description = getArguments().getString("share_description");
        link = getArguments().getString("share_link");
        shareApp = getArguments().getBoolean("share_app", false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");

        // The probe intent has only an action and a MIME type, so every app able to receive plain
        // text is listed, one entry per matching activity.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(it, 0);

        if(!resInfo.isEmpty()){
            // Create the table to add the rows to.
            TableLayout table = new TableLayout(getActivity());

            // Create a new row to be added.
            TableRow tableRow = new TableRow(getActivity());

            // Counts the cells already in tableRow, so it is only ever 0 or 1 and rows hold two
            // cells. The first item of a pair raises it to 1; the second is added to the same row,
            // which is then attached and replaced. For 3 apps this gives one full row, then a row
            // with one cell.
            int columnCount = 0;

            // When the columns in the row equal the amount specified we reset
            // the columns to 0 and we create a new row.

            table.setStretchAllColumns(true);
            // We inflater the layout.
            final LayoutInflater inflater = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // We then loop through the items.
            for (final ResolveInfo ri : resInfo) {
                // Here is where we check to see if we have created the
                // desired number of columns per row.
                if (columnCount >= 1) {
                    addToCurrentRow(tableRow, ri, inflater);

                    // We also need to change the number of columns back to 0.
                    columnCount = 0;
                    // We also need to add the current row and create a
                    // new row.
                    table.addView(tableRow);
                    tableRow = new TableRow(getActivity());

                } else {
                    addToCurrentRow(tableRow, ri, inflater);
                    columnCount++;
                }
            }

            // A row holding a single leftover cell is attached only here, because the loop
            // attaches a row only when it fills.
            if (columnCount != 0) {
                table.addView(tableRow);
            }

            return new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getString(R.string.ActLoadWebsite_txt_share))
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.text_primary_color))
                    .customView(table, true)
                    .positiveText(getActivity().getString(R.string.cancel))
                    .build();
        }
        else
        {
            // This branch sets no button, so the message dialog shows no button.
            return new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getString(R.string.ActLoadWebsite_txt_share))
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.text_primary_color))
                    .content(getActivity().getString(R.string.No_social_apps_installed))
                    .build();
        }

    }

    private void addToCurrentRow(TableRow tableRow, final ResolveInfo ri, LayoutInflater inflater) {
        RelativeLayout cellLayout = new RelativeLayout(getActivity());
        // Inflates the cell layout into a fresh RelativeLayout and fills android.R.id.text1 and
        // android.R.id.icon with the app's label and icon.
        inflater.inflate(R.layout.griditem_share_us, cellLayout, true);
        TextView txtTitle = (TextView) cellLayout.findViewById(android.R.id.text1);
        ImageView imgIcon = (ImageView) cellLayout.findViewById(android.R.id.icon);
        txtTitle.setText(ri.activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString());
        imgIcon.setImageDrawable(ri.activityInfo.applicationInfo.loadIcon(getActivity().getPackageManager()));
        // onClickListener reads this tag back to target exactly this activity.
        cellLayout.setTag(ri);
        cellLayout.setOnClickListener(onClickListener);
        cellLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        tableRow.addView(cellLayout);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnalyticsHelper analytics = AnalyticsHelper.getInstance(getActivity());
            ResolveInfo res = (ResolveInfo) v.getTag();
            Intent it = new Intent(Intent.ACTION_SEND);
            // Setting the class name makes the intent explicit, so the chosen app opens directly
            // without a system chooser.
            it.setClassName(res.activityInfo.packageName, res.activityInfo.name);

            it.setType("text/plain");

            // When the app itself is being shared, both link and description become the app-share
            // URL, and the fields keep that value for later taps.
            if (shareApp) {
                link = getString(R.string.URL_app_share);
                description = link;
            }

            // Matching is by substring of the package name, so any package containing "facebook"
            // takes this branch; the checks run in order and the first match wins.
            if (res.activityInfo.packageName.contains("facebook")) {
                it.putExtra(Intent.EXTRA_TEXT, link);
                analytics.sendSocial("Facebook", "Post", merchant + " | " + offer);
            } else if (res.activityInfo.packageName.contains("twitter")) {
                it.putExtra(Intent.EXTRA_TEXT, Utils.getTwitterString(getActivity(), merchant, offer));
                analytics.sendSocial("Twitter", "Tweet", merchant + " | " + offer);
            } else if (res.activityInfo.packageName.contains("google.android.apps.plus")) {
                it.putExtra(Intent.EXTRA_TEXT, link);
                analytics.sendSocial(res.activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString(), "Other", merchant + " | " + offer);
            } else {
                // Any other app gets the email subject plus the description as its text.
                it.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.Email_Subject));
                it.putExtra(Intent.EXTRA_TEXT, description);
                analytics.sendSocial(res.activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString(), "Other", merchant + " | " + offer);

            }

            L.d("Utils", "Share", "App:" + res.activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString());

            getActivity().startActivity(it);
        }
    };
}
