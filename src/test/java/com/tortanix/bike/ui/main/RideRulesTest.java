/*
 * Tests the rules that govern unlocking and parking, using RideTest's helpers and a stub Bluetooth
 * BikeLock. One test shows that the lock's replies alone start and park a ride when the server's
 * socket answers 0. Another shows that a failed lock reply changes nothing. The rest cover a
 * low-power bike being refused, refusals before the scanner opens for a logged-out user, a user
 * without a phone and a ride begun elsewhere, a low balance opening recharge, and an offline
 * bike's new ride being withdrawn. Each test keeps one activity controller in main. close() tears
 * that controller down before a test launches the screen again.
 */
package com.tortanix.bike.ui.main;

import android.content.Intent;
import android.view.View;

import com.tortanix.bike.AppTest;
import com.tortanix.bike.ui.login.LoginActivity;
import com.tortanix.bike.ui.personal.setting.BindMobileActivity;
import com.tortanix.bike.ui.personal.wallet.RechargeMoneyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.ble.BikeLock;

import static com.tortanix.bike.ui.main.RideTest.STATION;
import static com.tortanix.bike.ui.main.RideTest.current;
import static com.tortanix.bike.ui.main.RideTest.dialogWith;
import static com.tortanix.bike.ui.main.RideTest.lastCommand;
import static com.tortanix.bike.ui.main.RideTest.launch;
import static com.tortanix.bike.ui.main.RideTest.lock;
import static com.tortanix.bike.ui.main.RideTest.scan;
import static com.tortanix.bike.ui.main.RideTest.startRide;
import static com.tortanix.bike.ui.main.RideTest.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the ride rests on: the lock's replies, low power, refusals, an offline bike. */
public class RideRulesTest extends AppTest {
    /** TB000004: online by Bluetooth only; the server's socket answers its commands with 0. */
    private static final String OFFLINE_HASH = "177c3beeccf2f207";
    /**
     * The screen under test. close() runs its lifecycle down and sets it to null, so a second
     * close does nothing.
     */
    private ActivityController<MainActivity> main;

    private void close() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    /** Scan button, then the scanner reads this QR code and 继续开锁 is tapped. */
    private void scanAndConfirm(String hash) throws Exception {
        // The scanner is opened from the screen, the scan helper feeds it the QR value, and the
        // test waits for the confirmation dialog before tapping it.
        click(main.get().btnScan);
        scan(main, hash);
        runUntil(() -> dialogWith("继续开锁") != null);
        click(dialogText("继续开锁"));
    }

    @Test
    public void lockRepliesAloneStartAndParkRide() throws Exception {
        // The stub lock answers for TB000004 with this id. The server's socket answers 0 for that
        // bike, so only these Bluetooth replies can move the ride along.
        BikeLock lock = lock("TB000004", "86100000004");
        main = launch("seed-token-1", 1, STATION, true);
        MainActivity a = main.get();
        scanAndConfirm(OFFLINE_HASH);
        // The ride panel appears once the lock's reply confirms the unlock.
        runUntil(() -> a.cyclingInfo.getVisibility() == View.VISIBLE);
        assertEquals("TB000004", a.tvSerialNo.getText().toString());

        click(a.btnParking);
        click(dialogText("确定"));
        // Parking is confirmed, then the lock locks it. The button switches to 继续骑行, and the
        // server records status 2 for the ride.
        runUntil(() -> a.btnParking.getText().toString().equals("继续骑行"));
        assertTrue(lock.isLocked());
        assertEquals(2, current("seed-token-1").getInt("status"));
    }

    @Test
    public void failedLockReplyChangesNothing() throws Exception {
        // a lock that refuses the ride's id: it answers unlock with byte 5 = 0x00
        BikeLock lock = lock("TB000004", "86100000099");
        // The ride exists on the server before the screen opens, so the screen comes up with it
        // parked.
        startRide("seed-token-1", "TB000004", true);
        main = launch("seed-token-1", 1, STATION, true);
        MainActivity a = main.get();
        runUntil(() -> a.btnParking.getText().toString().equals("继续骑行"));

        a.btnParking.performClick();
        // Waits for the progress dialog to appear and then close, and gives 500 ms more for any
        // late handling of the reply.
        runUntil(() -> a.progressDialog != null && !a.progressDialog.isShowing());
        run(500);
        // The last command sent to the lock is 0x03. Because the reply failed, the lock stays
        // locked, the button keeps its text, and the server keeps status 2.
        assertEquals(0x03, lastCommand(lock));
        assertTrue(lock.isLocked());
        assertEquals("继续骑行", a.btnParking.getText().toString());
        assertEquals(2, current("seed-token-1").getInt("status"));
    }

