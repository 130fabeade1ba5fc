package com.tortanix.bike.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.tortanix.bike.broadcastreceiver.NetBroadcastReceiver;

/**
 * The application: keeps the application context for code without one, and listens for
 * connectivity changes for the whole app.
 */
public class BaseApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // 注册网络状态监听广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new NetBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new NetBroadcastReceiver(), filter);
        }
    }

    public static Context getContext() {
        return context;
    }
}
