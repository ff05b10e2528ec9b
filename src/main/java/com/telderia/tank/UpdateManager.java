/*
 * Downloads an apk on a new thread into the app's external cache as update.apk, keeping a
 * percentage that callers can poll through getProgress. When the download ends it posts the
 * install intent to the main thread. Any exception is printed and no install starts.
 */
package com.telderia.tank;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版apk，完成后交给安装程序
 */
public class UpdateManager {
	private final Context mContext;
	/**
	 * Both fields are volatile because the download thread writes them and callers on other
	 * threads read them.
	 */
	private volatile int progress = 0;//下载进度（百分比）
	private volatile int apkSize = 0;//apk大小（字节）

	public UpdateManager(Context context) {
		mContext = context;
	}

	public int getProgress() {
		return progress;
	}

	public int getApkSize() {
		return apkSize;
	}

	public void downloadApk(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// an HTTP error throws here, so nothing is saved or installed
					InputStream is = conn.getInputStream();
					apkSize = conn.getContentLength();
					final File apkFile = new File(mContext.getExternalCacheDir(), "update.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[8192];
					int count = 0;
					int numread;
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Example: 25000 of 100000 bytes gives 25. The long multiply keeps
						// count*100 from overflowing int, and an unknown length (-1) keeps
						// progress at 0 until the end.
						progress = apkSize > 0 ? (int) (count * 100L / apkSize) : 0;
					}
					fos.close();
					is.close();
					conn.disconnect();
					progress = 100;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							installApk(apkFile);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void installApk(File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed to start an activity from a context that may not itself be an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
