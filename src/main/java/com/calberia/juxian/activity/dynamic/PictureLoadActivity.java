/*
 * Builds a screen for composing a picture-and-text post: the user fills a list of image/text rows
 * plus a title, time, location, tag and digest, then hands everything to UploadPhotoService. The
 * rows live in imageList and are shown by PhotoTextAdapter. The adapter calls onAddPath to pick a
 * picture for one row, remembered in itemId, and onPathDeleted to remove a row; the camera or
 * gallery result then writes a file path into that row. Interaction and column choices made on
 * other screens come back through PreCreateLiveUtil preferences, re-read in onResume, while the
 * publish choice comes back through onActivityResult. After submit, MyReceiver learns the upload
 * outcome by broadcast and closes the progress dialog and the screen.
 */
package com.calberia.juxian.activity.dynamic;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.utils.Log;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemsg.ColumnActivity;
import com.calberia.juxian.activity.livemsg.InteractActivity;
import com.calberia.juxian.activity.livemsg.PublicActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.activity.pictext.PicTextListActivity;
import com.calberia.juxian.adapter.PhotoGridAdapter;
import com.calberia.juxian.adapter.PhotoTextAdapter;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.service.UploadPhotoService;
import com.calberia.juxian.util.ActivitiesManager;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.DateTimePickDialogUtil;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.MyCustomListView;
import com.yanzhenjie.album.Album;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * description: 图片上线
 */
