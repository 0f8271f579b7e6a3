/*
 * Sends an edited image-and-text item to the server and reports the outcome by broadcast on the
 * editservice action. A caller first stores the context, item, photo list and dialog in static
 * fields through startUploadService. Each onStartCommand then reads them, builds a JSON body with
 * changeStrToJson (which uses dataChange for the date) and posts it with xUtils. On a 200 reply,
 * the server's sourceid is either broadcast directly or passed with the pics string to
 * UploadPhotoManager.upEditLoadNow, depending on whether any photo has id 0. Bad replies and
 * network errors broadcast other jump values instead.
 */
package com.calberia.juxian.service;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calberia.juxian.Manager.UploadPhotoManager;
import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改图文的资源入库
 */

public class UploadEditPhotoService extends Service {
    private JSONObject object;
    private String jsonString;
    private String jsonString2;
    private JSONArray jsonArray;
    private JSONObject object2;

    /**
     * Holds the sourceid from the last 200 reply. On a fresh instance it is still 0, and that 0 is
     * what failure broadcasts carry.
     */
    private int upLoadId;
    /**
     * These fields are static so that startUploadService, which runs before any instance exists,
     * can hand data to onStartCommand. Each call overwrites what the previous call left.
     */
    private static Context mContext;
    private static UploadInfo mUploadInfo;
    private List<PhotoBean> list;
    /**
     * This list goes to UploadPhotoManager and is kept apart from the UploadInfo photo list that
     * the request body is built from.
     */
    private static List<PhotoBean> mPathList;
    private String TAG = "UploadEditPhotoService";
    private ArrayList<PhotoBean> imagelist;

    /**
     * The dialog supplied by the caller is kept here so that dissDialog can close it.
     */
    private static ProgressDialog dialog;

    /**
     * The statics are assigned before startService because onStartCommand reads them when the
     * system delivers the start.
     */
    public static void startUploadService(Context mcontext,
                                          UploadInfo uploadInfo, List<PhotoBean> list, ProgressDialog mdialog) {
        mContext = mcontext;
        mUploadInfo = uploadInfo;
        mPathList = list;
        dialog = mdialog;
        Intent intent = new Intent(mContext, UploadEditPhotoService.class);
        mContext.startService(intent);
    }

    public static void stopUploadService(Context mcontext) {
        mContext = mcontext;
        Intent intent = new Intent(mContext, UploadEditPhotoService.class);
        mContext.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return new Binder();
    }

    /**
     * getService returns the enclosing service instance to whoever holds this binder.
     */
    public class SimpleBinder extends Binder {
        public UploadEditPhotoService getService() {
            return UploadEditPhotoService.this;
        }
    }

