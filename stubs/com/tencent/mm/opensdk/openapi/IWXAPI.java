// Stand-in for WeChat's open SDK, a billing service: nothing is paid.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
	void registerApp(String appId);

	void sendReq(PayReq req);
}
