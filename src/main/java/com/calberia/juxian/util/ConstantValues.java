/*
 * Holds the app's shared constants: extra and preference key strings, event and request codes,
 * storage paths and the WeChat app id and secret. Every value is fixed when the class is first
 * initialized, so callers need no setup and read the fields directly. The two private helpers run
 * only during that static initialization, to fill WX_APP_ID and WX_APP_SECRECT.
 */
package com.calberia.juxian.util;

import android.os.Environment;

import java.io.File;

public class ConstantValues {
 public static final String DefaultWX_APP_ID = "YOUR_WX_APP_ID";
 public static final String DefaultWX_APP_SECRECT = "YOUR_WX_APP_SECRET";
 public static final int CHOESE_GO_SEE_NOW=3;//现在查看
 public static final int CHOESE_LATER=4;//暂不查看
 /**
  * The resolution levels run 1 to 4 and rise with the resolution in each name.
  */
 public static final int RATIO_360=1;
 public static final int RATIO_480=2;
 public static final int RATIO_540=3;
 public static final int RATIO_720=4;
 public static final String VIDEO_RESOLUTION = "video_resolution";
 public static final String VIDEO_BIT_RATE = "video_bitrate";
 public static final int TAKE_PICTURE_EVENT_ID = 2;

 public static final int TAKE_VIDEO_EVENT_ID = 6;

 public static final String SELECTED_PATH_EXTRA = "selected_path_extra";
 public static final String TITLE_EXTRA = "title_extra";
 public static final String VERSION_EXTRA = "version_extra";
 public static final String URL_EXTRA = "url_extra";


 public static final int FROM_ALBUM_EVENT_ID = 1;

 /** 视频最大容量 */
 public static final int CLOUD_API_LOGON_SIZE = 1024 * 1024 * 2 + 360 * 1024;
 public static final int FROM_ALBUM_VIDEO_EVENT_ID = 5;

 /**
  * This is built once, at class initialization, from the external storage root. The trailing
  * separator lets a file name be appended straight onto it.
  */
 public static final String TAKE_PICTURE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
   + File.separator + "JuXian" + File.separator + "imgs" + File.separator;
 /**
  * This sits beside the image folder, under the same JuXian directory.
  */
 public static final String TAKE_VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
   + "JuXian" + File.separator + "video" + File.separator;

 /**
  * The camera and video launch codes share 1, and the album and album-video codes share 2. A
  * result handler that receives both members of a pair cannot tell them apart by request code
  * alone.
  */
 public static final int LAUNCH_CAMARA_CODE = 1;
 public static final int LAUNCH_ALBUM_CODE = 2;
 public static final int LAUNCH_VIDEO_CODE = 1;
 public static final int LAUNCH_ALBUM_VIDEO_CODE = 2;
 public static final int LAUNCH_CUT_CODE = 3;
 /**
  * This does not depend on field order, because DefaultWX_APP_ID is a compile-time constant that
  * Java inlines instead of reading a field that is not yet set.
  */
 public static final String WX_APP_ID = getWxappId();
 public static final String WX_APP_SECRECT = getWxSecret();
 public static final String ISWEIXINBIND = "isWeiXinBind";
 public static final String THIRD_OPENID_WX = "open_id";
 public static final String THIRD_NICKNAME_WX = "third_nickname";
 public static final String THIRD_HEADIMGURL_WX = "head_img_url";
 public static final String SHARE_URL = "share_url";
 public static final String SHARE_PHOTO = "share_photo";
 public static final String SHARE_SUMMARY = "share_summary";
 public static final String SESSION_ID = "sessionid";
 public static final int NEW_DYNAMIC = 0;
 public static final int XIETONG = 3;
 public static final int LiveManager = 1;
 /**
  * COLUMN_ID, COMPANY_ID and ACT_ID all hold the key "id", so putting more than one of them into
  * the same bundle or map keeps only the last value.
  */
 public static final String COLUMN_ID = "id";
 public static final String JUMP_ID = "kump_id";
 public static final String COMPANY_ID= "id";
 public static final String CREATELIVE = "createLive";
 public static final String SCREEN_STATE ="screen_state";
 public static final String POSITION_EXTRA ="position_extra";

 public static final String LIVE_TITLE = "live_title";
 public static final String LIVE_ID = "live_id";
 public static final String ACT_ID = "id";
 public static final String ACT_TITLE = "title";
 public static final String ACT_LID = "lid";
 public static final String LIVE_DETAIL_NAME = "detail_name";
 public static final String ACTDESC = "actdesc";

 public static final int SEAT_FIVE = 5;
 public static final int SEAT_FOUR = 4;
 public static final int SEAT_THREE = 3;
 public static final int SEAT_TWO = 2;
 public static final int SEAT_ONE = 1;
 public static final int PERSONNAL = 3;
 public static final int VIDEO = 1;
 public static final int PIC = 2;
 /**
  * LOCATION has the same value as PIC (2), so the two can only be told apart by context.
  */
 public static final int LOCATION = 2;
 public static final String ADDRESS = "address";
 public static final int LIVE=0;
 public static final int SURE=5;
 public static final int CANCLE=6;

 // 微信配置固定为 5，即默认配置
 private static String getWxappId(){
  String appId = "";
  // The switch key is the literal 5, so only case 5 runs and the result is always
  // DefaultWX_APP_ID.
  switch (5){
   case 5:
    appId = DefaultWX_APP_ID;
    break;
   case 2:
    appId = "YOUR_WX_APP_ID_2";
    break;
   case 1:
    appId = "YOUR_WX_APP_ID_1";
    break;
   case 4:
    appId = "YOUR_WX_APP_ID_4";
    break;
   case 0:
    appId = "YOUR_WX_APP_ID_0";
    break;
   case 6:
    appId = "YOUR_WX_APP_ID_6";
    break;
   case 3:
    appId = "";
    break;
  }

  return appId;
 }

 private static String getWxSecret(){
  String appSecret = "";
  // This uses the same fixed key as getWxappId, so the secret always comes from
  // DefaultWX_APP_SECRECT and stays paired with that id.
  switch (5){
   case 5:
    appSecret = DefaultWX_APP_SECRECT;
    break;
   case 2:
    appSecret = "YOUR_WX_APP_SECRET_2";
    break;
   case 1:
    appSecret = "YOUR_WX_APP_SECRET_1";
    break;
   case 4:
    appSecret = "YOUR_WX_APP_SECRET_4";
    break;
   case 0:
    appSecret = "YOUR_WX_APP_SECRET_0";
    break;
   case 6:
    appSecret = "YOUR_WX_APP_SECRET_6";
    break;
   case 3:
    appSecret = "";
    break;
  }
  return appSecret;
 }

}
