/*
 * Collects the server endpoints in one place. A single base address is read from the
 * juxian.base_url system property, with a built-in default, and string constants append a path to
 * it for login, registration, live and activity management, dynamic and picture-set publishing,
 * video, WeChat account binding, likes and version checks. A few constants are complete addresses
 * for help pages, a QR page and the version file, and these do not depend on the base. The path
 * constants are built through getHomeURL() when the class initializes, so they take the base value
 * current at that moment.
 */
package com.calberia.juxian.net;

/**
 * Holds only static members, so no instance is needed. URL_GET_CODE and URL_COMPANY_CODE are built
 * from identical paths, as are URL_ACTIVITY_LIST and URL_ACT_LIVE, yet each constant is a separate
 * string.
 */
public class Constants {
    /**
     * Set before the path constants, because static fields are initialized in textual order. The
     * system property must be in place before Constants is first used, since assigning this field
     * later does not change the constants already built from it.
     */
    public static String BASIC_URL = System.getProperty("juxian.base_url", "http://app.vendor.example/api/v2.3/");

    /**
     * Returns the current base, which can differ from the one built into the constants if
     * BASIC_URL is reassigned after the class has loaded. Because the constants are built through
     * this call, none of them is a compile-time constant, so other classes read their values from
     * this class at run time.
     */
    public static String getHomeURL() {
        // The base is returned as stored and paths are appended directly, so a base given through
        // the property must end with a slash. For example, a base ending in "v2.3" plus "code"
        // would join into "v2.3code".
        return BASIC_URL;
    }

    //获取验证码
    public static final String URL_GET_CODE = getHomeURL() + "code";
    //注册
    public static final String URL_REGISTER_NOW = getHomeURL() + "register.php";
    //找回密码
    public static final String URL_FIND_PWD = getHomeURL() + "find_passwd.php";
    //登录
    public static final String URL_LOGIN = getHomeURL() + "login.php";
    //自动登录
    public static final String URL_AUTO_LOGIN = getHomeURL() + "login_verify.php";
    //实况天下首页直播列表
    public static final String URL_LIVE_LIST = getHomeURL() + "live_channel.php";
    //实况天下首页栏目列表
    public static final String COLUMN_LIST = getHomeURL() + "column_list.php";
    //修改直播状态
    public static final String URL_LIVE_STATUS = getHomeURL() + "update_live_status.php";
    //动态首页
    public static final String URL_DYNAMIC_NEW = getHomeURL() + "home.php";
    //工作圈首页
    public static final String URL_DYNAMIC_WORKGROUP = getHomeURL() + "user_group";
    //动态首页详情
    public static final String URL_DYNAMIC_NEW_DETAIL = getHomeURL() + "source_info.php";
    //带视频图文动态发布接口
    public static final String URL_UPLOAD_SOURCE = getHomeURL() + "upload_text_image.php";
    //上传视频动态
    public static final String URL_UPLOAD_SOURCE_VIDEO = getHomeURL() + "upload_source_video.php";
    //发布动态（正式）
    public static final String URL_ADD_SOURCE = getHomeURL() + "add_source.php";
    //修改用户信息
    public static final String URL_USERINFO_MODIFY = getHomeURL() + "userinfo_modify.php";
    //上传用户头像图标
    public static final String URL_FILE_UPLOAD = getHomeURL() + "file_upload.php";
    //修改用户密码
    public static final String URL_USER_PWD_MODIFY = getHomeURL() + "user_password_modify.php";
    //获取用户信息
    public static final String URL_USER_INFO = getHomeURL() + "user_info.php";
    //拍照位置列表
    public static final String URL_LIST_POS = getHomeURL() + "list_position.php";
    //添加拍照位置
    public static final String URL_ADD_POS = getHomeURL() + "add_position.php";
    //我的图集列表
    public static final String URL_MY_PHOTO_LIST = getHomeURL() + "my_photo_list.php";
    //我的直播列表
    public static final String URL_MY_LIVE_LIST = getHomeURL() + "my_live_list.php";
    //文件视频列表
    public static final String URL_VIDEO_LIST = getHomeURL() + "video_list.php";
    //编辑视频描述
    public static final String URL_MODIFY_VIDEO_DETAIL = getHomeURL() + "modify_video_detail.php";
    //删除我的收藏、点赞、新闻、视频、图集
    public static final String URL_DELETE_SOURCE = getHomeURL() + "delete_source.php";
    //分享信息
    public static final String URL_SHARE_INFO = getHomeURL() + "share.php";
    //微信登录
    public static final String URL_WX_LOGIN = getHomeURL() + "wx_login.php";
    //微信注册
    public static final String URL_WX_REGISTER = getHomeURL() + "wx_register.php";
    //微信绑定
    public static final String URL_WX_BIND = getHomeURL() + "wx_bind.php";
    //微信解除绑定
    public static final String URL_WX_UNBIND = getHomeURL() + "wx_unbind.php";
    //创建直播间
    public static final String URL_CREATE_PERSONAL_LIVE = getHomeURL() + "create_personal_live.php";
    //关闭直播间
    public static final String URL_CLOSE_PERSONAL_LIVE = getHomeURL() + "close_personal_live.php";
    //活动直播列表
    public static final String URL_ACTIVITY_LIST = getHomeURL() + "activity_list.php";
    //创建直播
    public static final String URL_CREATE_LIVE = getHomeURL() + "add_live.php";
    //进入直播
    public static final String URL_ACT_LIVE = getHomeURL() + "activity_list.php";
    //活动描述
    public static final String URL_ACT_DES = getHomeURL() + "activity_info.php";
    //结束活动
    public static final String URL_ACT_END = getHomeURL() + "activity_stop.php";
    //编辑活动
    public static final String URL_ACT_EDIT = getHomeURL() + "activity_edit.php";
    //删除活动
    public static final String URL_ACT_DELETE = getHomeURL() + "activity_del.php";
    //直播间动态
    public static final String URL_ACT_DYNAMIC = getHomeURL() + "dynamic_list.php";
    //设置主播信息
    public static final String URL_ACT_HEAD = getHomeURL() + "modify_anchor.php";
    //文字动态和机构简介
    public static final String URL_UP_DYNAMIC = getHomeURL() + "publish.php";
    //上传动态视频
    public static final String URL_UP_DYNAMIC_VIDEO = getHomeURL() + "upload_dynamic_video.php";
    //上传动态图片
    public static final String URL_UP_DYNAMIC_PIC = getHomeURL() + "upload_dynamic_image.php";
    //消息首页
    public static final String URL_MESSAGE = getHomeURL() + "anchor_info.php";
    //推送到首页
    public static final String URL_TOTOP = getHomeURL() + "action.php";
    //检查更新
    public static final String URL_UPDATE_VER = getHomeURL() + "version.php";
    /**
     * An absolute address, unlike URL_UPDATE_VER, which is built on the base. Setting
     * juxian.base_url does not move it, nor the help, question and QR page constants.
     */
    public static final String URL_UPDATE_VERSION = "https://app.vendor.example/version/version_android.json";
    /******************************************************************
     ********************发布文字或图文动态
     ******************************************************************/
    //发布记者文字或图文动态
    public static final String URL_TEXT_UPLOAD = getHomeURL() + "action";


