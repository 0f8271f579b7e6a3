/*
 * Opens app screens by name: each static method builds an explicit Intent from the calling
 * Activity to one fixed target screen and starts it at once. No method finishes the caller, clears
 * the task or sets launch flags, so every target opens on top of the caller and Back returns
 * there. Only jumpToBindWeChat puts data into its Intent; every other target gets an Intent with
 * no extras. The methods share no state and may be called in any order from any Activity.
 */
package com.calberia.juxian.util;

import android.app.Activity;
import android.content.Intent;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.dynamic.PictureLoadActivity;
import com.calberia.juxian.activity.dynamic.VideoLoadActivity;
import com.calberia.juxian.activity.live.LiveListActivity;
import com.calberia.juxian.activity.live.SetLiveActivity;
import com.calberia.juxian.activity.livemsg.AppointActivity;
import com.calberia.juxian.activity.livemsg.ColumnActivity;
import com.calberia.juxian.activity.livemsg.CreateLiveSetActivity;
import com.calberia.juxian.activity.livemsg.InteractActivity;
import com.calberia.juxian.activity.livemsg.LiveWatchActivity;
import com.calberia.juxian.activity.livemsg.MachineActivity;
import com.calberia.juxian.activity.livemsg.ShowVideoActivity;
import com.calberia.juxian.activity.mycenter.AboutUsActivity;
import com.calberia.juxian.activity.mycenter.AccountActivity;
import com.calberia.juxian.activity.mycenter.BindWeChatActivity;
import com.calberia.juxian.activity.mycenter.CreateLiveActivity;
import com.calberia.juxian.activity.mycenter.FindPwdActivity;
import com.calberia.juxian.activity.mycenter.ModifyNickActivity;
import com.calberia.juxian.activity.mycenter.ModifyPwdActivity;
import com.calberia.juxian.activity.mycenter.MyImageTextActivity;
import com.calberia.juxian.activity.mycenter.MyLiveActivity;
import com.calberia.juxian.activity.mycenter.MySetInformationActivity;
import com.calberia.juxian.activity.mycenter.MyVideoActivity;
import com.calberia.juxian.activity.mycenter.PersonalCenterActivity;
import com.calberia.juxian.activity.mycenter.SettingActivity;
import com.calberia.juxian.activity.user.CompleteRegisterActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.activity.user.RegisterEnterpriseActivity;
import com.calberia.juxian.activity.user.RegisterExperienceActivity;

/**
 * Every member is static and holds nothing between calls, so callers invoke it as
 * JumpManager.jumpToX(this) from inside an Activity.
 */
public class JumpManager {
	/**
	 * The caller is an Activity, so startActivity needs no FLAG_ACTIVITY_NEW_TASK. Because the
	 * Intent names its class directly, the target must be declared in the manifest, or
	 * startActivity throws ActivityNotFoundException.
	 */
	public static void jumpToHome(Activity context) {
		Intent intent = new Intent(context, HomeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Login is pushed on top of the caller without clearing anything. A caller that must not be
	 * reachable by Back after login has to call finish() itself once this returns.
	 */
	public static void jumpToLogin(Activity context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToPictureLoad(Activity context) {
		Intent intent = new Intent(context, PictureLoadActivity.class);
		context.startActivity(intent);
	}
	public static void jumpToVideoLoad(Activity context) {
		Intent intent = new Intent(context, VideoLoadActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Opens CreateLiveActivity from the mycenter package, which is a different class from the
	 * CreateLiveSetActivity used by jumpToCreatLiveSet.
	 */
	public static void jumpToOneLive(Activity context) {
		Intent intent = new Intent(context, CreateLiveActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToLiveList(Activity context) {
		Intent intent = new Intent(context, LiveListActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToCreatLiveSet(Activity context) {
		Intent intent = new Intent(context, CreateLiveSetActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToRegisterEnterprise(Activity context) {
		Intent intent = new Intent(context, RegisterEnterpriseActivity.class);
		context.startActivity(intent);
	}
	public static void jumpToRegisterExperience(Activity context) {
		Intent intent = new Intent(context, RegisterExperienceActivity.class);
		context.startActivity(intent);
	}
	public static void jumpToRegisterCompany(Activity context) {
		Intent intent = new Intent(context, RegisterExperienceActivity.class);
		context.startActivity(intent);
	}
	public static void jumpToPersonalCenter(Activity context) {
		Intent intent = new Intent(context, PersonalCenterActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToFindPwd(Activity context) {
		Intent intent = new Intent(context, FindPwdActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToMySetInformation(Activity context) {
		Intent intent = new Intent(context, MySetInformationActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToSetting(Activity context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	/**
	 * SetLiveActivity comes from the live package, alongside LiveListActivity; it is not a livemsg
	 * screen.
	 */
	public static void jumpToSetLive(Activity context) {
		Intent intent = new Intent(context, SetLiveActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToMyImageText(Activity context) {
		Intent intent = new Intent(context, MyImageTextActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToMyVideo(Activity context) {
		Intent intent = new Intent(context, MyVideoActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToMyLive(Activity context) {
		Intent intent = new Intent(context, MyLiveActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToAccount(Activity context) {
		Intent intent = new Intent(context, AccountActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToModifyPwd(Activity context) {
		Intent intent = new Intent(context, ModifyPwdActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToModifyNick(Activity context) {
		Intent intent = new Intent(context, ModifyNickActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToAboutUs(Activity context) {
		Intent intent = new Intent(context, AboutUsActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToBindPhone(Activity context) {
		Intent intent = new Intent(context, CompleteRegisterActivity.class);
		context.startActivity(intent);
	}

	/**
	 * num reaches BindWeChatActivity as an int extra under the key "isWeiXinBind". The receiver
	 * has to read it with getIntExtra and exactly this key. Reading it with getBooleanExtra, or
	 * under a misspelled key, silently returns that call's default instead.
	 */
	public static void jumpToBindWeChat(Activity context,int num) {
		Intent intent = new Intent(context, BindWeChatActivity.class);
		intent.putExtra("isWeiXinBind",num);
		// The extra is put before startActivity because the Intent is handed over at that call;
		// anything added to it afterwards does not reach the started screen.
		context.startActivity(intent);
	}

	public static void jumpToAppoint(Activity context) {
		Intent intent = new Intent(context, AppointActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToColumn(Activity context) {
		Intent intent = new Intent(context, ColumnActivity.class);
		context.startActivity(intent);
	}
	public static void jumpToCreatLive(Activity context) {
		Intent intent = new Intent(context, CreateLiveSetActivity.class);
		context.startActivity(intent);
	}
	public static void jumpToInteract(Activity context) {
		Intent intent = new Intent(context, InteractActivity.class);
		context.startActivity(intent);
	}
	public static void jumpToLiveWatch(Activity context) {
		Intent intent = new Intent(context, LiveWatchActivity.class);
		context.startActivity(intent);
	}
	public static void jumpToMachine(Activity context) {
		Intent intent = new Intent(context, MachineActivity.class);
		context.startActivity(intent);
	}

	/**
	 * This Intent carries no extras, so ShowVideoActivity gets nothing from it that selects which
	 * content to show.
	 */
	public static void jumpToShowVideo(Activity context) {
		Intent intent = new Intent(context, ShowVideoActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToColumnList(Activity context) {
		Intent intent = new Intent(context, CreateLiveSetActivity.class);
		context.startActivity(intent);
	}


}
