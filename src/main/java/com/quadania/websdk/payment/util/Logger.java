/*
 * Writes each message at info level under the tag websdk; null becomes the text null.
 */
package com.quadania.websdk.payment.util;

import android.util.Log;

public class Logger {
	private static final Logger logger = new Logger();

	public static Logger getLogger() {
		return logger;
	}

	public void i(Object message) {
		Log.i("websdk", String.valueOf(message));
	}
}
