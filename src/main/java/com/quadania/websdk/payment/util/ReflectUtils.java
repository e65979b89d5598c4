/*
 * Looks up a layout id by name in the context's own package, giving 0 when none exists.
 */
package com.quadania.websdk.payment.util;

import android.content.Context;

public class ReflectUtils {
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
}
