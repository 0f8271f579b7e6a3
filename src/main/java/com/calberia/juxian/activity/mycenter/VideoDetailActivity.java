/*
 * Shows one video passed in the launching intent under "video_bean", plays it, and lets the user
 * edit and save its title, price and content, open its page, or share it. onCreate reads the bean,
 * then initView binds the widgets, initData fills them, and setListener sends clicks to onClick.
 * Edit mode hides the edit/publish bar and shows the save and cancel buttons. Saving posts the
 * checked text and, on status 200, rewrites the fields and mVideoModify from the reply. The
 * open-page, share and copy actions all read the link and text through refreshShareData, which
 * uses mVideoModify's values instead of the bean's once it is set.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.bean.SourceVideo;
import com.calberia.juxian.bean.VideoModify;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareDialog;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.util.ToastUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements ShareDialog.ShareListener as well as click handling, so the share dialog reports the
 * user's choice back to this same instance.
 */
public class VideoDetailActivity extends BaseFragmentActivity implements View.OnClickListener, ShareDialog.ShareListener {
   private static String TAG = "VideoDetailActivity";
   /**
    * Set in onCreate before initView runs; used as the context for typefaces, toasts, progress
    * dialogs and the web page launch.
    */
   private Activity              mActivity;
   private LinearLayout          mEditPublishLayout;
   private TextView              mTopTitleTv,      // 顶部标题
           mTopCancelTv,    // 顶部右侧取消
           mVideoDetailViewTv, // 条目观看人数
           mVideoDetailIncomeTv, // 条目收入
           mVideoShareTv,    // 条目分享
           mBackIv,// 退出当前界面
           mSaveTv,            // 保存
           mTitleLeftTv;       // 输入标题框的左侧
   private RelativeLayout        mVideoEditRl,     // 视频编辑布局
           mVideoPublishRl; // 视频发布布局
   private JCVideoPlayer mVideoPlayer; // 视频
   private EditText mVideoDetailTitleEt,  // 标题输入框
           mVideoDetailPriceEt,  // 价格输入框
           mVideoDetailContentEt; // 内容输入框
   // 获取 传递过来的实体
   private SourceVideo mSourceBean = null;
   /**
    * Holds the most recent progress dialog; saveNow and both image-loading share actions replace
    * it, and dismissDialog closes whichever one it refers to.
    */
   private ProgressDialog mDialog        = null;
   /**
    * Stays null until a save returns status 200; after that it holds what
    * VideoModify.objectFromData built from the reply's "result" object.
    */
   private VideoModify    mVideoModify   = null;
   /**
    * Snapshots of the three inputs taken by validateSave; saveNow sends these values, so they are
    * only current right after validateSave has run.
    */
   private String sVideoDetailTitleEt,  // 标题输入框
           sVideoDetailPriceEt,  // 价格输入框
           sVideoDetailContentEt; // 内容输入框
   /**
    * Created on the first share tap and reused for later taps.
    */
   private ShareDialog mShareDialog;
   /**
    * Empty until refreshShareData fills these three values; each action that uses them calls it
    * first.
    */
   private String share_url = "";
   private String shareTitle = "";
   private String shareContent = "";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mActivity = VideoDetailActivity.this;
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // 键盘随界面跟随 上移
      setContentView(R.layout.activity_video_detail);
      // 获取 传递过来的实体
      Intent intent = getIntent();
      if (intent != null) {
         // Only a null intent is checked; if the extra is absent, getParcelable gives null and
         // initData leaves the screen unfilled.
         mSourceBean = intent.getExtras().getParcelable("video_bean");
      }
      // The result is set to RESULT_OK with the same intent before anything else, so the caller
      // receives OK however this screen is closed.
      this.setResult(RESULT_OK, intent);

      // initData and setListener both use the views bound here, so this call must come first.
      initView();

      initData();

