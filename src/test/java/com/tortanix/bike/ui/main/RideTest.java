/*
 * Drives the main screen through a ride under Robolectric. Each test first seeds state: a login, a
 * ride begun through the HTTP API, or an advertising lock. It then launches MainActivity at a
 * fixed GPS fix, clicks buttons and dialog texts, and waits on the main looper until views change.
 * The static helpers are shared with other tests. launch grants permissions and simulates the
 * location. scan writes a QR picture to a temporary PGM file and runs the capture screen on the
 * intent the main screen queued. current reads the ride back from the server, so what the screen
 * shows can be checked against the server's state.
 */
package com.tortanix.bike.ui.main;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tortanix.bike.AppTest;
import com.tortanix.bike.utils.PreferencesUtil;
import com.tortanix.bike.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubs.ble.BikeLock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6–9: unlock by scan, temporary parking, return and payment, on the main screen. */
public class RideTest extends AppTest {
    /**
     * QR text the tests scan as the ridden bike's code; scanning it leads to TB000001's unlock,
     * while a different text is refused as not the ridden bike.
     */
    static final String HASH1 = "725caa886db6abd2";
    /** Where TB000001 stands, inside the 文化广场站 circle (WGS-84 lon, lat). */
    static final double[] STATION = {120.13, 30.26};
    /** Near TB000002, outside every parking area. */
    static final double[] OUTSIDE = {120.1315, 30.2608};
    /**
     * Controller of the screen under test; scan pauses and resumes it around the capture screen,
     * so the tests keep the controller and not only the activity.
     */
    ActivityController<MainActivity> main;

    /**
     * Camera is not granted at launch (last argument false), so the scan button must ask for it
     * first; the grant is then fed back by calling onRequestPermissionsResult with the request
     * code the shadow recorded.
     */
    @Test
    public void scanToUnlockStartsRide() throws Exception {
        BikeLock lock = lock("TB000001", "86100000001");
        main = launch("seed-token-1", 1, STATION, false);
        MainActivity a = main.get();

        click(a.btnScan);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // scan passes over the queued permission request, which has no component, and hands HASH1
        // to the capture screen found behind it.
        scan(main, HASH1);
        // the riding rules come first: nothing reaches the lock before 继续开锁
        runUntil(() -> dialogWith("继续开锁") != null);
        assertNotNull(dialogWith("非站点不能还车"));
        // No frames yet proves the lock is not contacted while the rules dialog is still open.
        assertTrue(lock.getReceivedFrames().isEmpty());
        click(dialogText("继续开锁"));

        runUntil(() -> a.cyclingInfo.getVisibility() == View.VISIBLE);
        assertFalse(lock.isLocked());
        assertEquals("TB000001", a.tvSerialNo.getText().toString());
        assertEquals("85%", a.tvBicyclePower.getText().toString());
        assertEquals("临时停车", a.btnParking.getText().toString());
        assertEquals(View.GONE, a.btnScan.getVisibility());
        // Server status 1 is the riding state; the parking test sees 2 after parking and 1 again
        // after resuming.
        assertEquals(1, current("seed-token-1").getInt("status"));
        // the ride clock runs on the phone's real time
        long end = System.currentTimeMillis() + 5000;
        // Plain string comparison works because the time is zero-padded HH:MM:SS, so "00:00:00"
        // sorts below "00:00:01" and any later reading sorts at or above it.
        while (a.tvCyclingRidingTime.getText().toString().compareTo("00:00:01") < 0) {
            assertTrue("riding time not ticking", System.currentTimeMillis() < end);
            idleFor(1000);
            Thread.sleep(200);
        }
        assertTrue(a.btnStations.isSelected());
        // The map must hold two children before the first entry of pmarkers is checked by its
        // title.
        runUntil(() -> a.mMapView.getChildCount() == 2);
        assertEquals("车站我最近", a.pmarkers.get(0).getTitle());
    }

    /**
     * Starts from a ride already begun on the server, so the ride panel shows at launch; one
     * button toggles park and resume, and each step is checked three ways: last lock command,
     * button text and server status (2 parked, 1 riding).
     */
    @Test
    public void parkAndResumeFromRidePanel() throws Exception {
        BikeLock lock = lock("TB000001", "86100000001");
        startRide("seed-token-1", "TB000001", false);
        main = launch("seed-token-1", 1, STATION, true);
        MainActivity a = main.get();
        runUntil(() -> a.cyclingInfo.getVisibility() == View.VISIBLE);

        click(a.btnParking);
        assertNotNull(dialogWith("临时停车将会正常计费"));
        click(dialogText("确定"));
        runUntil(() -> a.btnParking.getText().toString().equals("继续骑行"));
        assertEquals(0x09, lastCommand(lock));
        assertEquals(2, current("seed-token-1").getInt("status"));

        click(a.btnParking);
        runUntil(() -> a.btnParking.getText().toString().equals("临时停车"));
        assertEquals(0x03, lastCommand(lock));
        assertFalse(lock.isLocked());
        assertEquals(1, current("seed-token-1").getInt("status"));
    }

