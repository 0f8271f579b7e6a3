/*
 * Uploads a list of photos in one multipart POST and tells registered observers when the server
 * accepts them. A lazily created shared instance is obtained through getObservable. upLoadNow
 * stores the source id and the first photo's path, which callers read back through getUploadId and
 * getPhotoPath, then adds every file plus the session and source id to the request. On a reply
 * whose code is 200 the instance marks itself changed and notifies observers with 100; other codes
 * only show a toast, and network errors are only logged.
 */
package com.calberia.juxian.Manager;

import android.content.Context;

import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadDynamicPhotoManager extends Observable {
    /**
     * Created on the first getObservable call; the null check and assignment are not synchronized.
     */
    private static UploadDynamicPhotoManager observable;
    private String TAG = UploadDynamicPhotoManager.class.getSimpleName();
    /**
     * Starts at 1 and changes only through setProgress; the upload callbacks read it for logging
     * but never update it.
     */
    private int progress = 1;
    private String picPath=null;
    /**
     * Stays -1 until the first upLoadNow call stores the source id.
     */
    private int mId=-1;
    private UploadDynamicPhotoManager() {
    }

    public static UploadDynamicPhotoManager getObservable() {
        if (observable == null) {
            observable = new UploadDynamicPhotoManager();
        }
        return observable;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Returns the value it stores, so a caller can set and use it in one expression.
     */
    public int setProgress(int progress) {
        this.progress = progress;
        return progress;
    }
    public String getPhotoPath(){
        return picPath;
    }

    public int getUploadId(){
        return mId;
    }

    public void upLoadNow(final int id, final Context mContext,ArrayList<UploadEntity> mPathList) {
        mId=id;
        RequestParams params = new RequestParams(Constants.URL_UP_DYNAMIC_PIC);
        params.setMultipart(true);//有上传文件时使用multipart表单, 否则上传原始文件流.
        // Index 0 is read before the loop, so an empty list throws IndexOutOfBoundsException
        // before any request is built. Only the first photo's path is kept.
        picPath=mPathList.get(0).getPath();
        for (UploadEntity mEntity : mPathList) {
            // Every entry goes under the same "file[]" field as image/jpeg with the entity's own
            // file name, so the server receives the photos as one array in list order.
            params.addBodyParameter("file[]",new File(mEntity.getPath()) , "image/jpeg", mEntity.getFileName());
            LogUtils.i("文件路径",new File(mEntity.getPath()) + ",文件名：" + mEntity.getFileName());
        }
        final String session = LoginUtils.getUserSession(mContext);
        LoginUtils.getUserToken(mContext);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("sourceid", id + "");
        CommonUtils.getRequestParameters(params, TAG + "立即上传");

        // The post runs asynchronously, so upLoadNow returns at once and results arrive only
        // through the callbacks below.
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "上传成功(上传图片)请求地址:" + Constants.URL_UPLOAD_SOURCE + "\n请求结果:" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    // Only code 200 counts as success, and 100 is passed to observers as the
                    // finished percentage. A reply that is not JSON, or lacks code or message,
                    // lands in the catch and shows no toast.
                    if (code == 200) {
                        UploadDynamicPhotoManager.this.setChanged();
                        UploadDynamicPhotoManager.this.notifyObservers(100);
                        ToastUtils.displayCenterToast(mContext, "上传成功");
                    }else{
                        ToastUtils.displayCenterToast(mContext, "上传失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("上传出错", "onError" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.e("取消上传", "onCancelled");
            }

            @Override
            public void onFinished() {
                LogUtils.e("上传完成", "onFinished");
            }

            @Override
            public void onWaiting() {
                LogUtils.e("等待上传", "onWaiting");
            }
            @Override
            public void onStarted() {
                LogUtils.e("开始上传", "onStarted" + Thread.currentThread().getName());
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Logs the stored progress field rather than total or current, so the same number
                // repeats on every progress event.
                LogUtils.e("正在上传", progress + "");
            }

        });
    }

}
