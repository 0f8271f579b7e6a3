/*
 * Splits one local video file into fixed-size parts and uploads them concurrently, once the server
 * has registered the upload. The first-upload and dynamic-publish paths post metadata that
 * includes the part count, and they take the returned sourceid as upLoadId, which every Part
 * carries. doUpload starts one reader task that fills a bounded blocking queue, plus
 * Config.maxUpload worker tasks that drain it and pass each Part to the current Uploader. A
 * Part.NULL sentinel ends the workers. stop shuts the pool down right after submission: queued
 * tasks still run, but new ones are rejected, so retry has to build a fresh pool before it
 * resubmits.
 */
package com.calberia.juxian.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.calberia.juxian.Manager.UploadDynamicVideoManager;
import com.calberia.juxian.Manager.UploadVideoManager;
import com.calberia.juxian.activity.video.VideoListActivity;
import com.calberia.juxian.bean.Part;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.listener.Listener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.ActivitiesManager;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.Config;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.util.Uploader;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*视频上传相关操作类*/
public class UploadVideoService {
    private String TAG = "UploadVideoService";
    // 系统回调api
    private Listener listener = new Listener.Default();
    // 文件上传api
    private Uploader uploader = UploadVideoManager.getObservable();
    /**
     * Tells the reader whether to read the current part, step over it without reading, or end the
     * loop.
     */
    private enum ReadStatus{stop, skip, read};
    // 队列long-term blocking queues
    private BlockingQueue<Part> parts;
    // 线程池implementation of ExecutorService
    private ExecutorService executor = Executors.newFixedThreadPool(Config.maxUpload);
    private final Context mContext;
    // 相对应的视频文件
    private File file;
    private final String path;
    // 片段序号
    private List<Integer> indexes;
    /**
     * Server source id; comes from the constructor or from the sourceid in the registration
     * response, and is copied into every Part.
     */
    private int upLoadId;
    /**
     * Chooses the navigation after registration succeeds: 1 opens the video list, and any other
     * value only finishes the current activity.
     */
    private int  jumpOri;
    private UploadInfo mUploadInfo;
    private Bitmap mbitmap;
    private ArrayList<String> mFailList;
    private ArrayList<UploadEntity> mPathList;
    private ProgressDialog mDialog;
    //服务相关构造函数(某个文件的上传)
    public UploadVideoService(Context context, int id, String filepath, ArrayList<String> failList) {
        this.mContext = context;
        this.upLoadId = id;
        // A copy: the callers clear their list as soon as this returns, while the parts are still being sent.
        this.mFailList = new ArrayList<String>(failList);
        this.path = filepath;
        file = new File(path);
        // For a missing file only a toast is shown and nothing is sent; otherwise the whole file
        // is uploaded again at once under the given id.
        if (!file.exists() || !file.isFile()) {
            ToastUtils.displayCenterToast(context, "该视频已不存在!");
        } else {
            uploadAgain();
        }
    }
/**
 * Only prepares state; network work starts with upload or uploadDynamicVideo. Only the first entry
 * of mPathList is used, and a missing file throws here, unlike the other constructor.
 */
public UploadVideoService(Context context, UploadInfo uploadInfo, ArrayList<UploadEntity> mPathList, Bitmap bitmap) {
        this.mContext = context;
        this.mbitmap = bitmap;
        this.mUploadInfo = uploadInfo;
        this.mPathList = mPathList;
        this.path = mPathList.get(0).getPath();  //只上传一个视频，取第一个
        file = new File(path);
        if (!file.exists() || !file.isFile()) {
            throw new RuntimeException("File:" + file + " isn't correct!");
        }
    }
    /**
     * Uploads with the current upLoadId, then shuts the pool; retry starts a new one.
     */
    public void uploadAgain() {
            try {
                doUpload();
            } finally {
                stop();
            }
    }
    //首次上传,先调用接口添加资源
    public void upload(ProgressDialog dialog,int jump) {
        // upLoadVideoAllMessage replaces this dialog with one it creates itself.
        mDialog = dialog;
        jumpOri = jump;
        upLoadVideoAllMessage();
    }
    //发布视频动态
    public void uploadDynamicVideo() {
        upLoadVideoDynamic();
    }
    /**
     * 上传资源（视频）
     */
    private void upLoadVideoAllMessage() {
        //创建进度条
        mDialog = ProgressDialogUtils.creatProgressDialog(mContext, "开始回传...", false);
        RequestParams params = new RequestParams(Constants.URL_VIDEO_UPLOAD);
        // 60*100 gives a 6000 ms connect timeout.
        params.setConnectTimeout(60*100);
        String session = LoginUtils.getUserSession(mContext);
        LoginUtils.getUserToken(mContext);
        int cId = LoginUtils.getUserCompanyid(mContext);
        params.addBodyParameter("sessionid",session);
        params.addBodyParameter("title",mUploadInfo.getTitle());
        params.addBodyParameter("position",mUploadInfo.getPosition());
        params.addBodyParameter("summary",mUploadInfo.getContent());
        params.addBodyParameter("path",mPathList.get(0).getPath());
        params.addBodyParameter("tag",mUploadInfo.getTag());
        // Sent as epoch seconds, or null when the date string does not parse.
        params.addBodyParameter("date",dataChange(mUploadInfo.getDate()));
        params.addBodyParameter("id",cId+"");
        // Number of parts the server should expect, computed from the current file length.
        params.addBodyParameter("total",getPartCount() + "");
        params.addBodyParameter("options",mUploadInfo.getOptions() + "");
        //column_id 栏目id，is_publish 公开参数id，type 类型，price付费金额，command 验证码
        params.addBodyParameter("column_id",mUploadInfo.getColumnId() + "");
        params.addBodyParameter("is_publish",mUploadInfo.getPublicId() + "");
        params.addBodyParameter("type",mUploadInfo.getType() + "");
        params.addBodyParameter("price",mUploadInfo.getPayNum() + "");
        params.addBodyParameter("command",mUploadInfo.getCode() + "");


        CommonUtils.getRequestParameters(params, TAG + "资源入库");
        x.http().post(params, new Callback.CommonCallback<String>() {
            private int status = -1;
            private String message;
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "资源入库请求地址:" + Constants.URL_ADD_SOURCE + "\n请求结果:" + result.toString());
                try {
                    JSONObject root = new JSONObject(result.toString());
                    message = root.getString("message");
                    status = root.optInt("code");
                    // This endpoint reports success in "code", while the dynamic path reads
                    // "status".
                    if (status == 200) {
                        LogUtils.i(TAG, "资源入库成功");
                        JSONObject jsonResult = root.getJSONObject("result");
                        // Assigned before doUpload so each Part built by the reader carries the
                        // new id.
                        upLoadId = jsonResult.getInt("sourceid");
                        dismissDialog();
                        switch (jumpOri) {
                            case 1:
                                //视频列表页
                                Intent intent = new Intent(mContext, VideoListActivity.class);
                                intent.putExtra("id", upLoadId);
                                intent.putExtra("code", mUploadInfo.getColumnId());
                                intent.putExtra("name", mUploadInfo.getColumnName());
                                mContext.startActivity(intent);
                                ActivitiesManager.getInstance().getCurrentActivity().finish();
                                break;
                            case 2:
                                ActivitiesManager.getInstance().getCurrentActivity().finish();
                                break;
                            default:
                                ActivitiesManager.getInstance().getCurrentActivity().finish();
                                break;
                        }

                        // Parts are sent only after registration succeeds; stop right after
                        // submission lets the submitted tasks finish.
                        try {
                            doUpload();
                        } finally {
                            stop();
                        }
                    }else {
                        dismissDialog();
                        ToastUtils.displayToast(mContext, message);
                        LogUtils.i(TAG, "资源入库出错" + message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                    ToastUtils.displayToast(mContext, "资源入库出错");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "资源入库onError");
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                dismissDialog();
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
    private void dismissDialog() {
        if (mDialog.isShowing() || mDialog != null) {
            mDialog.dismiss();
        }
    }
    /**
     * Parses "yyyy年MM月dd日 HH:mm" and divides the epoch milliseconds by 1000 to give whole
     * seconds. Returns null if parsing fails.
     */
    public String dataChange(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        String times = null;
            try {
                Date date = sdr.parse(time);
                long l = date.getTime();
                times = String.valueOf(l / 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return times;
    }
    /**
     * 发布视频动态
     */
    private void upLoadVideoDynamic() {
        // Swaps the uploader so the worker tasks of this run send parts through the dynamic
        // manager.
        uploader = UploadDynamicVideoManager.getObservable();
        RequestParams params = new RequestParams(Constants.URL_UP_DYNAMIC);
        String session = LoginUtils.getUserSession(mContext);
        int columnIds = LoginUtils.getcolumnId(mContext);
        LoginUtils.getUserToken(mContext);

        params.addBodyParameter("sessionid",session);
        params.addBodyParameter("type",3+"");
        params.addBodyParameter("id",columnIds + "");
        params.addBodyParameter("content",mUploadInfo.getContent());
        params.addBodyParameter("total",getPartCount() + "");

        CommonUtils.getRequestParameters(params, TAG + "资源入库");
        x.http().get(params, new Callback.CommonCallback<String>() {
            private int status = -1;
            private String message;
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "资源入库请求地址:" + Constants.URL_ADD_SOURCE + "\n请求结果:" + result.toString());
                try {
                    JSONObject root = new JSONObject(result.toString());
                    message = root.getString("message");
                    // status stays -1 when the call errors, because onSuccess never runs.
                    status = root.optInt("status");
                    if (status == 200) {
                        LogUtils.i(TAG, "资源入库成功");
                        JSONObject jsonResult = root.getJSONObject("result");
                        upLoadId = jsonResult.getInt("sourceid");
                    }else {
                        LogUtils.i(TAG, "资源入库出错" + message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Resets status so onFinished treats a malformed response as failure.
                    status = -1;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "资源入库onError");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.i(TAG, "资源入库onCancelled");
            }

            @Override
            public void onFinished() {
                LogUtils.i(TAG, "资源入库onFinished");
                // onFinished runs after both success and error, so the decision is made here: any
                // status other than 200 calls fail() instead of uploading.
                try {
                    if (status == 200) {
                        doUpload();
                    } else {
                        UploadDynamicVideoManager.getObservable().fail();
                    }
                } finally {
                    stop();
                }
            }
        });
    }

    //某个片段的上传
    public void retry(Integer... partNums) {
        // Example: retry(5, 2) sorts indexes to [2, 5]; the reader skips parts 0 and 1, reads 2,
        // skips 3 and 4, reads 5, and stops at 6.
        this.indexes = Arrays.asList(partNums);
        Collections.sort(this.indexes);
        // An earlier stop has shut this pool down, and a shut-down executor rejects new tasks.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(Config.maxUpload);
        }
        try {
            doUpload();
        } finally {
            stop();
        }
    }

    //线程池的关闭:
    public void stop() {
        if (executor != null)
            executor.shutdown();
    }

    private void doUpload() {
        // Reports how many parts will be sent: the retry count, or every part on a full upload.
        listener.onStart(indexes != null ? indexes.size() : getPartCount());
        parts = new ArrayBlockingQueue<>(Config.maxRead);
        executor.submit(readTask);
        for (int i = 0; i < Config.maxUpload; i++) {
            executor.submit(new UploadTask("upload." + i));
        }
        // Called as soon as the tasks are submitted, before any part is read or sent.
        listener.onSuccess();
    }
    //读取文件分段并放入队列
    private Callable<String> readTask = new Callable<String>() {

        @Override
        public String call() throws Exception {
            FileInputStream fis = null;
            final String fileName = file.getName();
            final int partSize = Config.partSize;
            try {
                // Zero-based part number; it rises for skipped parts too, so it always matches the
                // part's offset in the file.
                int truck = 0;
                fis = new FileInputStream(file);
                final FileChannel fc = fis.getChannel();
                while (true) {
                    ReadStatus status = getReadStatus(truck, indexes);
                    if (status == ReadStatus.stop) {
                        break;
                    } else if (status == ReadStatus.skip) {
                        // Moves the channel past one part without reading it.
                        fc.position(fc.position() + partSize);
                    } else if (status == ReadStatus.read) {
                        ByteBuffer bb = ByteBuffer.allocate(partSize);
                        final int read = fc.read(bb);
                        if (read == -1) {
                            break;
                        }
                        byte[] bytes = bb.array();
                        // Only the final part is short. Example: with partSize 1,000,000 and a
                        // 2,500,000-byte file, part 2 reads 500,000 bytes and is trimmed to that
                        // length, and the next read returns -1.
                        if (read != partSize) {
                            bytes = Arrays.copyOf(bytes, read);
                        }
                        final String partName = createFileName(fileName, truck);
                        listener.onRead(partName);
                        // Blocks while the queue is full, which throttles reading to the pace of
                        // the uploads.
                        parts.put(new Part(partName, bytes, truck, getPartCount(), upLoadId,
                                mContext,path,mFailList,mbitmap));
                        LogUtils.i(TAG, "truck" + truck + ",getPartCount()" + getPartCount());
                    }
                    truck++;
                }
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                    /* nothing to do */
                }
                // Put in finally so the workers end even when opening or reading the file throws.
                parts.put(Part.NULL);
            }
            return "read";
        }
        // Inserts the part number before the extension, e.g. "clip.mp4" with 3 gives "clip3.mp4";
        // a name without a dot makes substring(0, -1) throw.
        protected String createFileName(String oldName, int index) {
            String end = oldName.substring(oldName.lastIndexOf(".") + 1);
            String oName = oldName.substring(0 , oldName.lastIndexOf("."));
            LogUtils.i("新的片段文件名", oName + index + "." + end);
            return oName + index + "." + end;
        }
        // Relies on indexes being sorted, so its last element is the highest part wanted; any part
        // above it ends reading.
        private ReadStatus getReadStatus(int index, List<Integer> indexes) {
            if (indexes == null || (indexes != null && indexes.contains(index))) {
                return ReadStatus.read;
            }
            if (index > indexes.get(indexes.size() - 1)) {
                return ReadStatus.stop;
            }
            return ReadStatus.skip;
        }
    };
    //最终发送通知之类的东西
    private Callable<String> notifyTask = new Callable<String>() {
        @Override
        public String call() throws Exception {
            uploader.done(file.getName(), getPartCount());
            return "notify";
        }
    };
    /**
     * Worker that takes parts until the sentinel and sends each one with the current uploader; an
     * exception from upload ends that worker.
     */
    private class UploadTask implements Callable<String> {

        private String name;

        public UploadTask(String name) {
            super();
            this.name = name;
        }

        @Override
        public String call() throws Exception {
            while (true) {
                Part part = parts.take();
                // Compares by identity with the shared sentinel object.
                if (part == Part.NULL) {
                    // Put back so every other worker also sees the sentinel and stops.
                    parts.add(part);
                    break;
                }
                final String partName = part.getName();
                listener.onUpload(partName);
                uploader.upload(part);
                listener.onPartDone(partName);
            }

            return name;
        }

    }
    

    @SuppressWarnings("unused")
    private String checkFuture(Future<String> future) {
        String who = null;
        try {
            who = future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            listener.onFail(who);
            LogUtils.e(TAG, e.getCause() + "");
            throw new RuntimeException(e.getCause());
        }
        return who;
    }
    /**
     * 计算切割后的部分数
     */
    protected int getPartCount() {
        // Ceiling division: a 2,500,000-byte file with partSize 1,000,000 gives 2 + 1 = 3 parts,
        // and an empty or missing file gives 0.
        long fileLength = file.length(); // get file length
        long count = fileLength / Config.partSize
                + (fileLength % Config.partSize == 0 ? 0 : 1); // calculate ceil
        return (int) count;
    }

}
