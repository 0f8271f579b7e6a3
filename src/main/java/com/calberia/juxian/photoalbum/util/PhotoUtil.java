package com.calberia.juxian.photoalbum.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 相册/拍照返回的图片处理
 */
public class PhotoUtil {
    private Activity activity;

    public PhotoUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 从返回的 intent 的 data 取图片文件路径: file:// 直接取路径, content:// 查 MediaStore 的 DATA 列
     */
    public String getCameraPath(Intent data) {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