public class PictureLoadActivity extends BaseFragmentActivity implements View.OnClickListener, DialogDismissListener,PhotoTextAdapter.PathListener{
    private String TAG = "PictureLoadActivity-->";
    private Context mContext = this;
    private PictureLoadActivity mActivity = this;
    private MyCustomListView mPhotoList;
    private PhotoGridAdapter mAdapter;
    private TextView mBackIv, mTitleTv;
    private TextView mCancelTv, mAddpic, mLoadTime;
    private EditText mLoadTitle, mLoadLabel,mdigest;
    private TextView mLoadLocation,mUpLoadTv;
    /**
     * Field initializers run in order when the activity object is constructed, so currentDateTime
     * and initStartDateTime hold that moment formatted as year/month/day hour:minute; it becomes
     * the time field's starting text and the date picker's initial value.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    Date curDate = new Date(System.currentTimeMillis());
    String currentDateTime = formatter.format(curDate);
    private String initStartDateTime = currentDateTime; // 初始化开始时间
    private Bitmap bitmap;
    private LinearLayout linearLayout;
    private EditText picContent;
    private ImageView picImage,deleteLabal;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    private ProgressDialog mDialog;
    /**
     * CHOOSE_PICTURE_CASE tags the photo-source dialog so onDialogEvents can route its events;
     * IS_PUBLIUC is the request code for the publish setting screen, while the camera and gallery
     * use the literal request codes 1 and 2.
     */
    private static final int CHOOSE_PICTURE_CASE = 1;
    private static final int LOAD_COMPLETE_CASE = 2;
    private static final int IS_PUBLIUC = 3;
    private static final int ACTIVITY_REQUEST_SELECT_PHOTO = 4;
    /**
     * Rows shown by PhotoTextAdapter, each holding an image path, a text, or both; a row whose
     * path and content are both empty counts as blank, and addmic uses that to block adding rows
     * or submitting.
     */
    private ArrayList<UploadEntity> imageList;
    private ArrayList<UploadEntity> mPathList;
    private RelativeLayout rlhighFunction;
    private  ImageView ivfunction;
    /**
     * Open state of the advanced settings panel, flipped on each tap of rl_high; it starts false
     * to match the collapsed icon set in initViews.
     */
    private boolean ischecked = false;
    private LinearLayout llhigh,ll_dynamic,llpublic,llwatch,llcolumn; //live_textpic_public，live_who_can_see,live_column
    private TextView tvpublic,tvWatch,tvColumn,tvDynamic;
    private String sLoadTitle, sLoadTime, sLoadLocation, sLoadLabel, sLoadContent,sDigest;
    private boolean isPublic = true;  //是否发布
    /**
     * 1 means publish and 0 means do not; onActivityResult keeps it in step with isPublic, and it
     * is sent as the publicId of UploadInfo.
     */
    private int publicId = 1;
    /**
     * Refilled from preferences by setMessage on every resume; an empty stored name becomes the
     * default column label with id 0.
     */
    private  int columnID;
    private String columnName  = "";
    private UploadInfo uploadInfo;
    /**
     * File URI the camera writes to; it is saved in onSaveInstanceState and restored in onCreate
     * so handleCameraBack still has it if the activity is recreated while the camera app is in
     * front.
     */
    Uri imageUri;
    /**
     * Index of the row that asked for a picture, set by onAddPath before the source dialog opens;
     * both the camera and gallery handlers write into imageList at this index.
     */
    private  int itemId;
    private PhotoTextAdapter  photoTextAdapter;
    UploadEntity entity,imageEntity;
    MyReceiver receiver;
    /**
     * Interaction code built by setMessage as a sum of flags: comment 1, dynamic 2, reward 4, so
     * comment plus reward gives 5 and all three give 7; with nothing chosen it falls back to 1.
     */
    private int interactID;
    private int type;
    /**
     * Column passed in by the caller under the "lidid" extra; it is seeded into preferences in
     * initViews and sent to PicTextListActivity after a successful upload.
     */
    private int columnId; //跳转进入的栏目id
    private String columnname;//栏目名称
    /**
     * Caller's "jump" extra; MyReceiver uses it after a successful upload: 2 opens
     * PicTextListActivity, any other value just finishes.
     */
    private int jumpOritation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before the views are built so a camera result that arrives after recreation
            // can still find the output file.
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        setContentView(R.layout.layout_pic_text_new);
        // Pan mode moves the window instead of resizing it, so the soft keyboard does not squeeze
        // the long form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initViews();
        setListeners();
    }

    private void initViews() {
        // Broadcasts with this action carry the upload outcome in their "jump" extra and are
        // handled by MyReceiver; the receiver is unregistered in onDestroy.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calberia.juxian.service");
        CommonUtils.registerReceiver(this, receiver, filter);
        Intent intent = getIntent();
        jumpOritation  = intent.getIntExtra("jump",0);
        columnname = intent.getStringExtra("name");
        columnId = intent.getIntExtra("lidid",0);
        // Seeds the shared preferences with the caller's column so that setMessage, which runs in
        // onResume after onCreate, shows it; a later value stored under the same keys replaces it.
        PreCreateLiveUtil.setInt(mActivity,"columnid",columnId);
        PreCreateLiveUtil.setString(mActivity,"columnname",columnname);
        mPhotoList = (MyCustomListView) findViewById(R.id.photos_grid);
        imageList = new ArrayList<UploadEntity>();
        // The list starts with exactly one blank row so the user has a row to fill; addmic then
        // stops more rows from being added until it has content.
        imageList.clear();
            entity = new UploadEntity();
            entity.setPath("");
            entity.setContent("");
            imageList.add(entity);
            photoTextAdapter = new PhotoTextAdapter(mActivity, imageList);
            photoTextAdapter.setOnPathListener(this);
            mPhotoList.setAdapter(photoTextAdapter);

        mBackIv = (TextView) findViewById(R.id.top_back_iv);
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = (TextView) findViewById(R.id.top_title);
        mTitleTv.setText(R.string.picture_load);
        mCancelTv = (TextView) findViewById(R.id.top_cancel);
        mdigest = (EditText) findViewById(R.id.pic_load_zhaiyao_et);
        mAddpic = (TextView) findViewById(R.id.tv_add_pic);
        mAddpic.setTypeface(IconfontUtils.getTypefaceHome(mActivity));
        mLoadTitle = (EditText) findViewById(R.id.pic_load_title_et);
        mLoadTime = (TextView) findViewById(R.id.pic_load_time_et);
        mLoadTime.setText(initStartDateTime);
        mLoadLocation = (TextView) findViewById(R.id.pic_load_location_et);
        mLoadLabel = (EditText) findViewById(R.id.pic_load_label_et);
        mUpLoadTv = (TextView) findViewById(R.id.pic_load_now_tv);
        TextView locationIcon = (TextView) findViewById(R.id.location_icon_tv);
        locationIcon.setTypeface(IconfontUtils.getTypeface(mContext));
        linearLayout = (LinearLayout) findViewById(R.id.picture_add_ll);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ll_dynamic = (LinearLayout) findViewById(R.id.live_interact);
        rlhighFunction= (RelativeLayout) findViewById(R.id.rl_high);
        ivfunction= (ImageView) findViewById(R.id.high_cb);
        ivfunction.setImageResource(R.mipmap.high_below);
        llhigh = (LinearLayout) findViewById(R.id.ll_high_open);

        llpublic = (LinearLayout) findViewById(R.id.live_textpic_public);
        llwatch = (LinearLayout) findViewById(R.id.live_who_can_see);
        llcolumn = (LinearLayout) findViewById(R.id.live_column);

        tvpublic = (TextView) findViewById(R.id.tv_mach);
        // Default labels match the initial state isPublic = true and publicId = 1.
        tvpublic.setText("发布");
        tvWatch = (TextView) findViewById(R.id.tv_whowatch);
        tvWatch.setText("公开");
        tvColumn = (TextView) findViewById(R.id.tv_column);
        tvDynamic = (TextView) findViewById(R.id.tv_interact);
        // Location is requested as soon as the screen is built, so the location field can fill in
        // while the user types.
        startLocation();
    }
    @Override
    public void onBackPressed() {
        // Clearing the pre-create preferences keeps interaction and column choices from leaking
        // into the next post.
        PreCreateLiveUtil.clear(mActivity);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // InteractActivity and ColumnActivity are started without a result, so their choices are
        // picked up here from preferences each time this screen returns to the front.
        setMessage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in initViews is removed here, and the location listener is
        // detached and the client stopped to end its repeated 1-second requests.
        unregisterReceiver(receiver);
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
    }

    private void setListeners() {
        mBackIv.setOnClickListener(this);
        mUpLoadTv.setOnClickListener(this);
        mAddpic.setOnClickListener(this);
        rlhighFunction.setOnClickListener(this);
        llpublic.setOnClickListener(this);
        llwatch.setOnClickListener(this);
        llcolumn.setOnClickListener(this);
        ll_dynamic.setOnClickListener(this);
        //点击事件日期控件
        mLoadTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker starts from initStartDateTime and writes the chosen value into
                // mLoadTime as text; validateLoadAll later reads that text back as the post time.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        PictureLoadActivity.this, initStartDateTime);
                dateTimePicKDialog.dateTimePicKDialog(mLoadTime);
            }
        });
    }

    private void dismissDialog() {
        // The guard is needed because MyReceiver may call this when no upload was started and
        // mDialog is still null.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Compares the class names of at most 100 running services with serviceName and returns true
     * on the first match; an empty list gives false. serviceName must be the fully qualified class
     * name, such as UploadPhotoService.class.getName().
     */
    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            Log.e("正在运行的服务", mName);
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //高级功能
            case R.id.rl_high:
                // Each tap flips the state; the block below then shows or hides the panel and
                // swaps the arrow icon to match.
                if (ischecked) {
                    ischecked = false;
                } else {
                    ischecked = true;
                }
                if (ischecked) {
                    llhigh.setVisibility(View.VISIBLE);
                    ivfunction.setImageResource(R.mipmap.high);
                } else {
                    llhigh.setVisibility(View.GONE);
                    ivfunction.setImageResource(R.mipmap.high_below);
                }
                break;

            case R.id.live_who_can_see:
                JumpManager.jumpToLiveWatch(mActivity);
                break;
            case R.id.live_interact:
                Intent intent = new Intent(mActivity, InteractActivity.class);
                // The result of this screen is not returned here; setMessage reads it from
                // preferences on resume.
                intent.putExtra("inter",3);
                startActivity(intent);
                break;
            case R.id.live_column:
                Intent columnintent = new Intent(mActivity, ColumnActivity.class);
                columnintent.putExtra("type",3);
                startActivity(columnintent);
                break;
            case R.id.tv_add_pic:
                // A new row is added only when no blank row exists, so repeated taps cannot pile
                // up empty rows.
                if (addmic()){
                    ToastUtils.displayToast(mActivity, "请在空白编辑框内添加内容");
                }else{
                    initDisplay();
                }
                break;
            case R.id.live_textpic_public:
                Intent pubintent = new Intent(mActivity, PublicActivity.class);
                pubintent.putExtra("ispublic", isPublic);
                pubintent.putExtra("content", 1);
                // The choice returns in the "public" extra and is handled in onActivityResult
                // under IS_PUBLIUC.
                startActivityForResult(pubintent, IS_PUBLIUC);
                break;
            case R.id.pic_load_now_tv:
                if (validateLoadAll()) {
                    // The progress dialog stays up until MyReceiver dismisses it when the upload
                    // broadcast arrives.
                    mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "开始回传...", false);
                    // Validation has just rejected blank rows, so imageList and the filtered list
                    // stored in uploadInfo hold the same entries.
                    UploadPhotoService.startUploadService(mContext, uploadInfo, imageList);
                }
                break;

            case R.id.top_back_iv:
                PreCreateLiveUtil.clear(mActivity);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Returns true as soon as any row has both an empty path and empty content, as judged by
     * CommonUtils.isNull. For rows [image only, text only, empty] it stops at the third and
     * returns true; an empty list returns false.
     */
    private boolean addmic() {
            boolean ifadd = false;
            for (int i = 0; i < imageList.size(); i++) {
                if (CommonUtils.isNull(imageList.get(i).getPath()) && CommonUtils.isNull(imageList.get(i).getContent())){
                    ifadd = true;
                        break;
                }
            }
            return ifadd;
    }

    private void setMessage() {
        // The three flags are combined into interactID and a label; for example, comment and
        // reward on with dynamic off gives 5 and "评论/打赏", and all off gives 1 with the comment
        // label.
        boolean ischat = PreCreateLiveUtil.getBoolean(mActivity, "chat", false);
        boolean isdynamic = PreCreateLiveUtil.getBoolean(mActivity, "dynamic", false);
        boolean isreward = PreCreateLiveUtil.getBoolean(mActivity, "reward", false);
        if (ischat & !isdynamic & !isreward) {
            tvDynamic.setText("评论");
            interactID = 1;
        } else if (ischat & isdynamic & !isreward) {
            tvDynamic.setText("评论/动态");
            interactID = 3;
        } else if (isreward & ischat & isdynamic) {
            interactID = 7;
            tvDynamic.setText("评论/动态/打赏");
        } else if (isreward & ischat & !isdynamic) {
            interactID = 5;
            tvDynamic.setText("评论/打赏");
        } else if (isreward & !ischat & isdynamic) {
            interactID = 6;
            tvDynamic.setText("动态/打赏");
        } else if (!isreward & !ischat & isdynamic) {
            interactID = 2;
            tvDynamic.setText("动态");
        } else if (isreward & !ischat & !isdynamic) {
            interactID = 4;
            tvDynamic.setText("打赏");
        } else if (!isreward & !ischat & !isdynamic) {
            interactID = 1;
            tvDynamic.setText("评论");
        } else {
            interactID = 1;
            tvDynamic.setText("评论");
        }
        columnID = PreCreateLiveUtil.getInt(mActivity, "columnid", 0);
        columnName = PreCreateLiveUtil.getString(mActivity, "columnname", "");
        // With no stored name, the id is reset to 0 and tvColumn keeps its current text; otherwise
        // the stored name is shown.
        if (columnName.equals("")) {
            columnName = "我的栏目";
            columnID = 0;
        } else {
            tvColumn.setText(columnName);
        }

    }


    /**
     * 创建视图
     *
     * @return view
     */
    private View createView(int position) {
        final View view = LayoutInflater.from(mActivity).inflate(
                R.layout.layout_item_pic_new, null);
        picContent = (EditText) view.findViewById(R.id.et_pic_content);
        picImage = (ImageView) view.findViewById(R.id.image_pic_content);
        deleteLabal = (ImageView) view.findViewById(R.id.image_pic_delete);
        UploadEntity path = mPathList.get(position);
        mImageLoader.displayImage("file://" + path.getPath(), picImage, mOptions);
        deleteLabal.setOnClickListener(this);
        return view;
    }


    //选择照片
    public void showDialog() {
        // The dialog reports the chosen source back through onDialogEvents with
        // CHOOSE_PICTURE_CASE.
        DialogUtils.showSinglePictureDialog(this, this, CHOOSE_PICTURE_CASE);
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

    private void handleLoadCompleteDialog(int whichEvent) {
        switch (whichEvent) {
            default:
                return;
        }
    }

    // 1 相册，2 拍照
    private void handleChoosePictureDialog(int whichEvent) {
        switch (whichEvent) {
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

    // 选择本地图片
    private void pickPicture() {
        // Opens the system picker over external images; its result comes back with request code 2
        // and is handled by handleAlbumBack.
        Intent picture = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        picture.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(ConstantValues.TAKE_PICTURE_PATH)));
        startActivityForResult(picture, 2);
    }


    private void launchCamera() {
        // The camera is launched only when external storage is mounted. The directory is created
        // if missing, and the output URI is kept in imageUri so handleCameraBack can find the file
        // the camera wrote. If no app can take the capture intent, a toast is shown instead.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(ConstantValues.TAKE_PICTURE_PATH);
                if (!dir.exists())
                    dir.mkdirs();
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                DateFormat df = new DateFormat();
                String fileName = df.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                File f = new File(dir, fileName);
                imageUri = Uri.fromFile(f);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有找到储存目录",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG)
                    .show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // camera
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 处理本次图片
            handleCameraBack(data);
        }
        // album / publish setting back
        if (data != null) {
            switch (requestCode) {
                // album
                case 2:
                    handleAlbumBack(data);
                    break;
                case IS_PUBLIUC:
                    // A missing "public" extra counts as publish.
                    isPublic = data.getBooleanExtra("public", true);
                    if (!isPublic) {
                        tvpublic.setText("不发布");
                        publicId = 0;
                    } else {
                        tvpublic.setText("发布");
                        publicId = 1;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    private void handleCustomAlbum(List<String> imagList) {
        // Each non-empty path becomes an entity, with its file name taken after the last '/', plus
        // its size and modified time. Because initDisplay runs inside the loop, every path in
        // imagList also appends one blank row to imageList.
        for (String image : imagList) {
            String fileName = image.substring(image.lastIndexOf("/") + 1, image.length());
            File file = new File(image);
            long fileSize = file.length();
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
            initDisplay();
        }

    }

    /**
     * Looks up the picked image's file path through the media DATA column, derives its name, size
     * and modified time, and writes them into the row at itemId. For "/sdcard/DCIM/a.jpg" the name
     * is "a.jpg". Any exception, such as a null cursor or path, shows a toast asking for a local
     * photo, and finally closes the cursor if it is still open.
     */
    private void handleAlbumBack(Intent data) {
        Cursor c = null;
        try {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            c = mContext.getContentResolver().query(selectedImage,
                    filePathColumns, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String picturePath = c.getString(columnIndex);
            String fileName = picturePath.substring(picturePath.lastIndexOf("/") + 1, picturePath.length());
            File file = new File(picturePath);
            long fileSize = file.length();
            long fileDate = file.lastModified();
            c.close();
            if (!CommonUtils.isNull(picturePath)) {
                imageEntity = new UploadEntity();
                imageEntity.setVideo(false);
                imageEntity.setPath(picturePath);
                imageEntity.setFileName(fileName);
                imageEntity.setFileSize(fileSize);
                imageEntity.setFileDate(fileDate);
                // The row in imageList is updated in place, so the adapter, which holds the same
                // list, sees the change once notified.
                imageList.get(itemId).setPath(picturePath);
                imageList.get(itemId).setFileDate(fileDate);
                imageList.get(itemId).setFileSize(fileSize);
                imageList.get(itemId).setFileName(fileName);
                imageList.get(itemId).setVideo(false);
            }
            photoTextAdapter.notifyDataSetChanged();

            } catch (Exception e) {
            ToastUtils.displayToast(mContext, "请选择本地照片");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Both branches do the same thing: append a blank row, then reattach the adapter and listener
     * so the list redraws with the new row.
     */
    private void initDisplay() {
        if (imageList.size() == 0) {
           entity = new UploadEntity();
            entity.setPath("");
            entity.setContent("");
            imageList.add(entity);
            mPhotoList.setAdapter(photoTextAdapter);
            photoTextAdapter.setOnPathListener(this);
        } else {
            entity = new UploadEntity();
            entity.setPath("");
            entity.setContent("");
            imageList.add(entity);
            mPhotoList.setAdapter(photoTextAdapter);
            photoTextAdapter.setOnPathListener(this);
        }
    }

    @Override
    public void onPathDeleted(int position) {
        imageList.remove(position);
        photoTextAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddPath(int position, UploadEntity uploadEntity) {
        // The position is stored before the dialog opens because the camera and gallery results
        // arrive later, with no row index of their own.
        itemId = position;
        showDialog();
    }

    private void handleCameraBack(Intent data) {
        DateFormat df = new DateFormat();
        // The file name built here is only logged; the photo actually used is the one at imageUri,
        // chosen when the camera was launched.
        String name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        String fileName = ConstantValues.TAKE_PICTURE_PATH + name;
        LogUtils.e("原图的地址", new File(fileName).getAbsolutePath());
        LogUtils.e("原图的url", imageUri.toString());
        Intent intent = new Intent();
        // The media scan broadcast makes the new photo visible to the system gallery.
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        mContext.sendBroadcast(intent);
        // imageUri is a file URI, so getRealFilePath returns its path directly without a content
        // query.
        String filepath = getRealFilePath(mActivity, imageUri);
        LogUtils.e("真正的地址是", filepath);
        if (!CommonUtils.isNull(filepath)) {
            imageEntity = new UploadEntity();
            imageEntity.setVideo(false);
            // Unlike handleAlbumBack, only the path and the video flag are written to the row.
            imageList.get(itemId).setPath(filepath);
            imageList.get(itemId).setVideo(false);
        }
        photoTextAdapter.notifyDataSetChanged();
    }

    public static String getRealFilePath(Context context, Uri uri) {
        String data = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return data;
    }


    //校验并组装上传数据
    private boolean validateLoadAll() {
        // A new UploadInfo is built on every attempt, so fields from an earlier failed attempt do
        // not carry over.
        uploadInfo = new UploadInfo();
        sLoadTitle = mLoadTitle.getText().toString().trim();
        sLoadTime = mLoadTime.getText().toString().trim();
        sLoadLocation = mLoadLocation.getText().toString().trim();
        sLoadLabel = mLoadLabel.getText().toString().trim();
        sDigest = mdigest.getText().toString().trim();
        // Checks run in this order: blank rows, then at least one filled row, then the title,
        // which also takes focus, then the time. An empty location becomes "未知" instead of
        // failing.
        if (addmic()) {
            ToastUtils.displayToast(mActivity, "请在空白编辑框输入内容");
            return false;
        }else{
            ArrayList<UploadEntity> newList = new ArrayList<UploadEntity>();
            for (int i = 0; i < imageList.size(); i++) {
                // Keeps rows that have a path, a text, or both; after the addmic check above, that
                // is every row.
                if (!CommonUtils.isNull(imageList.get(i).getPath()) || !CommonUtils.isNull(imageList.get(i).getContent())) {
                    newList.add(imageList.get(i));
                    LogUtils.e("空的列表",i+"");
                }
            }
            if (newList.size() == 0 || newList == null) {
                ToastUtils.displayToast(mActivity, "请至少添加一条图文信息");
                return false;
            }
            if (CommonUtils.isNull(sLoadTitle)) {
                ToastUtils.displayToast(mActivity, "事件标题不能为空");
                mLoadTitle.requestFocus();
                return false;
            }
            if (CommonUtils.isNull(sLoadTime)) {
                ToastUtils.displayToast(mActivity, "发生时间不能为空");
                return false;
            }
            if (CommonUtils.isNull(sLoadLocation)) {
                sLoadLocation = "未知";
            }
            if (CommonUtils.isNull(sLoadLocation)) {
                ToastUtils.displayToast(mActivity, "发生地点不能为空");
                mLoadLocation.requestFocus();
                return false;
            }
            uploadInfo.setTitle(sLoadTitle);
            uploadInfo.setDate(sLoadTime);
            uploadInfo.setPosition(sLoadLocation);
            uploadInfo.setTag(sLoadLabel);
            uploadInfo.setContent(sLoadContent);
            uploadInfo.setColumnId(columnID);
            uploadInfo.setPublicId(publicId);
            uploadInfo.setColumnName(columnName);
            uploadInfo.setOptions(interactID);
            uploadInfo.setType(type);
            LogUtils.e("list的参数", "    " + newList.size());
            uploadInfo.setList(newList);
            uploadInfo.setDigest(sDigest);


            // Preferences are cleared only after their values have been copied into uploadInfo, so
            // the post keeps the chosen column and interaction settings.
            PreCreateLiveUtil.clear(mActivity);
           Intent intent2 = new Intent();
            intent2.putExtra("lid", columnID);
            intent2.putExtra("lidname", columnName);
            // Result code 3 with "lid" and "lidname" is what the calling screen receives when this
            // activity finishes.
            this.setResult(3, intent2);
        }
        return true;
    }


      /**
       * Created in startLocation and stopped in onDestroy; the listener is a field so the same
       * instance can be unregistered there.
       */
      public LocationClient mLocationClient = null;
      public BDLocationListener myListener = new MyLocationListener();
    private void startLocation() {
        //声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        initLocation();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//返回百度经纬度坐标
        // A 1000 ms span makes the client deliver fixes repeatedly, so onReceiveLocation keeps
        // updating the location field until the client is stopped.
        option.setScanSpan(1000);//设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
       mLocationClient.start();
    }

    /**
     * For GPS, network and offline fixes, this writes city, district and street. For failure
     * types it shows a message as the hint only.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            StringBuffer sb = new StringBuffer(256);
            if (location.getLocType() == BDLocation.TypeGpsLocation){
                //GPS定位结果
                sb.append(location.getCity() + location.getDistrict() + location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                //网络定位结果
                sb.append(location.getCity() + location.getDistrict() + location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation){
                //离线定位结果
                sb.append(location.getCity() + location.getDistrict() + location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeServerError){
                //服务端返回错误
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException){
                //网络异常导致定位失败
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException){
                //无法获取有效定位依据导致定位失败
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            if (CommonUtils.isLocated(location)) {
                mLoadLocation.setText(sb.toString());
            } else {
                // 定位失败时只作为提示显示，不作为位置上传
                mLoadLocation.setHint(sb.toString());
            }

        }
    }

    private void startabulm() {
        // Opens the library's album screen with ACTIVITY_REQUEST_SELECT_PHOTO as the request code.
        Album.startAlbum(this,ACTIVITY_REQUEST_SELECT_PHOTO);
    }

    /**
     * Reacts to the upload broadcast registered in initViews: "jump" 1 means success and 0, which
     * is also the value when the extra is missing, means the service is to be stopped.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int  jumpId  = intent.getIntExtra("jump",0);
            if (jumpId ==1){
                LogUtils.e("log",jumpId+"  "+jumpOritation);
                // On success the dialog is closed first. With jumpOritation 2, PicTextListActivity
                // opens with the caller's columnId and the columnName last read by setMessage;
                // every branch then finishes whatever activity ActivitiesManager reports as
                // current.
                if (jumpOritation == 2){
                    dismissDialog();
                    Intent picintent = new Intent(mActivity, PicTextListActivity.class);
                    picintent.putExtra("code",columnId);
                    picintent.putExtra("name",columnName);
                    startActivity(picintent);
                    ActivitiesManager.getInstance().getCurrentActivity().finish();
                }else if (jumpOritation ==3){
                    dismissDialog();
                    ActivitiesManager.getInstance().getCurrentActivity().finish();
                }else{
                    dismissDialog();
                    ActivitiesManager.getInstance().getCurrentActivity().finish();
                }

            }else if (jumpId == 0){
                LogUtils.e("服务","服务关闭");
               dismissDialog();
                // Besides closing the dialog, this branch stops the upload service from here,
                // using this activity as the context.
                UploadPhotoService.stopUploadService(mActivity);

            }

        }
    }
}
