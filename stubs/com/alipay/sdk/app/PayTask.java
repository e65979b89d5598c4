// Stand-in for Alipay's SDK, a billing service: no payment is made. It logs the order and answers unpaid (6001)
// unless a test's own call sets resultStatus.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Log.i("PayTask", "payV2 " + orderInfo);
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", resultStatus);
		result.put("result", "");
		result.put("memo", "stand-in: nothing paid");
		return result;
	}
}
