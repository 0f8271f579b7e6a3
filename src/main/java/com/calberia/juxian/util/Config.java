package com.calberia.juxian.util;

/**
 * 视频分段上传的配置
 */
public class Config {
    /**
     * 每段的字节数, 与 ConstantValues.CLOUD_API_LOGON_SIZE 相同 (2465792)
     */
    public static final int partSize = ConstantValues.CLOUD_API_LOGON_SIZE;
    /**
     * 同时上传的任务数. 读取任务和上传任务共用这么多线程, 所以至少为 2, 否则读取任务占满线程后无人上传
     */
    public static final int maxUpload = 3;
    /**
     * 读好等待上传的段数上限
     */
    public static final int maxRead = 3;
}
