/*
 * Posts a new image-and-text item to the server and announces the outcome by broadcast on the
 * service action. startUploadService stores the context, item and upload list in static fields.
 * Each onStartCommand builds a JSON body from them with changeStrToJson and dataChange and posts
 * it through xUtils. A 200 reply always broadcasts jump 1 with the server's sourceid, then hands
 * the pics string to UploadPhotoManager.upLoadNow when some entry has a path. Parse failures,
 * non-200 replies and network errors broadcast jump 0.
 */
package com.calberia.juxian.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calberia.juxian.Manager.UploadPhotoManager;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadPhotoService extends Service {

    private JSONObject object;
    private String jsonString;
    private String jsonString2;
    private JSONArray jsonArray;
    private JSONObject object2;
    /**
     * Holds the sourceid from the last 200 reply. It stays 0 on a fresh instance, so early
     * failures report 0.
     */
    private int upLoadId;
    /**
     * These fields are static so that startUploadService can pass data to an instance that does
     * not exist yet. Each call replaces the previous values.
     */
    private static Context mContext;
    private static UploadInfo mUploadInfo;
    /**
     * This list is forwarded to UploadPhotoManager, separately from the UploadInfo list used for
     * the request body.
     */
    private static ArrayList<UploadEntity> mPathList;
    private ArrayList<UploadEntity> list;
    private String TAG = "UploadPhotoService";
    private ArrayList<UploadEntity> imageList;

    /**
     * The statics are assigned before startService because onStartCommand reads them as soon as
     * the start is delivered.
     */
    public static void startUploadService(Context mcontext,
                                          UploadInfo uploadInfo, ArrayList<UploadEntity> list) {
        mContext = mcontext;
        mUploadInfo = uploadInfo;
        mPathList = list;
        Intent intent = new Intent(mContext, UploadPhotoService.class);
        mContext.startService(intent);
    }

    public static void stopUploadService(Context mcontext) {
        mContext = mcontext;
        Intent intent = new Intent(mContext, UploadPhotoService.class);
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
        public UploadPhotoService getService() {
            return UploadPhotoService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        upLoadImageTextAllMessage();
        return START_NOT_STICKY;
    }

    /**
     * 图文的请求
     */
    private void upLoadImageTextAllMessage() {
        list = mUploadInfo.getList();
        imageList = new ArrayList<UploadEntity>();
        LogUtils.e("列表的个数", "个数" + list.size());
        // An entry counts here when CommonUtils.isNull does not flag its path. An empty result
        // means the manager is not called after success.
        for (int i = 0; i < list.size(); i++) {
            if (!CommonUtils.isNull(list.get(i).getPath())) {
                UploadEntity uploadEntity = new UploadEntity();
                uploadEntity.setPath(list.get(i).getPath());
                imageList.add(uploadEntity);
            }
        }
        RequestParams params = new RequestParams(Constants.URL_PIC_IMAGE);
        params.setAsJsonContent(true);
        // Only connecting is limited to 3000 ms, and a timeout arrives in onError.
        params.setConnectTimeout(3000);
        params.setBodyContent(changeStrToJson());
        x.http().post(params, new Callback.CommonCallback<String>() {

            private String message;
            private int status = -1; // -1表示没有请求或返回状态码-1

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "资源入库请求地址:" + Constants.URL_PIC_IMAGE + "\n请求结果:"
                        + result.toString());
                try {
                    JSONObject json = new JSONObject(result.toString());
                    // 获取 结果码
                    message = json.getString("message");
                    // A missing message has already thrown into the catch. optInt gives 0 for a
                    // missing code, which leads to the non-200 branch.
                    status = json.optInt("code");
                    if (status == 200) { // 如果结果码为200，说明请求成功
                        LogUtils.e(TAG, "资源入库成功");
                        JSONObject jsonObject = json.getJSONObject("result");
                        upLoadId = jsonObject.getInt("sourceid");
                        String id = jsonObject.getString("pics");
                        // The success broadcast goes out before any manager call, so listeners
                        // hear of it even when image uploads follow.
                        Intent intent = new Intent();
                        intent.putExtra("jump", 1);
                        intent.putExtra("uploadid", upLoadId);
                        intent.setAction("com.calberia.juxian.service");
                        sendBroadcast(intent);
                        // With an empty imageList the work stops after the broadcast. Otherwise
                        // the new id, the static list and the raw pics string go to the manager.
                        if (imageList.size() != 0 && imageList != null) {
                            UploadPhotoManager observable = UploadPhotoManager.getObservable();
                            observable.upLoadNow(upLoadId, mContext, mPathList, id);
                        }
                    } else {
                        // A non-200 reply is logged and reported to listeners with jump 0.
                        LogUtils.e(TAG, "资源入库出错" + message);
                        Intent intent = new Intent();
                        intent.putExtra("jump", 0);
                        intent.putExtra("uploadid", upLoadId);
                        intent.setAction("com.calberia.juxian.service");
                        sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing field reports jump 0 with the current upLoadId.
                    Intent intent = new Intent();
                    intent.putExtra("jump", 0);
                    intent.putExtra("uploadid", upLoadId);
                    intent.setAction("com.calberia.juxian.service");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "图片资源入库onError" + ex.toString());
                // Network failures and timeouts use the same jump 0 as server failures, so
                // listeners cannot tell the two apart.
                Intent intent = new Intent();
                intent.putExtra("jump", 0);
                intent.putExtra("uploadid", upLoadId);
                intent.setAction("com.calberia.juxian.service");
                sendBroadcast(intent);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation only logs and sends no broadcast.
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
        // When a put throws, this empty string is returned and then posted as the body.
        String str = "";
        try {
            object.put("sessionid", LoginUtils.getUserSession(mContext));
            object.put("title", mUploadInfo.getTitle());
            object.put("summary", mUploadInfo.getDigest());
            object.put("position", mUploadInfo.getPosition());
            object.put("tag", mUploadInfo.getTag());
            // dataChange returns null for a bad date, and org.json removes a key whose value is
            // put as null.
            object.put("date", dataChange(mUploadInfo.getDate()));
            object.put("is_publish", mUploadInfo.getPublicId());
            object.put("column_id", mUploadInfo.getColumnId());
            object.put("summary", mUploadInfo.getDigest());
            object.put("type", mUploadInfo.getOptions());
            JSONArray array = new JSONArray();
            // All entries are sent, including those with empty paths that imageList skips.
            list = mUploadInfo.getList();
            for (int i = 0; i < list.size(); i++) {
                JSONObject objectImage = new JSONObject();
                objectImage.put("photo", list.get(i).getPath());
                objectImage.put("summary", list.get(i).getContent());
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
     * Parses "yyyy年MM月dd日 HH:mm" in the default time zone and converts the milliseconds to
     * seconds. For example, 1500000000000 becomes "1500000000". Unparsable or null input returns
     * null.
     */
    public String dataChange(String data) {
        // A formatter is built per call, so the non-thread-safe SimpleDateFormat is never shared.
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

}
