package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频上传回复中 trunk 的一项：一个分片的状态，2 表示该分片已传完。
 */
public class VideoLoadInfo {

    private int state;

    public static List<VideoLoadInfo> arrayVideoLoadInfoFromData(String str) {

        Type listType = new TypeToken<ArrayList<VideoLoadInfo>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getState() {
        return state;
    }
}
