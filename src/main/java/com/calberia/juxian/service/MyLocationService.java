package com.calberia.juxian.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 定位服务：设置里打开定位后启动，定时定位并把设备(imei、型号)的位置上报给服务器
 */
public class MyLocationService extends Service {
    private String TAG = "MyLocationService";
    private static String mImei;
    private static String mModel;
    private LocationClient mLocationClient;
    private BDLocationListener myListener = new MyLocationListener();

    public static void getConnect(Context context, String imei, String model) {
        mImei = imei;
        mModel = model;
        Intent intent = new Intent(context, MyLocationService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, MyLocationService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度
        option.setCoorType("bd09ll");//百度经纬度坐标
        option.setScanSpan(60 * 1000);//每分钟定位一次
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationClient.stop();
    }

    /**
     * 上报位置
     */
    private void upLoadPosition(String location, double latitude, double longitude) {
        RequestParams params = new RequestParams(Constants.URL_ADD_POS);
        params.addBodyParameter("sessionid", LoginUtils.getUserSession(this));
        params.addBodyParameter("imei", mImei);
        params.addBodyParameter("model", mModel);
        params.addBodyParameter("location", location);
        params.addBodyParameter("latitude", latitude + "");
        params.addBodyParameter("longitude", longitude + "");
        CommonUtils.getRequestParameters(params, TAG + "位置上报");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "位置上报请求地址:" + Constants.URL_ADD_POS + "\n请求结果:" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "位置上报onError" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 只上报 GPS 和网络定位成功的结果
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                String address = location.getCity() + location.getDistrict() + location.getStreet();
                upLoadPosition(address, location.getLatitude(), location.getLongitude());
            }
        }
    }
}
