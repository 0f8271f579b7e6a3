/*
 * An Android Service driven by static helpers that start or stop it. The caller's context and file
 * path are stored in static fields, so the instance the system creates can reach them. It holds a
 * private method that posts a multipart request with the session and an id to the video upload
 * endpoint and only logs each callback stage. The static fields outlive any one service instance.
 */
package com.calberia.juxian.Manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadService extends Service
{
	/** 日志输出标志 **/
	private String TAG = "UploadService";
	/** 上传的mId **/
	private int upLoadId;
	/** 分段传输时每一段Block的编号 **/
	private int mBlockNumber = 0;
	/** 文件上传路径 **/
	private static String mFilePath;
	/** 上传信息实体类 **/
	private static UploadInfo mUploadInfo;
	/** 上下文 **/
	private static Context mContext;
	/** 图片的路径集合 **/
	private static ArrayList<UploadEntity> mPathList;

	/**
	 * 方法描述：开启上传服务
	 *
	 */
	public static void startUploadService(Context mContext, String mFilePath, int upLoadId)
	{
		// Saved before startService because the Intent built below carries no extras; the service
		// can read these values only from the static fields.
		UploadService.mContext = mContext;
		UploadService.mFilePath = mFilePath;
		Intent intent = new Intent(mContext, UploadService.class);
		mContext.startService(intent);
	}
	/**
	 * 方法描述：停止上传服务
	 * @see UploadService
	 */
	public static void stopUploadService(Context mContext)
	{
		// Overwrites the shared context even when stopping, so later reads of mContext see this
		// caller's context.
		UploadService.mContext = mContext;
		Intent intent = new Intent(mContext, UploadService.class);
		mContext.stopService(intent);
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	@Override
	public IBinder onBind(Intent arg0)
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}
	/**
	 * 发起视频上传请求
	 */
	private void upLoadNow(int upLoadId ,int mBlockNumber , File targetFile) {

		// Reads the static mContext, so startUploadService or stopUploadService must have run
		// first to set it.
		String session = LoginUtils.getUserSession(mContext);
		LoginUtils.getUserToken(mContext);

		RequestParams params = new RequestParams(Constants.URL_UPLOAD_SOURCE_VIDEO);
		params.setMultipart(true);

		// The field names here are session and id, not the sessionid and sourceid used by the
		// photo and chunked video managers.
		params.addBodyParameter("session",session);
		params.addBodyParameter("id", ""+upLoadId);

		CommonUtils.getRequestParameters(params,"立即上传");
		x.http().post(params, new Callback. ProgressCallback<String>() {
			@Override
			public void onWaiting() {
				LogUtils.i("等待上传", "onWaiting");
			}

			@Override
			public void onStarted() {
				LogUtils.i("开始上传", "onStarted");
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
			}

			@Override
			public void onSuccess(String result) {
				// Success is only logged; no state changes and no one is notified.
				LogUtils.i(TAG, "上传成功(上传视频)请求地址:" + Constants.URL_UPLOAD_SOURCE_VIDEO + "\n请求结果:" + result.toString());
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.i("上传出错", "onError" + ex.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				LogUtils.i("取消上传", "onCancelled");
			}

			@Override
			public void onFinished() {
				LogUtils.i("上传完成", "onFinished");
			}
		});
	}
}
