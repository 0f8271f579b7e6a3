/*
 * Stand-in for the KSYun live streamer SDK (not served in a version with these members);
 * the camera capture: keeps the camera parameters it is given (none until set, as no camera is opened).
 */
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

public class CameraCapture {

    private Camera.Parameters mParameters;

    public Camera.Parameters getCameraParameters() {
        return mParameters;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        mParameters = parameters;
    }
}
