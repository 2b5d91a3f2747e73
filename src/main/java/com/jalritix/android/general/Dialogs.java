/*
 * Builds and shows the opt-in dialog, a material dialog whose title, body and terms checkbox text
 * all use a company name chosen by country. The negative button sends the request. It stays
 * disabled until the terms box is ticked, and pressing it starts the opt-in check through Utils
 * and shows ActMain's progress dialog, so the activity passed in must be an ActMain. A retry call
 * shows the error text and pre-ticks the box.
 */
package com.jalritix.android.general;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalritix.android.ActMain;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.general.CommunicationConstants;

import java.util.Locale;

public class Dialogs {

	/**
	 * Shows the Opt-In Dialog
	 */
	public static void showOptInDialog(Activity act, Handler handler,
			boolean retry) {

		final Activity activity = act;
		final Handler han = handler;

		// Joined as language-country, so an en_GB locale gives "en-GB". A locale with no country
		// leaves a trailing hyphen, "en-".
		String language = Locale.getDefault().getLanguage() + "-"
				+ Locale.getDefault().getCountry();

		String company;
		// South Africa takes the vodacom string as the company name; every other country gets
		// vodafone. The name fills the title, body and checkbox text.
		if (ApplicationContext.getInstance().getCurrentCountryId() == Constants.SOUTH_AFRICA) {
			company = act.getString(R.string.vodacom);
		} else {
			company = act.getString(R.string.vodafone);
		}

		// cancelable(false) keeps back presses and outside taps from dismissing the dialog, so the
		// user has to answer through a button.
		final MaterialDialog.Builder b = new MaterialDialog.Builder(activity)
				.customView(R.layout.dialog_opt_in, true)
				.title(String.format(
						act.getString(R.string.dialog_opt_in_txt_title),
						company))
				.positiveText(R.string.dialog_opt_in_txt_processed_continue)
				.negativeText(R.string.ActTelephone_btn_send_acr)
				.cancelable(false).alwaysCallMultiChoiceCallback()
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {

					}

					@Override
					public void onNegative(MaterialDialog dialog) {

						// Passes the stored token, the caller's handler and the current country id
						// to Utils. It then sets ActMain's message before showing its progress
						// dialog, because the progress dialog displays that message.
						Utils.checkForHeaderEnrichment(
								"http://optin.example/cal/vc/",
								Settings.token, han,
								CommunicationConstants.COMMUNICATIONS_HEADER_ENRICHMENT,
								ApplicationContext.getInstance()
										.getCurrentCountryId());

						((ActMain) activity).message = activity.getResources()
								.getString(R.string.dialog_opt_in_txt_processing);
						((ActMain) activity).showProgressDialog();

					}
				});

		final MaterialDialog md = b.build();

		// Starts disabled. The checkbox listener below is what turns it on, so nothing can be sent
		// until the terms box is ticked.
		md.getActionButton(DialogAction.NEGATIVE).setEnabled(false);

        CheckBox cTermsBox = (CheckBox) md.getCustomView().findViewById(R.id.dialog_opt_checkbox);

        cTermsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					md.getActionButton(DialogAction.NEGATIVE).setEnabled(true);
				} else {
					md.getActionButton(DialogAction.NEGATIVE).setEnabled(false);
				}
			}
		});

        TextView tContent = (TextView) md.getCustomView().findViewById(R.id.dialog_opt_in_txt_content);
		tContent.setText(String.format(
				act.getString(R.string.dialog_opt_in_txt_content_1), company));

		TextView tCheckBoxText = (TextView) md.getCustomView().findViewById(R.id.dialog_opt_txt_checkbox);
		// The formatted string is parsed as HTML and given LinkMovementMethod so its link opens on
		// tap. The link is tnc_url followed by the country id, "/", the language tag and "/15".
		tCheckBoxText
				.setText(Html.fromHtml(String.format(
						act.getString(R.string.dialog_opt_in_txt_checkBox), act
								.getString(R.string.tnc_url)
								+ ApplicationContext.getInstance()
										.getCurrentCountryId()
								+ "/"
								+ language
								+ "/15", company)));
		tCheckBoxText.setMovementMethod(LinkMovementMethod.getInstance());

		// The listener is already attached at this point, so setChecked(true) below fires it and
		// also enables the negative button.
		if (retry) {
			md.getActionButton(DialogAction.POSITIVE).setEnabled(true);

			md.getCustomView().findViewById(R.id.dialog_opt_in_txt_error).setVisibility(View.VISIBLE);

			cTermsBox.setChecked(true);

		} else {
			md.getActionButton(DialogAction.POSITIVE).setEnabled(false);
		}

		md.show();
	}
}