    /******************************************************************
     ********************发布记者视频动态
     ******************************************************************/

    //我的图文视频
    //发布记者视频动态(新增)
    public static final String URL_VIDEO_UPLOAD = getHomeURL() + "video_add";
    //发布记者视频动态描述（编辑）
    public static final String URL_VIDEO_UPLOAD_DESC = getHomeURL() + "video_info";
    //删除视频动态
    public static final String URL_DELETE_VIDEO_UPLOAD_DESC = getHomeURL() + "videoactivity_del";
    //删除视频动态编辑（新增）
    public static final String URL_DELETE_VIDEO_UPLOAD_EDIT = getHomeURL() + "video_edit";
    //视频动态
    public static final String URL_VIDEO_UPLOAD_LIST = getHomeURL() + "column_video_list";

    /******************************************************************
     ********************发布实况天下
     ******************************************************************/

    //发布机构注册信息
    public static final String URL_COMPANY_REGISTER = getHomeURL() + "signup";
    //机构注册验证码
    public static final String URL_COMPANY_CODE = getHomeURL() + "code";

    //机构圈帮助与反馈
    public static final String URL_COMPANY_DEAL = "http://www.vendor.example/help/ktzh/content_27.shtml";

    //机构圈使用帮助
    public static final String URL_USING_HELP = "http://h5.vendor.example/h5/using_help.html";

    /******************************************************************
     ********************发布图集动态
     ******************************************************************/
    //图集新增
    public static final String URL_PIC_IMAGE = getHomeURL() + "image_text_add";
    //场次列表
    public static final String URL_PIC_IMAGE_LIST = getHomeURL() + "image_text_list";
    //删除图集动态场次列表
    public static final String URL_PIC_IMAGE_DELETE_LIST = getHomeURL() + "image_text_del";
    //图集动态设置
    public static final String URL_PIC_IMAGE_DESC = getHomeURL() + "image_text_info";
    //删除图集动态
    public static final String URL_PIC_PER_IMAGE_DESC = getHomeURL() + "image_del";
    //图集动态新增至当前场次编辑
    public static final String URL_PIC_PER_IMAGE_EDIT = getHomeURL() + "image_text_edit";

    //企信+二维码
    public static final String URL_ENTERPRISE_CODE = "http://h5.vendor.example/h5/qiyema.html";

    //点赞接口
    public static final String URL_HOME_ZAN = getHomeURL() + "enjoy";

    /**
     * Takes its value from URL_COMPANY_DEAL, declared earlier, so the two always hold the same
     * help-and-feedback address.
     */
    public static final String URL_SERVICE_CODE = URL_COMPANY_DEAL;

    //帮助与反馈
    public static final String URL_QUESTION = "http://h5.vendor.example/h5/question.html";
}
