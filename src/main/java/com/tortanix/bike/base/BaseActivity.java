package com.tortanix.bike.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tortanix.bike.broadcastreceiver.NetBroadcastReceiver;
import com.tortanix.bike.utils.ToastUtil;

/**
 * Base of the app's screens: the activity as `context`, permission helpers, and the network
 * listener slot that NetBroadcastReceiver calls, held by the resumed screen.
 */
public abstract class BaseActivity extends AppCompatActivity implements NetBroadcastReceiver.NetChangeListener {

    /**
     * The resumed screen, told of connectivity changes by NetBroadcastReceiver.
     */
    public static NetBroadcastReceiver.NetChangeListener netEvent;

    public Activity context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        init();
    }

    /**
     * Runs once after the screen's onCreate, so its content view and bindings are in place.
     */
    protected abstract void init();

    @Override
    protected void onResume() {
        super.onResume();
        netEvent = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (netEvent == this) {
            netEvent = null;
        }
    }

    @Override
    public void onNetChange(boolean state) {
        if (!state) {
            ToastUtil.showShortToastCenter("网络连接已断开，请检查网络设置");
        }
    }

    /**
     * True when the permission is granted.
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions; the answer arrives in doRequestPermissionsResult with this code.
     */
    public void requestPermission(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Permission answers, for screens that ask through requestPermission.
     */
    public void doRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
    }
}
