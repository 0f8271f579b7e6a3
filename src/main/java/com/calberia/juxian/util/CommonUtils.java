/*
 * Gathers static helpers used across the app: input checks for phone numbers and passwords,
 * request logging with secrets masked, and package, network, service and location checks. It also
 * covers image compression and cropping, and device identifiers. The class holds no fields. The
 * Android-version branches choose the receiver flag or fall back from the IMEI to ANDROID_ID.
 */
package com.calberia.juxian.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.location.BDLocation;

import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * 字符串是否为空(null 或 "")
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否为 11 位大陆手机号, 如 13812345678
     */
    public static boolean isMobileNO(String mobiles) {
        // The pattern fixes the length at 11: a 1, then a second digit from 3 to 9, then nine
        // digits. 13812345678 passes, 12812345678 fails on its second digit, and null returns
        // false.
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }

    /**
     * 密码是否为 6-20 位的字母和数字
     */
    public static boolean isPasswordNo(String password) {
        // abc123 passes; abc12 is too short and abc_123 fails on the underscore.
        return password != null && Pattern.matches("^[A-Za-z0-9]{6,20}$", password);
    }

    /**
     * 把请求参数拼成 k=v&k=v 写入日志, 密码和会话标识不写入日志
     */
    public static void getRequestParameters(RequestParams params, String tag) {
        List<KeyValue> keyValues = params.getStringParams();
        StringBuffer paramsBuffer = new StringBuffer();
        for (KeyValue kv : keyValues) {
            // The separator goes before every entry except the first, so id=5 followed by
            // sessionid=abc logs as id=5&sessionid=***.
            if (paramsBuffer.length() > 0) {
                paramsBuffer.append("&");
            }
            String key = kv.key;
            String value = kv.getValueStr();
            // Only these two keys are masked; every other value, such as content, is logged as
            // sent.
            if ("password".equals(key) || "sessionid".equals(key)) {
                value = "***";
            }
            paramsBuffer.append(key);
            paramsBuffer.append("=");
            paramsBuffer.append(value);
        }
        LogUtils.i(tag, "请求参数" + paramsBuffer.toString());
    }

    /**
     * 当前应用的版本名, 如 "1.2.0"
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty name is returned when the package lookup fails.
            return "";
        }
    }

    /**
     * 带参数跳转界面
     */
    public static void launchActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 注册只收本应用广播的receiver: from Android 13 no other app's broadcast reaches it.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 定位是否成功: a GPS, network or offline fix. Anything else is a failure to show as a hint.
     */
    public static boolean isLocated(BDLocation location) {
        return location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation
                || location.getLocType() == BDLocation.TypeOffLineLocation;
    }

    /**
     * 服务是否在运行. 只查前 100 个运行中的服务, 按完整类名比较.
     */
    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            // Each running class name is logged, then compared as a whole string, e.g.
            // com.calberia.juxian.service.NetworkStateService; a short class name never matches.
            String mName = myList.get(i).service.getClassName().toString();
            Log.e("正在运行的服务", mName);
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * 是否安装了某个应用, 如微信 "com.tencent.mm"
     */
    public static boolean isInstalledApp(Context context, String packageName) {
        try {
            // Flags 0 asks only whether the package exists; NameNotFoundException is the
            // not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which is reported as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 压缩图片: 按 width x height 缩小, 再降低 JPEG 质量直到不大于 maxSize KB, 返回新文件路径
     * (写到临时目录, 即应用的缓存目录). 写文件失败时返回原路径.
     */
    public static String onCompressImage(String srcPath, int width, int height, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        // The sample size doubles until both scaled sides fit. A 4000x3000 file with limits
        // 1280x720 tries 1 and 2. At 4 it gives 1000x750, with the height still over, and it stops
        // at 8 with 500x375.
        while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 10 from 100 down to 10 at most, which is nine re-encodes. The size test
        // counts whole kilobytes, so with maxSize 200 an output of 205,000 bytes counts as 200 and
        // is kept. At quality 10 the result is kept even if it is still larger.
        while (baos.size() / 1024 > maxSize && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The pixels can be released here because the encoded bytes are already in baos.
        bitmap.recycle();

        FileOutputStream fos = null;
        try {
            // createTempFile gives a new unique name on each call, so earlier results are not
            // overwritten.
            File file = File.createTempFile("compress_", ".jpg");
            fos = new FileOutputStream(file);
            baos.writeTo(fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return srcPath;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把图片裁成圆形(取中间的正方形)
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The largest centred square is used: a 300x200 image gives size 200, left 50 and top 0,
        // so columns 50 to 250 are kept.
        int size = Math.min(width, height);
        int left = (width - size) / 2;
        int top = (height - size) / 2;

        // ARGB_8888 keeps an alpha channel, so the area outside the circle stays transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN draws the source bitmap only where the circle already has alpha, which cuts the
        // picture to a disc; the input bitmap is not recycled here.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * 大图缩成宽高各一半的小图
     */
    public static Bitmap bigBitmapToSmall(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        // A 400x300 bitmap becomes 200x150; the true flag filters while scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * 弹出软键盘
     */
    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 把文字追加到日志文件(临时目录下的 juxian_log.txt)
     */
    public static void saveFile(String str) {
        FileWriter writer = null;
        try {
            // The true flag appends, and each call opens and closes the file, adding one line per
            // string.
            writer = new FileWriter(new File(System.getProperty("java.io.tmpdir"), "juxian_log.txt"), true);
            writer.write(str + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 唯一设备号: IMEI; 系统不给(Android 10 起普通应用拿不到)时用 ANDROID_ID
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a null IMEI both fall through to ANDROID_ID.
            String imei = tm == null ? null : tm.getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 设备型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
