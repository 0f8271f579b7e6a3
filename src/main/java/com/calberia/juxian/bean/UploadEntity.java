/*
 * Mutable description of one local file to upload: path, caption, name, size, date and a video
 * flag, each set through its own setter.
 */
package com.calberia.juxian.bean;

/**
 * 待上传的一个文件：本地路径、说明文字、文件名、大小、日期，以及是否为视频。
 */
public class UploadEntity {

    private String path;
    private String content;
    private String fileName;
    private long fileSize;
    private long fileDate;
    /**
     * False by default, so a file counts as non-video until setVideo(true) runs.
     */
    private boolean video;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileDate(long fileDate) {
        this.fileDate = fileDate;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
