/*
 * Keeps one shared Observable with two image upload paths that post a multipart request to the
 * same endpoint with the session id, source id and pics string. upLoadNow sends UploadEntity
 * files. upEditLoadNow sends PhotoBean sources, skipping any that already start with http. Both
 * callbacks report on one observer channel: percentages 0–100 from onLoading, then 101 when the
 * JSON reply has status 200, or 102 when the status is anything else (the server message is also
 * toasted) or when the request fails. Because 101 and 102 lie above any percentage, observers can
 * tell results from progress by value alone.
 */
package com.calberia.juxian.Manager;

import android.content.Context;

import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 上传图片，结果以 101（成功）/102（失败）通知观察者
 */
public class UploadPhotoManager extends Observable {

    private String TAG = "UploadPhotoManager";
    /**
     * Created on the first getObservable call and reused afterwards, so the progress, path and id
     * fields are shared by both upload methods.
     */
    private static UploadPhotoManager observable;
    /**
     * Both upload methods reset this to 0 before sending, so getProgress does not return the
     * previous upload's value.
     */
    private  int progress = 1;
    private String picPath = null;
    /**
     * Set only by upLoadNow and setUploadId, and reset to -1 by either method's onError.
     * upEditLoadNow leaves it unchanged on start.
     */
    private int mId = -1;
    private String picID;
    private UploadPhotoManager() {

    }

    public static UploadPhotoManager getObservable() {
        if(observable == null) {

            observable = new UploadPhotoManager();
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
     * mPathList must be non-empty because get(0) is read. mContext is final because the callback
     * uses it to show the server's message.
     */
    public void upLoadNow(int id ,final Context mContext , ArrayList<UploadEntity> mPathList, final String pics) {

        this.mId = id;
        setUploadId(id);
        picID=pics;
        progress = 0;

        RequestParams params = new RequestParams(Constants.URL_UPLOAD_SOURCE);
        params.setMultipart(true);
        // Taken from the first entry whether or not that entry's path passes the null check below.
        picPath=mPathList.get(0).getPath();
        for (UploadEntity entity:mPathList){
            if (!CommonUtils.isNull(entity.getPath())){
                // Each accepted file is added under the repeated part name file[] as image/jpeg
                // with its own file name.
                params.addBodyParameter(

                        "file[]",
                        new File(entity.getPath()), "image/jpeg",entity.getFileName());
            }
            LogUtils.e("文件路径",entity.getPath()+",文件名："+entity.getFileName());
        }

        String session = LoginUtils.getUserSession(mContext);
        LoginUtils.getUserToken(mContext);

        params.addBodyParameter("sessionid",session);
        params.addBodyParameter("sourceid", ""+id);
        // Concatenation with "" turns a null pics into the text "null".
        params.addBodyParameter("pics", ""+pics);

        CommonUtils.getRequestParameters(params,TAG+"立即上传");
        x.http().post(params, new Callback. ProgressCallback<String>() {


            @Override
            public void onSuccess(String result) {

                try {
                    // Expects an int status and a string message. If the reply is not JSON or
                    // lacks either field, the JSONException is caught and observers receive
                    // neither 101 nor 102.
                    JSONObject jsonObject=new JSONObject(result);

                    int status=jsonObject.getInt("status");
                    String message=jsonObject.getString("message");
                    // For example, {"status":200,"message":"ok"} notifies 101.
                    // {"status":500,"message":"busy"} notifies 102 and toasts "busy".
                    if (status== 200){
                        setChanged();
                        notifyObservers(101);
                    }else {
                        setChanged();
                        notifyObservers(102);
                        ToastUtils.displayCenterToast(mContext,message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.e(TAG, "上传成功(上传图片)请求地址:" + Constants.URL_UPLOAD_SOURCE + "\n请求结果:" + result.toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("上传出错", "onError" + ex.getMessage());
                setChanged();

                // Transport failures send the same 102 as a rejected status, so observers see both
                // cases as one failure.
                notifyObservers(102);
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
                // For example, current 300 of total 1200 gives 30000 / 1200 = 25, which is sent to
                // observers.
                progress = (int) ((current * 100) / total);
                notifyObservers(progress);
                LogUtils.e("正在上传", "" + progress);
            }
        });
    }


    /**
     * The edit path for a list of PhotoBean sources, which may mix local files and remote URLs.
     * mPathList must be non-empty. Unlike upLoadNow, it does not set mId or picID.
     */
    public void upEditLoadNow(int id , final Context mContext , List<PhotoBean> mPathList, final String pics) {
        progress = 0;

        RequestParams params = new RequestParams(Constants.URL_UPLOAD_SOURCE);
        params.setMultipart(true);
        // Stored from the first entry even when that source is a remote URL that is not uploaded.
        picPath=mPathList.get(0).getSource();
        for (PhotoBean entity:mPathList){
            // 已是网络地址的图片不再上传
            if (!CommonUtils.isNull(entity.getSource()) && !entity.getSource().startsWith("http")){
                // Local sources go under file[] as image/jpeg with no explicit file name argument,
                // unlike upLoadNow.
                params.addBodyParameter(
                        "file[]",
                        new File(entity.getSource()), "image/jpeg");
            }
            LogUtils.e("文件路径",entity.getSource()+",文件名：");
        }


        String session = LoginUtils.getUserSession(mContext);
        LoginUtils.getUserToken(mContext);

        params.addBodyParameter("sessionid",session);
        params.addBodyParameter("sourceid", ""+id);
        params.addBodyParameter("pics", ""+pics);

        CommonUtils.getRequestParameters(params,TAG+"立即上传");
        x.http().post(params, new Callback. ProgressCallback<String>() {


            @Override
            public void onSuccess(String result) {
                // Here the reply is logged before parsing, so it is recorded even when parsing
                // throws.
                LogUtils.e(TAG, "上传成功(上传图片)请求地址:" + Constants.URL_UPLOAD_SOURCE + "\n请求结果:" + result.toString());

                try {
                    JSONObject jsonObject=new JSONObject(result);

                    int status=jsonObject.getInt("status");
                    String message=jsonObject.getString("message");
                    // Same status handling as upLoadNow: 200 notifies 101; any other status
                    // notifies 102 and toasts the message.
                    if (status== 200){
                        setChanged();
                        notifyObservers(101);
                    }else {
                        setChanged();
                        notifyObservers(102);
                        ToastUtils.displayCenterToast(mContext,message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("上传出错", "onError" + ex.getMessage());
                setChanged();

                notifyObservers(102);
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

                // Order relative to setChanged does not matter here; only setChanged before
                // notifyObservers is required.
                progress = (int) ((current * 100) / total);
                setChanged();
                notifyObservers(progress);


                LogUtils.e("正在上传的图文进度", "" + progress);
            }
        });
    }
}
