/*
 * Stand-in for the KSYun live streamer SDK (not served in a version with these members);
 * a view that shows the touch hints of the camera preview: the focus area and the zoom ratio.
 */
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;

public interface ICameraHintView {

    /** 在预览上显示对焦区域（预览控件的坐标）. */
    void startFocus(Rect rect);

    /** 显示当前缩放倍数. */
    void updateZoomRatio(float ratio);
}
