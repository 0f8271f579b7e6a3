/*
 * Stand-in for the KSYun live streamer SDK (not served in a version with these members);
 * the renderer of the camera picture: keeps the preview view it would draw on (no GL drawing).
 */
package com.ksyun.media.streamer.util.gles;

import android.opengl.GLSurfaceView;

public class GLRender {

    private GLSurfaceView mPreviewView;

    public void init(GLSurfaceView previewView) {
        mPreviewView = previewView;
    }
}
