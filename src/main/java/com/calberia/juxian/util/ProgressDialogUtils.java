/*
 * Builds indeterminate progress dialogs in the CustomProgressDialog style, shows them, and only
 * then replaces their content with a custom layout. updateProgressMessage later changes the
 * message_tv text in a dialog that is already shown.
 */
package com.calberia.juxian.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calberia.juxian.R;

/**
 * 等待对话框
 */
public class ProgressDialogUtils {

	/**
	 * show() runs the dialog's own onCreate, which installs ProgressDialog's built-in layout.
	 * Calling setContentView before show() would be overwritten, so the custom view is set only
	 * after showing.
	 */
	public static ProgressDialog creatProgressDialog(Context context, String msg, boolean cancelable) {
		ProgressDialog progressDialog = createProgressDialog(context, cancelable, true);
		View view = View.inflate(context, R.layout.loading_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.message_tv);
		tv.setText(msg);
		progressDialog.show();
		progressDialog.setContentView(view);
		return progressDialog;
	}

	/**
	 * Here msg is a string resource id, which TextView.setText(int) looks up. Passing a plain
	 * number that is not a resource id throws Resources.NotFoundException.
	 */
	public static ProgressDialog creatProgressDialog(Context context, int msg, boolean cancelable) {
		ProgressDialog progressDialog = createProgressDialog(context, cancelable, true);
		View view = View.inflate(context, R.layout.loading_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.message_tv);
		tv.setText(msg);
		progressDialog.show();
		progressDialog.setContentView(view);
		return progressDialog;
	}

	/** 创建更新进度条对话框 */
	public static ProgressDialog creatUpdateProgressDialog(Context context, boolean cancelable) {
		ProgressDialog progressDialog = createProgressDialog(context, cancelable, true);
		View view = View.inflate(context, R.layout.update_loading_dialog, null);
		progressDialog.show();
		progressDialog.setContentView(view);
		return progressDialog;
	}

	/**
	 * The dialog must already be shown, so that its custom layout is in the window. If the decor
	 * view holds no message_tv, tv is null and setText throws.
	 */
	public static void updateProgressMessage(ProgressDialog dialog, int msg) {
		if (dialog != null) {
			TextView tv = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.message_tv);
			tv.setText(msg);

		}
	}

	/**
	 * cancelable only controls dismissal by touching outside, and cancle controls the Back key.
	 * Every public caller passes true for cancle, so Back always cancels these dialogs.
	 */
	private static ProgressDialog createProgressDialog(Context context, boolean cancelable, boolean cancle) {
		ProgressDialog progressDialog = new ProgressDialog(context, R.style.CustomProgressDialog);
		progressDialog.setCancelable(cancle);
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(cancelable);
		return progressDialog;
	}
}
