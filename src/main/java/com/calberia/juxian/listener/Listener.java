package com.calberia.juxian.listener;

/**
 * 分段上传的过程回调
 */
public interface Listener {

    /**
     * 开始上传, total 为要上传的段数
     */
    void onStart(int total);

    /**
     * 读取和上传任务都已提交
     */
    void onSuccess();

    /**
     * 读完一段
     */
    void onRead(String partName);

    /**
     * 开始上传一段
     */
    void onUpload(String partName);

    /**
     * 一段上传完成
     */
    void onPartDone(String partName);

    /**
     * 任务失败, who 为失败的任务名
     */
    void onFail(String who);

    /**
     * 什么都不做的默认实现
     */
    class Default implements Listener {

        @Override
        public void onStart(int total) {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onRead(String partName) {
        }

        @Override
        public void onUpload(String partName) {
        }

        @Override
        public void onPartDone(String partName) {
        }

        @Override
        public void onFail(String who) {
        }
    }
}
