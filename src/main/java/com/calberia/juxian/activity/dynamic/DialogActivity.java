/*
 * Shows an update prompt for the Version passed in the intent. Tapping update disables that
 * button, opens a progress dialog, and hands the download URL and a main-looper Handler to
 * DownLoadUtil. Progress, completion and error messages come back through that Handler. It updates
 * the percentage text and closes the dialog, then either finishes the activity or re-enables the
 * button for another try.
 */
package com.calberia.juxian.activity.dynamic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.Version;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.DownLoadUtil;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

/**
 * 版本更新提示: "立即更新" 下载并安装新版本, "以后再说" 关闭
 */
public class DialogActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "DialogActivity";
    // DownLoadUtil发出的消息: 0 进度(obj为百分比)  1 下载完成
    private static final int DOWNLOAD_UPDATE = 0;
    /**
     * Must differ from DownLoadUtil.DOWNLOAD_ERROR, because all three are case labels in one
     * switch and a clash would not compile.
     */
    private static final int DOWNLOAD_SUCCESS = 1;

    private DialogActivity mActivity = this;
    private Version mVersion;
    private TextView mVersionTv;
    private TextView mProgressTv;
    private TextView mLaterTv;
    private TextView mUpdateTv;
    private ProgressDialog mDialog;

    /**
     * Bound to the main looper, so the view updates below run on the UI thread whichever thread
     * sends the messages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_UPDATE:
                    mProgressTv.setText("正在下载 " + msg.obj + "%");
                    break;
                case DOWNLOAD_SUCCESS:
                    dismissDialog();
                    finish();
                    break;
                case DownLoadUtil.DOWNLOAD_ERROR:
                    dismissDialog();
                    mProgressTv.setText("");
                    // Re-enabled so the user can retry, since it was disabled when the download
                    // started.
                    mUpdateTv.setEnabled(true);
                    ToastUtils.displayToast(mActivity, "下载失败，请稍后重试");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // Touches outside the window do not close it, so only the two buttons end the prompt.
        setFinishOnTouchOutside(false);

        // Precondition: the launching intent must carry a Version under this key, because it is
        // dereferenced unchecked below.
        mVersion = getIntent().getParcelableExtra(ConstantValues.VERSION_EXTRA);

        mVersionTv = (TextView) findViewById(R.id.dialog_version_tv);
        mProgressTv = (TextView) findViewById(R.id.dialog_progress_tv);
        mLaterTv = (TextView) findViewById(R.id.dialog_later_tv);
        mUpdateTv = (TextView) findViewById(R.id.dialog_update_tv);
        mVersionTv.setText("最新版本：V" + mVersion.getVersion());

        mLaterTv.setOnClickListener(this);
        mUpdateTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_later_tv://以后再说
                finish();
                break;
            case R.id.dialog_update_tv://立即更新
                LogUtils.i(TAG, "下载新版本:" + mVersion.getUrl());
                // Disabled before starting, so repeated taps cannot start a second download while
                // one is running.
                mUpdateTv.setEnabled(false);
                mDialog = ProgressDialogUtils.creatUpdateProgressDialog(mActivity, false);
                DownLoadUtil.downLoadAndInstallApk(mVersion.getUrl(), getApplicationContext(), mHandler);
                break;
        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog before the window goes away, for example when the activity is
        // destroyed in the middle of a download.
        dismissDialog();
        super.onDestroy();
    }
}
