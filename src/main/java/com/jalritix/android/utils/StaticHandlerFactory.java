/*
 * Builds Handler instances that pass each message on to an IStaticHandler held only through a weak
 * reference, so a message waiting in the queue does not keep that listener reachable.
 */
package com.jalritix.android.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class StaticHandlerFactory {

	public static StaticHandler create(IStaticHandler listener){
		return new StaticHandler(listener);
	}

	public static class StaticHandler extends Handler {
		WeakReference<IStaticHandler> weakRef;

		public StaticHandler(IStaticHandler ref){
			weakRef = new WeakReference<IStaticHandler>(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			IStaticHandler listener = weakRef.get();
			// A message that arrives after the listener has been collected is dropped.
			if(listener == null){
				return;
			}

			listener.handleMessage(msg);
		}
	}
}
