/*
 * Downloads a file over HTTP to a given path, reporting rounded percentages and a single
 * completion signal to a Handler, then hands the saved package to the system installer.
 * downLoadAndInstallApk picks the folder, runs the download on a new thread, and sends
 * DOWNLOAD_ERROR when download returns null. Progress and completion flags live in static fields
 * that download resets at its start and end.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadUtil {
	private static final int DOWNLOAD_SUCESS = 1;
	private static final int DOWNLOAD_UPDATE = 0;
	public static final int DOWNLOAD_ERROR = 15;
	private static int progress;// 当前进度
	private static int pre_progress;// 上一次的进度
	private static boolean commplete;// 是否下载完成
	private static File file;
	public static Context context;;

	public static File download(Handler handler, String path, String savedpath) {
		File file;
		InputStream is = null;
		FileOutputStream fos = null;
		// Without this reset, a commplete left true by an earlier run would block DOWNLOAD_SUCESS.
		commplete = false;
		pre_progress = 0;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(path);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			is = httpResponse.getEntity().getContent();
			Message m = new Message();
			m.what = DOWNLOAD_UPDATE;
			int max = (int) httpResponse.getEntity().getContentLength();// 文件总长度

			file = new File(savedpath);
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			int process = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				process += len;
				Message msg = Message.obtain();
				NumberFormat numberFormat = NumberFormat.getInstance();
				// 设置精确到小数点后0位
				numberFormat.setMaximumFractionDigits(0);
				// 将文件大小转换为百分比的形式
				progress = numberFormat.parse(numberFormat
						.format((float) process / (float) max * 100)).intValue();
				// progress is process over max as a whole percent: 200000 of 300000 bytes gives
				// 66.67, which is formatted as "67" and parsed back to 67.
				msg.obj = progress;
				// Message.obtain leaves what at 0, the DOWNLOAD_UPDATE value. A message goes out
				// only when progress passes the last sent value by more than 2, so from 0 the
				// first is sent at 3 and the next at 6 or more.
				if (progress > pre_progress + 2) {// 进度增加超过2%才通知
					pre_progress = progress;
					handler.sendMessage(msg);
				}
				// Rounding can reach 100 before the last chunk arrives (299000 of 300000 is
				// 99.67), so several reads may compute 100. commplete limits DOWNLOAD_SUCESS to
				// one message.
				if (progress == 100) {
					if (!commplete) {
						commplete = true;
						handler.sendEmptyMessage(DOWNLOAD_SUCESS);
					}
				}
			}
			commplete = false;
			pre_progress = 0;
			fos.flush();
			fos.close();
			return file;
		} catch (Exception e) {
			// 下载失败返回null，由调用方通知DOWNLOAD_ERROR
			return null;
		} finally {
			// Also runs after the close above, and closing a FileOutputStream that is already
			// closed has no effect.
			closeQuietly(fos);
			closeQuietly(is);
		}
	}

	/**
	 * Swallows IOException so that cleanup cannot replace the returned file or null.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static void downLoadAndInstallApk(final String apkURL,final Context context,final Handler handler) {
		// Kept in a static field because installApk reads it on the worker thread.
		DownLoadUtil.context = context;
		// Not shared storage, where any app may replace the file: from Android 7 the private
		// cache, which the installer reads through the FileProvider; before, the installer reads
		// only file: addresses, so the app's own external folder.
		File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getCacheDir() : context.getExternalFilesDir(null);
		file = new File(dir, "Juxc_new.apk");
		// Removes an earlier download so the new one starts from an empty file.
		if (file.exists()) {
			file.delete();
			file = new File(dir, "Juxc_new.apk");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the calling thread, since Android throws NetworkOnMainThreadException
				// for network access on the main thread.
				file = download(handler, apkURL, file.getAbsolutePath());
				if (file != null) {
					installApk(file);
				} else {
					Message msg = new Message();
					msg.what = DOWNLOAD_ERROR;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 安装下载的应用
	 */
	private static void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets a non-Activity context start the installer. The read grant lets the
		// installer open the content address that FileProvider gives from Android 7, whose
		// authority must match a provider declared as the package name plus ".fileprovider".
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
				: Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
