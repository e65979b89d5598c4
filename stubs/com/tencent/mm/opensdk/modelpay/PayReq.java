// Stand-in for WeChat's open SDK, a billing service: the pay request that WebPayActivity fills.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