      setListener();

   }

   private void initView() {
      mBackIv = (TextView) findViewById(R.id.top_back_iv);
      // The icon font makes this TextView's text draw as a glyph.
      mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
      mTopTitleTv = (TextView) findViewById(R.id.top_title);
      mTopCancelTv = (TextView) findViewById(R.id.top_cancel);
      mTopTitleTv.setText("视频编辑");
      // Hidden until edit mode is entered; it uses INVISIBLE and not GONE, so the view stays in
      // the layout while hidden.
      mTopCancelTv.setVisibility(View.INVISIBLE);

      mTitleLeftTv = (TextView) findViewById(R.id.video_detail_title_left_tv);

      mVideoPlayer = (JCVideoPlayer) findViewById(R.id.video_player);

      mVideoDetailTitleEt = (EditText) findViewById(R.id.video_detail_title_et);
      mVideoDetailPriceEt = (EditText) findViewById(R.id.video_detail_price_et);
      mVideoDetailContentEt = (EditText) findViewById(R.id.video_detail_content_et);

      mVideoDetailViewTv = (TextView) findViewById(R.id.video_detail_view_tv);
      mVideoDetailIncomeTv = (TextView) findViewById(R.id.video_detail_income_tv);
      mVideoEditRl = (RelativeLayout) findViewById(R.id.video_edit_rl);
      mVideoPublishRl = (RelativeLayout) findViewById(R.id.video_publish_rl);
      mVideoShareTv = (TextView) findViewById(R.id.video_share_tv);

      mEditPublishLayout = (LinearLayout) findViewById(R.id.video_edit_publish_ll);
      mSaveTv = (TextView) findViewById(R.id.video_detail_save_tv);

      // These two labels only get the icon font and are not kept in fields; taps are handled
      // through mVideoEditRl and mVideoPublishRl.
      TextView mVideoEditTv = (TextView) findViewById(R.id.video_edit_tv);
      mVideoEditTv.setTypeface(IconfontUtils.getTypeface(mActivity));
      TextView mVideoPublishTv = (TextView) findViewById(R.id.video_publish_tv);
      mVideoPublishTv.setTypeface(IconfontUtils.getTypeface(mActivity));
   }

   /**
    * Does nothing when no bean arrived, so the views keep whatever the layout gives them.
    */
   private void initData() { // 初始化数据
      if (mSourceBean != null) {
         setEditData();
         mVideoDetailViewTv.setText("观看人数 " + mSourceBean.getViews());
         mVideoDetailIncomeTv.setText("收入 ¥" + mSourceBean.getIncome());
         // The third argument passes a single space as the player's title text.
         mVideoPlayer
                 .setUp(mSourceBean.getUrl(), mSourceBean.getPhoto(), " ", false);
      }
   }

   private void setEditData() {
      // Prefixing "" turns every getter result into text, so a null title shows as "null". Cancel
      // also calls this method to restore the bean's values.
      mVideoDetailTitleEt.setText("" + mSourceBean.getTitle());
      mVideoDetailPriceEt.setText("" + mSourceBean.getPrice());
      mVideoDetailContentEt.setText("" + mSourceBean.getContent());
   }

   /**
    * Enables or disables all three inputs together and shows the title's left label only while
    * editing.
    */
   private void setEditEnabled(boolean flag) {
      if (flag) {
         mTitleLeftTv.setVisibility(View.VISIBLE);
      } else {
         mTitleLeftTv.setVisibility(View.GONE);
      }
      mVideoDetailTitleEt.setEnabled(flag);
      mVideoDetailPriceEt.setEnabled(flag);
      mVideoDetailContentEt.setEnabled(flag);
   }

   /**
    * All six views share this activity as their listener; onClick tells them apart by id.
    */
   private void setListener() {
      mBackIv.setOnClickListener(this);
      mTopCancelTv.setOnClickListener(this);
      mVideoEditRl.setOnClickListener(this);
      mVideoPublishRl.setOnClickListener(this);
      mVideoShareTv.setOnClickListener(this);
      mSaveTv.setOnClickListener(this);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.top_back_iv:
            this.finish();
            break;
         case R.id.video_edit_rl: // 编辑
            // Entering edit mode: the edit/publish bar is hidden and the save and cancel buttons
            // appear.
            mEditPublishLayout.setVisibility(View.GONE);
            mSaveTv.setVisibility(View.VISIBLE);
            mTopCancelTv.setVisibility(View.VISIBLE);

            // Focus is taken and the selection placed before the soft keyboard opens, so typing
            // starts on the title at its end. For example, a 12-character title gets its cursor at
            // index 12.
            mVideoDetailTitleEt.setFocusable(true); // 获取焦点
            mVideoDetailTitleEt.requestFocus(); //请求焦点
            setEditEnabled(true);
            mVideoDetailTitleEt.setFocusableInTouchMode(true);
            CharSequence text = mVideoDetailTitleEt.getText();
            if (text instanceof Spannable) { //吧光标移动到最后一位
               Spannable spanText = (Spannable)text;
               Selection.setSelection(spanText, text.length());
            }
            mVideoDetailTitleEt.findFocus();
            mVideoDetailTitleEt.invalidate();
            mVideoDetailTitleEt.setCursorVisible(true); // 光标可见
            CommonUtils.showSoftInput(mActivity, mVideoDetailTitleEt);
            break;
         case R.id.video_publish_rl: // 发布
            // 刷新分享的链接和标题
            refreshShareData();
            // The URL comes from refreshShareData, so after a successful save the link from the
            // server's reply is opened.
            CommonWebActivity.startActivity(mActivity, "内容详情", share_url);
            break;
         case R.id.video_share_tv:
            showShareLayout();
            break;
         case R.id.top_cancel:
            // Cancel returns to view mode and rewrites the fields from mSourceBean, dropping
            // unsaved edits. It reads the original bean even after a save has filled mVideoModify.
            mEditPublishLayout.setVisibility(View.VISIBLE);
            mSaveTv.setVisibility(View.GONE);
            mTopCancelTv.setVisibility(View.INVISIBLE);
            setEditEnabled(false);
            // 重新填入,源数据
            setEditData();
            break;
         case R.id.video_detail_save_tv: // 保存
            // saveNow only starts the request. The screen returns to view mode at once, whether
            // validation failed, the request is pending or it has ended.
            saveNow();
            mEditPublishLayout.setVisibility(View.VISIBLE);
            mSaveTv.setVisibility(View.GONE);
            mTopCancelTv.setVisibility(View.INVISIBLE);
            setEditEnabled(false);
            break;
         default:
            break;
      }
   }

   /**
    * Does nothing when validation fails (validateSave has already toasted). Otherwise it posts the
    * session, source id and the three snapshots, and handles the reply asynchronously.
    */
   private void saveNow() { // 保存
      if (validateSave()) {
         mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在保存...", true);
         RequestParams params = new RequestParams(Constants.URL_MODIFY_VIDEO_DETAIL);
         String session = LoginUtils.getUserSession(mActivity);
         params.addBodyParameter("sessionid", session);
         // Appending "" converts the source id to the string form that addBodyParameter takes.
         params.addBodyParameter("sourceid", mSourceBean.getSourceid() + "");
         params.addBodyParameter("title", sVideoDetailTitleEt);
         params.addBodyParameter("price", sVideoDetailPriceEt);
         params.addBodyParameter("content", sVideoDetailContentEt);
         CommonUtils.getRequestParameters(params, TAG + "保存视频详情编辑信息");
         x.http().post(params, new Callback.CommonCallback<String>() {
            private String  message;
            // Starts at -1 and is only overwritten by optInt, which gives 0 when "status" is
            // missing. So any reply without a status of 200 takes the toast branch.
            private int status = -1;

            @Override
            public void onSuccess(String result) {
               dismissDialog();
               LogUtils.i(TAG, "请求地址:" + Constants.URL_MODIFY_VIDEO_DETAIL + "\n请求结果:" + result);
               // A null body counts as a failed submit and leaves the inputs unchanged.
               if (result == null) {
                  ToastUtils.displayToast(mActivity, "提交失败，请重试");
               } else {
                  try {
                     JSONObject obj = new JSONObject(result.toString());
                     // getString throws when "message" is missing, which skips to the catch with
                     // a failure toast and leaves the inputs unchanged.
                     message = obj.getString("message");
                     status = obj.optInt("status");
                     if (status == 200) {
                        // getJSONObject throws when "result" is missing, which also ends in the
                        // catch with a failure toast.
                        JSONObject obj1 = obj.getJSONObject("result");
                        mVideoModify = VideoModify.objectFromData(obj1.toString());
                        // The fields and the share data change only when objectFromData returns an
                        // object; otherwise the typed text stays.
                        if (mVideoModify != null) {
                           // 重新填入,接口返的数据
                           mVideoDetailTitleEt.setText("" + mVideoModify.getTitle());
                           mVideoDetailPriceEt.setText("" + mVideoModify.getPrice());
                           mVideoDetailContentEt.setText("" + mVideoModify.getContent());
                        }
                     } else {
                        // For any status other than 200, the server's own message is shown as the
                        // toast.
                        ToastUtils.displayCenterToast(mActivity, message);
                     }
                  } catch (JSONException e) {
                     e.printStackTrace();
                     ToastUtils.displayToast(mActivity, "提交失败，请重试");
                  }
               }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
               dismissDialog();
               LogUtils.i(TAG, "onError:" + ex.toString());
               // Uses the application context from x.app(), so the toast does not depend on this
               // activity's context.
               Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
         });
      }
   }

   /**
    * Returns true only when all three inputs pass CommonUtils.isNull. Only the price is trimmed,
    * so the title and content are checked and sent exactly as typed, spaces included.
    */
   private boolean validateSave() {
      boolean validate = false;
      sVideoDetailTitleEt = mVideoDetailTitleEt.getText().toString();
      sVideoDetailPriceEt = mVideoDetailPriceEt.getText().toString().trim();
      sVideoDetailContentEt = mVideoDetailContentEt.getText().toString();
      // The checks run in the order title, price, content; only the first failing field gets a
      // toast and focus.
      if (CommonUtils.isNull(sVideoDetailTitleEt)) {
         ToastUtils.displayToast(mActivity, "标题不能为空");
         mVideoDetailTitleEt.requestFocus();
      } else if (CommonUtils.isNull(sVideoDetailPriceEt)) {
         ToastUtils.displayToast(mActivity, "价格不能为空");
         mVideoDetailPriceEt.requestFocus();
      } else if (CommonUtils.isNull(sVideoDetailContentEt)) {
         ToastUtils.displayToast(mActivity, "内容不能为空");
         mVideoDetailContentEt.requestFocus();
      } else {
         validate = true;
      }
      return validate;
   }

   @Override
   public void onBackPressed() {
      // In view mode the bar is visible, so the default back action runs. In edit mode, back only
      // returns to view mode and keeps the edited text, unlike cancel, which restores it.
      if (mEditPublishLayout.getVisibility() == View.VISIBLE) {
         super.onBackPressed();
      }
      mEditPublishLayout.setVisibility(View.VISIBLE);
      mSaveTv.setVisibility(View.GONE);
      mTopCancelTv.setVisibility(View.INVISIBLE);
      setEditEnabled(false);
   }

   /**
    * 显示分享布局
    */
   private void showShareLayout() {
      // Created once and given this activity as its listener, so onShareWx, onShareWxCircle and
      // onCopyLink receive the user's choice.
      if (mShareDialog == null) {
         mShareDialog = new ShareDialog(this);
         mShareDialog.setShareListener(this);
      }
      mShareDialog.show();
   }

   // 刷新分享数据
   private void refreshShareData() {
      // Starts from the bean's link, title and content, then replaces all three when mVideoModify
      // is set. Each value is read fresh on every call, so a later save changes what the next
      // share sends.
      share_url = mSourceBean.getShare_url();
      shareTitle = mSourceBean.getTitle();
      shareContent = mSourceBean.getContent();
      if (mVideoModify != null) {
         share_url = mVideoModify.getShare_url();
         shareTitle = mVideoModify.getTitle();
         shareContent = mVideoModify.getContent();
      }
   }

   /**
    * 微信好友
    */
   @Override
   public void onShareWx() {
      // 显示加载框
      mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
      // 刷新分享的链接和标题
      refreshShareData();
      // The share starts only after the thumbnail load ends. It passes the bitmap on success and
      // null on failure or cancel, and each path first closes the "正在跳转..." progress dialog.
      ImageLoader.getInstance().loadImage(mSourceBean.getShare_photo(), new ImageLoadingListener() {
         @Override
         public void onLoadingStarted(String s, View view) {

         }

         @Override
         public void onLoadingFailed(String s, View view, FailReason failReason) {
            dismissDialog();
            ShareUtils.shareWebPage(0, VideoDetailActivity.this, null, share_url, shareTitle, shareContent);
            LogUtils.i(TAG + "微信分享", "地址--->"+share_url+",标题--->"+shareTitle+",内容--->"+shareContent);
         }

         @Override
         public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            dismissDialog();
            ShareUtils.shareWebPage(0, VideoDetailActivity.this, bitmap, share_url, shareTitle, shareContent);
            LogUtils.i(TAG + "微信分享", "地址--->"+share_url+",标题--->"+shareTitle+",内容--->"+shareContent);
         }

         @Override
         public void onLoadingCancelled(String s, View view) {
            dismissDialog();
            ShareUtils.shareWebPage(0, VideoDetailActivity.this, null, share_url, shareTitle, shareContent);
            LogUtils.i(TAG + "微信分享", "地址--->"+share_url+",标题--->"+shareTitle+",内容--->"+shareContent);
         }
      });
   }

   /**
    * 微信朋友圈
    */
   @Override
   public void onShareWxCircle() {
      // 显示加载框
      mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
      // 刷新分享的链接和标题
      refreshShareData();
      // Same flow as onShareWx; the only difference is the first shareWebPage argument, 1 here and
      // 0 there.
      ImageLoader.getInstance().loadImage(mSourceBean.getShare_photo(), new ImageLoadingListener() {
         @Override
         public void onLoadingStarted(String s, View view) {

         }

         @Override
         public void onLoadingFailed(String s, View view, FailReason failReason) {
            dismissDialog();
            ShareUtils.shareWebPage(1, VideoDetailActivity.this, null, share_url, shareTitle, shareContent);
            LogUtils.i(TAG + "微信分享", "地址--->"+share_url+",标题--->"+shareTitle+",内容--->"+shareContent);
         }

         @Override
         public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            dismissDialog();
            ShareUtils.shareWebPage(1, VideoDetailActivity.this, bitmap, share_url, shareTitle, shareContent);
            LogUtils.i(TAG + "微信分享", "地址--->"+share_url+",标题--->"+shareTitle+",内容--->"+shareContent);
         }

         @Override
         public void onLoadingCancelled(String s, View view) {
            dismissDialog();
            ShareUtils.shareWebPage(1, VideoDetailActivity.this, null, share_url, shareTitle, shareContent);
            LogUtils.i(TAG + "微信分享", "地址--->"+share_url+",标题--->"+shareTitle+",内容--->"+shareContent);
         }
      });
   }

   /**
    * 复制链接
    */
   @Override
   public void onCopyLink() {
      // Copies the current share link as plain text; "ju xian" is only the clip's label and is not
      // copied.
      refreshShareData();
      LogUtils.i(TAG, "点击了onCopyLink");
      ClipboardManager myClipboard;
      myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      ClipData myClip;
      myClip = ClipData.newPlainText("ju xian", share_url);
      myClipboard.setPrimaryClip(myClip);
      ToastUtils.displayCenterToast(mActivity, "您已成功复制到粘贴板!");
   }

   // 隐藏挡板
   private void dismissDialog() {
      // The guard makes this call harmless when no dialog exists yet or when the dialog is already
      // closed, so every callback can call it.
      if (mDialog != null && mDialog.isShowing()) {
         mDialog.dismiss();
      }
   }
}
