/*
 * Shows the signed-in user's profile page inside HomeActivity: avatar, nickname, entries that
 * navigate to other screens, and an invite action that shares a web page. onCreateView inflates
 * the layout and fills the name and avatar cached by LoginUtils. onViewCreated and every onResume
 * then call initData, which fetches user info over HTTP and overwrites the name, the avatar and
 * the four share fields (url, title, summary, logo). The invite click opens a share dialog whose
 * callback goes to shareToWx or shareToWxCircle; both read those share fields, so a share made
 * before the first successful response uses their empty initial values.
 */
package com.calberia.juxian.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.bean.ShareBean;
import com.calberia.juxian.bean.UserBean;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Every clickable entry is routed through this class's onClick, which setListeners registers once
 * the view exists.
 */
public class PersonnalCenterFragment extends BaseFragment implements View.OnClickListener {

    private HomeActivity homeActivity;
    /**
     * Bundle key for the hidden flag; onSaveInstanceState writes the same text as a literal, so
     * both refer to one entry.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when the fragment is recreated from saved state, re-applying the visibility
        // recorded in onSaveInstanceState. If the key is absent, getBoolean returns false and the
        // fragment is shown.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether the fragment is currently hidden so onCreate can restore it after
        // recreation.
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }


    /**
     * Log tag for the info request and, with a suffix, for both share paths.
     */
    private String TAG = "PersonalCenterActivity";
    private TextView mTitleTv;
    private View mCenter;
    private View mImage;
    private View mVideo;
    private View mLive;
    private View mSet;
    private View mHelpCenter;
    private TextView mBackIv;
    private RoundImageView mAvatarIv;
    private TextView mNameTv;
    private ImageView mDeleteIv;
    private ProgressDialog mDialog;
    /**
     * Cached instance handed out by getPersonalCenterFragment.
     */
    private static PersonnalCenterFragment personnalCenterFragment;

    private ImageLoader imageLoader;

