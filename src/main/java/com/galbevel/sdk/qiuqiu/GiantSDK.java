/*
 * Starts a payment from the game side. onCreateGiant must run first to store the activity that pay
 * launches from. pay resets the shared GammPayFactory order, copies in the new order and flags,
 * installs the callback in SDKLibPlatform, then opens WebPayActivity.
 */
package com.galbevel.sdk.qiuqiu;

import android.app.Activity;
import android.content.Intent;

import com.quadania.websdk.payment.common.CommonCallback;
import com.quadania.websdk.payment.common.SDKLibPlatform;
import com.quadania.websdk.payment.ui.WebPayActivity;
import com.quadania.websdk.payment.util.GammPayFactory;

import java.util.Map;

public class GiantSDK {
	private static Activity mActivity;

	public static void onCreateGiant(Activity activity) {
		mActivity = activity;
	}

	public static void pay(Map<String, String> params, boolean horizontalScreen, CommonCallback callback) {
		GammPayFactory factory = GammPayFactory.getInstance();
		// Clearing before putAll keeps keys from a previous order out of the new one.
		factory.clear();
		factory.getMap().putAll(params);
		factory.setmIsHorizontalScreen(horizontalScreen);
		factory.setType(0);
		// The callback is a single static slot, so a second pay replaces the first caller's
		// callback.
		SDKLibPlatform.mCommonCallback = callback;
		mActivity.startActivity(new Intent(mActivity, WebPayActivity.class));
	}
}
