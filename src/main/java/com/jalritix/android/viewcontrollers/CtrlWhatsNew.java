/*
 * Shows a "what's new" notice inside a non-cancelable dialog, at most once per release. The
 * constructor runs everything. For a supported country, the notice appears when the resource's
 * what's-new version and the installed versionCode both exceed the stored
 * Settings.whatsNewDisplayedVersion and there is at least one bullet string to show. The dismiss
 * button is the only way out: it notifies the listener, stores the installed versionCode and
 * closes the dialog.
 */
package com.jalritix.android.viewcontrollers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.views.NotificationView;

public class CtrlWhatsNew {

	public interface WhatsNewListener{
		public void dismissed();
	}
	
	private NotificationView mNotification;
	private String mBulletsPoints[];
	
	private int mCurrentAppVersion = 0;
	private AlertDialog alertDialog;
	private WhatsNewListener mWhatsNewListener;
	private Context ctx;
	
	public CtrlWhatsNew(NotificationView notificationView, WhatsNewListener whatsNewCallback, Context ctx) {
		mNotification = notificationView;
		mWhatsNewListener = whatsNewCallback;
		this.ctx = ctx;
		init(mNotification.getContext());
	}
	
	private void init(Context ctx) {
		if(!Utils.isCountrySupported(String.valueOf(ApplicationContext.getInstance().getCurrentCountryId()))) {
			return;
		}
		
		try {
			PackageInfo manager = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			// If the package lookup fails, the version stays 0.
			mCurrentAppVersion = manager.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Example: with resource 42, installed 43 and stored 41, the notice shows. Dismissing it
		// stores 43, so it stays hidden until the resource value is raised above 43.
		if(ctx.getResources().getInteger(R.integer.whats_new_version) > Settings.whatsNewDisplayedVersion
				&& mCurrentAppVersion > Settings.whatsNewDisplayedVersion) {
			
			// An empty string array means no notice and no dialog.
			if(!readWhatsNew(ctx)) {
				return;
			}
			
			mNotification.setOnDismisClickListener(mDismissListener);
			
			fillBulletPoints(ctx);
			
			mNotification.setVisibility(View.VISIBLE);
			
			showDialog();
		}
		
		
	}
	
	private boolean readWhatsNew(Context ctx) {
		mBulletsPoints = ctx.getResources().getStringArray(R.array.whats_new_section);
		return mBulletsPoints.length>0;
	}
	
	private void fillBulletPoints(Context ctx) {
		mNotification.setContent(TextFormatter.formatBulletPoints(ctx, mBulletsPoints));
	}
	
	/**
	 * Show the dialog
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	    builder.setView(mNotification);
	    // With a non-cancelable dialog, back presses and outside taps cannot close it without the
	    // version being recorded.
	    builder.setCancelable(false);
	    alertDialog = builder.create();
	    alertDialog.show();
	}
	
	private View.OnClickListener mDismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mWhatsNewListener != null) {
				mWhatsNewListener.dismissed();
			}
			// Stores the installed versionCode, not the resource's what's-new version.
			Settings.whatsNewDisplayedVersion = mCurrentAppVersion;
			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog=null;
			}
			
			ctx=null;
			mWhatsNewListener=null;
		}
		
	};
}
