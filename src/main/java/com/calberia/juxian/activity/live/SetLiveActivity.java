/*
 * Lets the user set up a watermark logo: whether it is shown, which of four corners it sits in,
 * and which image is used. State lives in PrefLogoUtils under the keys "open_logo", "location" and
 * "path". It is read once in onCreate and written back at once on each switch toggle, corner
 * change and image pick, so the confirm button only has to close the screen. Images come from the
 * gallery or the camera: a dialog result arrives in onDialogEvents, the picker result in
 * onActivityResult, and the chosen file is then shown in the thumbnail and in all four corner
 * previews. Location codes are 1 left, 2 right, 3 left-bottom and 4 right-bottom.
 */
package com.calberia.juxian.activity.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.PrefLogoUtils;
import com.calberia.juxian.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/*
  水印选择页面
 */
public class SetLiveActivity extends BaseFragmentActivity implements View.OnClickListener,
        DialogDismissListener {

    /**
     * Self references, so the anonymous listeners below can reach the activity and context without
     * qualifying this.
     */
    private SetLiveActivity mActivity = this;
    private Context mContext = this;
    private TextView mBackIv;
    private TextView mTitleTv;
    private ImageView mDeleteIv;
    private CheckBox cb_open_logo;
    /**
     * One radio button per corner inside rgLocation. The chosen one gets white text and the others
     * get set_logo_text.
     */
    RadioButton left;
    RadioButton left_bottom;
    RadioButton right;
    RadioButton right_bottom;
    SharedPreferences.Editor editor;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Case ids passed to DialogUtils and handed back as whichCase in onDialogEvents, telling the
     * two dialogs apart. The literal request codes 1 and 2 used with startActivityForResult are a
     * separate set of numbers, even though they share these values.
     */
    private static final int CHOOSE_PICTURE_CASE = 1;
    private static final int WATER_LOGO = 2;
    SharedPreferences sp;

    private ArrayList<UploadEntity> mPathList;
    /**
     * Corner previews of the logo. The radio listener keeps only the one matching the chosen
     * location visible.
     */
    private ImageView leftImage;
    private ImageView left_bottomImage;
    private ImageView rightImage;
    private ImageView right_bottomImage;
    private TextView setSure;
    /**
     * Thumbnail of the current logo. Tapping it opens the picture-source dialog.
     */
    private ImageView addLogo;
    private RadioGroup rgLocation;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are looked up and restored before any listener is attached. Because of that,
        // the setChecked calls made while restoring do not fire the listeners, so they do not
        // write the prefs again or change preview visibility.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_live);
        // Defaults when nothing is stored: switch off, location 0 (shown as left) and an empty
        // path.
        boolean  openlLogo = PrefLogoUtils.getBoolean(mActivity,"open_logo",false);
        int location = PrefLogoUtils.getInt(mActivity,"location",0);
        String  logoPath = PrefLogoUtils.getString(mActivity,"path","");
        initViews(openlLogo,location,logoPath);
        setListeners(location,logoPath);
        setRadioListener();
    }

    private void initViews(boolean openlLogo, int location, String logoPath) {
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        mBackIv.setTypeface(IconfontUtils.getTypeface(this));
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mDeleteIv = (ImageView) findViewById(R.id.my_top_delete);
        leftImage = (ImageView) findViewById(R.id.iv_logo_left);
        left_bottomImage = (ImageView)findViewById(R.id.iv_logo_left_bottom);
        rightImage = (ImageView) findViewById(R.id.iv_logo_right);
        right_bottomImage = (ImageView) findViewById(R.id.iv_logo_right_bottom);
        cb_open_logo = (CheckBox) findViewById(R.id.my_cb_logo);
        cb_open_logo.setTypeface(IconfontUtils.getTypeface(this));
        left = (RadioButton) findViewById(R.id.live_clarity_rbleft);
        right = (RadioButton) findViewById(R.id.live_clarity_rb_right);
        left_bottom = (RadioButton) findViewById(R.id.live_clarity_rbleft_bottom);
        right_bottom = (RadioButton) findViewById(R.id.live_clarity_rbright_bottom);
        setSure = (TextView) findViewById(R.id.live_set_sure);
        addLogo = (ImageView) findViewById(R.id.add_logo);
        rgLocation = (RadioGroup) findViewById(R.id.rg_logo_location);
        mTitleTv.setText(R.string.set_live);
        mBackIv.setVisibility(View.VISIBLE);
        // With no stored path the thumbnail shows the bundled push_logo drawable instead of
        // loading a file.
        if(logoPath == null || logoPath.length() == 0){
            addLogo.setImageDrawable(getResources().getDrawable(R.mipmap.push_logo));
        } else {
            mImageLoader.displayImage("file://" + logoPath, addLogo, mOptions);
        }

        // The text and colour of the switch are set by hand, because the change listener that
        // normally keeps them in step is not attached yet.
        if(!openlLogo){
            cb_open_logo.setChecked(false);
            cb_open_logo.setText(R.string.switch_btn_off);
            cb_open_logo.setTextColor(IconfontUtils.getColor(this,R.color.gray1));
        } else {
            cb_open_logo.setChecked(true);
            cb_open_logo.setText(R.string.switch_btn_on);
            cb_open_logo.setTextColor(IconfontUtils.getColor(this, R.color.theme_color));
        }

        // Location 0 (nothing saved) and any unknown value take the default branch, which acts the
        // same as case 1 and selects the left corner.
        switch (location) {
            case 1:
                left.setChecked(true);
                left.setTextColor(Color.WHITE);
                if(logoPath != null) {
                    mImageLoader.displayImage("file://" + logoPath, leftImage, mOptions);
                }
                leftImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                if(logoPath !=null) {
                    mImageLoader.displayImage("file://" +logoPath, rightImage, mOptions);
                }
                right.setTextColor(Color.WHITE);
                right.setChecked(true);
                // For any corner other than left, the left button's text colour is set back to
                // set_logo_text so that only the chosen button shows white.
                left.setTextColor(getResources().getColor(R.color.set_logo_text));
                rightImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                if(logoPath != null) {
                   mImageLoader.displayImage("file://" +logoPath, left_bottomImage, mOptions);
                }
                left_bottom.setTextColor(Color.WHITE);
                left_bottom.setChecked(true);
                left.setTextColor(getResources().getColor(R.color.set_logo_text));
                left_bottomImage.setVisibility(View.VISIBLE);
                break;
            case 4:
                if(logoPath !=null) {
                    mImageLoader.displayImage("file://" + logoPath, right_bottomImage, mOptions);
                }
                right_bottom.setTextColor(Color.WHITE);
                right_bottom.setChecked(true);
                left.setTextColor(getResources().getColor(R.color.set_logo_text));
                right_bottomImage.setVisibility(View.VISIBLE);
                break;
            default:
                left.setChecked(true);
                left.setTextColor(Color.WHITE);
                if (logoPath != null) {
                   mImageLoader.displayImage("file://" + logoPath, leftImage, mOptions);
                }
                leftImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Wires the three click targets to onClick. The switch listener writes "open_logo" on every
     * change, so the setting survives even if the screen is left without confirming.
     */
    private void setListeners(final int location, final String logoPath) {
        mBackIv.setOnClickListener(this);
        setSure.setOnClickListener(this);
        addLogo.setOnClickListener(this);
        cb_open_logo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    cb_open_logo.setText(R.string.switch_btn_on);
                    cb_open_logo.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                    PrefLogoUtils.setBoolean(mActivity,"open_logo",true);
                } else {
                    cb_open_logo.setText(R.string.switch_btn_off);
                    cb_open_logo.setTextColor(IconfontUtils.getColor(mActivity, R.color.gray1));
                    PrefLogoUtils.setBoolean(mActivity,"open_logo",false);
                }
            }
        });
    }

    private void setRadioListener() {
        // Each branch hides the other three previews, shows the chosen one and recolours the
        // buttons. It reads "path" again from prefs rather than using the value from onCreate, so
        // an image picked after opening is shown. Finally it stores the location code; for
        // example, tapping the right-bottom button writes 4.
        rgLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.live_clarity_rb_right:
                        leftImage.setVisibility(View.GONE);
                        left_bottomImage.setVisibility(View.GONE);
                        rightImage.setVisibility(View.VISIBLE);
                        right_bottomImage.setVisibility(View.GONE);
                        String waterlogoPath = PrefLogoUtils.getString(mActivity,"path","");
                        if(waterlogoPath != null) {
                            mImageLoader.displayImage("file://" +waterlogoPath, rightImage, mOptions);
                        }
                        right.setTextColor(Color.WHITE);
                        left.setTextColor(getResources().getColor(R.color.set_logo_text));
                        left_bottom.setTextColor(getResources().getColor(R.color.set_logo_text));
                        right_bottom.setTextColor(getResources().getColor(R.color.set_logo_text));
                        PrefLogoUtils.setInt(mActivity,"location",2);
                        break;
                    case R.id.live_clarity_rbleft_bottom:
                        leftImage.setVisibility(View.GONE);
                        left_bottomImage.setVisibility(View.VISIBLE);
                        rightImage.setVisibility(View.GONE);
                        right_bottomImage.setVisibility(View.GONE);
                        String waterlogoPath2 = PrefLogoUtils.getString(mActivity,"path","");
                        if(waterlogoPath2 != null) {
                            mImageLoader.displayImage("file://" + waterlogoPath2, left_bottomImage, mOptions);
                        }
                        left_bottom.setTextColor(Color.WHITE);
                        left.setTextColor(getResources().getColor(R.color.set_logo_text));
                        right.setTextColor(getResources().getColor(R.color.set_logo_text));
                        right_bottom.setTextColor(getResources().getColor(R.color.set_logo_text));
                        PrefLogoUtils.setInt(mActivity,"location",3);
                        break;
                    case R.id.live_clarity_rbright_bottom:
                        leftImage.setVisibility(View.GONE);
                        left_bottomImage.setVisibility(View.GONE);
                        rightImage.setVisibility(View.GONE);
                        right_bottomImage.setVisibility(View.VISIBLE);
                        String waterlogoPath3 = PrefLogoUtils.getString(mActivity,"path","");
                        if(waterlogoPath3 != null) {
                            mImageLoader.displayImage("file://" + waterlogoPath3, right_bottomImage, mOptions);
                        }
                        right_bottom.setTextColor(Color.WHITE);
                        right.setTextColor(getResources().getColor(R.color.set_logo_text));
                        left_bottom.setTextColor(getResources().getColor(R.color.set_logo_text));
                        left.setTextColor(getResources().getColor(R.color.set_logo_text));
                        PrefLogoUtils.setInt(mActivity,"location",4);
                        break;
                    case R.id.live_clarity_rbleft:
                        leftImage.setVisibility(View.VISIBLE);
                        left_bottomImage.setVisibility(View.GONE);
                        rightImage.setVisibility(View.GONE);
                        right_bottomImage.setVisibility(View.GONE);
                        String waterlogoPath4 = PrefLogoUtils.getString(mActivity,"path","");
                        if(waterlogoPath4 != null) {
                            mImageLoader.displayImage("file://" + waterlogoPath4, leftImage, mOptions);
                        }
                        left.setTextColor(Color.WHITE);
                        right.setTextColor(getResources().getColor(R.color.set_logo_text));
                        left_bottom.setTextColor(getResources().getColor(R.color.set_logo_text));
                        right_bottom.setTextColor(getResources().getColor(R.color.set_logo_text));
                        PrefLogoUtils.setInt(mActivity,"location",1);
                        break;
                    // An unexpected id is treated as the left corner and stores 1.
                    default:
                        leftImage.setVisibility(View.VISIBLE);
                        left_bottomImage.setVisibility(View.GONE);
                        rightImage.setVisibility(View.GONE);
                        right_bottomImage.setVisibility(View.GONE);
                        String waterlogoPath5 = PrefLogoUtils.getString(mActivity,"path","");
                        if(waterlogoPath5 != null) {
                            mImageLoader.displayImage("file://" + waterlogoPath5, leftImage, mOptions);
                        }
                        left.setTextColor(Color.WHITE);
                        right.setTextColor(getResources().getColor(R.color.set_logo_text));
                        left_bottom.setTextColor(getResources().getColor(R.color.set_logo_text));
                        right_bottom.setTextColor(getResources().getColor(R.color.set_logo_text));
                        PrefLogoUtils.setInt(mActivity,"location",1);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes the back arrow, the confirm text and the thumbnail. Any other view id is ignored.
        switch (v.getId()) {
            case R.id.my_top_back:
                onLogoBackoffClick();
                break;
            case R.id.live_set_sure:
                logSure();
                break;
            case R.id.add_logo:
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 确定并关闭页面
     */
    private void logSure() {
        // Every choice was already saved by the listeners, so confirming only closes. finish()
        // only asks for the close, so the toast call after it still runs.
        finish();
        ToastUtils.displayToast(SetLiveActivity.this, "水印配置成功！");
    }

    /**
     * 改写物理按键——返回的逻辑
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog, and returning true consumes it so the system does
        // not close the activity on its own. Other keys are passed to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onLogoBackoffClick();
                break;
            default:
                break;
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 返回时提示对话框处理
     */
    private void onLogoBackoffClick() {
        // Passing WATER_LOGO makes the dialog's answer come back through onDialogEvents into
        // handleChooseWaterSet.
        DialogUtils.showWaterLogDialog(mActivity, this, WATER_LOGO);
    }

    /**
     * 返回时提示对话框监听
     */
    private void handleChooseWaterSet(int whichEvent) {
        // whichEvent comes from the dialog built by DialogUtils: 5 leaves with the saved settings
        // kept. Any other value does nothing, and the screen stays open.
        switch (whichEvent) {
            // 直接退出
            case 5:
                mActivity.finish();
                break;
            // 放弃编辑
            case 6:
                // Settings are written as soon as they change, so giving up the edit depends on
                // this clear call. Without it, the changes would stay in effect after leaving.
                PrefLogoUtils.clear(mActivity);

                mActivity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 图片选择对话框 事件处理
     *
     * @param whichEvent
     */
    private void handleChoosePictureDialog(int whichEvent) {
        // Event 2 starts the camera and event 1 the gallery. Any other value, for example a
        // cancel, does nothing.
        switch (whichEvent) {
            // 拍照选择
            case 2:
                launchCamera();
                break;
            // 相册选择
            case 1:
                pickPicture();
                break;
            default:
                break;
        }
    }

    /**
     * 从相册选择图片
     */
    private void pickPicture() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 is matched by the case 2 branch in onActivityResult, which handles
        // gallery results.
        startActivityForResult(pickIntent, 2);
    }

    /**
     * 拍照选择
     */
    private void launchCamera() {
        // No output URI is supplied, so the camera app returns only a small bitmap in the "data"
        // extra. handleCameraBack reads it from there. Request code 1 routes the result there.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 1);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with null data are dropped. Otherwise request code 1 goes to the camera handler
        // and 2 to the gallery handler.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    handleCameraBack(data);
                    break;
                case 2:
                    handleAlbumBack(data);
                    break;
                default:
                    break;
            }
        }
    }

    public void showDialog() {
        // CHOOSE_PICTURE_CASE makes the chosen option come back through onDialogEvents into
        // handleChoosePictureDialog.
        DialogUtils.showSinglePictureDialog(this, this, CHOOSE_PICTURE_CASE);
    }

    @Override
    public void onDialogEvents(int whichCase, int whichEvent) {
        // Shared callback for both dialogs. whichCase says which dialog answered and whichEvent
        // which option was picked.
        switch (whichCase) {
            case CHOOSE_PICTURE_CASE:
                handleChoosePictureDialog(whichEvent);
                break;
            case WATER_LOGO:
                handleChooseWaterSet(whichEvent);
                break;
            default:
                break;
        }
    }

    /**
     * 处理相册返回的图片
     *
     * @param data
     */
    private void handleAlbumBack(Intent data) {
        // Turns the content URI into a file path by querying the MediaStore DATA column, and
        // closes the cursor in the finally block whether or not the read succeeds. Any exception
        // on the way, such as a null cursor or a null path reaching substring, is caught and shown
        // as a toast asking for a local photo.
        try {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = mContext.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            String picturePath;
            try {
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                picturePath = c.getString(columnIndex);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Takes the text after the last slash. For example, "/sdcard/DCIM/a.jpg" gives
            // "a.jpg". A path with no slash gives lastIndexOf -1, so the start index is 0 and the
            // whole string is kept.
            String fileName = picturePath.substring(picturePath.lastIndexOf("/") + 1,
                    picturePath.length());
            File file = new File(picturePath);
            // File.length() and lastModified() return 0 for a file that does not exist, instead of
            // throwing.
            long fileSize = file.length();
            long fileDate = file.lastModified();
            if (!CommonUtils.isNull(picturePath)) {
                UploadEntity entity = new UploadEntity();
                entity.setVideo(false);
                entity.setPath(picturePath);
                entity.setFileName(fileName);
                entity.setFileSize(fileSize);
                entity.setFileDate(fileDate);
            }
            mImageLoader.displayImage("file://" + picturePath, addLogo, mOptions);
            // The path is stored first, and the same image is then pushed into the thumbnail and
            // all four previews, so whichever corner is visible, or chosen later, shows the new
            // logo.
            PrefLogoUtils.setString(mActivity,"path",picturePath);
            mImageLoader.displayImage("file://" + picturePath, leftImage, mOptions);
            mImageLoader.displayImage("file://" + picturePath, rightImage, mOptions);
            mImageLoader.displayImage("file://" + picturePath, left_bottomImage, mOptions);
            mImageLoader.displayImage("file://" + picturePath, right_bottomImage, mOptions);
        } catch (Exception e) {
            ToastUtils.displayToast(mContext, "请选择本地照片");
        }
    }

    /**
     * 处理拍照返回的图片
     *
     * @param data
     */
    private void handleCameraBack(Intent data) {
        // Runs only while external storage is mounted, because the photo is written under
        // TAKE_PICTURE_PATH. Otherwise the result is dropped silently.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (null != data) {
                DateFormat df = new DateFormat();
                // 获取当前时间作为图像名称
                CharSequence dateData = df.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA));
                String name = dateData + ".jpg";
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    // The image comes from the "data" extra that the camera app fills when no
                    // output file was requested.
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    FileOutputStream b = null;
                    File file = new File(ConstantValues.TAKE_PICTURE_PATH);
                    // mkdirs creates any missing parent folders too. Its boolean result is not
                    // checked.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Directory and name are joined with plain concatenation, with no separator
                    // added between them.
                    String fileName = ConstantValues.TAKE_PICTURE_PATH + name;
                    mImageLoader.displayImage("file://" + fileName, addLogo, mOptions);
                    try {
                        b = new FileOutputStream(fileName);
                        // Quality 100 is the highest JPEG setting. "path" is stored only after the
                        // stream opened, so a FileNotFoundException leaves the previous logo path
                        // in place.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
                        PrefLogoUtils.setString(mActivity,"path",fileName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (b != null) {
                                // The finally block flushes and closes the stream whether or not
                                // compress succeeded. A failure while closing is only printed.
                                b.flush();
                                b.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent();
                    Uri uri = Uri.fromFile(new File(fileName));
                    // The media scanner broadcast makes the new file show up in the gallery and
                    // other MediaStore queries.
                    intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    mContext.sendBroadcast(intent);
                    // The saved file is loaded into the thumbnail and all four corner previews,
                    // just as after a gallery pick.
                    mImageLoader.displayImage("file://" + fileName, addLogo, mOptions);
                    mImageLoader.displayImage("file://" + fileName, leftImage, mOptions);
                    mImageLoader.displayImage("file://" + fileName, rightImage, mOptions);
                    mImageLoader.displayImage("file://" + fileName, left_bottomImage, mOptions);
                    mImageLoader.displayImage("file://" + fileName, right_bottomImage, mOptions);
                }
            }
        }
    }
}
