/*
 * Watches connectivity changes while the service runs and shows a centred toast whenever the
 * active network is connected but is not WiFi; a lost connection is only logged. The static
 * helpers start and stop the service by explicit intent. onCreate registers the receiver and
 * onDestroy unregisters it, so the receiver lives exactly as long as the service.
 */
package com.calberia.juxian.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.ToastUtils;

/**
 * 省流量：监听网络变化，连上非WiFi网络时提醒用户
 */
public class NetworkStateService extends Service {
    private String TAG = "NetworkStateService";
    private NetworkReceiver receiver;

    /**
     * Repeated starts do not register a second receiver, because onCreate runs only once per
     * service instance.
     */
    public static void startNetworkStateService(Context context) {
        Intent intent = new Intent(context, NetworkStateService.class);
        context.startService(intent);
    }

    public static void stopNetworkStateService(Context context) {
        Intent intent = new Intent(context, NetworkStateService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * Returning null means the service cannot be bound; it runs only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the current active network rather than the broadcast extras; a null result
            // means there is no network at all.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                LogUtils.i(TAG, "网络已断开");
                return;
            }
            if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                // 省流量模式下提醒用户当前使用的是移动网络
                ToastUtils.displayCenterToast(context, "当前为非WiFi网络，请注意流量使用");
            }
        }
    }
}
