package com.calberia.juxian.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberia.juxian.R;

/**
 * 退出对话框
 */
public class ManagerExitDialog extends Dialog {

	public ManagerExitDialog(Context context) {
		super(context);
	}

	public ManagerExitDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Collects texts and listeners. create builds a new dialog from whatever was last set, and a
	 * later call to a setter replaces the earlier value.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		private OnClickListener exitImageViewClicListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 */
		public Builder setMessage(int message) {
			// The cast needs a plain-text resource. Styled text comes back as a Spanned, not a
			// String, and the cast then throws.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 */
		public Builder setTitle(int title) {
			// The same plain-text rule as setMessage(int) applies here.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			// The same plain-text rule as setMessage(int) applies here.
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 */
		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			// The same plain-text rule as setMessage(int) applies here.
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 */
		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setExitButton(DialogInterface.OnClickListener listener) {
			this.exitImageViewClicListener = listener;
			return this;
		}

		/**
		 * Button taps hand the dialog to the listener but do not dismiss it, so each listener must
		 * dismiss it itself. ifcenter only affects the message text.
		 */
		public ManagerExitDialog create(boolean ifcenter) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final ManagerExitDialog dialog = new ManagerExitDialog(context, R.style.mTransparent);
			View layout = inflater.inflate(R.layout.dialog_act, null);
			// The title is written into dialog_sure and then overwritten when positive text is
			// set. With no positive text that button is hidden, so the title is not seen.
			dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(R.id.dialog_sure)).setText(title);
			// set the positive button
			if (positiveButtonText != null) {

				((TextView) layout.findViewById(R.id.dialog_sure)).setText(positiveButtonText);
				// Without a listener the button shows its text, but tapping it does nothing.
				if (positiveButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.dialog_sure)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.dialog_sure).setVisibility(View.GONE);
			}
			// set the negative button
			if (negativeButtonText != null) {

				((TextView) layout.findViewById(R.id.dialog_cancle)).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.dialog_cancle)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.dialog_cancle).setVisibility(View.GONE);
			}
			if (exitImageViewClicListener != null) {
				ImageView imageView = (ImageView) layout.findViewById(R.id.iv_top_cancel);
				imageView.setImageResource(R.mipmap.cancle);
				if (exitImageViewClicListener != null) {
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							exitImageViewClicListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
				}
			} else {
				layout.findViewById(R.id.iv_top_cancel).setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				// This branch runs only when a message is set, and any content view is then
				// ignored. Otherwise a content view replaces every child of rl_dialog and fills
				// it.
				if (ifcenter) {
					((TextView) layout.findViewById(R.id.tv_end_content)).setGravity(Gravity.CENTER_HORIZONTAL);
					((TextView) layout.findViewById(R.id.tv_end_content)).setText(message);
				} else {
					((TextView) layout.findViewById(R.id.tv_end_content)).setText(message);
				}
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.rl_dialog)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.rl_dialog)).addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			// This passes the layout already added above again, as the dialog's whole content.
			dialog.setContentView(layout);

			return dialog;
		}
	}

}
