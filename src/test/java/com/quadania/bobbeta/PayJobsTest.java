/*
 * Robolectric tests that run a payment from the game's GiantSDK.pay through WebPayActivity and
 * check what reaches the callback. Each test opens a fresh cashier through
 * StartExample.openCashier, records every callback as code, order id and message, and feeds links
 * to the WebView client as a page would. Installed apps are faked through the shadow package
 * manager. Payment SDK calls are checked by what they log under the tags PayTask and WXAPI.
 * PayTask.resultStatus and GammPayFactory are static, so their values carry from one call to the
 * next.
 */
package com.quadania.bobbeta;

import static com.quadania.bobbeta.StartExample.openCashier;
import static com.quadania.bobbeta.StartExample.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.galbevel.sdk.qiuqiu.unity.GiantSDKActivity;
import com.quadania.websdk.payment.common.SDKLibPlatform;
import com.quadania.websdk.payment.ui.WebPayActivity;
import com.quadania.websdk.payment.util.GammPayFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	/**
	 * The wxstr value is the Base64 of the request fields. SENT is the log line expected once each
	 * field reaches sendReq under its request name, e.g. package=Sign=WXPay becomes
	 * packageValue=Sign=WXPay.
	 */
	private static final String WXPAY = "wxpay://pay?wxstr=" + base64("appid=wx1&partnerid=p1&prepayid=pp1&noncestr=n1&timestamp=t1&package=Sign=WXPay&sign=s1");
	private static final String SENT = "sendReq appId=wx1 partnerId=p1 prepayId=pp1 nonceStr=n1 timeStamp=t1 packageValue=Sign=WXPay sign=s1";
	private final List<String> reports = new ArrayList<>();
	private ActivityController<WebPayActivity> cashier;

	private static String base64(String text) {
		// getBytes uses the default charset; every text passed here is ASCII, so the encoding is
		// the same in any charset.
		return Base64.getEncoder().encodeToString(text.getBytes());
	}

	private WebPayActivity open(boolean horizontalScreen) {
		reports.clear();
		// String concatenation prints null fields as null, so "50 null null" means code 50 with
		// neither an order id nor a message.
		cashier = openCashier(horizontalScreen, (code, info) -> reports.add(code + " " + info.getOrder3rd() + " " + info.getExceptionMsg()));
		return cashier.get();
	}

	private boolean navigate(String url) {
		WebView webView = webView(cashier.get());
		// Calls the client hook directly, as a tapped link would; true means the app took the
		// link.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Makes the package visible to the package manager, so the cashier treats that app as
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, about five seconds, running queued main-thread
	 * tasks each round. It returns quietly on timeout and leaves the failure to the next
	 * assertion.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
	}

	@Test
	public void gameOpensCashierWithOrderAndClientFlag() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.quadania.bobbeta");
		assertEquals(GiantSDKActivity.class.getName(), launch.getComponent().getClassName());
		WebPayActivity portrait = open(false);
		// The query keeps openCashier's insertion order: order3rd, amount, subject.
		assertEquals("https://sdk.pay.example/app?order3rd=A1001&amount=6.00&subject=gems&is_client=0", shadowOf(webView(portrait)).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
		// A non-zero masked value means the fullscreen flag is set.
		assertNotEquals(0, portrait.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		install("com.eg.android.AlipayGphone");
		WebPayActivity landscape = open(true);
		assertTrue(shadowOf(webView(landscape)).getLastLoadedUrl().endsWith("&subject=gems&is_client=1"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
	}

	@Test
	public void alipayStatusMapsToCallbackAndEmptyOrderCallsNothing() throws InterruptedException {
		// Each pair maps a payV2 resultStatus to the expected callback code, e.g. 9000 gives 10
		// and 6001 gives 50.
		for (String[] status : new String[][] {{"9000", "10"}, {"8000", "60"}, {"6001", "50"}, {"4000", "20"}}) {
			PayTask.resultStatus = status[0];
			open(false);
			assertTrue(navigate("alipay.dut://pay?alipaystr=" + base64("biz=1&sign=x")));
			// The result arrives from outside the test thread, so the test waits for the first
			// report.
			await(() -> !reports.isEmpty());
			assertEquals(List.of(status[1] + " A1001 null"), reports);
			assertTrue(cashier.get().isFinishing());
		}
		// payV2 received the decoded alipaystr, so the link value is Base64-decoded first.
		assertEquals("payV2 biz=1&sign=x", logs("PayTask").get(0));
		open(false);
		navigate("alipay.dut://pay?alipaystr=");
		// The sleep gives any background work time to run, so an unwanted payV2 call would show in
		// the log.
		Thread.sleep(200);
		assertEquals("请重新尝试", ShadowToast.getTextOfLatestToast());
		// Four is the count from the loop, so an empty alipaystr makes no payV2 call.
		assertEquals(4, logs("PayTask").size());
	}

	@Test
	public void weChatIsSentThePayRequestAndReturnReportsLeft() {
		install("com.tencent.mm");
		open(true);
		navigate(WXPAY);
		assertEquals(List.of("registerApp wx1", SENT), logs("WXAPI"));
		// The cashier sets type 10 for this path, replacing the 0 that GiantSDK.pay set.
		assertEquals(10, GammPayFactory.getInstance().getType());
		// Pausing and resuming plays the return from the other app, which reports 50 and finishes
		// the cashier.
		cashier.pause().resume();
		assertEquals(List.of("50 null null"), reports);
		assertTrue(cashier.get().isFinishing());
		open(false);
		navigate("wxpay://pay?wxstr=");
		assertEquals("订单失效，请退出重新尝试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingWeChatIsDownloadedInstalledThenPaid() throws Exception {
		byte[] apk = {1, 2, 3};
		// Port 0 lets the system choose a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/wx.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		// The download address is percent-encoded, so the test passes only if the cashier decodes
		// it before fetching.
		String url = WXPAY + "&download=http%3A%2F%2F127.0.0.1%3A" + server.getAddress().getPort() + "%2Fwx.apk";
		open(false);
		navigate(url);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有微信客户端,请先下载安装", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("50 A1001 取消安装插件"), reports);
		assertTrue(cashier.get().isFinishing());

		WebPayActivity activity = open(false);
		navigate(url);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download runs on a background thread, so the test polls until the installer intent
		// is started.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		server.stop(0);
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The saved file must hold exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		// The one-shot receiver takes com.tencent.mm from this data and passes it on, after which
		// the pay request is sent.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.mm")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("registerApp wx1", SENT), logs("WXAPI"));
	}

	@Test
	public void backTwiceLeavesAndDestroyReportsOnlyWhenNothingWasReported() {
		WebPayActivity activity = open(false);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次  退出支付", ShadowToast.getTextOfLatestToast());
		assertTrue(reports.isEmpty());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(List.of("50 A1001 中途退出"), reports);
		assertTrue(activity.isFinishing());
		// Destroying after a report must not add a second one.
		cashier.destroy();
		assertEquals(1, reports.size());

		open(false);
		cashier.destroy();
		// open cleared the list, so this single entry came from the destroy alone.
		assertEquals(List.of("50 A1001 中途退出"), reports);
		assertTrue(GammPayFactory.getInstance().getMap().isEmpty());
		assertEquals(0, GammPayFactory.getInstance().getType());
		assertNull(SDKLibPlatform.mCommonCallback);
	}

	@Test
	public void otherSchemeOpensItsAppAndReturnReportsOutsideApp() {
		WebPayActivity activity = open(false);
		assertFalse(navigate("https://sdk.pay.example/next"));
		assertTrue(navigate("weixin://wap/pay?prepayid=1"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("weixin://wap/pay?prepayid=1", view.getDataString());
		cashier.pause().resume();
		assertEquals(List.of("80 null null"), reports);
		assertTrue(activity.isFinishing());
	}
}
