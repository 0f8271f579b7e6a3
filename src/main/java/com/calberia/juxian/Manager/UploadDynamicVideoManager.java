/*
 * Sends a video to the server one chunk per request and reports progress to observers. Each
 * upload(Part) call copies the part's id, chunk count, context, path and extension into the shared
 * instance. It also makes a micro thumbnail from the path, then posts that single chunk numbered
 * from 1, skipping chunks absent from a non-empty resume list of failed numbers. Each successful
 * reply carries the server's chunk states, and parseJson turns the share in state 2 into a
 * percentage for observers. A network error notifies 0, which fail() also sends on demand.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadDynamicVideoManager extends Observable implements Uploader {
    /**
     * Created on the first getObservable call; the null check and assignment are not synchronized.
     */
    private static UploadDynamicVideoManager observable;
    /**
     * Chunk count of the current video, overwritten by each upload call; the counters below are
     * compared against it.
     */
    private int total;
    private int progress = 1;
    private String TAG = "UploadVideoManager";
    /**
     * Counts finished requests whether they succeeded or not; reset to 0 once the computed
     * progress reaches 100.
     */
    private int uploadNum = 0;
    /**
     * Counts successful requests and wraps back to 0 when it equals total.
     */
    private int successNum = 0;
    private String videoType;

    private String videoPath;
    /**
     * Nothing in this class adds to it; only its size is logged while a chunk loads.
     */
    List<String> list = new ArrayList<String>();
    /**
     * Collects, as strings, the numbers of chunks whose request failed; nothing here clears it.
     */
    List<String> errorList = new ArrayList<String>();
    private Bitmap bitmap = null;
    private int id = -1;
    private Context context;

    private UploadDynamicVideoManager() {
    }

    public static UploadDynamicVideoManager getObservable() {
        if (observable == null) {
            observable = new UploadDynamicVideoManager();
        }
        return observable;
    }

    public int getProgress() {
        return progress;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Tells the observers that the upload failed (progress 0), as a failed part does. */
    public void fail() {
        setChanged();
        notifyObservers(0);
    }

    public int getId() {
        return id;
    }

    @Override
    public void upload(Part mPart) {
        String name = mPart.getName();
        byte[] content = mPart.getContent();
        final ArrayList<String> failList = mPart.getFailList();
        id = mPart.getId();
        total = mPart.getTotal();
        // Part numbers are shifted by one, so part 0 is sent as trunk 1. The failList is matched
        // against numbers in this shifted form.
        final int trunk = mPart.getTrunkNumber() + 1;
        context = mPart.getContext();
        String path = mPart.getPath();
        videoPath = mPart.getPath();
        // Takes the text after the last dot for the MIME type, e.g. "clip.mp4" gives "mp4" and
        // "video/mp4". A path with no dot yields the whole path, since lastIndexOf returns -1.
        videoType = path.substring(path.lastIndexOf(".") + 1);
        // The thumbnail is rebuilt for every chunk of the same file and kept for getBitmap.
        bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        upLoadNow(trunk, failList, name, content);

    }

    @Override
    public void done(String name, long total) {

    }

    private void upLoadNow(final int trunkNumber, final ArrayList<String> failList, String name, byte[] content) {
        // A null or empty failList sends every chunk. Otherwise only listed chunks are resent,
        // e.g. with ["3","7"] trunk 3 is posted while trunk 2 returns without a request.
        if (failList != null && failList.size() != 0) {
            String str = String.valueOf(trunkNumber);
            boolean isLoadAgain = failList.contains(str);
            LogUtils.i(TAG, "UploadVideoManager断点续传参数failList" + failList.toString());
            // Only chunks listed as failed are uploaded again
            if (!isLoadAgain) {
                return;
            } else {
                LogUtils.i(TAG + "重新上传片段编号:", trunkNumber + "");
            }
        }
        RequestParams params = new RequestParams(Constants.URL_UP_DYNAMIC_VIDEO);
        params.setMultipart(true);//有上传文件时使用multipart表单, 否则上传原始文件流.
        // Chunk posts run at the low background priority of the xUtils task queue.
        params.setPriority(Priority.BG_LOW);
        String session = LoginUtils.getUserSession(context);
        LoginUtils.getUserToken(context);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("sourceid", id + "");
        params.addBodyParameter("trunk", trunkNumber + "");
        // The chunk bytes are sent from memory under the field "file" with the part's name and a
        // video/<extension> type.
        params.addBodyParameter("file", content, "video/" + videoType, name);
        // Connect timeout of 60,000 ms per chunk request.
        params.setConnectTimeout(1000 * 60);
        LogUtils.i("文件路径", "," + "文件类型:video/" + videoType + ",total" + total + ",content" + content.length);
        CommonUtils.getRequestParameters(params, TAG + "立即上传");

        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // All chunk callbacks share these counters. With total 5, the fifth success sets
                // successNum back to 0 so the next video starts from zero.
                successNum++;
                LogUtils.e(TAG, "上传成功的个数" + successNum);
                if (successNum == total) {
                    successNum = 0;
                }
                parseJson(result);
                LogUtils.i(TAG, "上传成功(上传视频)请求地址:" + Constants.URL_UP_DYNAMIC_VIDEO + "\n请求结果:" + result.toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("上传出错", "onError()" + ex.getMessage());
                // Records the failed trunk number, then notifies 0 just as fail() does.
                errorList.add(trunkNumber + "");
                UploadDynamicVideoManager.this.setChanged();
                UploadDynamicVideoManager.this.notifyObservers(0);
                LogUtils.e("上传出错的个数", "onError()" + errorList.size() + "出差错的是" + trunkNumber);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.e("取消上传", "onCancelled");
            }

            @Override
            public void onFinished() {
                LogUtils.e("上传完成", "onFinished");
                // onFinished follows success, error or cancel, so uploadNum counts every finished
                // request. With total 4, three finishes give 3*100/4 = 75, and the fourth gives
                // 100 and resets uploadNum. A total of 0 throws ArithmeticException.
                uploadNum++;
                progress = uploadNum * 100 / total;
                if (progress == 100) {
                    uploadNum = 0;
                }
                LogUtils.i(TAG, "上传进度---->" + progress);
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
                // Percentage of this chunk's bytes sent, used only for logging.
                int loadProgress = (int) (100 * current / total);
                LogUtils.e("当前片" + trunkNumber + "正在上传", loadProgress + "");
                LogUtils.e("当前片" + trunkNumber + "上传成功", list.size() + "");
            }

        });
    }

    /**
     * Reads the server's list of chunk states from a reply and publishes the share of finished
     * chunks to observers.
     */
    private void parseJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            // Replies with any other code are ignored without notifying observers.
            if (code == 200) {
                JSONObject resultObject = jsonObject.getJSONObject("result");
                JSONArray trunkArr = resultObject.getJSONArray("trunk");
                resultObject.getInt("sourceid");
                List<VideoLoadInfo> list = VideoLoadInfo.arrayVideoLoadInfoFromData(trunkArr.toString());
                LogUtils.e("message----------->", "信息" + message);
                int num = 0;
                // State 2 marks a chunk that finished uploading
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getState() == 2) {
                        num++;
                    }
                }
                // For example, 10 chunks with 4 in state 2 gives 40. onFinished also writes
                // progress, so getProgress returns whichever of the two ran last.
                progress = (int) (num * 100 / list.size());
                UploadDynamicVideoManager.this.setChanged();
                UploadDynamicVideoManager.this.notifyObservers(progress);
                LogUtils.i(TAG, "上传进度---->" + progress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
