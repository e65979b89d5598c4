/*
 * Play the host app for the tests: start the game activity, build an order, pass it through
 * GiantSDK.pay, and turn the intent that pay started into a running WebPayActivity. start prints
 * what one such run produces.
 */
package com.quadania.bobbeta;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galbevel.sdk.qiuqiu.GiantSDK;
import com.galbevel.sdk.qiuqiu.unity.GiantSDKActivity;
import com.quadania.websdk.payment.common.CommonCallback;
import com.quadania.websdk.payment.ui.WebPayActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The host's part: starts the game, makes its script's call to GiantSDK.pay and opens the cashier. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	static ActivityController<WebPayActivity> openCashier(boolean horizontalScreen, CommonCallback callback) {
		// setupActivity runs the game through create, start and resume before pay is called.
		GiantSDKActivity game = Robolectric.setupActivity(GiantSDKActivity.class);
		// A LinkedHashMap keeps the order order3rd, amount, subject that PayJobsTest expects in
		// the loaded URL.
		Map<String, String> order = new LinkedHashMap<>();
		order.put("order3rd", "A1001");
		order.put("amount", "6.00");
		order.put("subject", "gems");
		GiantSDK.pay(order, horizontalScreen, callback);
		// The intent is read from the game's shadow, so the game must be the activity GiantSDK
		// starts from; setup then runs the cashier up to resumed.
		return Robolectric.buildActivity(WebPayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	static WebView webView(WebPayActivity cashier) {
		// This is the same view id that Web looks up.
		return cashier.findViewById(cashier.getResources().getIdentifier("gsdkweb_webview", "id", cashier.getPackageName()));
	}

	@Test
	public void start() {
		WebPayActivity cashier = openCashier(false, (code, info) ->
				System.out.println("callback " + code + " order3rd=" + info.getOrder3rd() + " " + info.getExceptionMsg())).get();
		System.out.println("cashier loads " + shadowOf(webView(cashier)).getLastLoadedUrl());
	}
}