    /**
     * The lock advertises in range, so confirming the return sends the lock command directly; a
     * 1.00 fee with 0.00 left to pay and no current ride on the server show the order was settled.
     */
    @Test
    public void returnInBluetoothRangeLocksAndShowsPaidOrder() throws Exception {
        BikeLock lock = lock("TB000001", "86100000001");
        startRide("seed-token-1", "TB000001", false);
        main = launch("seed-token-1", 1, STATION, true);
        MainActivity a = main.get();
        runUntil(() -> a.cyclingInfo.getVisibility() == View.VISIBLE);

        click(a.btnRelease);
        assertNotNull(dialogWith("是否关锁还车"));
        click(dialogText("确定"));
        runUntil(() -> a.llPayInfo.getVisibility() == View.VISIBLE);
        assertEquals(0x09, lastCommand(lock));
        assertTrue(lock.isLocked());
        assertEquals(View.GONE, a.cyclingInfo.getVisibility());
        assertEquals("TB000001", a.tvPaySerialNo.getText().toString());
        assertEquals("1.00元", a.tvAmount.getText().toString());
        assertEquals("0.00元", a.tvPayAmount.getText().toString());
        assertNull(current("seed-token-1"));  // paid from the balance

        // With nothing left to pay, the pay button only closes the panel and brings back the scan
        // button.
        assertEquals("我知道了", a.btnPay.getText().toString());
        click(a.btnPay);
        assertEquals(View.GONE, a.llPayInfo.getVisibility());
        assertEquals(View.VISIBLE, a.btnScan.getVisibility());
    }