    private String logo = "";
    private String title = "";
    private String url = "";
    private String summary = "";

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static PersonnalCenterFragment getPersonalCenterFragment() {

        if (personnalCenterFragment == null) {
            personnalCenterFragment = new PersonnalCenterFragment();
        }
        return personnalCenterFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Together with the call in onResume, this sends the user-info request twice on first
        // display: once after the view is created and once when the fragment resumes.
        initData();
        setListeners();
    }


    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personnal_center, container, false);
        // The host must be a HomeActivity or this cast throws. It has to be set before initViews,
        // because the icon typeface and LoginUtils both take it as their context.
        homeActivity = (HomeActivity) getActivity();
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private TextView tvCompany;
    private LinearLayout llInvite;

    private void initViews(View view) {

        imageLoader = ImageLoader.getInstance();

        mTitleTv = (TextView) view.findViewById(R.id.my_top_title);
        mAvatarIv = (RoundImageView) view.findViewById(R.id.center_avatar_iv);
        mNameTv = (TextView) view.findViewById(R.id.center_name_tv);
        tvCompany = (TextView) view.findViewById(R.id.textView5);
        // Replaces the layout's label text with the invite caption.
        tvCompany.setText("邀请");


        TextView myImageLiveTv = (TextView) view.findViewById(R.id.my_image_live_tv);
        myImageLiveTv.setTypeface(IconfontUtils.getTypeface(homeActivity));

        TextView myImageVideoTv = (TextView) view.findViewById(R.id.my_image_video_tv);
        myImageVideoTv.setTypeface(IconfontUtils.getTypeface(homeActivity));

        TextView myImageTextTv = (TextView) view.findViewById(R.id.my_image_text_icon_tv);
        myImageTextTv.setTypeface(IconfontUtils.getTypeface(homeActivity));

        TextView myImageSetTv = (TextView) view.findViewById(R.id.my_image_set_tv);
        myImageSetTv.setTypeface(IconfontUtils.getTypeface(homeActivity));

        llInvite = (LinearLayout) view.findViewById(R.id.ll_invite);

        mCenter = view.findViewById(R.id.my_user_center);
        mImage = view.findViewById(R.id.my_image_text_layout);
        mVideo = view.findViewById(R.id.my_video_layout);
        mLive = view.findViewById(R.id.my_live_layout);
        mSet = view.findViewById(R.id.my_set_layout);
        mHelpCenter = view.findViewById(R.id.my_help_layout);
        mHelpCenter.setVisibility(View.VISIBLE);


        // When nobody is logged in, username stays "" and userAvatar stays null, so the name is
        // blank and no avatar load starts until initData succeeds.
        boolean isLogin = LoginUtils.isLogin(homeActivity);
        if (isLogin) {
            userAvatar = LoginUtils.getUserAvatar(homeActivity);
            username = LoginUtils.getUsername(homeActivity);
        }
        mNameTv.setText("" + username);
        // The cached avatar is displayed straight into the view; the value fetched later in
        // initData replaces it.
        if (!CommonUtils.isNull(userAvatar))
            imageLoader.displayImage(userAvatar, mAvatarIv, ImageUtil.getNormalImageOptions());


    }

    private String userAvatar;
    private String username = "";

    /**
     * Sends a GET to Constants.URL_USER_INFO with the stored session as "sessionid". Only a status
     * of 200 updates the screen and the share fields. Any other status shows the server's message,
     * and the error, cancel and finish callbacks do nothing, so a network failure leaves the
     * screen unchanged.
     */
    private void initData() {

        RequestParams params = new RequestParams(Constants.URL_USER_INFO);
        String session = LoginUtils.getUserSession(homeActivity);
        params.addBodyParameter("sessionid", session);
        x.http().get(params, new Callback.CommonCallback<String>() {

            private String message;
            // Starts at -1 and is overwritten only once the response has been parsed.
            private int status = -1;

            @Override
            public void onSuccess(String result) {

                LogUtils.i(TAG, "请求地址:" + Constants.URL_USER_INFO + "\n" + "请求结果:" + result);

                // A null body is reported with a toast and stops processing before any parsing.
                if (result == null) {
                    ToastUtils.displayToast(homeActivity, "获取个人信息失败");
                    LogUtils.i(TAG, "获取个人信息失败");
                    return;
                }
                try {
                    JSONObject root = new JSONObject(result.toString());
                    // getString throws if "message" is missing, and the catch below only prints
                    // the trace, so nothing on screen changes. optInt gives 0 for a missing
                    // status, which takes the else branch and shows the message.
                    message = root.getString("message");
                    status = root.optInt("status");
                    if (status == 200) {
                        JSONObject resultString = root.getJSONObject("result");
                        UserBean userBean = UserBean.objectFromData(resultString.toString());

                        // The share fields are stored on the fragment for later use by shareToWx
                        // and shareToWxCircle, and each successful refresh overwrites them.
                        ShareBean shareBean = userBean.getShare();
                        url = shareBean.getUrl();
                        title = shareBean.getTitle();
                        summary = shareBean.getSummary();
                        logo = shareBean.getLogo();
                        LogUtils.e(TAG, "分享的内容" + url + title + summary + logo);

                        String avatar = userBean.getAvatar();
                        // This local shadows the field, so the field keeps the value set in
                        // initViews.
                        String username = userBean.getNickname();
                        mNameTv.setText("" + username);

                        // An empty avatar resets the image to the default. Otherwise the bitmap
                        // loads asynchronously and is set only on completion, so a failed load
                        // keeps whatever image was shown before.
                        if (CommonUtils.isNull(avatar)) {
                            mAvatarIv.setImageResource(R.mipmap.ic_login_default);
                        } else {
                            imageLoader.loadImage(avatar, ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    mAvatarIv.setImageBitmap(loadedImage);
                                }
                            });
                        }

                    } else {
                        ToastUtils.displayToast(homeActivity, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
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
            }
        });
    }

    /**
     * Must run after initViews, since these views are null until it has looked them up.
     */
    private void setListeners() {
        mCenter.setOnClickListener(this);
        mImage.setOnClickListener(this);
        mVideo.setOnClickListener(this);
        mLive.setOnClickListener(this);
        mSet.setOnClickListener(this);
        mHelpCenter.setOnClickListener(this);
        llInvite.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each entry is matched by view id, and any id not listed is ignored.
        switch (v.getId()) {
            case R.id.my_user_center:
                JumpManager.jumpToAccount(homeActivity);
                break;
            case R.id.my_live_layout:
                JumpManager.jumpToMyLive(homeActivity);
                break;
            case R.id.my_video_layout:
                JumpManager.jumpToMyVideo(homeActivity);
                break;
            case R.id.my_image_text_layout:
                JumpManager.jumpToMyImageText(homeActivity);
                break;
            case R.id.ll_invite:
                showDialog();
                break;
            case R.id.my_help_layout:
                // Opens the help page in the shared web screen, passing the page title shown
                // there.
                CommonWebActivity.startActivity(homeActivity, "帮助中心", "http://app.example/h5/question.html");
                break;
            case R.id.my_set_layout:
                JumpManager.jumpToSetting(homeActivity);
                break;
        }
    }

    /**
     * 邀请弹出框
     */
    private void showDialog() {

        // The trailing 1 is passed to the dialog helper, and the callback acts only when whichCase
        // is 1, passing the chosen event on to sharelive.
        DialogUtils.showShareinviteNavigation(homeActivity, new DialogDismissListener() {
            @Override
            public void onDialogEvents(int whichCase, int whichEvent) {
                switch (whichCase) {
                    case 1:
                        sharelive(whichEvent);
                        break;
                }
            }
        }, 1);
    }


    /**
     * Event 1 shares to a friend chat and event 2 to the moments feed; any other value does
     * nothing.
     */
    public void sharelive(int event) {

        switch (event) {
            case 1:
                shareToWx();// 点击了微信好友
                break;
            case 2:
                shareToWxCircle();// 点击了微信朋友圈
                break;
        }

    }

    private void shareToWx() {

        // Shows a progress dialog, then loads the logo. Whether the load fails, completes or is
        // cancelled, the callback closes the dialog and shares the page, attaching the bitmap only
        // when it loaded, so the share still goes out without the logo.
        mDialog = ProgressDialogUtils.creatProgressDialog(homeActivity, "正在跳转...", true);
        ImageLoader.getInstance().loadImage(logo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
                // The null image argument shares the page without a thumbnail.
                ShareUtils.shareWebPage(0, homeActivity, null, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissDialog();
                ShareUtils.shareWebPage(0, homeActivity, loadedImage, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(0, homeActivity, null, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
            }
        });

    }

    /**
     * Same flow as shareToWx; the only difference is that 1 is passed as the first argument to
     * shareWebPage instead of 0.
     */
    private void shareToWxCircle() {
        mDialog = ProgressDialogUtils.creatProgressDialog(homeActivity, "正在跳转...", true);
        ImageLoader.getInstance().loadImage(logo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(1, homeActivity, null, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissDialog();
                ShareUtils.shareWebPage(1, homeActivity, loadedImage, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(1, homeActivity, null, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);

            }
        });
    }

    /**
     * The null check covers calls made before any share has created the dialog, and isShowing
     * skips a dialog the user has already closed.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }
}
