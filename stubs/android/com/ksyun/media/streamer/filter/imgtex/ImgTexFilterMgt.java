/*
 * Stand-in for the KSYun live streamer SDK (not served in a version with these members);
 * keeps the picture filter (e.g. 19 beauty, 0 none) chosen for a renderer.
 */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {

    private GLRender mGLRender;
    private int mFilterType;

    public void setFilter(GLRender glRender, int type) {
        mGLRender = glRender;
        mFilterType = type;
    }

    public int getFilterType() {
        return mFilterType;
    }
}