    /**
     * Every start posts a new request, even while an earlier one is pending. START_NOT_STICKY
     * means the system does not recreate the service to redeliver a start after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        upLoadImageTextAllMessage();
        return START_NOT_STICKY;
    }

    /**
     * 图文的请求
     */
    private void upLoadImageTextAllMessage() {
        list = mUploadInfo.getPhotolist();
        LogUtils.e("列表的个数", "个数" + list.size());
        imagelist = new ArrayList<PhotoBean>();
        // Only entries that CommonUtils.isNull does not flag and whose id is 0 are kept here.
        // Whether this list ends up empty decides between a broadcast and the manager call below.
        for (int i = 0; i < list.size(); i++) {
            if (!CommonUtils.isNull(list.get(i).getSource()) && list.get(i).getId() == 0) {
                PhotoBean uploadEntity = new PhotoBean();
                uploadEntity.setSource(list.get(i).getSource());
                imagelist.add(uploadEntity);
            }
        }
        RequestParams params = new RequestParams(Constants.URL_PIC_PER_IMAGE_EDIT);
        params.setAsJsonContent(true);
        // The 3000 ms limit applies only to connecting, and a timeout arrives in onError.
        params.setConnectTimeout(3000);
        params.setBodyContent(changeStrToJson());
        x.http().post(params, new Callback.CommonCallback<String>() {

            private String message;
            private int status = -1; // -1表示没有请求或返回状态码-1

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "资源入库请求地址:" + Constants.URL_PIC_PER_IMAGE_EDIT + "\n请求结果:"
                        + result.toString());
                try {
                    JSONObject json = new JSONObject(result.toString());
                    // 获取 结果码
                    message = json.getString("message");
                    // A missing message has already thrown into the catch. optInt returns 0 for a
                    // missing code, which sends the reply down the non-200 branch.
                    status = json.optInt("code");
                    if (status == 200) { // 如果结果码为200，说明请求成功
                        LogUtils.e(TAG, "资源入库成功");
                        JSONObject jsonObject = json.getJSONObject("result");
                        upLoadId = jsonObject.getInt("sourceid");
                        // The pics value is passed on as an unparsed string.
                        String id = jsonObject.getString("pics");
                        // With no id-0 photos the work ends with a jump 2 broadcast carrying the
                        // new sourceid. Otherwise the manager continues with the same id, the
                        // static path list and pics.
                        if (imagelist.size() == 0 || imagelist == null) {
                            Intent intent = new Intent();
                            intent.putExtra("jump", 2);
                            intent.putExtra("uploadid", upLoadId);
                            intent.setAction("com.calberia.juxian.editservice");
                            sendBroadcast(intent);
                        } else {
                            UploadPhotoManager observable = UploadPhotoManager.getObservable();
                            observable.upEditLoadNow(upLoadId, mContext, mPathList, id);
                        }
                    } else {
                        LogUtils.e(TAG, "资源入库出错" + message);
                        // Unlike the JSON-failure path, this branch also shows the server's
                        // message as a toast.
                        ToastUtils.displayCenterToast(mContext, message);
                        Intent intent = new Intent();
                        intent.putExtra("jump", 4);
                        intent.putExtra("uploadid", upLoadId);
                        intent.setAction("com.calberia.juxian.editservice");
                        sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing field reports jump 4 with whatever value
                    // upLoadId currently holds.
                    Intent intent = new Intent();
                    intent.putExtra("jump", 4);
                    intent.putExtra("uploadid", upLoadId);
                    intent.setAction("com.calberia.juxian.editservice");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures and timeouts report jump 1, which sets them apart from the jump
                // 4 results for server replies.
                LogUtils.e(TAG, "图片资源入库onError" + ex.toString());
                Intent intent = new Intent();
                intent.putExtra("jump", 1);
                intent.putExtra("uploadid", upLoadId);
                intent.setAction("com.calberia.juxian.editservice");
                sendBroadcast(intent);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation only logs, so listeners receive no broadcast.
                LogUtils.i(TAG, "资源入库onCancelled");
            }

            @Override
            public void onFinished() {
                LogUtils.i(TAG, "资源入库onFinished");
            }
        });
    }

    private String changeStrToJson() {
        JSONObject object = new JSONObject();
        // If any put throws, this empty string is returned and then posted as the body.
        String str = "";
        try {
            object.put("sessionid", LoginUtils.getUserSession(mContext));
            object.put("title", mUploadInfo.getTitle());
            object.put("summary", mUploadInfo.getDigest());
            object.put("position", mUploadInfo.getPosition());
            object.put("tag", mUploadInfo.getTag());
            // dataChange returns null for an unparsable date, and org.json drops a key whose value
            // is put as null.
            object.put("date", dataChange(mUploadInfo.getDate()));
            object.put("is_publish", mUploadInfo.getPublicId());
            object.put("column_id", mUploadInfo.getColumnId());
            object.put("summary", mUploadInfo.getDigest());
            object.put("type", mUploadInfo.getOptions());
            // Each photo below also carries its own id, including the id-0 entries that
            // upLoadImageTextAllMessage separates out.
            object.put("id", mUploadInfo.getSourceid());//稿件id
            JSONArray array = new JSONArray();
            // Every entry is sent, including those whose source is empty.
            list = mUploadInfo.getPhotolist();
            for (int i = 0; i < list.size(); i++) {
                JSONObject objectImage = new JSONObject();
                objectImage.put("photo", list.get(i).getSource());
                objectImage.put("summary", list.get(i).getContent());
                objectImage.put("id", list.get(i).getId());//图文id
                array.put(objectImage);
            }
            object.put("photos", array);
            str = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Turns "yyyy年MM月dd日 HH:mm" into a seconds string in the device's default time zone. For
     * example, 1500000000000 ms becomes "1500000000". The milliseconds are divided by 1000 to give
     * whole seconds. Null or unparsable input returns
     * null.
     */
    public String dataChange(String data) {
        // A new formatter is created on each call, so the non-thread-safe SimpleDateFormat is
        // never shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        String times = null;
        try {
            Date date = simpleDateFormat.parse(data);
            long l = date.getTime();
            // Minute precision leaves the seconds and milliseconds at zero, so the division is
            // exact and the result is always a multiple of 60.
            times = String.valueOf(l / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    private void dissDialog() {
        // The dialog is dismissed only when it is set and showing, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
