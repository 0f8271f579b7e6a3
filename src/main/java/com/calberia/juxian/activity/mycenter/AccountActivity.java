/*
 * Shows and edits the logged-in user's account. Values cached at login fill the page at once, then
 * a session-authenticated request refreshes nickname, phone, avatar and WeChat binding on every
 * create and resume. Row taps open other screens, except the avatar row, which opens a picture
 * dialog. Choosing album or camera comes back through onActivityResult, stores the image path in
 * mPicturePath, previews it and starts CompressImageTask. That task writes mUploadPath,
 * upLoadAvatar posts the file, commitInfo sends the returned URL, and its onFinished reloads the
 * profile; the shared fields carry state between these asynchronous steps, so each relies on the
 * one before.
 */
package com.calberia.juxian.activity.mycenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UserBean;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AccountActivity extends BaseFragmentActivity implements
        View.OnClickListener, DialogDismissListener {

    private String TAG = "AccountActivity";

    private TextView mBackIv; // 返回按钮
    private TextView mTitleTv; // 页面标题
    private ImageView mDeleteIv; // 顶部删除按钮
    private TextView mStoreTv; // 顶部按钮
    private RoundImageView mAvatarRv; // 用户头像
    private TextView mNickTv; // 用户昵称
    private TextView mPhoneTv; // 用户手机号码
    private TextView mBindState; // 绑定状态

    private LinearLayout mAvatar; // 修改头像
    private LinearLayout mNickName; // 设置昵称
    private LinearLayout mPhone; // 设置手机号码
    private LinearLayout mPassword; // 修改密码
    private LinearLayout mBindWechat; // 绑定微信

    private ImageLoader imageLoader;

    private Context mContext = this;
    private AccountActivity mActivity = this;

    private UploadEntity entity = null;
    /**
     * Filled from the upload response's result.url and sent as the avatar value by commitInfo.
     */
    private String urlAvatar; // 上传头像url
    /**
     * Avatar URL cached at login; it stays null when no user is logged in, which skips the first
     * image load in initViews.
     */
    private String userAvatar;
    /**
     * Case id given to the picture dialog and matched in onDialogEvents, so callbacks from the
     * avatar chooser can be told apart from other dialogs.
     */
    private static final int CHOOSE_PICTURE_CASE = 1;

    /**
     * Set from the profile response; 1 shows 已绑定 and any other value 未绑定. It is 0 until the first
     * response arrives.
     */
    private int isWeixinBind = 0; // 当前微信绑定状态信息

    // 图片路径
    private String mPicturePath;
    /**
     * Fixed bounds handed to the compression call together with 280; they are not read from the
     * device display.
     */
    private int mScreenWidth = 480; // 宽度
    private int mScreenHeight = 854; // 高度
    /**
     * Path of the compressed file; empty until CompressImageTask runs, and read by upLoadAvatar.
     */
    private String mUploadPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        initViews();

        initData();

        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData also ran in onCreate, so the first display sends the profile request twice;
        // later resumes, e.g. returning from the nickname screen, pick up values changed
        // elsewhere.
        initData();
    }

    private void initViews() {
        imageLoader = ImageLoader.getInstance();

        mBackIv = (TextView) findViewById(R.id.my_top_back);
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity)); // 获取iconfont字体图标库

        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mDeleteIv = (ImageView) findViewById(R.id.my_top_delete);
        mStoreTv = (TextView) findViewById(R.id.my_top_store);

        mAvatarRv = (RoundImageView) findViewById(R.id.account_avatar_rv);
        mNickTv = (TextView) findViewById(R.id.account_nick_tv);
        mPhoneTv = (TextView) findViewById(R.id.account_phone_tv);

        mAvatar = (LinearLayout) findViewById(R.id.account_avatar);
        mNickName = (LinearLayout) findViewById(R.id.account_nickname);
        mPhone = (LinearLayout) findViewById(R.id.account_phone);
        mPassword = (LinearLayout) findViewById(R.id.account_password);
        mBindWechat = (LinearLayout) findViewById(R.id.account_bind_wechat);
        mBindState = (TextView) findViewById(R.id.account_bind_tv);

        mTitleTv.setText(R.string.set_account);

        // 判断是否登录 用于获取登陆后用户信息显示在页面
        boolean isLogin = LoginUtils.isLogin(mActivity);
        // Values stored at login are shown at once, so the page is not empty while initData's
        // request is pending. The empty-string prefix turns a null into the text "null" instead of
        // throwing.
        if (isLogin) {
            userAvatar = LoginUtils.getUserAvatar(mActivity);
            String username = LoginUtils.getUsername(mActivity);
            String userPhone = LoginUtils.getUserPhone(mActivity);

            mNickTv.setText("" + username);
            mPhoneTv.setText("" + userPhone);
        }

        // A null or empty cached URL leaves the layout's default image in place until the network
        // response decides.
        if (!CommonUtils.isNull(userAvatar)) {
            imageLoader.displayImage(userAvatar, mAvatarRv,
                    ImageUtil.getNormalImageOptions());
        }
    }

    private void setListeners() {
        mBackIv.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mNickName.setOnClickListener(this);
        mPhone.setOnClickListener(this);
        mPassword.setOnClickListener(this);
        mBindWechat.setOnClickListener(this);
    }

    /**
     * 获取个人信息
     */
    private void initData() {
        // Sends the session id to the user-info endpoint. A 200 status fills bind state, nickname,
        // phone and avatar; any other status shows the server's message; a null body shows a fixed
        // failure toast.
        RequestParams params = new RequestParams(Constants.URL_USER_INFO);
        String session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", session);
        x.http().get(params, new Callback.CommonCallback<String>() {
            private int status = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_USER_INFO
                        + "\n请求结果:" + result);
                if (null == result) {
                    ToastUtils.displayToast(mActivity, "获取个人信息失败");
                    LogUtils.i(TAG, "获取个人信息失败");
                } else {
                    try {
                        JSONObject root = new JSONObject(result.toString());
                        // getString throws when message is absent, which lands in the
                        // JSONException catch and leaves the screen unchanged. status uses optInt,
                        // so a missing status reads 0 and goes to the toast branch.
                        message = root.getString("message");
                        status = root.optInt("status");

                        if (status == 200) {
                            JSONObject resultString = root
                                    .getJSONObject("result");
                            // 实例化用户信息
                            UserBean userBean = UserBean
                                    .objectFromData(resultString.toString());

                            String avatar = userBean.getAvatar();
                            String username = userBean.getNickname();
                            String phone = userBean.getPhone();
                            isWeixinBind = userBean.getIsWeixinBind();

                            if (isWeixinBind == 1) {
                                mBindState.setText("已绑定");
                            } else {
                                mBindState.setText("未绑定");
                            }

                            mNickTv.setText("" + username);
                            mPhoneTv.setText("" + phone);

                            // With no avatar URL the bundled default picture is shown; otherwise
                            // the bitmap is fetched and set in the completion callback instead of
                            // binding the view directly.
                            if (CommonUtils.isNull(avatar)) {
                                mAvatarRv.setImageResource(R.mipmap.my_user_pic);
                            } else {
                                imageLoader.loadImage(avatar,
                                        ImageUtil.getNormalImageOptions(),
                                        new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(
                                                    String imageUri, View view,
                                                    Bitmap loadedImage) {
                                                super.onLoadingComplete(
                                                        imageUri, view,
                                                        loadedImage);
                                                mAvatarRv
                                                        .setImageBitmap(loadedImage);
                                            }
                                        });
                            }

                        } else {
                            ToastUtils.displayToast(mActivity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Errors, cancellation and finish are ignored, so the cached values from initViews
            // stay on screen.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_avatar:
                // onDialogEvents handles CHOOSE_PICTURE_CASE, the case id passed here, and
                // forwards the chosen event.
                DialogUtils.showSinglePictureDialog(this, this,
                        CHOOSE_PICTURE_CASE); // 弹出Dialog
                break;
            case R.id.account_nickname:
                JumpManager.jumpToModifyNick(mActivity);
                break;
            case R.id.account_password:
                JumpManager.jumpToModifyPwd(mActivity);
                break;
            case R.id.account_bind_wechat:
                // Passes the flag last read by initData, which is 0 until a profile response has
                // arrived.
                JumpManager.jumpToBindWeChat(mActivity, isWeixinBind);
                break;
            case R.id.my_top_back:
                finish();
                break;

        }
    }

    @Override
    public void onDialogEvents(int whichCase, int whichEvent) {
        switch (whichCase) {
            case CHOOSE_PICTURE_CASE:
                handleChoosePictureDialog(whichEvent);
                break;
            default:
                break;
        }
    }

    /**
     * 处理头像选择Dialog
     *
     * @param whichEvent
     */
    private void handleChoosePictureDialog(int whichEvent) {
        // Dialog event 1 means album and 2 camera, but the request codes are the other way round
        // (album 2, camera 1), so onActivityResult matches on those codes, not on these event
        // numbers.
        switch (whichEvent) {
            case 1: // 相册
                pickPicture();
                break;
            case 2: // 拍照
                launchCamera();
                break;
        }
    }

    /**
     * 从相册中选择
     */
    private void pickPicture() {
        Intent picture = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 routes the result to handleAlbumBack.
        startActivityForResult(picture, 2);
    }

    /**
     * 打开拍照
     */
    private void launchCamera() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 1 routes the result to handleCameraBack.
        startActivityForResult(camera, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; only a non-null data Intent is handled, so this null test
        // is the only filter on a cancelled pick or capture.
        if (data != null) {
            switch (requestCode) {
                case 1: // 拍完照之后的操作
                    handleCameraBack(data);
                    break;
                case 2: // 从相册中选择的操作
                    handleAlbumBack(data);
                    break;
            }
        }
    }

    /**
     * 处理从相册中选择后的逻辑，需要异步上传到服务器
     *
     * @param data
     */
    private void handleAlbumBack(Intent data) {
        try {
            Uri selectedImage = data.getData();
            // The content Uri is resolved to a filesystem path through the DATA column, because
            // the compression step takes a path, not a Uri.
            String[] filePathColumns = {MediaStore.MediaColumns.DATA};
            Cursor c = mContext.getContentResolver().query(selectedImage,
                    filePathColumns, null, null, null);
            try {
                // A null cursor or a missing column throws here; the outer catch turns any such
                // failure into a toast and returns before compression starts.
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                String picturePath = c.getString(columnIndex);
                mPicturePath = picturePath;
            } finally {
                c.close();
            }

            // 直接在本地显示就可以了
            mAvatarRv.setImageURI(selectedImage);
        } catch (Exception e) {
            ToastUtils.displayToast(mContext, "请选择本地照片");
            return;
        }

        // 直接开启压缩图片任务
        new CompressImageTask().execute();
    }

    /**
     * 处理拍照返回后的逻辑，需要异步上传到服务器
     *
     * @param data
     */
    private void handleCameraBack(Intent data) {
        // Nothing happens unless external storage is mounted, since the photo is saved under
        // TAKE_PICTURE_PATH before upload.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (data != null) {
                DateFormat df = new DateFormat();
                // The name is the current time as yyyyMMdd_kkmmss plus .jpg, where kk is the hour
                // counted 1 to 24.
                String fileName = df.format("yyyyMMdd_kkmmss",
                        Calendar.getInstance(Locale.CHINA)) + ".jpg";// 设置照片名称
                Bundle bundle = data.getExtras();
                if (bundle != null) {

                    // Without an output Uri the camera returns only a thumbnail Bitmap in the data
                    // extra, and that thumbnail is what gets saved and uploaded.
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    FileOutputStream fileOutputStream = null;

                    // 保存图片
                    File file = new File(ConstantValues.TAKE_PICTURE_PATH);
                    if (!file.exists()) {
                        file.mkdirs();// 创建照片的存储目录
                    }
                    String mFilePath = ConstantValues.TAKE_PICTURE_PATH
                            + fileName;
                    // Set before writing so CompressImageTask later reads this saved file.
                    mPicturePath = mFilePath;
                    try {
                        fileOutputStream = new FileOutputStream(mFilePath);
                        // JPEG at quality 100 keeps full detail here; shrinking is left to the
                        // compression task.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                fileOutputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // Returning here skips the gallery broadcast, preview and upload; the
                        // finally block still runs first.
                        return;
                    } finally {
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // 把照片附加到相册中
                    Intent intent = new Intent();
                    Uri uri = Uri.fromFile(new File(mFilePath));
                    // The media scanner broadcast makes the saved file appear in the device
                    // gallery.
                    intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    mContext.sendBroadcast(intent);

                    // 在本地显示就可以了
                    mAvatarRv.setImageURI(uri);

                    // 直接开启压缩图片任务
                    new CompressImageTask().execute();
                }
            }
        }
    }

    /**
     * 上传头像
     */
    private void upLoadAvatar() {
        // Posts the compressed file as multipart field "file". On status 200 it takes result.url
        // into urlAvatar and calls commitInfo, otherwise it shows the server message; a null body
        // or a network error stops the chain, so no profile refresh follows.
        LogUtils.i(TAG, "upLoadAvatar() image path->" + mUploadPath);

        RequestParams params = new RequestParams(Constants.URL_FILE_UPLOAD);
        params.setMultipart(true);
        // The content type argument is null, so the library decides how the file part is labelled.
        params.addBodyParameter("file", new File(mUploadPath), null);

        x.http().post(params, new Callback.CommonCallback<String>() {
            private int status = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "上传头像 请求地址:" + Constants.URL_FILE_UPLOAD
                        + "\n请求结果:" + result);
                if (null != result) {
                    try {
                        JSONObject root = new JSONObject(result.toString());
                        message = root.getString("message");
                        status = root.optInt("status");

                        if (status == 200) {
                            LogUtils.i(TAG, "头像上传成功");
                            JSONObject resultString = root
                                    .getJSONObject("result");
                            urlAvatar = resultString.getString("url");
                            commitInfo();
                        } else {
                            ToastUtils.displayToast(mContext, message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "上传错误！" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 用户信息修改
     */
    private void commitInfo() {
        // Sends the uploaded avatar URL with the session to the modify endpoint; on 200 it shows
        // the message and saves the returned avatar to the login store.
        RequestParams params = new RequestParams(Constants.URL_USERINFO_MODIFY);
        String session = LoginUtils.getUserSession(mContext);

        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("avatar", "" + urlAvatar);
        // Only logs the string parameters with the session masked; params itself is not changed.
        getRequestParameters(params);

        x.http().post(params, new Callback.CommonCallback<String>() {
            private int status = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_USERINFO_MODIFY
                        + "\n请求结果:" + result);
                if (null == result) {
                    ToastUtils.displayToast(mContext, "提交失败，请重试");
                } else {
                    try {
                        JSONObject root = new JSONObject(result.toString());
                        message = root.getString("message");
                        status = root.optInt("status");

                        if (status == 200) {
                            ToastUtils.displayToast(mContext, message);
                            LogUtils.i(TAG, "提交昵称头像信息成功");

                            JSONObject jsonResult = root.getJSONObject("result");
                            UserBean userBean = UserBean.objectFromData(jsonResult.toString());
                            String avatar = userBean.getAvatar();
                            LoginUtils.setUserAvatar(mContext, avatar);
                        } else {
                            ToastUtils.displayToast(mContext, message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel alike, so the profile is always
                // refetched and the server's current avatar replaces the local preview.
                initData();
            }
        });
    }


    /**
     * 开启异步压缩图片
     */
    private class CompressImageTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread and reads mPicturePath, which each result handler sets
            // before execute; the returned path becomes mUploadPath for the upload.
            String newPath = CommonUtils.onCompressImage(mPicturePath,
                    mScreenWidth, mScreenHeight, 280);
            mUploadPath = newPath;
            // Always returns true, so onPostExecute always starts the upload, back on the main
            // thread.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                upLoadAvatar();
            }
        }
    }

    private void getRequestParameters(RequestParams params) {
        // Builds key=value pairs, each followed by "&", and logs them.
        List<KeyValue> keyValues = params.getStringParams();
        StringBuffer paramsBuffer = new StringBuffer();

        for (KeyValue kv : keyValues) {
            String key = kv.key;
            paramsBuffer.append(key);
            paramsBuffer.append("=");
            String value = kv.getValueStr();
            // 会话标识不写入日志
            if ("sessionid".equals(key)) {
                value = "***";
            }
            paramsBuffer.append(value);
            paramsBuffer.append("&");
        }

        String paramString = paramsBuffer.toString();
        // Cutting the last character drops the trailing "&"; e.g. sessionid=abc and avatar=u build
        // "sessionid=***&avatar=u&" and log as "sessionid=***&avatar=u".
        String sParamString = paramString.substring(0,
                paramString.length() - 1);
        LogUtils.i(TAG, "请求参数" + sParamString);
    }

}
