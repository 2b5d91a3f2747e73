/*
 * Base activity for command-driven screens. onCreate applies the theme, works out a language code
 * and starts a crash-reporting session; onStart and onStop bracket the analytics tracking.
 * Subclasses supply createHandler, and Command objects run on a background thread through
 * ExecuteCommand, which receives the subclass handler for results and handlerDialog for
 * progress-text updates. executeCommandInThread shows a progress dialog first, which also rebuilds
 * handler, while executeCommandInThreadNoDialog rebuilds handler directly.
 */
package com.jalritix.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.core.commands.Command;
import com.android.core.communications.ExecuteCommand;
import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;

import java.util.HashMap;
import java.util.Locale;

public abstract class VCCommandFragmentActivity extends SherlockFragmentActivity
{
		protected String languageCode;

		/**
		 * Static, so every instance of every subclass shares it; onDestroy in any of them
		 * interrupts whichever thread it holds at that moment.
		 */
		protected static Thread loadData;

		/**
		 * Replaced by createHandler in showProgressDialog and in executeCommandInThreadNoDialog,
		 * and cleared in onDestroy.
		 */
		protected Handler handler;

		protected Resources res;

		protected ProgressDialog dialog;

		/**
		 * Progress text, set in onCreate; handlerDialog restores it on message 1.
		 */
		public String message;

		@SuppressLint("HandlerLeak")
		protected abstract Handler createHandler();

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			// The theme is set before super.onCreate so that it applies to the window the activity
			// creates.
			setTheme(Utils.getThemeId(Settings.network));
	
			super.onCreate(savedInstanceState);

			// Builds a language-country code such as "en-US"; it is recomputed in onResume and in
			// onConfigurationChanged.
			languageCode = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
			res = this.getResources();

			message = res.getString(R.string.Dlg_updatingOffers);

			// ************* BUGSENSE ***********/
			BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

			HashMap<String, String> extraData;
			
			extraData = new HashMap<String,String>();
			// Crash reports carry Settings.user under the "Email" key.
			extraData.put("Email", Settings.user);
	
			BugSenseHandler.addCrashExtraMap(extraData);
			BugSenseHandler.leaveBreadcrumb(getClass().getName());
		}

		@Override
		protected void onStart()
		{
			super.onStart();

			EasyTracker.getInstance().activityStart(this);
		}

		@Override
		protected void onResume()
		{
			super.onResume();

			languageCode = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

			if (res == null)
			{
				res = this.getResources();
			}
		}

		@Override
		protected void onPause()
		{
			super.onPause();
	    	
			// The dialog is dismissed and dropped on pause so no dialog stays attached to a window
			// that is leaving the screen; the next showProgressDialog builds a fresh one.
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
				dialog = null;
			}
		}
		
		@Override
		protected void onStop()
		{
			super.onStop();
			
			EasyTracker.getInstance().activityStop(this);
		}
		
		@Override
		protected void onDestroy()
		{
			super.onDestroy();

			L.d("VCCommandActivity", "OnDestroy", "Interrup all threads");

			if (loadData != null)
			{
				loadData.interrupt();
				loadData = null;
			}
			
			if (handler != null)
			{
				handler = null;
			}

			if (handlerDialog != null)
			{
				handlerDialog = null;
			}

			if (dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}

			message = null;
			res = null;
			languageCode = null;
		}

		/**
		 *  Execute a command in a Thread, showing a progress dialog
		 * 
		 * @param cmd - command to be executed.
		 */
		protected void executeCommandInThread(Command cmd)
		{
			try
			{
				showProgressDialog();
			}
			catch (IllegalArgumentException e)
			{	
				e.printStackTrace();
				BugSenseHandler.sendExceptionMessage("VCACTIVITY_EXECUTE_IN_THREAD", null, e);
			}	

			// ExecuteCommand receives the current loadData and returns the thread it started,
			// which replaces the stored reference.
			loadData = ExecuteCommand.executeCommandInThread(cmd, loadData, handler, handlerDialog, getApplication(), ApplicationContext.getInstance().getServerUrl(), Settings.token);
		}

		/**
		 *  Execute a command in a Thread without a progress dialog
		 * 
		 * @param cmd - command to be executed.
		 */
		protected void executeCommandInThreadNoDialog(Command cmd)
		{
			handler = createHandler();
			loadData = ExecuteCommand.executeCommandInThread(cmd, loadData, handler, handlerDialog, getApplication(), ApplicationContext.getInstance().getServerUrl(), Settings.token);
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig)
		{
			super.onConfigurationChanged(newConfig);
			
			languageCode = newConfig.locale.getLanguage() + "-" + newConfig.locale.getCountry();
		}

		/**
		 * Show the Dialog Progress dialog
		 */
		public void showProgressDialog()
		{
			try
			{
				// Any existing dialog is closed before a new one is built; a BadTokenException,
				// thrown when the window is gone, is swallowed below.
				dismissProgressDialog();

				dialog = new ProgressDialog(this);

				dialog.setMessage(message);
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setIndeterminateDrawable(res.getDrawable(R.drawable.loading));

				// The handler is rebuilt here, so executeCommandInThread always passes a fresh
				// handler to ExecuteCommand.
				handler = createHandler();

				dialog.show();
			}
			catch (WindowManager.BadTokenException e)
			{
				// Ignored: the activity's window may already be gone
			}
		}

		/**
		 * Dismiss progress dialog
		 */
		protected void dismissProgressDialog()
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
		}

		/**
		 * Changes only the progress text: what 0 shows the connecting-to-server text and what 1
		 * restores message. Other codes, or a missing dialog, change nothing.
		 */
		private Handler handlerDialog = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				switch (msg.what)
				{
					case 0:
						if (dialog != null)
						{
							dialog.setMessage(res.getString(R.string.VCCA_dlg_connectingServer));
						}
						break;

					case 1:
						if (dialog != null)
						{
							dialog.setMessage(message);
						}
						break;
				}
			}
		};
}
