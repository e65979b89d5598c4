/*
 * Single-method callback that hands an implementer an integer code together with a
 * PayCallbackInfo.
 */
package com.quadania.websdk.payment.common;

public interface CommonCallback {
	void callback(int code, PayCallbackInfo info);
}
