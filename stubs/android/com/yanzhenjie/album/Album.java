/*
 * Stand-in for the yanzhenjie Album library (not served in a version with these members);
 * opens the system image picker and turns its result into file paths.
 */
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public class Album {

    /** 选图的页面，用来在parseResult里查询content Uri对应的文件. */
    private static Context sContext;
    /** 本次最多可选的张数. */
    private static int sMaxCount = 1;

    /**
     * 选一张图片
     */
    public static void startAlbum(Activity activity, int requestCode) {
        startAlbum(activity, requestCode, 1, 0, 0);
    }

    /**
     * 选多张图片，最多 maxCount 张。系统选择器自己画标题栏，两个颜色用不上。
     */
    public static void startAlbum(Activity activity, int requestCode, int maxCount, int toolbarColor, int statusBarColor) {
        sContext = activity.getApplicationContext();
        sMaxCount = maxCount;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择结果里的图片路径，最多 startAlbum 时给的张数
     */
    public static ArrayList<String> parseResult(Intent data) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (Uri uri : uris) {
            // The system picker cannot cap how many images are chosen, unlike the library's own
            // album page, so picks beyond the count given to startAlbum are dropped here.
            if (paths.size() >= sMaxCount) {
                break;
            }
            String path = getPath(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * file:// 直接取路径，content:// 查媒体库的 DATA 列
     */
    private static String getPath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = sContext.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
