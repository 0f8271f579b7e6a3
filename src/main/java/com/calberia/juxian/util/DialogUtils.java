/*
 * Builds, wires and shows a set of choice dialogs, each inflated from its own layout. A tap on an
 * option is reported to the caller's DialogDismissListener as onDialogEvents(whichCase, code),
 * where whichCase is passed through unchanged and code is a fixed number for each option.
 * showNavigation, showShareNavigation and showShareinviteNavigation keep their dialog in one
 * static field; closeDialog dismisses that dialog, and clearOnDismiss empties the field when it
 * goes away. Every other method holds its dialog in a local variable, out of reach of closeDialog.
 * showSeatDialog is the one instance method and needs the seat list given to the constructor,
 * while the resolution and seat dialogs read a saved choice through PreActUtil to pre-check a box.
 */
package com.calberia.juxian.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.bean.SeatBean;
import com.calberia.juxian.listener.DialogDismissListener;

import java.util.List;

public class DialogUtils {
    /**
     * Shared by the three navigation and share methods, and each new call overwrites it, so only
     * the latest of them can be closed through closeDialog. It is set back to null by closeDialog,
     * or when that same dialog is dismissed.
     */
    private static Dialog dialog;
    /**
     * Its size, from 1 to 5, sets how many seat rows showSeatDialog reveals, and it must be
     * non-null before that call.
     */
    private List<SeatBean> list;//座位数据集合
    private SeatBean seatBean;//座位实体类
    private Context context;

    //摄像头列表集合构造方法
    public DialogUtils(List<SeatBean> list, Context context) {
        // Keeps the reference as given, so showSeatDialog sees the list's size at the time it is
        // called, not at construction.
        this.list = list;
        this.context = context;
    }

