/*
 * Stand-in for the Baidu location SDK (not served in a version with these members);
 * a location device that, from start() to stop(), reports every scan span a fix read from the system properties
 * juxian.loctype (default 61), juxian.lat, juxian.lng (default 0) and juxian.city, juxian.district, juxian.street (default "").
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    /**
     * The context is not needed: the fix is read from the system properties.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /**
     * 开始定位：马上在主线程把当前位置报给已注册的监听，
     * 之后每隔 scanSpan 毫秒再报一次（scanSpan 小于1000时只报这一次），直到 stop()
     */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mMainHandler.post(mReport);
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mReport);
    }

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            int scanSpan = mOption.getScanSpan();
            if (mStarted && scanSpan >= 1000) {
                mMainHandler.postDelayed(this, scanSpan);
            }
        }
    };

    private BDLocation readLocation() {
        int locType = Integer.parseInt(System.getProperty("juxian.loctype", "" + BDLocation.TypeGpsLocation));
        double latitude = Double.parseDouble(System.getProperty("juxian.lat", "0"));
        double longitude = Double.parseDouble(System.getProperty("juxian.lng", "0"));
        // Address parts come only when the option asks for them.
        String city = mOption.isNeedAddress() ? System.getProperty("juxian.city", "") : null;
        String district = mOption.isNeedAddress() ? System.getProperty("juxian.district", "") : null;
        String street = mOption.isNeedAddress() ? System.getProperty("juxian.street", "") : null;
        return new BDLocation(locType, latitude, longitude, city, district, street);
    }
}
