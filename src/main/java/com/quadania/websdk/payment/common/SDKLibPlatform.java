/*
 * Delivers a pay outcome to the registered callback after clearing the factory's send flag.
 */
package com.quadania.websdk.payment.common;

import com.quadania.websdk.payment.util.GammPayFactory;

public class SDKLibPlatform {
	public static CommonCallback mCommonCallback;

	public static void callback(int code, PayCallbackInfo info) {
		GammPayFactory.getInstance().setSendmessge(false);
		// With no callback registered, only the flag is cleared.
		if (mCommonCallback != null) {
			mCommonCallback.callback(code, info);
		}
	}
}