    /**
     * No lock is created, so the 3 s Bluetooth wait runs out each time; the fix OUTSIDE every
     * parking area is what turns the confirmed return into the retry dialog once the right code is
     * scanned.
     */
    @Test
    public void returnOutOfRangeChecksQrThenOffersRetryOutsideAreas() throws Exception {
        startRide("seed-token-1", "TB000001", false);
        main = launch("seed-token-1", 1, OUTSIDE, true);
        MainActivity a = main.get();
        runUntil(() -> a.cyclingInfo.getVisibility() == View.VISIBLE);

        // no lock answers within 3 s: the bike's QR code must confirm it; another bike's is refused
        returnAndWaitForScanner(a);
        scan(main, "41a990e100610577");
        assertEquals("不是骑行车辆", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.cyclingInfo.getVisibility());

        returnAndWaitForScanner(a);
        scan(main, HASH1);
        runUntil(() -> dialogWith("重新尝试") != null);
        assertNotNull(dialogWith("当前位置不在停车站点内"));
        click(dialogText("重新尝试"));
        idleFor(3000);  // the return starts over: no lock again, so the scanner again
        // peek leaves the intent queued; the server still reports status 1 because the return
        // never completed.
        assertEquals(CustomCaptureActivity.class.getName(),
                shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(1, current("seed-token-1").getInt("status"));
    }

    /**
     * User 4 has an unpaid order, so the pay panel shows at launch with 19.00 due; both payment
     * ways are expected to fail here and leave the order unpaid (payStatus 0) with the panel still
     * up.
     */
    @Test
    public void payUnpaidOrderByAlipayOrWeChat() throws Exception {
        main = launch("seed-token-4", 4, STATION, true);
        MainActivity a = main.get();
        runUntil(() -> a.llPayInfo.getVisibility() == View.VISIBLE);
        assertEquals("19.00元", a.tvPayAmount.getText().toString());
        assertEquals("立即付款", a.btnPay.getText().toString());

        // Resetting first makes the wait below end only on a toast raised by this attempt.
        ShadowToast.reset();
        click(a.btnPay);
        click(dialogText("支付宝支付"));
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        click(a.btnPay);
        click(dialogText("微信支付"));
        // The WeChat choice starts WXPayEntryActivity; building it from that intent and idling is
        // what raises the failure toast checked next.
        Intent wx = startedActivity(WXPayEntryActivity.class);
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).create();
        idle();
        assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.llPayInfo.getVisibility());
        assertEquals(0, current("seed-token-4").getInt("payStatus"));
    }

    // ---- helpers, also used by RideRulesTest

    static void idle() {
        // Runs the tasks due now on the paused main looper without moving its clock.
        shadowOf(getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs delayed tasks that fall due in that
        // span, such as the 3 s Bluetooth wait.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Turns the phone's Bluetooth on and lets this bike's lock advertise. */
    static BikeLock lock(String serialNo, String lockId) {
        // Each call builds a lock at the same address; the adapter is switched on before it starts
        // advertising.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BikeLock lock = new BikeLock("AA:BB:CC:DD:EE:01", serialNo, lockId);
        lock.advertise();
        return lock;
    }

    /** The main screen of a seed user (none: token null) at this GPS fix, location (and camera if asked) granted. */
    static ActivityController<MainActivity> launch(String token, long userId, double[] at, boolean camera) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (camera) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PreferencesUtil.putBoolean(app, PreferencesUtil.SPRIVACY, true);
        if (token != null) {
            loginAs(token, userId);
        }
        // The fix is sent after setup, once the screen exists, and launch returns only when the
        // map view has at least one child.
        ActivityController<MainActivity> c = setup(MainActivity.class, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(at[0]);
        fix.setLatitude(at[1]);
        // A 5 m accuracy and the current time give a fresh, precise fix.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        runUntil(() -> c.get().mMapView.getChildCount() > 0);
        return c;
    }

    /** The scanner the screen opened reads a QR code of this text; its result goes back to the screen. */
    static void scan(ActivityController<MainActivity> c, String text) throws Exception {
        ShadowActivity.IntentForResult started;
        do { // permission requests (no component) may be queued before the scanner
            runUntil(() -> shadowOf(c.get()).peekNextStartedActivityForResult() != null);
            started = shadowOf(c.get()).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null);
        assertEquals(CustomCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Encodes the text as a 200×200 QR matrix and writes a binary PGM: header P5, width,
        // height and max 255, then one byte per pixel row by row, 0 for dark and 255 for light, so
        // 40000 pixel bytes.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        ByteArrayOutputStream pgm = new ByteArrayOutputStream();
        pgm.write(("P5\n" + m.getWidth() + " " + m.getHeight() + "\n255\n").getBytes(StandardCharsets.US_ASCII));
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                pgm.write(m.get(x, y) ? 0 : 255);
            }
        }
        // The temp file is removed at JVM exit; its path is set in bike.camera.frame before the
        // capture screen is built.
        File frame = File.createTempFile("frame", ".pgm");
        frame.deleteOnExit();
        Files.write(frame.toPath(), pgm.toByteArray());
        System.setProperty("bike.camera.frame", frame.getPath());
        // The main screen is paused while the capture screen runs and resumed only after the
        // result is handed back.
        c.pause();
        ActivityController<CustomCaptureActivity> capture = Robolectric.buildActivity(CustomCaptureActivity.class, started.intent).setup();
        idle();
        // The capture screen has to finish by itself after one idle; if it is still open, no code
        // was read.
        assertTrue("nothing scanned", capture.get().isFinishing());
        // Result code and data go back to the main screen matched to the original request intent,
        // so the screen's own request code applies.
        shadowOf(c.get()).receiveResult(started.intent, shadowOf(capture.get()).getResultCode(), shadowOf(capture.get()).getResultIntent());
        capture.pause().stop().destroy();
        c.resume();
    }

    /** Return → 确定, and the 3 s Bluetooth check runs out. */
    private static void returnAndWaitForScanner(MainActivity a) {
        // Same two clicks as the in-range return, then 3 s of looper time so the Bluetooth wait
        // runs out and the scanner is started.
        click(a.btnRelease);
        click(dialogText("确定"));
        idleFor(3000);
    }

    /** The command byte of the last frame the lock received (0x03 unlock, 0x09 lock). */
    static int lastCommand(BikeLock lock) {
        // Fails with a message when no frame arrived; otherwise byte index 3 of the newest frame
        // is returned.
        assertFalse("nothing sent to the lock", lock.getReceivedFrames().isEmpty());
        return lock.getReceivedFrames().get(lock.getReceivedFrames().size() - 1)[3];
    }

    /** The next started activity of this class (others started before it are passed over). */
    static Intent startedActivity(Class<?> activity) {
        // Intents for other classes at the head of the queue are dequeued so the wait moves past
        // them; a matching one stays queued and is taken after the loop.
        runUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (i != null && !i.getComponent().getClassName().equals(activity.getName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return i != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A ride begun on the server as another phone would (riding, or parked), at TB000001's spot. */
    static long startRide(String token, String serialNo, boolean parked) throws Exception {
        // Both position queries send STATION, so the ride begins at TB000001's spot whatever fix
        // the screen is given later.
        String at = "?longitude=" + STATION[0] + "&latitude=" + STATION[1];
        // The answer's cycling.id names the ride for the next calls: occupied starts riding, and
        // for a parked ride the PARKING request is followed by park.
        long id = new JSONObject(call("GET", "bicycles/pwd/0/" + serialNo + at, token))
                .getJSONObject("cycling").getLong("id");
        call("POST", "cyclings/occupied/" + id, token);
        if (parked) {
            call("GET", "cyclings/pwd/PARKING/" + id + at, token);
            call("POST", "cyclings/park/" + id, token);
        }
        return id;
    }

    /** The view of a showing dialog with a text holding this one, or null. */
    static View dialogWith(String text) {
        // Matches by substring, so a fragment of a long dialog text is enough to find it.
        return inDialog(v -> v instanceof TextView && text(v).contains(text));
    }

    /** The user's current ride as the server holds it, or null. */
    static JSONObject current(String token) throws Exception {
        String body = call("GET", "cyclings/current", token);
        // A body that does not start with '{' after trimming is taken as no ride, so an empty
        // answer gives null instead of a parse error.
        return body.trim().startsWith("{") ? new JSONObject(body) : null;
    }
}
