package com.tortanix.bike;

import android.os.Looper;

import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.BikeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: a fresh server stand-in for each test, pointed at by bike.server,
 * and a main looper run while the real network answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BikeServer server;

    @Before
    public void startServer() {
        server = BikeServer.start(0);
        System.setProperty("bike.server", server.url());
        AppConst.ISLOGIN = false;
    }

    @After
    public void stopServer() {
        server.shutdown();
        System.clearProperty("bike.server");
    }

    /** Stores the seed user's token as a login does. */
    protected static void loginAs(String token, long userId) {
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), PreferencesUtil.ACCESS_TOKEN, token);
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), PreferencesUtil.USERID, String.valueOf(userId));
        AppConst.ISLOGIN = true;
    }

    /** Runs the main looper (without moving its clock) until the condition holds, 10 s at most. */
    protected static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given real time, letting network answers arrive. */
    protected static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() >= end);
    }
}
