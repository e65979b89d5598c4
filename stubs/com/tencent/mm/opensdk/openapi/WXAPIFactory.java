// Stand-in for WeChat's open SDK, a billing service: nothing is paid. It logs the app id it registers and
// every field of each request it is handed.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public void registerApp(String appId) {
				Log.i("WXAPI", "registerApp " + appId);
			}

			@Override
			public void sendReq(PayReq req) {
				Log.i("WXAPI", "sendReq appId=" + req.appId + " partnerId=" + req.partnerId + " prepayId=" + req.prepayId
						+ " nonceStr=" + req.nonceStr + " timeStamp=" + req.timeStamp + " packageValue=" + req.packageValue
						+ " sign=" + req.sign);
			}
		};
	}
}
