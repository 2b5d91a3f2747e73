/*
 * Runs a Command on a new background thread through a fresh Commander and reports the outcome to a
 * Handler as one Message. On success the message carries the command's what, arg1 = 1, the
 * response code in arg2 and the Response, or a command-specific value, in obj. On a null response
 * arg1 = -1 and obj holds the Commander's last server error. On a JalriTixExeption what becomes 3,
 * arg1 = -2 and obj holds the exception message.
 */
package com.android.core.communications;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.android.core.commands.CmdOferRedeemMany;
import com.android.core.commands.CmdOfferMultiDeCloud;
import com.android.core.commands.Command;
import com.android.core.general.CommunicationConstants;
import com.android.core.general.L;
import com.android.core.general.JalriTixExeption;
import com.android.core.responses.Response;

public class ExecuteCommand {
	
	/**
	 * The thread parameter is not used. A new thread is started on every call, and the method
	 * returns it at once, so the caller can keep it and interrupt it later.
	 */
	public static Thread executeCommandInThread(final Command cmd,
			Thread thread, final Handler handler, final Handler handlerDialog, final Context ctx, final String serverUrl, final String userToken ) {
		
		// Execute the request on a background thread
		final Thread loadData = new Thread(new Runnable() {
			public void run() {

				// The message targets handler; each path below fills it in, and it is sent once at
				// the end of run.
				Message msg = Message.obtain(handler); // optional pass an arg1,
														// arg2 or object
				try {
					// ------- Execute the Command
					Commander commander = new Commander();
					long start = SystemClock.elapsedRealtime();
					// handlerDialog receives the Commander's progress messages; execute returns
					// null, without throwing, when the server reply is too short, is an error or
					// cannot be parsed.
					Response res = commander.execute(cmd, ctx, handlerDialog, serverUrl, userToken);

					if (res != null) {
						L.d("VCCommandActivity", "ExecuteCommandInThread", "Command successfully executed!");
						msg.what = cmd.getWhat();
						msg.arg1 = 1;
						msg.arg2 = res.getResponseCode();
						msg.obj = res;
						
						// For these two commands obj carries a value taken from the command rather
						// than the Response, so the receiver must read obj according to what.
						if(cmd.getWhat() == 270){
							CmdOferRedeemMany offerRedeem = (CmdOferRedeemMany) cmd;
							msg.obj = offerRedeem.getUserToken();
						}else if(cmd.getWhat() == CommunicationConstants.COMUNICATIONS_DELETE_CLOUD){
							CmdOfferMultiDeCloud offerDelete = (CmdOfferMultiDeCloud) cmd;
							msg.obj = offerDelete.getPosition();
						}
						
					} else {
						msg.what = cmd.getWhat();
						msg.arg1 = -1;
						msg.obj = commander.getLastServerError();
						L.d("VCCommandActivity", "ExecuteCommandInThread", "Command FAILED!");
					}

					// elapsedRealtime is in milliseconds; dividing by 1000.0 keeps the fraction,
					// so 1500 ms logs as 1.5 seconds.
					double took = ((SystemClock.elapsedRealtime() - start) / 1000.0);

					L.d("VCCommandActivity", "ExecuteCommandInThread", "Took " + Double.toString(took) + " seconds ");

				} catch (JalriTixExeption e) {
					// This path replaces what with 3, so receivers tell transport failures apart
					// from the command's own code.
					processVCCommException(e, msg, cmd.getWhat());
				}

				// With a null handler the command still runs, but its result is never delivered.
				if (handler != null)
					handler.sendMessage(msg);
			}
		});

		loadData.start();
		return loadData;
	}
	
	/**
	 * For each listed type except a redirect, arg2 records the failed command's what; a redirect
	 * stores URL_BEING_REDIRECT instead, and any other type leaves arg2 unchanged.
	 */
	private static void processVCCommException(JalriTixExeption e, Message msg, int what) {
		
		switch (e.getExceptionType()) {
			case JalriTixExeption.NO_INTERNET_EXCEPTION:
				L.d("VCCommandActivity", "ExecuteCommandInThread", "No internet exception");
				msg.arg2 = what;
				break;
			case JalriTixExeption.DATA_TRANSFER_EXCEPTION:
				L.d("VCCommandActivity", "ExecuteCommandInThread", "Data transfer exception");
				msg.arg2 = what;
				break;
			case JalriTixExeption.CANNOT_CONNECT_EXCEPTION:
				L.d("VCCommandActivity", "ExecuteCommandInThread", "Cannot connect exception");
				msg.arg2 = what;
				break;
			case JalriTixExeption.MALFORMED_URL_EXCEPTION:
				L.d("VCCommandActivity", "ExecuteCommandInThread", "Malformed URL exception exception");
				msg.arg2 = what;
				break;
			case JalriTixExeption.FILE_NOTFOUND_EXCEPTION:
				L.d("VCCommandActivity", "ExecuteCommandInThread", "FileNotFound exception");
				msg.arg2 = what;
				break;
			case JalriTixExeption.URL_BEING_REDIRECT:
				L.d("VCCommandActivity", "ExecuteCommandInThread", "URL being redirect");
				msg.arg2 = JalriTixExeption.URL_BEING_REDIRECT;
				break;
				
		}
		L.d("VCCommandActivity", "ExecuteCommandInThread" , "Message: " + e.getMessage());
		L.d("VCCommandActivity", "ExecuteCommandInThread" , Log.getStackTraceString(e));
		msg.what = 3;
		msg.arg1 = -2;
		msg.obj = e.getMessage();
	}
}
