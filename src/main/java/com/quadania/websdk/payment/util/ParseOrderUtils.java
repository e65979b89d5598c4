/*
 * Splits an a=b&c=d string into a map at each '&' and the first '='. So package=Sign=WXPay maps
 * package to Sign=WXPay. Pairs with no '=' or an empty key are dropped, and a repeated key keeps
 * its last value.
 */
package com.quadania.websdk.payment.util;

import java.util.HashMap;
import java.util.Map;

public class ParseOrderUtils {
	public static Map<String, String> parse(String order) {
		Map<String, String> map = new HashMap<>();
		for (String pair : order.split("&")) {
			int split = pair.indexOf('=');
			if (split > 0) {
				map.put(pair.substring(0, split), pair.substring(split + 1));
			}
		}
		return map;
	}
}
