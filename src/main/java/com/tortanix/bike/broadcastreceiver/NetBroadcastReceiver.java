/*
 * Relays system connectivity-change broadcasts to the listener slots held statically by
 * BaseActivity, BaseFragment and BaseFragmentActivity. For each CONNECTIVITY_ACTION it asks
 * NetworkUtil once whether a connection exists and passes that same boolean to each non-null slot.
 * Broadcasts with any other action are ignored.
 */
package com.tortanix.bike.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.base.BaseFragment;
import com.tortanix.bike.base.BaseFragmentActivity;
import com.tortanix.bike.utils.NetworkUtil;

/**
 * 网络状态监听广播接收器组件
 *
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            boolean connected = NetworkUtil.isNetworkConnected(context);
            // Each class holds one listener reference, so only the most recently assigned one is
            // notified; an unset slot is skipped.
            if (BaseActivity.netEvent != null) {
                BaseActivity.netEvent.onNetChange(connected);
            }
            if (BaseFragment.netEvent != null) {
                BaseFragment.netEvent.onNetChange(connected);
            }
            if (BaseFragmentActivity.netEvent != null) {
                BaseFragmentActivity.netEvent.onNetChange(connected);
            }
        }
    }

    //自定义网络改变接口
    public interface NetChangeListener {
        /**
         * state is true when NetworkUtil reports a connection.
         */
        void onNetChange(boolean state);
    }
}
