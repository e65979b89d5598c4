/*
 * Drives the activity's WebView and decides where each link goes. Every navigation passes through
 * open. http and https load in the page. alipay.dut and wxpay links have their query parsed and
 * passed, with a schemename entry, to the InstallAlipay handler. Any other scheme is opened in an
 * outside app and sets the close flag. setInstallAlipay must be called before a page can follow a
 * pay link.
 */
package com.quadania.websdk.payment.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadania.websdk.payment.util.ParseOrderUtils;

import java.util.Map;

public class Web {
	private final Activity activity;
	private final WebView webView;
	private InstallAlipay installAlipay;
	private boolean close;

	public interface InstallAlipay {
		void install(Map<String, String> map);
	}

	public Web(Activity activity) {
		this.activity = activity;
		// The activity's layout must already contain a view with the id gsdkweb_webview.
		webView = activity.findViewById(activity.getResources().getIdentifier("gsdkweb_webview", "id", activity.getPackageName()));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return open(url);
			}
		});
	}

	private boolean open(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if ("http".equals(scheme) || "https".equals(scheme)) {
			// Returning false lets the WebView load the page itself.
			return false;
		}
		if ("alipay.dut".equals(scheme) || "wxpay".equals(scheme)) {
			Map<String, String> map = ParseOrderUtils.parse(url.substring(url.indexOf('?') + 1));
			map.put("schemename", scheme);
			installAlipay.install(map);
		} else {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			close = true;
		}
		// True tells the WebView that the link was handled and must not be loaded.
		return true;
	}

	public void setInstallAlipay(InstallAlipay installAlipay) {
		this.installAlipay = installAlipay;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void destroy() {
		webView.destroy();
	}

	public boolean isClose() {
		return close;
	}
}
