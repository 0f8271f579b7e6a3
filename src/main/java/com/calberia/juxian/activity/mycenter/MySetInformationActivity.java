/*
 * Lets the user choose an avatar from the gallery or camera and type a nickname, then submits both
 * to the server. The confirm button first logs in again with the stored phone and password. When
 * that request finishes, the entered nickname and chosen picture decide the path: with neither, it
 * goes home and clears the activity stack. With a picture, a background task compresses it, the
 * file is uploaded as multipart, and the returned URL is posted with the nickname. With only a
 * nickname, that is posted directly. mPicturePath, mUploadPath, urlAvatar, sNickEt and mDialog
 * carry state between these asynchronous steps.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.UserBean;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.ActivitiesManager;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 设置信息界面
 */

public class MySetInformationActivity extends BaseFragmentActivity
        implements View.OnClickListener, DialogDismissListener {

    /**
     * Log tag prefix passed to every LogUtils call in this class.
     */
    private String TAG = "MySetInformationActivity-->";

    /**
     * Both fields hold this same instance, one typed as the activity and one as a plain Context.
     */
    private MySetInformationActivity mActivity = this;
    private Context mContext = this;

    /**
     * Only upLoadAvatar assigns this, so on the nickname-only path it may still be null;
     * dismissDialog tolerates that by checking for null and for showing.
     */
    private ProgressDialog mDialog = null;//进度条

    private TextView mBackIv;//返回btn
    private TextView mTitleTv;//标题
    private ImageView mDeleteIv;//删除btn
    private ImageView mAvatarRv;
    private EditText mNickEt;
    private TextView mOkTv;

    /**
     * Case id handed to the picture dialog and handed back to onDialogEvents, so that callback can
     * tell which dialog fired.
     */
    private static final int CHOOSE_PICTURE_CASE = 1;
    /**
     * Absolute path of the chosen or captured image, set by the album and camera handlers; the
     * onFinished callbacks treat a non-empty value as the signal to compress and upload.
     */
    private String mPicturePath;

    /**
     * Fixed bounds passed to image compression; nothing in this class measures the real display.
     */
    private int mScreenWidth = 480;
    private int mScreenHeight = 854;

    /**
     * Read from the edit text only in the login and autoLogin onFinished callbacks, so commitInfo
     * sends the nickname as it was at that moment.
     */
    private String sNickEt;//昵称
    /**
     * Cleared before each upload and set only when the upload reply has status 200; the upload's
     * onFinished uses a non-null value to decide whether to commit.
     */
    private String urlAvatar;//头像地址
    /**
     * Output path of CompressImageTask and the file that upLoadAvatar sends.
     */
    private String mUploadPath = "";//上传路径


    /**
     * Safe to call whether or not a dialog was ever created, which lets both the upload and commit
     * callbacks end the progress UI.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be inflated before initViews looks up its views, and views must exist before
        // setListeners attaches to them.
        setContentView(R.layout.activity_my_set_information);
        initViews();
        setListeners();
    }

    private void initViews() {
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        // The back view is a TextView drawn with an icon font rather than an image.
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mDeleteIv = (ImageView) findViewById(R.id.my_top_delete);
        mAvatarRv = (ImageView) findViewById(R.id.my_set_image);
        mNickEt = (EditText) findViewById(R.id.my_set_put_nick);
        mOkTv = (TextView) findViewById(R.id.my_set_put_ok);

        // Back is hidden, and onClick has no case for its id, so it does nothing even though a
        // listener is attached.
        mBackIv.setVisibility(View.INVISIBLE);
        mTitleTv.setText(R.string.my_top_set_info);
    }

    private void setListeners() {
        mBackIv.setOnClickListener(this);
        mAvatarRv.setOnClickListener(this);
        mOkTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_set_image:
                // The activity is passed both as host and as DialogDismissListener, so the user's
                // choice comes back through onDialogEvents with CHOOSE_PICTURE_CASE.
                DialogUtils.showSinglePictureDialog(mActivity, mActivity, CHOOSE_PICTURE_CASE);
                break;
            case R.id.my_set_put_ok:
                // Confirm does not submit directly; login runs first and its onFinished starts the
                // upload or commit.
                login();
                break;
            default:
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

    private void handleChoosePictureDialog(int whichEvent) {
        // Event 1 opens the gallery and 2 the camera; any other event, such as cancelling, is
        // ignored.
        switch (whichEvent) {
            case 1://相册
                pickPicture();
                break;
            case 2://拍照
                launchCamera();
                break;
            default:
                break;
        }
    }

    private void pickPicture() {
        Intent picture = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 is what onActivityResult routes to handleAlbumBack.
        startActivityForResult(picture, 2);
    }

    private void launchCamera() {
        Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
        // Request code 1 routes to handleCameraBack; with no output URI given, the camera returns
        // a small bitmap in the "data" extra, which is what that handler reads.
        startActivityForResult(camera, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, as when the user backs out of the picker, ends here without
        // touching mPicturePath.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1://拍照返回
                handleCameraBack(data);
                break;
            case 2://相册返回
                handleAlbumBack(data);
                break;
            default:
                break;
        }
    }

    private void handleAlbumBack(Intent data) {
        Cursor c = null;
        try {
            // Resolves the picked content URI to a file path through the MediaStore DATA column,
            // then loads the full bitmap for the round preview.
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            c = mContext.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String picturePath = c.getString(columnIndex);
            mPicturePath = picturePath;
            Bitmap bmp = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), selectedImage);
            Bitmap bitmap = CommonUtils.toRoundBitmap(bmp);
            mAvatarRv.setImageBitmap(bitmap);
        } catch (Exception e) {
            ToastUtils.displayToast(mContext, "请选择本地照片");
        } finally {
            // The cursor is closed in finally so it is released on both the success and exception
            // paths.
            if (c != null) {
                c.close();
            }
        }
    }

    private void handleCameraBack(Intent data) {
        // When external storage is not mounted, nothing is saved and mPicturePath stays as it was.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (data == null) {
                return;
            }
            DateFormat format = new DateFormat();
            // Names the file from the current time; in Android DateFormat "kk" is the hour from 1
            // to 24.
            String imageName = format.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Bitmap bitmap = (Bitmap) bundle.get("data");
                FileOutputStream outputStream = null;
                File file = new File(ConstantValues.TAKE_PICTURE_PATH);
                // Creates the capture directory on first use so the FileOutputStream below can
                // open the file.
                if (!file.exists()) {
                    file.mkdirs();
                }
                String imagePath = ConstantValues.TAKE_PICTURE_PATH + imageName;
                try {
                    outputStream = new FileOutputStream(imagePath);
                    // mPicturePath is set only after compress returns, so a failed open leaves any
                    // earlier path in place.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    mPicturePath = imagePath;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Returns before the media scan and preview; the finally block still runs
                    // first.
                    return;
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Intent intent = new Intent();
                Uri uri = Uri.fromFile(new File(imagePath));
                // Broadcasts a media scan so the saved JPEG appears in the gallery.
                intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                mContext.sendBroadcast(intent);
                Bitmap bmp = null;
                try {
                    // Rereads the saved file through its file URI for the preview; on IOException
                    // bmp stays null and that null goes to toRoundBitmap.
                    bmp = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap2 = CommonUtils.toRoundBitmap(bmp);
                mAvatarRv.setImageBitmap(bitmap2);
            }
        }
    }


    //压缩头像图片，完成后上传
    private class CompressImageTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Runs on a worker thread; compresses mPicturePath within the fixed screen bounds, with
         * 280 passed as the last argument, stores the result in mUploadPath, and always returns
         * true.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            //压缩图片
            String newPath = CommonUtils.onCompressImage(mPicturePath, mScreenWidth,
                    mScreenHeight, 280);
            mUploadPath = newPath;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Because doInBackground always returns true, upload always follows compression, back
            // on the main thread.
            if (result) {
                upLoadAvatar();
            }
        }
    }


    //上传图片
    private void upLoadAvatar() {
        //加载进度条
        mDialog = ProgressDialogUtils.creatProgressDialog(mContext, "正在上传...", true);
        // Multipart post with the compressed file under the form name "file" and no explicit
        // content type.
        RequestParams params = new RequestParams(Constants.URL_FILE_UPLOAD);
        params.setMultipart(true);
        params.addBodyParameter("file", new File(mUploadPath), null);// 加入文件
        // Reset first so a URL left from an earlier attempt cannot make onFinished commit after a
        // failed upload.
        urlAvatar = null;
        x.http().post(params, new CommonCallback<String>() {
            private int status = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "上传头像 请求地址:" + Constants.URL_FILE_UPLOAD + "\n" + "请求结果:" + result);
                if (result != null) {
                    try {
                        JSONObject root = new JSONObject(result.toString());
                        message = root.getString("message");
                        status = root.optInt("status");
                        // Only status 200 yields result.url; any other status shows the server
                        // message, and a JSONException is only logged, leaving urlAvatar null in
                        // both cases.
                        if (status == 200) {
                            LogUtils.i(TAG, "头像上传成功");
                            JSONObject resultString = root.getJSONObject("result");
                            urlAvatar = resultString.getString("url");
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
                ToastUtils.displayToast(mContext, "提交失败，请重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel; with a URL, commitInfo takes over and later
                // dismisses the dialog, otherwise the dialog is dismissed here.
                if (urlAvatar != null) {
                    commitInfo();
                } else {
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Posts the session, nickname and avatar URL as one profile update. Appending "" turns a null
     * into the text "null": on the nickname-only path urlAvatar is null, so avatar is sent as
     * "null".
     */
    private void commitInfo() {
        RequestParams params = new RequestParams(Constants.URL_USERINFO_MODIFY);
        String session = LoginUtils.getUserSession(mContext);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("nickname", sNickEt + "");
        params.addBodyParameter("avatar", urlAvatar + "");
        // Only logs the parameters, with the session id masked.
        getRequestParameters(params);
        x.http().post(params, new CommonCallback<String>() {
            private int status = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                //消除进度条
                dismissDialog();
                LogUtils.i(TAG, "请求地址:" + Constants.URL_USERINFO_MODIFY + "\n" + "请求结果:" + result);
                if (result == null) {
                    ToastUtils.displayToast(mContext, "提交失败，请重试");
                } else {
                    try {
                        JSONObject root = new JSONObject(result.toString());
                        message = root.getString("message");
                        status = root.optInt("status");
                        // On 200 it navigates home before reading the result, so a JSONException
                        // after that point leaves home opened but the stored name and avatar
                        // unchanged and this activity still open.
                        if (status == 200) {
                            //Toast提醒
                            ToastUtils.displayToast(mContext, message);
                            JumpManager.jumpToHome(MySetInformationActivity.this);
                            LogUtils.i(TAG, "修改头像昵称成功");
                            JSONObject jsonResult = root.getJSONObject("result");
                            UserBean userBean = UserBean.objectFromData(jsonResult.toString());
                            //昵称
                            String username = userBean.getNickname();
                            //头像地址
                            String avatar = userBean.getAvatar();
                            // Stores the server's returned nickname and avatar, not the values
                            // that were sent.
                            LoginUtils.setUsername(mContext, username);
                            LoginUtils.setUserAvatar(mContext, avatar);

                            // Finished after navigating home so back does not return to this form.
                            finish();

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
                // Network failure closes the dialog and asks the user to retry; the form keeps its
                // input.
                dismissDialog();
                ToastUtils.displayToast(mContext, "提交失败，请重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Refreshes the session using the stored session id and phone. On 200 it stores the full
     * profile, taking the name from getUsername where login uses getNickname. On 300 it shows the
     * message, opens login and finishes.
     */
    private void autoLogin() {
        String userSession = LoginUtils.getUserSession(mActivity);
        String userPhone = LoginUtils.getUserPhone(mActivity);
        RequestParams params = new RequestParams(Constants.URL_AUTO_LOGIN);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("phone", userPhone);
        x.http().post(params, new CommonCallback<String>() {
            private int status = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_AUTO_LOGIN + "\n" + "请求结果:" + result);
                if (result == null) {
                    LogUtils.i(TAG, "登录失败");
                } else {
                    try {
                        JSONObject root = new JSONObject(result);
                        message = root.getString("message");
                        status = root.optInt("status");
                        if (status == 200) {
                            JSONObject resultString = root.getJSONObject("result");

                            UserBean userBean = UserBean.objectFromData(resultString.toString());

                            String id = userBean.getUserid();
                            String username = userBean.getUsername();
                            String sessionId = userBean.getSessionid();
                            String phone = userBean.getPhone();
                            String token = userBean.getToken();
                            String avatar = userBean.getAvatar();
                            String email = userBean.getEmail();
                            String company = userBean.getCompany();

                            LoginUtils.setLogin(mActivity, true);
                            LoginUtils.setUserId(mActivity, id);
                            LoginUtils.setUsername(mActivity, username);
                            LoginUtils.setUserToken(mActivity, token);
                            LoginUtils.setUserSession(mActivity, sessionId);
                            LoginUtils.setUserPhone(mActivity, phone);
                            LoginUtils.setUserAvatar(mActivity, avatar);
                            LoginUtils.setUserEmail(mActivity, email);
                            LoginUtils.setUserCompany(mActivity, company);

                            LogUtils.i(TAG, "自动登录成功!");
                        } else if (status == 300) {
                            //过期
                            //Toast提醒
                            ToastUtils.displayToast(mActivity, message);
                            //login
                            JumpManager.jumpToLogin(mActivity);
                            // onFinished still runs after this branch, so the picture and nickname
                            // branching below follows even when the session has expired.
                            finish();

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
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Same branching as login's onFinished, except that the empty case finishes only
                // this activity and does not dismiss the dialog.
                sNickEt = mNickEt.getText().toString().trim();
                //跳到首页
                if (CommonUtils.isNull(mPicturePath) && CommonUtils.isNull(sNickEt)) {
                    //Activities中finish
                    JumpManager.jumpToHome(MySetInformationActivity.this);
                    finish();
                } else if (!CommonUtils.isNull(mPicturePath)) {
                    //压缩图片
                    new CompressImageTask().execute();
                } else {
                    commitInfo();
                }
            }
        });

    }


    /**
     * 登录
     */
    private void login() {
        // Logs in again with the stored phone and password; onSuccess stores a fresh session, and
        // onFinished runs after it, so commitInfo reads the new session id.
        RequestParams params = new RequestParams(Constants.URL_LOGIN);
        String phone = LoginUtils.getUserPhone(mActivity);
        String userPwd = LoginUtils.getUserPwd(mActivity);
        LoginUtils.setUserPwd(mActivity, userPwd);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", userPwd);
        // Logs the request parameters with the password masked.
        getRequestParameters(params);
        x.http().post(params, new CommonCallback<String>() {
            private int status = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_LOGIN + "\n" + "请求结果:" + result);
                if (result == null) {
                    LogUtils.i(TAG, "登录失败");
                } else {
                    try {
                        JSONObject root = new JSONObject(result);
                        message = root.getString("message");
                        status = root.optInt("status");
                        // On 200 it stores the id, nickname as username, session, phone, token and
                        // avatar; any other status only shows the message.
                        if (status == 200) {

                            JSONObject resultString = root.getJSONObject("result");

                            UserBean userBean = UserBean.objectFromData(resultString.toString());

                            String id = userBean.getUserid();
                            String username = userBean.getNickname();
                            String sessionId = userBean.getSessionid();
                            String phone = userBean.getPhone();
                            String token = userBean.getToken();
                            String avatar = userBean.getAvatar();

                            LoginUtils.setLogin(mActivity, true);
                            LoginUtils.setUserId(mActivity, id);
                            LoginUtils.setUsername(mActivity, username);
                            LoginUtils.setUserToken(mActivity, token);
                            LoginUtils.setUserSession(mActivity, sessionId);
                            LoginUtils.setUserPhone(mActivity, phone);
                            LoginUtils.setUserAvatar(mActivity, avatar);
                        } else {
                            //Toast提醒
                            ToastUtils.displayToast(mActivity, message);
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
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the submission branching
                // below proceeds even when the login failed. A picture takes priority: the
                // nickname is then sent together with the uploaded URL in commitInfo.
                sNickEt = mNickEt.getText().toString().trim();
                //跳到首页
                //照片及昵称为空
                if (CommonUtils.isNull(mPicturePath) && CommonUtils.isNull(sNickEt)) {
                    //消除进度条
                    dismissDialog();
                    //Activities中finish
                    JumpManager.jumpToHome(MySetInformationActivity.this);
                    // With nothing entered, it opens home and then pops every activity the manager
                    // tracks.
                    ActivitiesManager.getInstance().popAllActivities();
                } else if (!CommonUtils.isNull(mPicturePath)) {//图片不为空，上传图片
                    //压缩图片
                    new CompressImageTask().execute();
                } else {//昵称不为空，提交昵称
                    commitInfo();
                }
            }
        });
    }

    /**
     * Builds a "key=value&key=value" string for logging only; for example phone and password
     * params become "phone=...&password=***". The request itself is not changed.
     */
    private void getRequestParameters(RequestParams params) {
        List<KeyValue> keyValues = null;
        keyValues = params.getStringParams();
        StringBuffer paramsBuffer = new StringBuffer();

        for (KeyValue kv : keyValues) {
            String key = kv.key;
            paramsBuffer.append(key);
            paramsBuffer.append("=");
            String value = kv.getValueStr();
            //敏感参数不输出到日志
            if ("password".equals(key) || "sessionid".equals(key)) {
                value = "***";
            }
            paramsBuffer.append(value);
            paramsBuffer.append("&");
        }
        String paramString = paramsBuffer.toString();
        // Drops the trailing "&". Both callers add parameters first; with none, substring(0, -1)
        // would throw.
        String sParamString = paramString.substring(0, paramString.length() - 1);
        LogUtils.i(TAG, "请求参数" + sParamString);
    }

    /**
     * md5加密
     *
     * @param string 密码
     * @return 密文
     */
    public static String md5(String string) {
        // Null or empty input returns an empty string without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        String md5Str = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which on Android is UTF-8.
            byte[] bytes = md5.digest(string.getBytes());
            for (byte b : bytes) {
                // Masking with 0xff maps a signed byte to 0..255, for example -1 becomes 255 and
                // prints "ff".
                String temp = Integer.toHexString(b & 0xff);// int 0~255
                // Single-digit hex is padded, so byte 10 gives "0a", and each of the 16 digest
                // bytes adds exactly two characters, 32 in total.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                md5Str += temp;
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the exception is only printed and the empty md5Str is
            // returned.
            e.printStackTrace();
        }
        return md5Str;
    }


}
