/*
 * Downloads an APK and hands it to the system installer. install copies the URL's body on a
 * background thread into plugin.apk in the external cache, logging and stopping on any
 * IOException. It then switches to the main thread, registers a one-shot receiver for
 * package-added broadcasts and starts the installer view. When a package is added, the receiver
 * passes that package's name to installFinish on the owning activity.
 */
package com.quadania.websdk.payment.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.quadania.websdk.payment.ui.WebPayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ApkUtil {
	private final WebPayActivity activity;

	public ApkUtil(WebPayActivity activity) {
		this.activity = activity;
	}

	public void install(String url) {
		new Thread(() -> {
			// The fixed name means each download overwrites the previous file.
			File apk = new File(activity.getExternalCacheDir(), "plugin.apk");
			try (InputStream in = new URL(url).openConnection().getInputStream(); OutputStream out = new FileOutputStream(apk)) {
				byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, read);
				}
			} catch (IOException e) {
				Logger.getLogger().i(e);
				return;
			}
			// Reached only after the whole body is written and both streams are closed by
			// try-with-resources.
			activity.runOnUiThread(() -> openInstaller(apk));
		}).start();
	}

	private void openInstaller(File apk) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a package: URI, and a filter with no data scheme would
		// not match them.
		filter.addDataScheme("package");
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering first makes the receiver fire once; for data
				// package:com.tencent.mm the scheme-specific part passed on is com.tencent.mm.
				activity.unregisterReceiver(this);
				activity.installFinish(intent.getData().getSchemeSpecificPart());
			}
		}, filter);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
