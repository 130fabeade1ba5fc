/*
 * Opens side screens from the main screen and checks them against the test server. These are the
 * my-green page's URL, the riding guide list and its start button, the paged customer-service list
 * with pull gestures and dialing, and the fault-report form with its photo grid and upload.
 * openFromMain logs in when asked, starts MainActivity, clicks a view and takes the screen that
 * click started. It keeps the main activity in main so a test can check what it launched. Rows are
 * read only after the looper has been advanced, since RecyclerView holders exist only once laid
 * out.
 */
package com.tortanix.bike.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tortanix.bike.AppTest;
import com.tortanix.bike.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11–14: my green, riding instructions, contact service and fault reports, opened from the main screen. */
public class SideScreensTest extends AppTest {
    /** A 1×1 PNG, the picture put in the gallery picker's folder. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");

    /**
     * Set by openFromMain; read when a side screen is expected to make the main screen act, as the
     * guide's start button does.
     */
    private MainActivity main;

    /** Opens the main screen (as rider01 when asked), taps the view and opens the screen it starts, cls. */
    private <T extends Activity> T openFromMain(boolean login, int viewId, Class<T> cls) {
        if (login) {
            loginAs("seed-token-1", 1);
        }
        main = start(MainActivity.class);
        click(main, viewId);
        return next(main, cls);
    }

