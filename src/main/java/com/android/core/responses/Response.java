package com.android.core.responses;

import java.text.ParseException;

// Abstract class for Response Objects
public abstract class Response {

	/**
	 * Returns true only when the payload parsed and meets the subclass's success rule; parse
	 * failures are reported through this result.
	 */
	public abstract boolean parseFromRawData(byte[] xml) throws ParseException;
	/**
	 * Fixed code identifying which response type this object handles.
	 */
	public abstract int getResponseCode();
}
