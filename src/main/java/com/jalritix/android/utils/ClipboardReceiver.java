/*
 * Handles the broadcast from the copy-code notification. With a "clipboard" extra it copies that
 * text and may show a centred toast; without one it cancels the notification. Either way it then
 * closes the notification shade.
 */
package com.jalritix.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ClipboardReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String clip = intent.getStringExtra("clipboard");
		String confirmation = intent.getStringExtra("clipboardConfirmation");

		if (clip != null) {
			ClipboardUtils.copyToClipboard(context, clip);
			
			if (confirmation != null) {
				Toast toast = Toast.makeText(context, confirmation, Toast.LENGTH_SHORT);
				centerText(toast.getView());
				toast.show();
			}
			
		} else {
			ClipboardUtils.dismissNotification(context);
		}

		// collapse the notification shade
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	/**
	 * Recursively centres every TextView in the toast's view tree; a null view matches neither
	 * branch and is left alone.
	 */
	private void centerText(View v) {
		if (v instanceof TextView) {
			((TextView)v).setGravity(Gravity.CENTER);
		} else if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				centerText(vg.getChildAt(i));
			}
		}
	}

}