    /**
     * Advancing 100 ms runs pending layout passes; row relies on it, as
     * findViewHolderForAdapterPosition has no holder for rows not laid out.
     */
    private static void layout() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(RecyclerView rv, int position) {
        layout();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    // ---- 11. my green

    @Test
    public void myGreenLoadsTheMallLinkFromTheServer() {
        // No login here: the link is expected to be the server URL plus mall even without a user.
        ExternalWebPageActivity page = openFromMain(false, R.id.tv_my_green, ExternalWebPageActivity.class);
        runUntil(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        assertEquals(server.url() + "mall", shadowOf(page.webView).getLastLoadedUrl());
    }

    // ---- 12. riding instructions

    @Test
    public void ridingInstructionsShowTheGuidesAndStartRiding() {
        RidingKnowledgeActivity guide = openFromMain(true, R.id.tv_riding_instructions, RidingKnowledgeActivity.class);
        // All five guide rows must be loaded before row 0 and the fines text are read.
        runUntil(() -> guide.rvGuides.getAdapter().getItemCount() == 5);
        assertEquals("骑行须知", text(guide.tvGuideTitle));
        assertEquals("1. 扫描车身二维码开锁，开锁前请检查车况。", text(row(guide.rvGuides, 0).findViewById(R.id.tv_guide_text)));
        assertEquals("违规停车罚款：10元\n超区骑行罚款：20元", text(guide.tvFines));
        assertEquals("我知道了，开始骑行", text(guide.btnStartRiding));

        // Starting to ride closes the guide and has the main screen open the scanner.
        click(guide.btnStartRiding);
        assertTrue(guide.isFinishing());
        opened(main, CustomCaptureActivity.class);
    }

    // ---- 13. contact service

    /** Drags a finger over the pull-to-refresh layout by dy pixels (down when positive). */
    private static void pull(View layout, float dy) {
        // All events share down time t; four moves 10 ms apart, then up at t+50. A downward pull
        // starts 20 px from the top, an upward one 20 px above the bottom; dy=300 goes from y=20
        // through 95, 170, 245 to 320.
        long t = SystemClock.uptimeMillis();
        float x = 50, y = dy > 0 ? 20 : layout.getHeight() - 20;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Scrolls the list to its top (pull down) or bottom (pull up) and pulls. */
    private static void pull(CustomerServiceActivity cs, boolean down) {
        layout();
        // The list is put at its first or last item before the gesture, so the layout sees it at
        // that end; with 10 items a pull up scrolls to index 9.
        cs.rvService.scrollToPosition(down ? 0 : cs.serviceBeans.size() - 1);
        layout();
        pull(cs.pullToRefreshLayout, down ? 300 : -300);
    }

    @Test
    public void contactServiceListPagesRefreshesAndDials() {
        CustomerServiceActivity cs = openFromMain(true, R.id.tv_contact_service, CustomerServiceActivity.class);
        runUntil(() -> cs.serviceBeans.size() == 10);
        assertEquals("客服小青", text(row(cs.rvService, 0).findViewById(R.id.tv_service_name)));
        click(row(cs.rvService, 0));
        Intent dial = shadowOf(cs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001000001", dial.getDataString());

        // An unreachable port makes the next page fail: pageNo is raised to 2 at once and must
        // fall back to 1, so the same page can be asked for again.
        System.setProperty("bike.server", "http://127.0.0.1:1/");
        pull(cs, false);
        assertEquals(2, cs.pageNo);
        runUntil(() -> cs.pageNo == 1);
        // With the server restored the same pull loads page 2, bringing the list to 12 with the
        // complaint line last.
        System.setProperty("bike.server", server.url());
        pull(cs, false);
        runUntil(() -> cs.serviceBeans.size() == 12);
        assertEquals("投诉热线", cs.serviceBeans.get(11).getName());

        // A pull down from the top reloads from the first page, leaving ten entries again.
        pull(cs, true);
        runUntil(() -> cs.serviceBeans.size() == 10);
    }

    // ---- 14. report a fault

    private static void pickPicture(ReportActivity report) {
        // Clicks the grid's last cell, picks the first item of the dialog it opens, and idles so
        // the picked picture reaches the grid.
        click(row(report.gridPhotos, report.gridPhotos.getAdapter().getItemCount() - 1));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(0);
        shadowOf(getMainLooper()).idle();
    }

    private static void putPictureInGallery() throws Exception {
        // mkdirs returns false when the folder already exists, hence the isDirectory fallback in
        // the assertion.
        File folder = new File(Environment.getExternalStorageDirectory(), "Gallery/Pictures");
        assertTrue(folder.mkdirs() || folder.isDirectory());
        Files.write(new File(folder, "fault.png").toPath(), PNG);
    }

    private JsonObject lastReport() throws Exception {
        // Newest stored report, taken as the last in the server's list.
        List<JsonObject> reports = serverState("reports");
        return reports.get(reports.size() - 1);
    }

    // A phone-sized screen: on Robolectric's default 470dp the form leaves the photo grid 0 high.
    @Test
    @Config(qualifiers = "h760dp")
    public void reportSendsTypedNumberOtherTextAndUploadedPicture() throws Exception {
        // Spinner position 4 enables the free-text field; the text is sent trimmed, so " 车铃坏了 "
        // arrives as "车铃坏了".
        putPictureInGallery();
        ReportActivity report = openFromMain(true, R.id.btn_report, ReportActivity.class);
        report.etBicycleNo.setText("TB000003");
        report.spType.setSelection(4);
        layout();
        assertTrue(report.etOtherQuestion.isEnabled());
        report.etOtherQuestion.setText(" 车铃坏了 ");

        // With one cell, row 0 is the cell that adds a picture; the first click asks for storage,
        // which is granted and answered with the screen's request code before the picker's first
        // item is chosen.
        click(row(report.gridPhotos, 0));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(report).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.onRequestPermissionsResult(ReportActivity.PERMISSIONS_REQUEST_WRITE_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        layout();
        assertEquals(2, report.gridPhotos.getAdapter().getItemCount());

        click(report.btnBottomSubmit);
        runUntil(report::isFinishing);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = lastReport();
        assertEquals("TB000003", sent.get("serialNo").getAsString());
        assertEquals("车铃坏了", sent.get("description").getAsString());
        assertEquals(1, sent.getAsJsonArray("img").size());
        String url = sent.getAsJsonArray("img").get(0).getAsString();
        // The picture is stored under uploads/1/, and fetching that URL must return the same bytes
        // as PNG.
        assertTrue(url, url.startsWith(server.url() + "uploads/1/"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(PNG, r.body().bytes());
        }
    }

    /** An 8-bit PGM picture of a QR code holding text, as the camera stand-in reads it. */
    private static File qrFrame(String text) throws Exception {
        // Same PGM layout as RideTest.scan, but 240×240 with the size written into a fixed header.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("P5\n240 240\n255\n").getBytes());
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                out.write(m.get(x, y) ? 0 : 255);
            }
        }
        File f = File.createTempFile("qrframe", ".pgm");
        f.deleteOnExit();
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    /**
     * Storage is granted before the screen opens, so picking needs no permission step; the camera
     * request is answered by hand with code 17.
     */
    @Test
    @Config(qualifiers = "h760dp")
    public void reportTakesScannedNumberAndTypeAndNeedsAPicture() throws Exception {
        putPictureInGallery();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReportActivity report = openFromMain(true, R.id.btn_report, ReportActivity.class);
        click(report, R.id.btn_scan);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        report.onRequestPermissionsResult(17, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(report).getNextStartedActivity();
        // The scanned text must end up filling the bike number field with TB000003.
        System.setProperty("bike.camera.frame", qrFrame("https://mp.weixin.qq.com/a/~~6d5ff49a5b1c7b24").getPath());
        CustomCaptureActivity capture = start(CustomCaptureActivity.class, scan);
        runUntil(capture::isFinishing);
        shadowOf(report).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        runUntil(() -> "TB000003".equals(report.etBicycleNo.getText().toString()));

        // Position 2 disables the free-text field and sends 给电不走 as the description; submitting
        // with no picture shows the toast and stores no report.
        report.spType.setSelection(2);
        layout();
        assertFalse(report.etOtherQuestion.isEnabled());
        click(report.btnBottomSubmit);
        assertEquals("至少选择或拍摄一张故障图片！", ShadowToast.getTextOfLatestToast());
        assertTrue(((List<?>) serverState("reports")).isEmpty());

        pickPicture(report);
        click(report.btnBottomSubmit);
        runUntil(report::isFinishing);
        assertEquals("TB000003", lastReport().get("serialNo").getAsString());
        assertEquals("给电不走", lastReport().get("description").getAsString());
    }
}
