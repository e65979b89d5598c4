/*
 * Shows the web payment page and starts the native Alipay or WeChat app when the page asks for it.
 * onCreate builds a query string from the GammPayFactory map plus an is_client flag and loads it
 * into a Web view. The page's request reaches InstallAlipayClass.install, which stores the request
 * map in alipayMap for weixinPay, installFinish and the download dialog. Back presses, cancelling
 * and destruction report code 50 through SDKLibPlatform.callback. onResume checks the isClose
 * flags when the user comes back from WeChat.
 */
package com.quadania.websdk.payment.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadania.websdk.payment.alipay.AlipayUtil;
import com.quadania.websdk.payment.common.PayCallbackInfo;
import com.quadania.websdk.payment.common.SDKLibPlatform;
import com.quadania.websdk.payment.util.ApkUtil;
import com.quadania.websdk.payment.util.GammPayFactory;
import com.quadania.websdk.payment.util.Logger;
import com.quadania.websdk.payment.util.ParseOrderUtils;
import com.quadania.websdk.payment.util.ReflectUtils;
import com.quadania.websdk.payment.view.Web;

import java.util.Map;

public class WebPayActivity extends Activity {

	private static String VERSION = "2.1.0";
	private Web mWeb;
	private IWXAPI api;
	/**
	 * Time of the last back press that showed the toast. Its starting value of zero makes the
	 * first press always show the toast.
	 */
	private long exitTime = 0;
	/**
	 * The request map from the web page. It stays null until install() runs.
	 */
	private Map<String, String> alipayMap;
	/**
	 * Set by weixinPay just before sending the WeChat request, so the next onResume reports code
	 * 50 and exits.
	 */
	private boolean isClose;
	private boolean mIsHorizontalScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isClose = false;
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			mIsHorizontalScreen = GammPayFactory.getInstance().getmIsHorizontalScreen();
			if (mIsHorizontalScreen) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			int layout = ReflectUtils.getLayoutId(this, "gsdkweb_web");
			setContentView(layout);
			GammPayFactory.getInstance().addActivity(this);
			// onDestroy reports code 50 if this flag is still set when the activity is destroyed.
			GammPayFactory.getInstance().setSendmessge(true);

			mWeb = new Web(this);
			mWeb.setInstallAlipay(new InstallAlipayClass());
			Map<String, String> maps = GammPayFactory.getInstance().getMap();
			try {
				// 判断是否安装支付宝客户端
				if (isExistMsp(this)) {
					maps.put("is_client", "1");
				} else {
					maps.put("is_client", "0");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If the check fails for any reason, the page is told that no client is installed.
				maps.put("is_client", "0");
			}
			String url = "?";
			for (String key : maps.keySet()) {
				url += key + "=" + maps.get(key) + "&";
			}
			// With entries a=1 and b=2 the loop builds "?a=1&b=2&", and this cut removes the
			// trailing "&". An empty map turns "?" into "".
			url = url.substring(0, url.length() - 1);
			Logger.getLogger().i(mIsHorizontalScreen + "----------> "+url);
			// install() sets type 10 for WeChat in landscape. When the factory type is 10 at
			// creation, the page is not loaded.
			if (GammPayFactory.getInstance().getType() != 10) {
				mWeb.loadUrl("https://sdk.pay.example/app" + url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.getLogger().i("-----onDestroy ------> ");

		// 尚未回调支付结果时，按中途退出回调
		try {
			if (GammPayFactory.getInstance().isSendmessge()) {
				PayCallbackInfo callbackInfo = new PayCallbackInfo();
				callbackInfo.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
				callbackInfo.setExceptionMsg("中途退出");

				SDKLibPlatform.callback(50, callbackInfo);

				// Clears the factory state and drops the common callback, so a later payment
				// starts fresh.
				GammPayFactory.getInstance().clear();
				GammPayFactory.getInstance().setType(0);
				SDKLibPlatform.mCommonCallback = null;
			}
			// The flag is set back to true after every destroy, whether or not a callback was
			// sent.
			GammPayFactory.getInstance().setSendmessge(true);
		} catch (Exception e) {
		}
		if (null != mWeb) {
			mWeb.destroy();
			mWeb = null;
		}
		super.onDestroy();
	}

	/**
	 * Retries the stored request after a plugin install. It needs alipayMap to be set by
	 * install(). It checks only for the keys, so it runs both payments if both keys are present.
	 */
	public void installFinish(String pack){
		// 支付宝调用
		if(alipayMap.containsKey("alipaystr")){
			AlipayUtil alipayUtil=new AlipayUtil(WebPayActivity.this, new String(Base64.decode(alipayMap.get("alipaystr"), Base64.DEFAULT)));
			alipayUtil.pay();
		}
		// 微信
		if(alipayMap.containsKey("wxstr")){
			weixinPay();
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which
	 * leaves result false.
	 */
	private boolean isExistPackage(String pack){
		boolean result=false;
		try {
			//获取安装软件的信息
			PackageInfo pkg = getPackageManager().getPackageInfo(pack, PackageManager.GET_META_DATA);
			if(pkg != null){
				result= true;
			}
		} catch (NameNotFoundException e) {
		}
		return result;
	}
	private void downloadApk(String message){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(message);
		
		dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ApkUtil apkUtil=new ApkUtil(WebPayActivity.this);
				apkUtil.install(alipayMap.get("download").replaceAll("%3A", ":").replaceAll("%2F", "/"));
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PayCallbackInfo callbackInfo = new PayCallbackInfo();
				callbackInfo.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
				callbackInfo.setExceptionMsg("取消安装插件");
				// Cancelling the install ends the payment with code 50 and the cancel message.
				SDKLibPlatform.callback(50, callbackInfo);
				dialog.dismiss();
				GammPayFactory.getInstance().exit();
			}
		});
		dialog.show();
	}
	
	
	private void exitApp(){
		try {
			// A press at 10000 ms shows the toast. A press at 11500 is within 2000 ms, so it
			// reports 50 and exits. A press at 12500 would show the toast again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(this, "再按一次  退出支付", Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();
			} else {
				PayCallbackInfo callbackInfo = new PayCallbackInfo();
				callbackInfo.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
				callbackInfo.setExceptionMsg("中途退出");
				SDKLibPlatform.callback(50, callbackInfo);
				GammPayFactory.getInstance().exit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				exitApp();
			}
			// Every back key is consumed, so the default back handling never closes the page. Only
			// the first down event without repeats is counted.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		if (isClose) {
			Logger.getLogger().i("---------onResume---weixin package");
			PayCallbackInfo callbackInfo = new PayCallbackInfo();
			SDKLibPlatform.callback(50, callbackInfo);
			GammPayFactory.getInstance().exit();
		}
		try {
			// Reports code 80 when the Web view says it closed. This can fire in the same resume
			// as the isClose check above. Exceptions are ignored.
			if (mWeb.isClose()) {
				Logger.getLogger().i("---------onResume---weixin package");
				PayCallbackInfo callbackInfo = new PayCallbackInfo();
				SDKLibPlatform.callback(80, callbackInfo);
				GammPayFactory.getInstance().exit();
			}
		} catch (Exception e) {
		}
		super.onResume();
	}

