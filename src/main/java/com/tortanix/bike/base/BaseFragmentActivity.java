package com.tortanix.bike.base;

import androidx.fragment.app.FragmentActivity;

import com.tortanix.bike.broadcastreceiver.NetBroadcastReceiver;

/**
 * Base of fragment-hosting screens; holds their network listener slot that NetBroadcastReceiver
 * calls.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    public static NetBroadcastReceiver.NetChangeListener netEvent;
}
