/*
 * Publishes a photo post in two steps. It first posts the text, the post id and the photo count to
 * the dynamic-upload URL. On a 200 reply it hands the returned sourceid and the photo list to
 * UploadDynamicPhotoManager, which uploads the images. The caller passes the context, post info,
 * photo list and progress dialog through static fields set by startUploadService, which must run
 * before the service starts because onStartCommand reads them. On a non-200 reply, a reply that
 * fails to parse or a network error, it dismisses the dialog and shows a toast.
 */
package com.calberia.juxian.service;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.calberia.juxian.Manager.UploadDynamicPhotoManager;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 发布图片动态：先发布文字拿到 sourceid，再由 UploadDynamicPhotoManager 上传图片
 */
public class UploadDynamicPhotoService extends Service {
    /**
     * Server sourceid of the text record, set only on a 200 reply.
     */
    private int upLoadId;
    private static Context mContext;
    private static UploadInfo mUploadInfo;
    private static ArrayList<UploadEntity> mPathList;
    private static ProgressDialog dialog;
    private String TAG = "UploadDynamicPhotoService";

    /**
     * 参数放在静态字段里交给服务，Intent 不带数据
     */
    public static void startUploadService(Context mcontext,
                                          UploadInfo uploadInfo, ArrayList<UploadEntity> list, ProgressDialog mdialog) {
        // The callback reads mContext and mPathList again when the reply arrives, so starting
        // again before then replaces the values that the earlier reply will use.
        mContext = mcontext;
        mUploadInfo = uploadInfo;
        mPathList = list;
        dialog = mdialog;
        Intent intent = new Intent(mContext, UploadDynamicPhotoService.class);
        mContext.startService(intent);
    }

    public static void stopUploadService(Context mcontext) {
        mContext = mcontext;
        Intent intent = new Intent(mContext, UploadDynamicPhotoService.class);
        mContext.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command sends a new text request. START_NOT_STICKY keeps the system from
        // restarting the service after its process is killed, and the static fields would be null
        // by then anyway.
        upLoadDynamicMessage();
        return START_NOT_STICKY;
    }

    /**
     * 发布动态文字(type 2 图片)
     */
    private void upLoadDynamicMessage() {
        RequestParams params = new RequestParams(Constants.URL_UP_DYNAMIC);
        String session = LoginUtils.getUserSession(mContext);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("id", mUploadInfo.getId() + "");
        params.addBodyParameter("type", "2");
        params.addBodyParameter("content", mUploadInfo.getContent());
        // total is the number of photos, e.g. 3 for a list of three entries.
        params.addBodyParameter("total", mPathList.size() + "");
        // Logs the parameters with sessionid shown as ***.
        CommonUtils.getRequestParameters(params, TAG + "资源入库");
        x.http().post(params, new Callback.CommonCallback<String>() {
            private String message;
            private int status = -1;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "资源入库请求地址:" + Constants.URL_UP_DYNAMIC + "\n请求结果:" + result);
                try {
                    JSONObject root = new JSONObject(result);
                    // getString throws when message is missing, so such a reply goes to the catch
                    // branch even if code is 200; optInt gives 0 for a missing code, which counts
                    // as a failure.
                    message = root.getString("message");
                    status = root.optInt("code");
                    if (status == 200) {
                        LogUtils.i(TAG, "资源入库成功");
                        upLoadId = root.getJSONObject("result").getInt("sourceid");
                        // 进度(100 为完成)由 UploadDynamicPhotoManager 通知给界面
                        UploadDynamicPhotoManager.getObservable().upLoadNow(upLoadId, mContext, mPathList);
                    } else {
                        LogUtils.i(TAG, "资源入库出错" + message);
                        dissDialog();
                        ToastUtils.displayToast(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dissDialog();
                    Toast.makeText(x.app(), "发布失败，请稍后重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "资源入库onError" + ex.toString());
                dissDialog();
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.i(TAG, "资源入库onCancelled");
            }

            @Override
            public void onFinished() {
                LogUtils.i(TAG, "资源入库onFinished");
            }
        });
    }

    /**
     * Dismisses only a dialog that exists and is still showing, so each error path can call it
     * whatever state the dialog is in.
     */
    private void dissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