    @Test
    public void lowPowerBikeIsRefused() throws Exception {
        main = launch("seed-token-1", 1, STATION, true);
        click(main.get().btnScan);
        // This QR value belongs to a low-power bike, so the refusal comes instead of the
        // confirmation dialog.
        scan(main, "6d5ff49a5b1c7b24");
        runUntil(() -> dialogWith("该车电量不足，请换一台车重试，谢谢！") != null);
        assertNull(dialogWith("继续开锁"));
        click(dialogText("好的"));
        assertEquals(View.VISIBLE, main.get().btnScan.getVisibility());
        // No ride was created on the server.
        assertNull(current("seed-token-1"));
    }

    @Test
    public void unlockRefusedBeforeScanner() throws Exception {
        // Launched logged out, with a null token and id 0. The scan button asks for a login rather
        // than opening the scanner.
        main = launch(null, 0, STATION, true);
        click(main.get().btnScan);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNotNull(startedActivity(LoginActivity.class));
        // Torn down before the next launch, so only one screen is live.
        close();

        // 20001: no phone bound
        main = launch("seed-token-3", 3, STATION, true);
        // User 3 has no phone bound, so the bind screen opens with realy set to true and a toast.
        main.get().btnScan.performClick();
        Intent bind = startedActivity(BindMobileActivity.class);
        assertTrue(bind.getBooleanExtra("realy", false));
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        close();

        // 20002: a ride begun elsewhere after the screen opened comes up instead
        main = launch("seed-token-1", 1, STATION, true);
        MainActivity a = main.get();
        // The ride is started on the server after the screen has opened, so the screen only learns
        // of it from the 20002 answer.
        startRide("seed-token-1", "TB000001", false);
        // Each get call removes one earlier started-for-result entry. The empty loop drains them,
        // so the final assertNull sees only what the scan click started.
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // earlier screens' starts
        }
        a.btnScan.performClick();
        // The click brings up the ride panel for TB000001, and the scanner is not started.
        runUntil(() -> a.cyclingInfo.getVisibility() == View.VISIBLE);
        assertEquals("TB000001", a.tvSerialNo.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void lowBalanceOpensRecharge() throws Exception {
        main = launch("seed-token-2", 2, STATION, true);
        // User 2 confirms a scan but has too little balance. The recharge screen opens with its
        // title extra, and no ride remains.
        scanAndConfirm(RideTest.HASH1);
        assertEquals("余额充值", startedActivity(RechargeMoneyActivity.class).getStringExtra("title"));
        assertNull(current("seed-token-2"));
    }

    @Test
    public void offlineBikeRideIsWithdrawn() throws Exception {
        main = launch("seed-token-1", 1, STATION, true);
        MainActivity a = main.get();
        scanAndConfirm(OFFLINE_HASH);
        // no lock in range; the server's socket answers 0: the new ride is given up
        runUntil(() -> a.progressDialog != null && !a.progressDialog.isShowing());
        // Polls the server until the first ride in the user's list has status -1. Parse errors are
        // rethrown as AssertionError because the lambda cannot throw checked exceptions.
        runUntil(() -> {
            try {
                return new JSONObject(call("GET", "cyclings/mine", "seed-token-1"))
                        .getJSONArray("data").getJSONObject(0).getInt("status") == -1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Once the ride is withdrawn the screen returns to its idle state, with the ride panel
        // hidden and the scan button shown.
        assertEquals(View.GONE, a.cyclingInfo.getVisibility());
        assertEquals(View.VISIBLE, a.btnScan.getVisibility());
        assertNull(current("seed-token-1"));
    }
}