    // callBack: 1 场景直播  2 图文直播  3 视频直播  4 直播帮助
    public static void showNavigation(Context context, final DialogDismissListener listener, final int whichCase) {
        // Option taps only report codes 1 to 3 and leave the dialog open. It closes through the
        // cancel icon, the back key (cancelable), a touch outside, or closeDialog.
        final View view = View.inflate(context, R.layout.activity_cover, null);
        LinearLayout collection = (LinearLayout) view.findViewById(R.id.cover_scene_living);
        LinearLayout collect = (LinearLayout) view.findViewById(R.id.cover_pic);
        LinearLayout auction = (LinearLayout) view.findViewById(R.id.cover_video);
        TextView help = (TextView) view.findViewById(R.id.cover_help);
        // With the help entry GONE, code 4 cannot come from a tap, though its listener is still
        // wired below.
        help.setVisibility(View.GONE);
        ImageView cancel = (ImageView) view.findViewById(R.id.cover_cancel);
        TextView coverLivingTv = (TextView) view.findViewById(R.id.cover_living_tv);
        // Each of the three option labels gets the typeface returned by IconfontUtils for the same
        // context.
        coverLivingTv.setTypeface(IconfontUtils.getTypeface(context));
        TextView coverPicTv = (TextView) view.findViewById(R.id.cover_pic_tv);
        coverPicTv.setTypeface(IconfontUtils.getTypeface(context));
        TextView coverVideoTv = (TextView) view.findViewById(R.id.cover_video_tv);
        coverVideoTv.setTypeface(IconfontUtils.getTypeface(context));
        // Stored in the static field, replacing any earlier dialog, so closeDialog acts on this
        // one until another navigation or share call replaces it.
        dialog = new Dialog(context, R.style.mTransparent);
        // Registers the listener that empties the field when this particular dialog is dismissed.
        clearOnDismiss(dialog);
        dialog.setCancelable(true);
        collection.setOnClickListener(new View.OnClickListener() {// 场景直播
            @Override
            public void onClick(View v) {
                listener.onDialogEvents(whichCase, 1);
            }
        });

        collect.setOnClickListener(new View.OnClickListener() {// 图文直播
            @Override
            public void onClick(View v) {
                listener.onDialogEvents(whichCase, 2);
            }
        });

        auction.setOnClickListener(new View.OnClickListener() {// 视频直播
            @Override
            public void onClick(View v) {
                listener.onDialogEvents(whichCase, 3);
            }
        });

        help.setOnClickListener(new View.OnClickListener() {// 直播帮助
            @Override
            public void onClick(View v) {
                listener.onDialogEvents(whichCase, 4);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {// 取消 关闭
            @Override
            public void onClick(View v) {
                // Reads the static field when tapped, rather than the dialog built in this call.
                dialog.dismiss();
            }
        });

        // Window setup is the same in each fullscreen dialog here: the fullscreen flag, the
        // dialog_in_out animation, and closing on an outside touch.
        final Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setWindowAnimations(R.style.dialog_in_out);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    // 分享 微信 朋友圈 复制链接
    public static void showShareNavigation(Context context, final DialogDismissListener listener, final int whichCase) {
        // Same dialog handling as showNavigation: codes 1 to 3 for the three share targets, option
        // taps leave the dialog open, and the dialog goes into the shared static field.
        final View view = View.inflate(context, R.layout.layout_share, null);
        ImageView wechat = (ImageView) view.findViewById(R.id.share_friend_iv);
        ImageView friend = (ImageView) view.findViewById(R.id.share_friend_circle_iv);
        TextView copy = (TextView) view.findViewById(R.id.share_friend_copy_iv);
        ImageView cancel = (ImageView) view.findViewById(R.id.share_cancel);
        // Looks up the same id as copy, so this is the copy-link view itself getting the icon
        // typeface.
        TextView coverVideoTv = (TextView) view.findViewById(R.id.share_friend_copy_iv);
        coverVideoTv.setTypeface(IconfontUtils.getTypeface(context));
        dialog = new Dialog(context, R.style.mTransparent);
        clearOnDismiss(dialog);
        dialog.setCancelable(true);

        wechat.setOnClickListener(new View.OnClickListener() {// 微信
            @Override
            public void onClick(View v) {
                listener.onDialogEvents(whichCase, 1);
            }
        });
        friend.setOnClickListener(new View.OnClickListener() {// 朋友圈
            @Override
            public void onClick(View v) {
                listener.onDialogEvents(whichCase, 2);
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {// 复制链接
            @Override
            public void onClick(View v) {
                listener.onDialogEvents(whichCase, 3);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {// 取消 关闭
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setWindowAnimations(R.style.dialog_in_out);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    // 分享  邀请分享微信 朋友圈
    public static void showShareinviteNavigation(Context context, final DialogDismissListener listener, final int whichCase) {
        // Like showShareNavigation without the copy-link entry: only codes 1 and 2, with the same
        // shared field and dismiss handling.
        final View view = View.inflate(context, R.layout.layout_share_invite, null);
        ImageView wechat = (ImageView) view.findViewById(R.id.share_friend_iv);
        ImageView friend = (ImageView) view.findViewById(R.id.share_friend_circle_iv);
        ImageView cancel = (ImageView) view.findViewById(R.id.share_cancel);
        dialog = new Dialog(context, R.style.mTransparent);
        clearOnDismiss(dialog);
        dialog.setCancelable(true);

        wechat.setOnClickListener(new View.OnClickListener() {// 微信
            @Override
            public void onClick(View v) {
                listener.onDialogEvents(whichCase, 1);
            }
        });
        friend.setOnClickListener(new View.OnClickListener() {// 朋友圈
            @Override
            public void onClick(View v) {
                listener.onDialogEvents(whichCase, 2);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {// 取消 关闭
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setWindowAnimations(R.style.dialog_in_out);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    public static void closeDialog() {
        // When no dialog is stored or it is already hidden, this only clears the field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static void clearOnDismiss(final Dialog d) {
        // Compares identity so that a late dismissal of an older dialog does not wipe a newer one.
        // After showNavigation and then showShareNavigation, the field holds the share dialog.
        // When the navigation dialog is later dismissed, d differs from the field, so the share
        // dialog stays stored.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
    }


    public static void showSinglePictureDialog(Context context, final DialogDismissListener listener, final int whichCase) {
        View view = View.inflate(context, R.layout.choose_picture_dialog_layout, null);
        TextView albumTv = (TextView) view.findViewById(R.id.album_tv);
        TextView takePictureTv = (TextView) view.findViewById(R.id.take_picute_tv);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel_tv);
        // A local variable that shadows the static field, so closeDialog never reaches this
        // dialog, and it is not registered with clearOnDismiss.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setCancelable(true);

        albumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting, so the dialog is already closing when the listener
                // runs. Album reports 1, taking a picture reports 2, and cancel reports nothing.
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 1);
            }
        });
        takePictureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 2);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setWindowAnimations(R.style.dialog_in_out);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    public static void showWaterLogDialog(Context context, final DialogDismissListener listener, final int whichCase) {
        View view = View.inflate(context, R.layout.water_dialog, null);
        TextView view1 = (TextView) view.findViewById(R.id.tv_message);
        TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
        TextView tv_Cancle = (TextView) view.findViewById(R.id.tv_cancle);
        // Local dialog like the picture picker.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setCancelable(true);

        // Both buttons dismiss and report: confirm sends 5 and cancel sends 6, unlike the picture
        // and video pickers, whose cancel reports nothing.
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 5);
            }
        });

        tv_Cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 6);
            }
        });

        final Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setWindowAnimations(R.style.dialog_in_out);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    // 调清晰度
    public static void showRatioDialog(Context context, final DialogDismissListener listener, final int whichCase) {
        View view = View.inflate(context, R.layout.layout_ratio, null);
        CheckBox ratio360 = (CheckBox) view.findViewById(R.id.tv_ratio_360);
        CheckBox ratio480 = (CheckBox) view.findViewById(R.id.tv_ratio_480);
        CheckBox ratio540 = (CheckBox) view.findViewById(R.id.tv_ratio_540);
        CheckBox ratio720 = (CheckBox) view.findViewById(R.id.tv_ratio_720);
        ImageView cancel = (ImageView) view.findViewById(R.id.iv_ratio_cancle);//关闭
        // A missing preference yields 3. Stored values 1 to 4 pick 360, 480, 540 and 720 in that
        // order, and anything else falls to 540, the same box as the default. For example, a
        // stored 4 checks ratio720, while a stored 0 or 9 checks ratio540.
        final int ratioID = PreActUtil.getInt(context, "ratioid",3);
        switch (ratioID) {
            case 1:
                ratio360.setChecked(true);
                break;
            case 2:
                ratio480.setChecked(true);
                break;
            case 3:
                ratio540.setChecked(true);
                break;
            case 4:
                ratio720.setChecked(true);
                break;
            default:
                ratio540.setChecked(true);
                break;
        }
        // Local dialog, so closeDialog does not reach it.
        final Dialog dialog = new Dialog(context, R.style.mTransparent);
        dialog.setCancelable(true);

        // Codes 1 to 4 follow the same numbering as the stored ratioid value, so a reported code
        // saved under that key would pre-check the same box next time.
        ratio360.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 1);
            }
        });
        ratio480.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 2);
            }
        });
        ratio540.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 3);
            }
        });
        ratio720.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 4);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Taps on parts of the root layout that have no click handler of their own land here and
        // close the dialog. Taps on the boxes and the close icon are taken by their own listeners
        // first.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        final Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setWindowAnimations(R.style.dialog_in_out);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    // 调摄像头
    public void showSeatDialog(Context context, final DialogDismissListener listener, final int whichCase) {
        View view = View.inflate(context, R.layout.layout_seat, null);
        CheckBox seatone = (CheckBox) view.findViewById(R.id.tv_seat_one);
        CheckBox seattwo = (CheckBox) view.findViewById(R.id.tv_seat_two);
        CheckBox seatthree = (CheckBox) view.findViewById(R.id.tv_seat_three);
        CheckBox seatfour = (CheckBox) view.findViewById(R.id.tv_seat_four);
        CheckBox seatfive = (CheckBox) view.findViewById(R.id.tv_seat_five);
        RelativeLayout rlseatone = (RelativeLayout) view.findViewById(R.id.rl_seat_one);
        RelativeLayout rlseattwo = (RelativeLayout) view.findViewById(R.id.rl_seat_two);
        RelativeLayout rlseatthree = (RelativeLayout) view.findViewById(R.id.rl_seat_three);
        RelativeLayout rlseatfour = (RelativeLayout) view.findViewById(R.id.rl_seat_four);
        RelativeLayout rlseatfive = (RelativeLayout) view.findViewById(R.id.rl_seat_five);

        ImageView cancelTv = (ImageView) view.findViewById(R.id.iv_seat_cancle);
        // Reveals the first N seat rows for a list of N from 1 to 5, so 3 seats show rows one to
        // three. Any other size, including 0, changes no row here and leaves the visibility set in
        // the layout.
        switch (list.size()) {
            case 1:
                rlseatone.setVisibility(View.VISIBLE);
                break;
            case 2:
                rlseatone.setVisibility(View.VISIBLE);
                rlseattwo.setVisibility(View.VISIBLE);
                break;
            case 3:
                rlseatone.setVisibility(View.VISIBLE);
                rlseattwo.setVisibility(View.VISIBLE);
                rlseatthree.setVisibility(View.VISIBLE);
                break;
            case 4:
                rlseatone.setVisibility(View.VISIBLE);
                rlseattwo.setVisibility(View.VISIBLE);
                rlseatthree.setVisibility(View.VISIBLE);
                rlseatfour.setVisibility(View.VISIBLE);
                break;
            case 5:
                rlseatone.setVisibility(View.VISIBLE);
                rlseattwo.setVisibility(View.VISIBLE);
                rlseatthree.setVisibility(View.VISIBLE);
                rlseatfour.setVisibility(View.VISIBLE);
                rlseatfive.setVisibility(View.VISIBLE);
                break;
        }
        // A missing preference yields seat 1, and values outside 1 to 5 leave every box unchecked.
        // A stored seat can be checked inside a hidden row: with 2 seats and a stored 4, seatfour
        // is checked but its row stays hidden.
        int id = PreActUtil.getInt(context, "seatid", 1);
        switch (id) {
            case 1:
                seatone.setChecked(true);
                break;
            case 2:
                seattwo.setChecked(true);
                break;
            case 3:
                seatthree.setChecked(true);
                break;
            case 4:
                seatfour.setChecked(true);
                break;
            case 5:
                seatfive.setChecked(true);
                break;
        }
        // Local dialog, out of reach of closeDialog, as in the other single-use dialogs.
        final Dialog dialog = new Dialog(context, R.style.mTransparent);
        dialog.setCancelable(true);

        // Seat taps dismiss first, then report codes 1 to 5, matching the seatid numbering above.
        seatone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 1);
            }
        });
        seattwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 2);
            }
        });
        seatthree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 3);
            }
        });
        seatfour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 4);
            }
        });
        seatfive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 5);
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Same outside-tap closing as in showRatioDialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        final Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setWindowAnimations(R.style.dialog_in_out);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    public static void showSingleVideoDialog(Context context, final DialogDismissListener listener, final int whichCase) {
        View view = View.inflate(context, R.layout.choose_video_dialog_layout, null);
        TextView albumTv = (TextView) view.findViewById(R.id.album_video_tv);
        TextView takePictureTv = (TextView) view.findViewById(R.id.take_video_tv);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel_tv);
        // Reports codes 5 and 6 instead of the picture picker's 1 and 2, so a listener shared with
        // showSinglePictureDialog gets distinct codes from the two pickers.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setCancelable(true);

        albumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 5);

            }
        });
        takePictureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 6);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // No fullscreen flag is set here, unlike in the picture picker.
        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(R.style.dialog_in_out);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showLoadCompleteDialog(Context context, final DialogDismissListener listener, final int whichCase) {
        View view = View.inflate(context, R.layout.load_complete_dialog_layout, null);
        TextView goTv = (TextView) view.findViewById(R.id.go_see_tv);
        TextView laterTv = (TextView) view.findViewById(R.id.one_minute_tv);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setCancelable(true);

        // Go-see reports 3 and later reports 4, each after dismissing. The animation style is
        // dialog_in_in rather than dialog_in_out.
        goTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 3);
            }
        });
        laterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 4);
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(R.style.dialog_in_in);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showFinishLiveDialog(Context context, final DialogDismissListener listener, final int whichCase) {
        View view = View.inflate(context, R.layout.live_finish_dialog_layout, null);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel_tv);
        TextView sureTv = (TextView) view.findViewById(R.id.sure_tv);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setCancelable(true);

        // Confirm reports 3 and cancel reports 4, each after dismissing. No animation or
        // outside-touch setting is applied, so those come from the dialog style.
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 3);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 4);
            }
        });
        dialog.setContentView(view);
        dialog.getWindow();
        dialog.show();
    }

    public static void showShareToFriends(Context context, final DialogDismissListener listener, final int whichCase) {
        View view = View.inflate(context, R.layout.share_layout, null);
        ImageView shareFriend = (ImageView) view.findViewById(R.id.share_friend_iv);
        ImageView shareFriendCircle = (ImageView) view.findViewById(R.id.share_friend_circle_iv);
        final Dialog dialog = new Dialog(context, R.style.mTransparent);
        dialog.setCancelable(true);

        // Uses codes 1 and 2 as the invite share dialog does, but in a local dialog that dismisses
        // on a tap. It has no cancel button, so back and an outside touch are the other ways to
        // close it.
        shareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 1);
            }
        });
        shareFriendCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogEvents(whichCase, 2);
            }
        });

        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(R.style.dialog_in_in);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
