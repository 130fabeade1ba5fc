/*
 * Checks that one connectivity broadcast reaches the listener held in each base class's static
 * netEvent field. The resumed activity fills its own slot, while lambdas that record each
 * connected flag fill the fragment and fragment-activity slots. Pausing the screen empties the
 * activity's slot.
 */
package com.tortanix.bike.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.base.BaseFragment;
import com.tortanix.bike.base.BaseFragmentActivity;
import com.tortanix.bike.ui.personal.AboutUsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 30: a connectivity broadcast reaches the resumed screen and the other base classes' listeners. */
@RunWith(RobolectricTestRunner.class)
public class NetBroadcastReceiverTest {

    /**
     * The netEvent fields are static, so they are reset after each test to keep its listeners from
     * reaching the next one.
     */
    @After
    public void clearListeners() {
        BaseActivity.netEvent = null;
        BaseFragment.netEvent = null;
        BaseFragmentActivity.netEvent = null;
    }

    private static void broadcast(Application app, NetworkInfo network) {
        // The active network is set before sending, so code reading it on receipt sees the new
        // state; null means no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper, so idling it runs the receivers
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangesReachEveryBaseListener() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<AboutUsActivity> screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        // Building the screen up to resumed registers it as the activity listener.
        assertSame(screen.get(), BaseActivity.netEvent);
        List<Boolean> fragments = new ArrayList<>();
        List<Boolean> fragmentActivities = new ArrayList<>();
        BaseFragment.netEvent = fragments::add;
        BaseFragmentActivity.netEvent = fragmentActivities::add;

        // With no active network the resumed activity shows the disconnected toast, and each
        // lambda records false.
        broadcast(app, null);
        assertEquals("网络连接已断开，请检查网络设置", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        broadcast(app, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Reconnecting shows no toast; each list then holds the disconnect and the connect, in
        // that order.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(false, true), fragments);
        assertEquals(Arrays.asList(false, true), fragmentActivities);

        // The activity slot follows the resumed state: pausing releases it.
        screen.pause();
        assertNull(BaseActivity.netEvent);
    }
}
