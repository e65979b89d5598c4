/*
 * Runs one Alipay payment for an order string. pay() calls PayTask.payV2 on a new thread and posts
 * the result map to a Handler. On its looper thread, the Handler maps the result status to an
 * SDKLibPlatform callback code and ends the flow through GammPayFactory.exit().
 */
package com.quadania.websdk.payment.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.quadania.websdk.payment.common.PayCallbackInfo;
import com.quadania.websdk.payment.common.SDKLibPlatform;
import com.quadania.websdk.payment.util.GammPayFactory;
import com.quadania.websdk.payment.util.Logger;

import java.util.Map;

public class AlipayUtil {
	private static final int SDK_PAY_EMPTY = 2;
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this AlipayUtil,
	 * so it must be built on a thread with a looper, such as the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private  Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				try {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					Logger.getLogger().i(payResult);
					String resultStatus = payResult.getResultStatus();
					PayCallbackInfo callbackInfo=new PayCallbackInfo();
					// The order number comes from the shared GammPayFactory store, not from this
					// object's order string.
					callbackInfo.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
					
					

					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						SDKLibPlatform.callback(10, callbackInfo);
						GammPayFactory.getInstance().exit();
					} else {
						// 判断resultStatus 为非9000则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认
						if (TextUtils.equals(resultStatus, "8000")) {
							SDKLibPlatform.callback(60, callbackInfo);

						} else if(TextUtils.equals(resultStatus, "6001")){
							// 交易中途退出
							SDKLibPlatform.callback(50, callbackInfo);
						}else{
							//交易失败
							SDKLibPlatform.callback(20, callbackInfo);
							
						}
						// Status 8000 gives code 60, 6001 gives 50, and anything else, for example
						// "4000", gives 20. Each of these paths ends here.
						GammPayFactory.getInstance().exit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	private String order;
	private Activity activity;
	
	public AlipayUtil(Activity activity,String order){
		this.activity=activity;
		this.order=order;
	}
	
	public void pay(){
		Runnable payRunnable = new Runnable() {
			
			@Override
			public void run() {
				// payV2 blocks until Alipay returns, so it runs on this worker thread and hands
				// its result back through mHandler.
				PayTask alipay = new PayTask(activity);
				Map<String, String> result = alipay.payV2(order, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
