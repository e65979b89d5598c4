/*
 * Carries details with a callback: the order id and a message, each null until set.
 */
package com.quadania.websdk.payment.common;

public class PayCallbackInfo {
	private String order3rd;
	private String exceptionMsg;

	public String getOrder3rd() {
		return order3rd;
	}

	public void setOrder3rd(String order3rd) {
		this.order3rd = order3rd;
	}

	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public void setExceptionMsg(String exceptionMsg) {
		this.exceptionMsg = exceptionMsg;
	}
}