	/**
	 * Receives the page's payment request. The schemename value picks the Alipay or WeChat path,
	 * and other values do nothing.
	 */
	public class InstallAlipayClass implements Web.InstallAlipay {

		@Override
		public void install(Map<String, String> map) {
			// 支付宝和微信调用
			try {
				alipayMap = map;
				// 支付宝调用
				if ("alipay.dut".equals(alipayMap.get("schemename"))) {
					String str = alipayMap.get("alipaystr");
					// The Alipay order comes Base64-encoded. An empty or missing value shows a
					// retry toast instead.
					if (str != null && str.length() > 0) {
						AlipayUtil alipayUtil = new AlipayUtil(WebPayActivity.this, new String(Base64.decode(str, Base64.DEFAULT)));
						alipayUtil.pay();
					} else {
						Toast.makeText(WebPayActivity.this, "请重新尝试", Toast.LENGTH_LONG).show();
					}
				}
				// 微信
				else if ("wxpay".equals(alipayMap.get("schemename"))) {
					Logger.getLogger().i("------------weixin start");
					if (isExistPackage("com.tencent.mm")) {
						// In landscape, type 10 is set before WeChat starts.
						if (mIsHorizontalScreen) {
							GammPayFactory.getInstance().setType(10);
						}
						weixinPay();
					} else {
						downloadApk("没有微信客户端,请先下载安装");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Decodes wxstr from Base64, parses it with ParseOrderUtils and copies appid, partnerid,
	 * prepayid, noncestr, timestamp, package and sign into a PayReq. The app is registered before
	 * sendReq, and isClose is set before the request leaves.
	 */
	private void weixinPay() {
		String str = alipayMap.get("wxstr");

		Logger.getLogger().i("------------weixin package");
		if (str != null && str.length() > 0) {
			Map<String, String> orderMap = ParseOrderUtils.parse(new String(Base64.decode(str, Base64.DEFAULT)));
			api = WXAPIFactory.createWXAPI(WebPayActivity.this, null);
			api.registerApp(orderMap.get("appid"));
			PayReq req = new PayReq();
			req.appId = orderMap.get("appid");
			req.partnerId = orderMap.get("partnerid");
			req.prepayId = orderMap.get("prepayid");
			req.nonceStr = orderMap.get("noncestr");
			req.timeStamp = orderMap.get("timestamp");
			req.packageValue = orderMap.get("package");
			req.sign = orderMap.get("sign");
			isClose = true;
			GammPayFactory.getInstance().setAppid(orderMap.get("appid"));
			api.sendReq(req);
		} else {
			Toast.makeText(WebPayActivity.this, "订单失效，请退出重新尝试", Toast.LENGTH_LONG).show();
		}
	}

	// 判断是否安装支付宝客户端
	public boolean isExistMsp(Context context) {
		// Works like isExistPackage, but for the fixed Alipay client package. A
		// NameNotFoundException leaves the result false.
		boolean result = false;
		try {
			PackageManager pm = context.getPackageManager();
			// 获取安装软件的信息
			PackageInfo pkg = pm.getPackageInfo("com.eg.android.AlipayGphone", PackageManager.GET_META_DATA);
			if (null != pkg) {
				result = true;
			}
		} catch (NameNotFoundException e) {
		}
		return result;
	}

}
