package com.tortanix.bike.base;

import androidx.fragment.app.Fragment;

import com.tortanix.bike.broadcastreceiver.NetBroadcastReceiver;

/**
 * Base of the app's fragments; holds the fragments' network listener slot that
 * NetBroadcastReceiver calls.
 */
public abstract class BaseFragment extends Fragment {

    public static NetBroadcastReceiver.NetChangeListener netEvent;
}
