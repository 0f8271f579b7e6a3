package com.calberia.juxian.util;

import com.calberia.juxian.bean.Part;

/**
 * 分段上传者: 上传一段, 全部段读完后收到 done
 */
public interface Uploader {

    void upload(Part part);

    void done(String fileName, long partCount);
}
