/*
 * Lets the user edit the host nickname, title and avatar for the activity whose id arrives in the
 * launching intent. On create it fills the two text fields with placeholder values, then fetches
 * the stored avatar URL, nick and honor from the server and overwrites them. A new avatar comes
 * either from a gallery pick followed by a crop, or from the camera screen; both paths store a
 * local file path in mPicturePath and show the image. Pressing complete submits the text fields
 * directly, or, when mPicturePath is set, compresses the picture in a background task, uploads it,
 * stores the returned URL in urlAvatar and then submits. The progress dialog created on complete
 * is shared by these callbacks and closed by whichever step ends the chain.
 */
package com.calberia.juxian.activity.livemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.camera.RectCameraActivity;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.photoalbum.PhotoClipActivity;
import com.calberia.juxian.photoalbum.util.BitmapUtils;
import com.calberia.juxian.photoalbum.util.PhotoUtil;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 角色设置
 */
public class HeadSetActivity extends BaseFragmentActivity implements View.OnClickListener,
        DialogDismissListener {
    /**
     * Same object as this; passed as listener, context and toast owner throughout.
     */
    private HeadSetActivity mActivity = HeadSetActivity.this;
    private String TAG = "HeadSetActivity";
    private RoundImageView headview;  //获取控件
    private TextView back;
    private TextView complete;
    private RelativeLayout headLayout;
    private TextView title;

    private ImageLoader imageLoader; //初始化图片加载类

    private EditText ethonor; //头衔
    private EditText etName; //昵称
    /**
     * Read from the "id" extra (0 when absent) and sent with both the fetch and the submit
     * request.
     */
    private int actID;

    /**
     * Fixed bounds handed to CommonUtils.onCompressImage together with 280; they are not read from
     * the display.
     */
    private int mScreenWidth = 480;
    private int mScreenHeight = 854;

    private ProgressDialog mdialog;


    /**
     * Case id passed to DialogUtils.showSinglePictureDialog and echoed back to onDialogEvents,
     * which routes only this case.
     */
    private final static int CHOOSE_PICTURE_CASE = 1;

    /**
     * 打开照相机做为头像
     */
    private String picturePath;
    /**
     * Used only to turn the gallery result intent into a file path.
     */
    private PhotoUtil photoUtil;

    /*点击完成时候intent返回时候的头像路径*/
    private String mPicturePath;

    /*最终头像网络地址*/
    private String urlAvatar = "";
    /*最终昵称*/
    private String nick;
    /*头衔*/
    private String honor;


    /*待上传的图片地址*/
    private String mUploadPath = "";

    /*上下文*/
    private Context mContext = HeadSetActivity.this;

    Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_set);
        // init must run before initHead, because initHead reads actID and its callback writes into
        // the views that init binds; setListener also needs those views.
        init();
        initHead();
        setListener();
    }


    //获得bitmap
    private Bitmap getbitmap() {

        // Decodes the bundled default head image, which getFile writes out as a JPEG.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.norhead);
        return bitmap;
    }


    // 使用系统当前日期加以调整作为照片的名称
    private File getFile() {
        File file = null;
        // Only when external storage is mounted; otherwise the method returns null.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            // The name is the current time to the second, so two calls within the same second
            // target the same file and the second overwrites the first.
            String fileName = DateFormat.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";// 当前时间

            Bitmap bitmap = getbitmap();// 获得照片的 bitmap 图像

            FileOutputStream fos = null;

            File folder = new File(ConstantValues.TAKE_PICTURE_PATH);

            if (!folder.exists()) {

                folder.mkdirs();
            }
            file = new File(ConstantValues.TAKE_PICTURE_PATH + fileName); //获取输出文件
            try {
                fos = new FileOutputStream(ConstantValues.TAKE_PICTURE_PATH + fileName);  //输出文件
                // Quality 100 is the highest JPEG quality; if the stream could not be opened, fos
                // stays null and the finally block skips flushing and closing.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();  //刷新缓冲区

                        fos.close();  //关闭管道
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return file;


    }

    /**
     * 初始化控件
     */
    private void init() {
        actID = getIntent().getIntExtra("id", 0);
        imageLoader = ImageLoader.getInstance();
        ethonor = (EditText) findViewById(R.id.et_head_honor);
        etName = (EditText) findViewById(R.id.et_head_name); //获取昵称的输入框
        headLayout = (RelativeLayout) findViewById(R.id.rl_head); //获取头像自定义布局
        back = (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(mActivity)); //设置字体
        complete = (TextView) findViewById(R.id.my_top_store);
        title = (TextView) findViewById(R.id.my_top_title);
        title.setText("角色设置");
        headview = (RoundImageView) findViewById(R.id.head_photo_avatar_rv);//最后的头像展示的imageVIew
        complete.setText("完成");
        complete.setVisibility(View.VISIBLE);
        photoUtil = new PhotoUtil(this);

        // Placeholders shown until initHead's response replaces them; if that fetch fails they
        // stay and are what validateCreate reads on submit.
        etName.setText("主持人");
        ethonor.setText("官方");

    }

    private void initHead() {
        // GET request carrying the session and activity id; CommonUtils.getRequestParameters is
        // given a label that ends up in its log output.
        RequestParams params = new RequestParams(Constants.URL_MESSAGE);
        String session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("id", actID + "");
        CommonUtils.getRequestParameters(params, TAG + "获取头像信息");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {


            private String message;
            private int status = -1;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_MESSAGE + "\n请求结果:" + result);
                if (result == null) {
                    ToastUtils.displayToast(mActivity, "提交失败，请重试");
                } else {
                    try {
                        final JSONObject root = new JSONObject(result.toString());
                        message = root.getString("message");
                        // optInt yields 0 when "code" is missing, which is not 200, so the fields
                        // and urlAvatar are left as they were.
                        status = root.optInt("code"); //请求状态
                        if (status == 200) {
                            com.calberia.juxian.photoalbum.util.LogUtils.i(TAG, "获取头像信息成功");
                            JSONObject result_json = root.getJSONObject("result");
                            // urlAvatar fetched here is what commitInfo sends when no new picture
                            // was chosen.
                            urlAvatar = result_json.getString("avatar");
                            nick = result_json.getString("nick");
                            honor = result_json.getString("honor");
                            ethonor.setText(honor);
                            etName.setText(nick);

                            // An empty avatar URL falls back to the bundled default head image.
                            if (CommonUtils.isNull(urlAvatar)) {
                                headview.setImageResource(R.mipmap.norhead);
                            } else {

                                // loadImage fetches without a target view, so the listener itself
                                // puts the finished bitmap into headview.
                                imageLoader.loadImage(urlAvatar, ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        headview.setImageBitmap(loadedImage);

                                    }
                                });

                            }


                        }
                    } catch (JSONException e) {
                        // getString throws when a key is absent, so a response missing "message"
                        // or any "result" key skips the rest of the update.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Toasts use x.app(), the application context xUtils holds.
                Toast.makeText(x.app(), "取消网络请求", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 给点击事件设置监听设置
     */

    //给当前的点击确定设置监听
    private void setListener() {
        // The activity receives all three clicks and onClick dispatches on the view id.
        back.setOnClickListener(mActivity);
        complete.setOnClickListener(mActivity);
        headLayout.setOnClickListener(mActivity);
    }

    //当前的点击事件触发时候怎么处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_head: //点击头像布局

                // The dialog reports the user's choice back through onDialogEvents with this case
                // id.
                DialogUtils.showSinglePictureDialog(this, this, CHOOSE_PICTURE_CASE);

                break;
            case R.id.my_top_store://点击完成
                // Kept in mdialog so dissDialog can close it from the later network callbacks.
                mdialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在修改...", true);
                //先判断头像是否修改，修改 上传服务器 ，没修改提交信息
                if (CommonUtils.isNull(mPicturePath)) {
                    commitInfo();
                } else {
                    // The chain is compress, then upload, then commitInfo. The dialog created
                    // above is closed when the upload fails, or in commitInfo, either on failed
                    // validation or in its onFinished.
                    new CompressImageTask().execute();//压缩完后执行上传
                }

                break;
            case R.id.my_top_back://点击返回
                finish();
                break;
        }
    }


    //弹出的对话框事件处理
    @Override
    public void onDialogEvents(int whichCase, int whichEvent) {
        switch (whichCase) {
            case CHOOSE_PICTURE_CASE:
                handleChoosePictureDialog(whichEvent);
                break;
        }

    }

    //弹出的选择头像的对话框点击事件处理
    private void handleChoosePictureDialog(int whichEvent) {
        // Event 1 opens the gallery, 2 the camera; any other value does nothing.
        switch (whichEvent) {
            case 1: //相册
                pickPicture();
                break;
            case 2: //相机
                launchCamera();
                break;
        }

    }

    //跳转到相册
    private void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 0 is matched by the first branch of onActivityResult.
        startActivityForResult(intent, 0);
    }

    private void launchCamera() {
        Intent intent1 = new Intent(mActivity, RectCameraActivity.class);
        // Request code 1; its result is handled by handleCameraBack.
        intent1.putExtra("type", 0);
        startActivityForResult(intent1, 1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 0 gallery pick, 1 camera, 2 crop. A gallery pick is not used directly; it
        // is forwarded to the crop screen, whose code-2 result sets the picture.
        if (0 == requestCode) { //相册选择后返回

            if (resultCode == RESULT_OK) {
                String path = photoUtil.getCameraPath(data); //通过相册选择，返回当前图片的路径,path为源路径
                com.calberia.juxian.photoalbum.util.LogUtils.d("相相册选中路径  = " + path);
                startClipActivity(path);  //跳转到图片裁剪界面，path为原图片路径
            }


        } else if (1 == requestCode) {
            // This branch does not look at resultCode; handleCameraBack relies on data and its
            // "path" extra instead.
            handleCameraBack(data);
        } else if (2 == requestCode) {
            if (resultCode == RESULT_OK) {//从裁剪界面返回的RESULT_OK 为-1
                com.calberia.juxian.photoalbum.util.LogUtils.d("裁剪返回  = ");

                // The crop screen returns the cropped file path in the "path" extra.
                String pathsudu = data.getStringExtra("path"); //解析intent获取路径
                // The uncropped-size file at this path is what CompressImageTask later compresses
                // for upload.
                mPicturePath = pathsudu; //记录裁剪后图片路径
                BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                Bitmap bpsudu = bitmapUtils.decodeFile(pathsudu);
                headview.setImageBitmap(bpsudu); //显示返回的图片

            }

        }
    }


    //拆分的照片返回方法
    private void handleCameraBack(Intent data) {
        // With no result intent, the current avatar and mPicturePath stay unchanged.
        if (data != null) {
            picturePath = data.getStringExtra("path");
            if (picturePath == null) {
                ToastUtils.displayToast(mActivity, "未选择图片");
                return;
            }
            // From here the camera photo is the upload source, exactly as a cropped gallery image
            // would be.
            mPicturePath = picturePath;
            //通过图片路径，获取图片，并且通过BitmapFactory的机制解析成Bitmap 解析图片
            Bitmap bmp = BitmapFactory.decodeFile(picturePath);
            // 把图片显示在ImageView控件上   设置头像
            headview.setImageBitmap(bmp);

            /** 通知媒体库刷新图片 */
            Uri uri = Uri.fromFile(new File(picturePath));
            // Broadcasting the file URI asks the media scanner to index the new photo so it shows
            // up in the gallery.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            mContext.sendBroadcast(intent);
        }
    }


    /**
     * 获取手机上的分辨率。
     */
    public static DisplayMetrics getMetrics(Context context) {
        // Filled from the default display of the window service.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;

    }

    /**
     * 跳转到裁剪界面
     *
     * @param path 截图的图片路径
     */
    public void startClipActivity(String path) {
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("width", 10); //px
        intent.putExtra("height", 10);
        // Request code 2 leads to the branch that records mPicturePath and shows the cropped
        // image.
        startActivityForResult(intent, 2); //跳转到图片裁剪界面
    }

    /**
     * 上传头像
     */
    private void upLoadAvatar() {
        com.calberia.juxian.photoalbum.util.LogUtils.i(TAG, "upLoadAvatar() image path->" + mUploadPath);
        // mUploadPath must already hold the compressed file, which CompressImageTask sets before
        // calling this.
        RequestParams params = new RequestParams(Constants.URL_FILE_UPLOAD);
        // Multipart is required so the compressed file is sent as the body part named "file".
        params.setMultipart(true); // 设置支持多部件
        params.addBodyParameter("file", new File(mUploadPath), null);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            private String message;
            private int status = -1;
            // Set only when status is 200 and the URL was parsed; onFinished reads it to choose
            // between submitting and closing the dialog.
            private boolean uploaded = false;

            @Override
            public void onSuccess(String result) {
                com.calberia.juxian.photoalbum.util.LogUtils.i(TAG, "上传头像 请求地址:" + Constants.URL_FILE_UPLOAD + "\n请求结果:" + result);
                if (result != null) {
                    try {
                        final JSONObject root = new JSONObject(result.toString());
                        message = root.getString("message");
                        // This endpoint reports its state under "status", not "code" as the other
                        // two requests do.
                        status = root.optInt("status"); //请求状态
                        if (status == 200) {
                            com.calberia.juxian.photoalbum.util.LogUtils.i(TAG, "头像上传成功");
                            JSONObject resultString = root.getJSONObject("result");
                            // Overwrites the URL fetched in initHead, so commitInfo sends the
                            // newly uploaded avatar.
                            urlAvatar = resultString.getString("url");
                            uploaded = true;
                        } else {
                            // The server message is shown, and the profile is not submitted.
                            ToastUtils.displayToast(mActivity, message);
                        }
                    } catch (JSONException e) {
                        // A parse failure leaves uploaded false, so onFinished closes the dialog
                        // without submitting.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "上传错误！" + ex.getMessage());
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error and cancel alike, so the profile is
                // submitted only when the upload succeeded; otherwise the dialog is closed.
                if (uploaded) {
                    commitInfo();
                } else {
                    dissDialog();
                }
            }
        });
    }

    private void dissDialog() {
        // The null check covers a call before any dialog exists; isShowing lets several callbacks
        // call this without dismissing twice.
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
    }

    /**
     * 提交昵称和头像信息
     */
    private void commitInfo() {
        // validateCreate also copies the trimmed field text into nick and honor, which the
        // parameters below send, so it has to run first.
        if (!validateCreate()) {
            dissDialog();
            return;
        }
        RequestParams params = new RequestParams(Constants.URL_ACT_HEAD);

        String session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", session);
        // urlAvatar is the URL from initHead, the one returned by the upload, or the initial empty
        // string when neither set it.
        params.addBodyParameter("avatar", "" + urlAvatar);
        params.addBodyParameter("id", actID + "");
        params.addBodyParameter("nick", nick);
        params.addBodyParameter("honor", honor);

        CommonUtils.getRequestParameters(params, TAG + "提交头像信息");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            private String message;
            private int status = -1;

            @Override
            public void onSuccess(String result) {
                com.calberia.juxian.photoalbum.util.LogUtils.i(TAG, "请求地址:" + Constants.URL_ACT_HEAD + "\n请求结果:" + result);
                if (result == null) {
                    ToastUtils.displayToast(mActivity, "提交失败，请重试");
                } else {
                    try {
                        final JSONObject root = new JSONObject(result.toString());
                        message = root.getString("message");
                        status = root.optInt("code"); //请求状态
                        // Only code 200 closes the screen; any other code shows the server message
                        // and leaves the form open for another try.
                        if (status == 200) {
                            com.calberia.juxian.photoalbum.util.LogUtils.i(TAG, "提交昵称头像信息成功");
                            ToastUtils.displayCenterToast(mActivity, "设置成功");

                            finish();
                        } else {
                            ToastUtils.displayToast(mActivity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error and cancel, so the dialog is closed
                // in every outcome.
                dissDialog();
            }

        });
    }


    private boolean validateCreate() {
        // Nick is checked before honor, so with both empty only the nick toast appears and the
        // nick field gets focus.
        nick = etName.getText().toString().trim();
        honor = ethonor.getText().toString().trim();
        if (CommonUtils.isNull(nick)) {
            ToastUtils.displayToast(mActivity, "请您输入昵称");
            etName.requestFocus();
            return false;
        }
        if (CommonUtils.isNull(honor)) {
            ToastUtils.displayToast(mActivity, "请您输入头衔");
            ethonor.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Compresses on a background thread, then starts the upload from onPostExecute on the main
     * thread, where the xUtils call and its UI callbacks begin.
     */
    private class CompressImageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            /*上传压缩下的图片地址*/
            String uploadImg = CommonUtils.onCompressImage(mPicturePath, mScreenWidth, mScreenHeight, 280);
            mUploadPath = uploadImg;

            // The result is always true, so onPostExecute always proceeds to the upload.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // Runs on the main thread after doInBackground has stored mUploadPath, which
                // upLoadAvatar reads.
                upLoadAvatar();
            }
        }
    }
}
