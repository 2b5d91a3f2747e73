/*
 * Single callback through which an implementer receives an android.os.Message.
 */
package com.jalritix.android.utils;

import android.os.Message;

public interface IStaticHandler {
   void handleMessage(Message msg);
}
