/*
 * Keeps one shared Observable that implements Uploader and uploads a video one Part at a time to
 * the video endpoint. upload copies the part's id, total, context and file extension into shared
 * fields, picks a thumbnail, and passes the chunk to upLoadNow. If the part's fail list is
 * non-empty, upLoadNow sends only the trunks named in it; otherwise it posts the chunk bytes with
 * the session, source id and trunk number. On success, parseJson reads the server's per-trunk
 * states and notifies observers with the share of trunks in state 2. On HTTP or timeout errors the
 * trunk number goes into failLoadList for a later retry; every error notifies 0 and resets id to
 * -1.
 */
package com.calberia.juxian.Manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.calberia.juxian.bean.Part;
import com.calberia.juxian.bean.VideoLoadInfo;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.Uploader;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 上传视频管理类
 *
 */
public class UploadVideoManager extends Observable implements Uploader {

    private String TAG = "UploadVideoManager";
    private static UploadVideoManager observable;
    /**
     * Overall percentage computed by parseJson from the server's trunk list. It is reset to 1
     * after observers receive 100.
     */
    private int progress = 1;
    private int completeNum = 0;
    private Context context;
    private String videoType;
    private int total;
    /**
     * Trunk numbers, as strings in the same numbering that is sent, whose request failed with an
     * HTTP or timeout error. Nothing here clears this list.
     */
    private ArrayList<String> failLoadList = new ArrayList<>();
    /**
     * Source id of the video being sent. Each upload call overwrites it, and any error sets it to
     * -1.
     */
    private int id = -1;
    private Bitmap bitmap = null;

    private UploadVideoManager() {

    }

    public static UploadVideoManager getObservable() {
        if (observable == null) {

            observable = new UploadVideoManager();
        }
        return observable;
    }

    public int getProgress() {

        return progress;
    }

    public Bitmap getBitmap() {

        return bitmap;
    }

    /**
     * Returns the live list, so callers see later additions and changes they make affect it.
     */
    public ArrayList<String> getList() {
        return failLoadList;
    }

    public int getId() {
        return id;
    }


    @Override
    public void upload(Part part) {
        String partName = part.getName();
        byte[] content = part.getContent();
        ArrayList<String> failList = part.getFailList();
        this.id = part.getId();
        this.total = part.getTotal();
        // One is added to the part's trunk number, and that value is both sent and matched against
        // the fail list. For example, part trunk 0 is sent as trunk 1.
        int trunkNumber = part.getTrunkNumber() + 1;
        this.context = part.getContext();
        String path = part.getPath();
        // The text after the last dot, e.g. /a/clip.mp4 gives mp4 and type video/mp4. With no dot,
        // lastIndexOf returns -1 and the whole path is used.
        this.videoType = path.substring(path.lastIndexOf(".") + 1);
        bitmap = part.getBitmap();//直接通过传入
        if (null == bitmap) {
            //未传入时从视频生成缩略图
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        upLoadNow(trunkNumber, failList, partName, content);
    }

    @Override
    public void done(String fileName, long partCount) {
    }


    private void upLoadNow(final int trunkNumber, ArrayList<String> failList, final String partName, byte[] content) {
        //failList为空时正常上传，否则只重传其中记录的片段
        if (failList != null && failList.size() != 0) {
            // For example, with failList ["3","5"], trunk 3 is sent again and trunk 4 returns here
            // with no request and no notification.
            boolean isLoadAgain = failList.contains(String.valueOf(trunkNumber));
            LogUtils.i(TAG, "UploadVideoManager断点续传参数failList" + failList.toString());
            if (!isLoadAgain) {
                return;
            }
            LogUtils.i(TAG + "重新上传片段编号:", "" + trunkNumber);
        }
        RequestParams params = new RequestParams(Constants.URL_UPLOAD_SOURCE_VIDEO);
        params.setMultipart(true);
        // Allows 60 seconds to connect and runs at low background priority.
        params.setConnectTimeout(60000);
        params.setPriority(Priority.BG_LOW);
        String session = LoginUtils.getUserSession(context);
        LoginUtils.getUserToken(context);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("sourceid", "" + id);
        params.addBodyParameter("trunk", "" + trunkNumber);
        // The chunk is sent as raw bytes typed with the extension taken in upload and named with
        // the part's name.
        params.addBodyParameter("file", content, "video/" + videoType, partName);
        LogUtils.i("文件路径", ",文件类型:" + ("video/" + videoType) + ",total" + total + ",content" + content.length);
        CommonUtils.getRequestParameters(params, TAG + "立即上传");
        x.http().post(params, new Callback.ProgressCallback<String>() {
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
                // This per-chunk percentage is only logged. Observers get overall progress from
                // the server's reply in parseJson.
                int progress = (int) ((current * 100) / total);
                LogUtils.i("当前片" + trunkNumber + "正在上传", "" + progress);
            }

            @Override
            public void onSuccess(String result) {
                parseJson(result);
                LogUtils.e(TAG, "上传成功(上传视频)请求地址:" + Constants.URL_UPLOAD_SOURCE_VIDEO + "\n请求结果:" + result.toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HTTP and timeout failures are recorded in failLoadList for retry. Other
                // errors are just logged, but every error still notifies 0 and resets id.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    httpEx.getResult();
                    failLoadList.add(trunkNumber + "");
                    LogUtils.e("上传出错", "HttpException" + responseMsg + "出错的片段" + trunkNumber);
                } else if (ex instanceof TimeoutException || ex instanceof SocketTimeoutException) { // 超时
                    String responseMsg = ex.getMessage();
                    failLoadList.add(trunkNumber + "");
                    LogUtils.e("上传出错", "TimeoutException" + responseMsg + "出错的片段" + trunkNumber);
                } else {
                    LogUtils.e("上传出错", "onError()" + ex.getMessage() + "出错的片段" + trunkNumber);
                }
                setChanged();
                notifyObservers(0);
                id = -1;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.i("取消上传", "onCancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void parseJson(String result) {
        // Counts trunks that the server reports with state 2.
        int completeTrunk = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            // A status other than 200 notifies nothing. A JSON error is caught and printed, also
            // with no notification.
            if (status == 200) {
                JSONObject results = jsonObject.getJSONObject("result");
                JSONArray trunk = results.getJSONArray("trunk");
                List<VideoLoadInfo> videoLoadInfos = VideoLoadInfo.arrayVideoLoadInfoFromData(trunk.toString());
                for (int i = 0; i < videoLoadInfos.size(); i++) {
                    if (videoLoadInfos.get(i).getState() == 2) {
                        completeTrunk++;
                    }
                }
                // Integer share of trunks in state 2. For example, 3 of 8 gives 300 / 8 = 37.
                progress = (completeTrunk * 100) / videoLoadInfos.size();
                setChanged();
                notifyObservers(progress);
                // Resetting to 1 after 100 has been sent makes getProgress return the initial
                // value once a video finishes.
                if (progress == 100) {
                    progress = 1;
                }
                LogUtils.i(TAG, "上传进度---->" + progress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
