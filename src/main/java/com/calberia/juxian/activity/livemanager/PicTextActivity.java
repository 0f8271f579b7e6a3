/*
 * Screen for composing a text post with pictures and sending it. Pictures come from an album
 * picker or a camera thumbnail and are kept as UploadEntity items in mPathList. Each change
 * rebuilds the grid and the count through initDisplay. On send, validateLoadAll fills uploadInfo
 * and sLoadContent. With no pictures, the text is posted directly over xUtils HTTP; otherwise an
 * upload service starts and MyObserver receives its progress from the UploadDynamicPhotoManager
 * observable. At 100, MyHandler stops the service, dismisses the dialog and closes the screen one
 * second later.
 */
package com.calberia.juxian.activity.livemanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calberia.juxian.Manager.UploadDynamicPhotoManager;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.adapter.PhotoDynamicGridAdapter;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.photoalbum.PhotoClipActivity;
import com.calberia.juxian.photoalbum.util.PhotoUtil;
import com.calberia.juxian.service.UploadDynamicPhotoService;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.yanzhenjie.album.Album;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**我的图文界面*/
public class PicTextActivity extends BaseFragmentActivity implements View.OnClickListener, DialogDismissListener, PhotoDynamicGridAdapter.PathListener {
    private String TAG = "PicTextActivity-->";
    private Context mContext = this;
    private PicTextActivity mActivity=this;
    private TextView back,title,tvsend;
    private ProgressDialog progressDialog;
    private PhotoUtil photoUtil;
    /**
     * Case ids handed to DialogUtils; the dialog reports them back through onDialogEvents, which
     * uses them to pick the handler.
     */
    private static final int CHOOSE_PICTURE_CASE = 1;
    private static final int LOAD_COMPLETE_CASE = 2;
    /**
     * Default bounds passed to CommonUtils.onCompressImage in CompressImageTask.
     */
    private int mScreenWidth=480;
    private int mScreenHeight=854;
    private ImageView addImage,deleteImage;
    private GridView mPhotoGrid;
    private PhotoDynamicGridAdapter mAdapter;
    private String mPicturePath;
    private String mUploadPath="";
    /**
     * Request code for the Album picker; onActivityResult routes code 3 to handleCustomAlbum only
     * when the result is RESULT_OK.
     */
    private static final int ACTIVITY_REQUEST_SELECT_PHOTO =3;//选择多张图片
    private String sLoadTitle, sLoadLabel, sLoadLocation, sLoadTime, sLoadContent;
    /**
     * Created lazily by initDisplay, which onCreate calls, so it is non-null after onCreate.
     * Picker and camera results append to it and onPathDeleted removes from it.
     */
    private ArrayList<UploadEntity> mPathList;//传进去图片list
    private TextView tvNum;
    private EditText etContent;
    private String picturePath;
     int notification_id = 0 ;
    private RemoteViews rview;
     NotificationManager nm;
     Notification notification;
     int photoNum,progress;
     /**
      * Kept in fields so onDestroy and a repeated send can remove the registered observer again.
      */
     private UploadDynamicPhotoManager observable;
    private MyObserver mObserver;
    private int actId;
    /**
     * Rebuilt from scratch on every send attempt by validateLoadAll, then handed to the upload
     * service.
     */
    private UploadInfo uploadInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_text);
        // init must run first because initDisplay uses tvNum and mPhotoGrid, and setListener uses
        // back and tvsend, all found in init.
        init();
        initDisplay();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // The observable would otherwise keep holding MyObserver, an inner class that references
        // this activity, and keep calling updateProgress after the screen is gone.
        if (observable != null && mObserver != null) {
            observable.deleteObserver(mObserver);
        }
        super.onDestroy();
    }

    private void init() {
        // Defaults to 0 when the extra is missing; it is sent as the "id" field and stored in
        // uploadInfo.
        actId = getIntent().getIntExtra("id",0);
        photoUtil=new PhotoUtil(this);
        back= (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(mActivity));
        tvsend= (TextView) findViewById(R.id.my_top_store);
        title= (TextView) findViewById(R.id.my_top_title);
        title .setText("图文");
        mPhotoGrid = (GridView) findViewById(R.id.dynamic_photos_grid);
        tvNum= (TextView) findViewById(R.id.tv_pic_num);
        etContent= (EditText) findViewById(R.id.et_pic_content);
        tvsend.setVisibility(View.VISIBLE);
        tvsend.setText("发送");
        //scrollview嵌套girdview导致滑动冲突的问题
        ScrollView scrollView = (ScrollView) findViewById(R.id.sc_pic);
        // Returning true consumes every touch, so the ScrollView itself never scrolls from touch
        // input.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
    //圆形加载百分比
    private void setProgressDialog() {
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("正在上传...");
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("进度条对话框");
    }
    private void setListener(){
        back.setOnClickListener(this);
        tvsend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_top_store:
                // Besides the check, this fills sLoadContent and uploadInfo, which both branches
                // below depend on.
                boolean b = validateLoadAll();

                if(b) {
                      // Text-only post: the upload service is skipped and the content goes
                      // straight to the server.
                      if(mPathList==null||mPathList.isEmpty()){
                          progressDialog=ProgressDialogUtils.creatProgressDialog(mActivity,"正在上传...",false);
                          upLoadImageTextAllMessage();
                          return;
                      }
                    progressDialog=ProgressDialogUtils.creatProgressDialog(mActivity,"正在上传...",false);
                    //                 上传图片传的是当前界面上展示的图片数据
                    UploadDynamicPhotoService.startUploadService(mContext,uploadInfo,mPathList,progressDialog);
                    //调用观察者模式实时刷新进度条
                    observable = UploadDynamicPhotoManager.getObservable();//获取被观察者实例
                    // Dropping the previous observer stops repeated sends from stacking observers,
                    // each of which would schedule its own finish when progress reaches 100.
                    if (mObserver != null) {
                        observable.deleteObserver(mObserver);
                    }
                    mObserver = new MyObserver(progressDialog);
                    observable.addObserver(mObserver);
                }
                 break;
            case R.id.my_top_back:
                finish();
                break;
            default:
                break;

        }
    }
    //上传图文信息
    private void upLoadImageTextAllMessage() {
        // Posts sessionid, id (actId), type "1" and the trimmed content as body fields.
        RequestParams params=new RequestParams(Constants.URL_UP_DYNAMIC);
        String session = LoginUtils.getUserSession(mContext);
        LogUtils.i(TAG, "session" + session);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("id", actId+"");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("content", sLoadContent);
        CommonUtils.getRequestParameters(params,TAG+"资源入库");
        x.http().post(params, new Callback.CommonCallback<String>() {
            private String message;
            private int status=-1;
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG,"资源入库请求地址:"+Constants.URL_UP_DYNAMIC+"\n"+"请求结果:"+result.toString());
                try {
                    // The reply must be JSON with a "message" string, or getString throws and the
                    // catch below only logs. optInt gives 0 when "code" is absent, which counts as
                    // failure. For example, {"code":200,"message":"ok"} closes the screen, while
                    // code 500 only logs and leaves the user here.
                    JSONObject root=new JSONObject(result.toString());
                    message = root.getString("message");
                    status = root.optInt("code");
                    dissDialog();
                    if(status==200) {
                        LogUtils.i(TAG, "资源入库成功");
                        finish();
                    }else{
                        LogUtils.i(TAG, "资源入库出错"+message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "资源入库onError");
                // The toast uses the application context from x.app(), so it does not depend on
                // this activity still being open.
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtils.i(TAG, "资源入库onCancelled");
            }

            @Override
            public void onFinished() {
                LogUtils.i(TAG, "资源入库onFinished");
                // onFinished follows success, error and cancel alike, so the dialog is always
                // dismissed. The isShowing check makes the earlier call from onSuccess harmless.
                dissDialog();
            }
        });

    }
    //隐藏加载框
    private void dissDialog(){
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }

    }
    public void showDialog() {
        // Passes this activity as the listener, so the user's choice comes back through
        // onDialogEvents with CHOOSE_PICTURE_CASE.
        DialogUtils.showSinglePictureDialog(this, this, CHOOSE_PICTURE_CASE);

    }
    @Override
    public void onDialogEvents(int whichCase, int whichEvent) {
        switch (whichCase) {
            case CHOOSE_PICTURE_CASE:
                handleChoosePictureDialog(whichEvent);
                break;
            case LOAD_COMPLETE_CASE:
                handleLoadCompleteDialog(whichEvent);
                break;
            default:
                break;

        }
    }
    private void handleLoadCompleteDialog(int whichEvent) {
        switch (whichEvent) {
            // Event 3 of the load-complete dialog opens the user's image-text list; every other
            // event is ignored.
            case 3:
                JumpManager.jumpToMyImageText(mActivity);
                break;
            default:
                break;
        }
    }
    //选择拍照和相册
    private void handleChoosePictureDialog(int whichEvent) {
        switch (whichEvent) {
            // Event 1 opens the album picker and event 2 the camera.
            case 1:
                pickPicture();
                break;
            case 2:
                launchCamera();
                break;
            default:
                break;

        }


    }

    private static final int ACTIVITY_REQUEST_SELECT_PICTURE = 1;
    private static final int ACTIVITY_REQUEST_TAKE_PHOTO = 2;
    private void pickPicture() {
        // Asks the picker for the remaining slots out of three. For example, with one picture
        // already chosen, 3 - 1 = 2 more may be picked.
        startabulm(3-mPathList.size());
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 1 routes the result to handleCameraBack. Without EXTRA_OUTPUT, the camera
        // returns only a thumbnail Bitmap in the "data" extra.
        startActivityForResult(intent, ACTIVITY_REQUEST_SELECT_PICTURE);
    }

    public void startClipActivity(String path) {
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, ACTIVITY_REQUEST_TAKE_PHOTO);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, as on cancel, is dropped for every request. The camera case is not
        // checked against RESULT_OK, unlike the album case.
        if (data!= null) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_SELECT_PICTURE:
                    handleCameraBack(data);
                    break;
                case ACTIVITY_REQUEST_SELECT_PHOTO:
                    if (resultCode == RESULT_OK) { // Successfully.
                       List<String> pathList = Album.parseResult(data);
                        handleCustomAlbum(pathList);
                    }
                    break;

                default:
                    break;
            }
        }

    }
    private void handleCustomAlbum(List<String> imagList) {
        for(String image:imagList){
            // Takes the name after the last slash: "/sdcard/DCIM/a.jpg" gives "a.jpg". With no
            // slash, lastIndexOf gives -1, so the index becomes 0 and the whole string is kept.
            String fileName = image.substring(image.lastIndexOf("/") + 1, image.length());
            File file = new File(image);
            //获取文件大小
            long fileSize = file.length();
            //文件修改时间
            long fileDate = file.lastModified();
            if (!CommonUtils.isNull(image)) {

                UploadEntity entity = new UploadEntity();
                entity.setVideo(false);
                entity.setPath(image);
                entity.setFileName(fileName);
                entity.setFileSize(fileSize);
                entity.setFileDate(fileDate);
                mPathList.add(entity);

            }
            // Runs once per image, so picking three images rebuilds the adapter three times; the
            // final display is the same.
            initDisplay();
        }
    }
    private void handleAlbumBack(Intent data) {
        // Resolves a content Uri to a file path through the DATA column. Any exception, such as a
        // null cursor or missing column, shows the toast instead.
        Cursor c = null;
        try {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            c = mContext.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String picturePath = c.getString(columnIndex);
            String fileName = picturePath.substring(picturePath.lastIndexOf("/") + 1, picturePath.length());
            File file = new File(picturePath);
            //获取文件大小
            long fileSize = file.length();
            //文件修改时间
            long fileDate = file.lastModified();
            if (!CommonUtils.isNull(picturePath)) {

                UploadEntity entity = new UploadEntity();
                entity.setVideo(false);
                entity.setPath(picturePath);
                entity.setFileName(fileName);
                entity.setFileSize(fileSize);
                entity.setFileDate(fileDate);
                mPathList.add(entity);

            }
            initDisplay();
        } catch (Exception e) {

            ToastUtils.displayToast(mContext, "请选择本地照片");
        } finally {
            // The cursor is closed whether or not the lookup succeeded.
            if (c != null) {
                c.close();
            }
        }
    }
    private void initDisplay() {
        // First call comes from onCreate; the list is never replaced afterwards, only edited.
        if(mPathList==null){
            mPathList=new ArrayList<>();
            tvNum.setText("0");
        }
        // A new adapter is built on each call instead of notifying the old one, so the path
        // listener must be attached again each time.
        mAdapter = new PhotoDynamicGridAdapter(mActivity, mPathList);
        mPhotoGrid.setAdapter(mAdapter);
        mAdapter.setOnPathListener(this);
        tvNum.setText(mPathList.size()+"");
    }
    @Override
    public void onPathDeleted(UploadEntity path) {
        // Removing through the iterator avoids ConcurrentModificationException. Every element
        // equal to path is removed, and so is any null element.
        Iterator<UploadEntity> iterator = mPathList.iterator();

        while (iterator.hasNext()) {
            UploadEntity tempPath = iterator.next();
            if (path.equals(tempPath)) {
                iterator.remove();
            }
            if (tempPath == null) {
                iterator.remove();
            }
        }

        initDisplay();

    }

    @Override
    public void onAddPath() {
    }

    private void handleCameraBack(Intent data) {
        String sdStatus = Environment.getExternalStorageState();
        // Without mounted external storage, the photo is silently not saved or added.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        if (data != null) {
            DateFormat format = new DateFormat();
            // The name is the local time to the second plus ".jpg"; kk is the 24-hour field.
            String name = format.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Bitmap bitmap = (Bitmap) bundle.get("data");
                FileOutputStream fos = null;
                // The target directory is created if it does not exist yet.
                File file = new File(ConstantValues.TAKE_PICTURE_PATH);

                if (!file.exists()) {
                    file.mkdirs();
                }

                // The path is built by plain concatenation, so TAKE_PICTURE_PATH has to end with a
                // separator for the file to land inside that directory.
                String fileName = ConstantValues.TAKE_PICTURE_PATH + name;

                try {
                    fos = new FileOutputStream(fileName);

                    // Quality 100 is the highest JPEG quality, i.e. the least compression.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // The finally block still runs before returning; no entity is added for a file
                    // that could not be opened.
                    return;
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Intent intent = new Intent();
                Uri uri = Uri.fromFile(new File(fileName));
                // Asks the media scanner to index the new file so other gallery apps can see it.
                intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                mContext.sendBroadcast(intent);
                if (!CommonUtils.isNull(fileName)) {

                    // Camera entries carry only the path, unlike album entries, which also get
                    // name, size and date.
                    UploadEntity entity = new UploadEntity();
                    entity.setVideo(false);
                    entity.setPath(fileName);
                    mPathList.add(entity);

                }
                initDisplay();
            }
        }
    }

    //验证发布内容
    private boolean validateLoadAll() {
        uploadInfo = new UploadInfo();
        sLoadContent  = etContent.getText().toString().trim();
        // A send is rejected only when the text is empty and there are no pictures as well; text
        // alone or pictures alone both pass.
        if (CommonUtils.isNull(sLoadContent) && mPathList.size() == 0) {
            ToastUtils.displayToast(mActivity, "图文内容不能为空");
            return false;
        }else{
            uploadInfo.setContent(sLoadContent);
            uploadInfo.setId(actId);
        }

        return true;
    }
    private void showProDialog() {
        //调用观察者模式实时刷新进度条
        observable = UploadDynamicPhotoManager.getObservable();//获取被观察者实例
        // Reads the observable's current progress into the progress field.
        progress = observable.getProgress();
    }

    public void updateProgress(int data) {
        // Only exactly 100 triggers the close, and each report of 100 schedules another delayed
        // message.
        if(data==100){
            // The no-argument Handler binds to the Looper of the thread calling updateProgress, so
            // that thread must have one. The one-second delay keeps the dialog up briefly before
            // closing.
            new MyHandler().sendEmptyMessageDelayed(0,1000);
            com.calberia.juxian.photoalbum.util.LogUtils.i(TAG, "上传服务关闭");

        }
        com.calberia.juxian.photoalbum.util.LogUtils.i("我的图文进度条", data+"");
    }
    //接受Service的上传进度展示在当前进度条类

    class MyObserver implements Observer {
        ProgressDialog mDialog;

        public MyObserver(ProgressDialog dialog) {
            this.mDialog = dialog;
        }

        @Override
        public void update(Observable observable, Object data) {
            // The observable must pass an Integer: any other type throws ClassCastException, and
            // null throws on unboxing.
            updateProgress((int) data);
        }
    }
    //处理完成加载进度返回
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The service is stopped before the dialog is dismissed and the activity finishes.
            UploadDynamicPhotoService.stopUploadService(mActivity);
            dissDialog();
            finish();
        }
    }
    //打开相册
    private void startabulm(int picNum) {

        // Opens the picker with request code 3, allows at most picNum selections, and themes it
        // with the app's primary colours.
        Album.startAlbum(this, ACTIVITY_REQUEST_SELECT_PHOTO, picNum,
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }
    //压缩图片
    private class CompressImageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            // Runs off the main thread and compresses mPicturePath within the screen bounds, using
            // 280 as the last argument; the new path goes into mUploadPath.
            String newPath =CommonUtils.onCompressImage(mPicturePath, mScreenWidth, mScreenHeight, 280);
            mUploadPath=newPath;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result){
            }
        }
    }
}
