/*
 * Keeps one shared Observable that posts a list of image files, plus the session id, source id and
 * pics string, as a multipart request to the upload endpoint, and pushes integer progress to
 * registered observers. upLoadNow records the id and the first path, then builds and sends the
 * request. The xUtils callback then updates the shared progress field and notifies observers: a
 * percentage while bytes are sent, the latest percentage again on success, and 0 on error, which
 * also resets the upload id to -1. Observers must be added to the instance from getObservable
 * before upLoadNow is called, or they miss these notifications.
 */
package com.calberia.juxian.Manager;

import android.content.Context;

import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 上传图片
 */
public class UploadEditPhotoManager extends Observable {

    private String TAG = "UploadPhotoManager";
    /**
     * Created on the first getObservable call and reused afterwards, so the fields and observers
     * here are shared by every upload.
     */
    private static UploadEditPhotoManager observable;
    /**
     * Holds the latest percentage from onLoading. upLoadNow here does not reset it, and onSuccess
     * sends it again unchanged.
     */
    private  int progress = 1;
    private String picPath = null;
    /**
     * -1 means no upload id is set. upLoadNow sets it and onError puts it back to -1.
     */
    private int mId = -1;
    private String picID;
    private UploadEditPhotoManager() {

    }

    public static UploadEditPhotoManager getObservable() {
        if(observable == null) {

            observable = new UploadEditPhotoManager();
        }
        return observable;
    }

    public int getProgress() {

        return progress;
    }
    public String getPhotoPath() {

        return picPath;
    }

    public int getUploadId()
    {
        return mId;
    }

    public void setUploadId(int id)
    {
        this.mId = id;
    }

    /**
     * mPathList must hold at least one entry because get(0) is read. Entries whose path
     * CommonUtils.isNull rejects are skipped from the request but still logged.
     */
    public void upLoadNow(int id ,Context mContext , ArrayList<UploadEntity> mPathList,final String pics) {

        this.mId = id;
        setUploadId(id);
        picID=pics;

        RequestParams params = new RequestParams(Constants.URL_UPLOAD_SOURCE);
        params.setMultipart(true);
        // Taken from the first entry even when that entry's path is rejected below, so
        // getPhotoPath can return a path that was never sent.
        picPath=mPathList.get(0).getPath();
        for (UploadEntity entity:mPathList){
            if (!CommonUtils.isNull(entity.getPath())){
                // Every file goes under the same repeated part name file[] as image/jpeg, with the
                // entity's own file name.
                params.addBodyParameter(

                        "file[]",
                        new File(entity.getPath()), "image/jpeg",entity.getFileName());
            }
            LogUtils.e("文件路径",entity.getPath()+",文件名："+entity.getFileName());
        }


        String session = LoginUtils.getUserSession(mContext);
        LoginUtils.getUserToken(mContext);

        params.addBodyParameter("sessionid",session);
        // The string concatenation turns id into text and turns a null pics into the text "null".
        params.addBodyParameter("sourceid", ""+id);
        params.addBodyParameter("pics", ""+pics);

        CommonUtils.getRequestParameters(params,TAG+"立即上传");
        x.http().post(params, new Callback. ProgressCallback<String>() {


            @Override
            public void onSuccess(String result) {
                setChanged();

                // setChanged must come first, because Observable.notifyObservers does nothing
                // unless the changed flag is set.
                notifyObservers(progress);
                LogUtils.e(TAG, "上传成功(上传图片)请求地址:" + Constants.URL_UPLOAD_SOURCE + "\n请求结果:" + result.toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("上传出错", "onError" + ex.getMessage());
                setChanged();

                // 0 is the failure signal observers receive here; it cannot be told apart from a 0
                // percent progress value.
                notifyObservers(0);
                mId = -1;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.i("取消上传", "onCancelled");
            }

            @Override
            public void onFinished() {
                LogUtils.i("上传完成", "onFinished");
            }

            @Override
            public void onWaiting() {
                LogUtils.i("等待上传", "onWaiting");
            }

            @Override
            public void onStarted() {
                LogUtils.i("开始上传", "onStarted" + Thread.currentThread().getName());
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                setChanged();
                // Integer percentage of bytes sent. For example, current 512 of total 2048 gives
                // 51200 / 2048 = 25.
                progress = (int) ((current * 100) / total);
                notifyObservers(progress);
                LogUtils.e("正在上传", "" + progress);
            }
        });
    }
}
