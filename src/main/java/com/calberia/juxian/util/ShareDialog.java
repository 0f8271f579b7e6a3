/*
 * Shows a transparent, full-screen share dialog with three tap targets and forwards each tap to a
 * ShareListener. The dialog is built lazily on the first show() and then reused. Each target tap
 * reports to the listener, if one is set, and then dismisses the dialog. A tap on the root view
 * that no target handles also dismisses it.
 */
package com.calberia.juxian.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.juxian.R;

/***分享弹出对话框
 */
public class ShareDialog implements View.OnClickListener {
    /**
     * Callbacks for the three targets; onShareWx and onShareWxCircle come from share(false) and
     * share(true), and onCopyLink comes from copy().
     */
    public interface ShareListener {
        void onShareWx();
        void onShareWxCircle();
        void onCopyLink();
    }

    /**
     * May stay null; taps then only dismiss the dialog.
     */
    private ShareListener mShareListener;

    private Context mContext;
    /**
     * Null until the first show(); build() creates it, and later calls reuse it.
     */
    private Dialog mDialog;

    public ShareDialog(Context pContext) {
        init(pContext);
    }

    public void setShareListener(ShareListener pShareListener) {
        this.mShareListener = pShareListener;
    }

    private void init(Context pContext) {
        this.mContext = pContext;
    }

    /**
     * On the first call build() creates the dialog and shows it itself; later calls re-show the
     * same dialog only if it is hidden.
     */
    public  void show() {
        if (mDialog == null) {
            build(mContext);
        } else if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void build(Context pContext) {
        View rootView = View.inflate(pContext, R.layout.share_layout, null);
        ImageView mShareFriendIv = (ImageView) rootView.findViewById(R.id.share_friend_iv);
        ImageView mShareFriendCircleIv = (ImageView) rootView.findViewById(R.id.share_friend_circle_iv);
        TextView mShareFriendCopyIv = (TextView) rootView.findViewById(R.id.share_friend_copy_iv);
        mShareFriendCopyIv.setTypeface(IconfontUtils.getTypeface(pContext));
        mShareFriendIv.setOnClickListener(this);
        mShareFriendCircleIv.setOnClickListener(this);
        mShareFriendCopyIv.setOnClickListener(this);

        mDialog = new Dialog(pContext, R.style.mTransparent);
        mDialog.setCancelable(true);
        // Child views with their own click listeners take their taps, so only taps elsewhere on
        // the root reach this dismiss.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }

            }
        });
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogWindow.setWindowAnimations(R.style.dialog_in_out); // 添加动画
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(rootView);
        mDialog.show();
    }

    @Override
    public void onClick(View pView) {
        // Routes by view id; share() turns a boolean into the friend or circle callback.
        switch (pView.getId()) {
            case R.id.share_friend_iv:
                share(false);
                break;
            case R.id.share_friend_circle_iv:
                share(true);
                break;
            case R.id.share_friend_copy_iv:
                copy();
                break;
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing() ) {
            mDialog.dismiss();
        }
    }

    /**
     * Example: the circle icon passes true and calls onShareWxCircle; the friend icon passes false
     * and calls onShareWx.
     */
    private void share(boolean isTimelineCb) {
        if (mShareListener != null) {
            if (isTimelineCb) {
                mShareListener.onShareWxCircle();
            } else {
                mShareListener.onShareWx();
            }
        }
        // Dismisses even with no listener set, so a tap always closes the dialog.
        dismiss();
    }

    private void copy() {
        if (mShareListener != null) {
            mShareListener.onCopyLink();
        }
        dismiss();
    }
}
