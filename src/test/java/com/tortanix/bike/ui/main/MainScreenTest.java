/*
 * Robolectric tests of MainActivity against the server state that AppTest provides. They cover the
 * announcement banner and ad dialog at launch, and which panel shows for a user who is mid-ride,
 * has an unpaid ride, or is idle. They also cover the five-second privacy prompt and its stored
 * choice, centring the map on the first location fix, the bikes and stations tabs, the bike
 * sheet's actions, and the personal drawer. Location is fed through the shadow LocationManager,
 * followed by idling the main looper so the screen reacts. Dialog views are looked up by id among
 * the dialogs that are showing. The static helpers are package-visible and can be shared by other
 * tests.
 */
package com.tortanix.bike.ui.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tortanix.bike.AppTest;
import com.tortanix.bike.R;
import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.ui.login.LoginActivity;
import com.tortanix.bike.ui.personal.AboutUsActivity;
import com.tortanix.bike.ui.personal.CyclingActivity;
import com.tortanix.bike.ui.personal.MyReservationsActivity;
import com.tortanix.bike.ui.personal.MySettingsActivity;
import com.tortanix.bike.ui.personal.MyWalletActivity;
import com.tortanix.bike.ui.personal.WebViewActivity;
import com.tortanix.bike.utils.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1–5 and 10: the main screen's launch, privacy prompt, map, tabs, bike sheet and drawer. */
public class MainScreenTest extends AppTest {
    /** Launches the main screen with location allowed and gives it a GPS fix at (lon, lat). */
    static MainActivity launchAt(double lon, double lat) {
        // The permission must be granted before the screen starts, or it cannot take location
        // updates and no fix ever arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start(MainActivity.class);
        // The first fix is stamped at 1 000 ms; a later fix needs a larger time to count as newer.
        fix(lon, lat, 1_000);
        // Waits until six bikes are loaded and the map view holds six children, one per bike.
        // tapBike depends on child i matching bike i.
        runUntil(() -> main.bicycles.size() == 6 && main.mMapView.getChildCount() == 6);
        return main;
    }

    /**
     * time is in milliseconds, and the elapsed-realtime clock is set to the same instant in
     * nanoseconds. For example, 60_000 ms becomes 60_000_000_000 ns, which keeps the two clocks
     * consistent between fixes.
     */
    static void fix(double lon, double lat, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1_000_000);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // Idling delivers the simulated fix to the screen's listener before the helper returns.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * getShownDialogs also keeps dismissed dialogs, so each one is checked for isShowing. The
     * first showing dialog that contains the id wins; null means none.
     */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow().getDecorView().findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Tests use a null result from this helper to assert that no showing dialog holds the id.
     */
    static View dialogView(int id) {
        return inDialog(v -> v.getId() == id);
    }

    // ---- 1. launch

    @Test
    public void launchShowsAnnouncementAndAdsAndHidesAnEmptyAnnouncement() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The banner and the ad gallery load separately, so the test waits for both.
        runUntil(() -> main.llStv.getVisibility() == View.VISIBLE && dialogView(R.id.id_gallery) != null);
        assertEquals("文明骑行，规范停车：请在停车站点内还车，站点外还车将收取调度费。", text(main.stvMain));
        // The gallery holds two ads, one child view each.
        assertEquals(2, ((ViewGroup) dialogView(R.id.id_gallery)).getChildCount());
        click(dialogView(R.id.iv_close));
        // Idling 300 ms after the close lets the dialog finish going away before it is looked up
        // again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(dialogView(R.id.id_gallery));
        assertEquals(View.VISIBLE, main.btnScan.getVisibility());

        ((JsonArray) serverState("announcements")).remove(0);
        EventBus.getDefault().post(MessageWrap.getInstance("登录成功"));
        runUntil(() -> main.llStv.getVisibility() == View.GONE);
    }

    @Test
    public void launchLoggedInShowsRidePanelPayPanelOrNeither() throws Exception {
        // Seeds a ride for user 1: the unlock request for TB000001 returns a cycling id, and the
        // POST with that id marks the ride as underway before the screen starts.
        JsonObject vo = JsonParser.parseString(call("GET",
                "bicycles/pwd/0/TB000001?longitude=120.13&latitude=30.26", "seed-token-1")).getAsJsonObject();
        call("POST", "cyclings/occupied/" + vo.getAsJsonObject("cycling").get("id").getAsLong(), "seed-token-1");
        loginAs("seed-token-1", 1);
        MainActivity riding = start(MainActivity.class);
        runUntil(() -> riding.cyclingInfo.getVisibility() == View.VISIBLE && dialogView(R.id.id_gallery) != null);
        assertEquals("TB000001", text(riding.tvSerialNo));
        assertEquals("85%", text(riding.tvBicyclePower));
        assertEquals("临时停车", text(riding.btnParking));
        assertEquals(View.GONE, riding.llPayInfo.getVisibility());
        assertEquals(View.GONE, riding.btnScan.getVisibility());
        // The ad dialog is closed so it does not stay showing while the next screens start.
        click(dialogView(R.id.iv_close));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));

        // User 4 has an unfinished payment of 19.00 for TB000007, so the pay panel shows instead
        // of the ride panel and the scan button.
        loginAs("seed-token-4", 4);
        MainActivity unpaid = start(MainActivity.class);
        runUntil(() -> unpaid.llPayInfo.getVisibility() == View.VISIBLE);
        assertEquals("TB000007", text(unpaid.tvPaySerialNo));
        assertEquals("19.00元", text(unpaid.tvPayAmount));
        assertEquals("立即付款", text(unpaid.btnPay));
        assertEquals(View.GONE, unpaid.cyclingInfo.getVisibility());
        assertEquals(View.GONE, unpaid.btnScan.getVisibility());

        loginAs("seed-token-2", 2);
        MainActivity idle = start(MainActivity.class);
        // Nothing is waited for here, so the fixed 500 ms run gives the launch requests time to
        // land before the absences are asserted.
        run(500);
        assertEquals(View.VISIBLE, idle.btnScan.getVisibility());
        assertEquals(View.GONE, idle.cyclingInfo.getVisibility());
        assertEquals(View.GONE, idle.llPayInfo.getVisibility());
        assertNull("no ads for a user who turned them off", dialogView(R.id.id_gallery));
    }

    // ---- 2. privacy prompt

    @Test
    public void privacyPromptAfterFiveSecondsLinksAndStoresTheChoice() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = start(MainActivity.class);
        // At 4.5 s no prompt has appeared; it only appears once the full five seconds have passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4_500));
        assertNull(dialogView(R.id.tv_content));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView content = (TextView) dialogView(R.id.tv_content);
        Spanned spanned = (Spanned) content.getText();
        // Both clickable spans are taken in text order: the first must cover 用户协议 and the second
        // 隐私政策. Tapping each opens WebViewActivity titled with that span's text.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
            links[i].onClick(content);
            Intent web = opened(main, WebViewActivity.class);
            assertEquals(titles[i], web.getStringExtra("title"));
        }
        // Declining also stores the choice as true, so a decline stops later prompts just as
        // agreeing does.
        click(dialogView(R.id.btn_cancle));
        assertTrue(PreferencesUtil.getBoolean(app, PreferencesUtil.SPRIVACY, false));

        // Clearing the flag lets the next launch ask again, so the agree button can be tested.
        PreferencesUtil.putBoolean(app, PreferencesUtil.SPRIVACY, false);
        start(MainActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(dialogView(R.id.btn_agree));
        assertTrue(PreferencesUtil.getBoolean(app, PreferencesUtil.SPRIVACY, false));

        // The flag is now true, so 6.3 s on this launch passes with no prompt.
        start(MainActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull("asked again after a choice", dialogView(R.id.tv_content));
    }

    // ---- 3. location

    @Test
    public void firstFixCentresTheMapWithNearbyBikesAndLocateDoesItAgain() {
        MainActivity main = launchAt(120.1300, 30.2600);
        LatLng centre = main.tencentMap.getCameraPosition().target;
        // The first fix moves the camera exactly onto the current location.
        assertEquals(main.tencentLocation.getLatitude(), centre.latitude, 1e-9);
        assertEquals(main.tencentLocation.getLongitude(), centre.longitude, 1e-9);
        assertEquals("TB000001", main.bicycles.get(0).getSerialNo());
        // The nearest bike comes first in the list, and only its marker is titled.
        assertEquals("车辆我最近", main.markers.get(0).getTitle());

        // The later fix is stamped 60 s, and it must not move the camera: only the first fix
        // centres the map.
        fix(120.1283, 30.2611, 60_000);
        run(300);
        assertEquals("a later fix moved the map", centre, main.tencentMap.getCameraPosition().target);
        click(main.btnLocation);
        // The locate button re-centres on the current location and reloads the bikes. TB000005 is
        // nearest to the new spot, so it comes first.
        runUntil(() -> main.bicycles.size() == 6 && main.bicycles.get(0).getSerialNo().equals("TB000005"));
        assertEquals(main.tencentLocation.getLatitude(), main.tencentMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(6, main.mMapView.getChildCount());
    }

    // ---- 4. tabs

    @Test
    public void stationsTabDrawsAreasWithTheNearestTitledAndBikesTabGoesBack() {
        MainActivity main = launchAt(120.1300, 30.2600);
        runUntil(() -> main.mMapView.getChildCount() == 6);
        run(1000); // the camera move's second bike-list answer lands before the tab changes
        click(main.btnStations);
        // Switching tabs replaces the six bike markers with two station markers. Of the two areas
        // one is a circle and one is a polygon, and the map view ends with two children.
        runUntil(() -> main.pmarkers.size() == 2);
        assertEquals(1, main.circles.size());
        assertEquals(1, main.polygons.size());
        assertEquals(2, main.mMapView.getChildCount());
        // Only the nearest station's marker carries a title and shows its info window; the other
        // has no title.
        assertEquals("车站我最近", main.pmarkers.get(0).getTitle());
        assertTrue(main.pmarkers.get(0).isInfoWindowShown());
        assertNull(main.pmarkers.get(1).getTitle());
        assertTrue(main.btnStations.isSelected());

        click(main.btnBicycles);
        runUntil(() -> main.mMapView.getChildCount() == 6);
        // Going back to the bikes tab clears every station overlay, leaving only bike markers.
        assertEquals(0, main.circles.size() + main.polygons.size() + main.pmarkers.size());
        assertTrue(main.btnBicycles.isSelected());
        assertFalse(main.btnStations.isSelected());
    }

    // ---- 5. bike marker sheet

    static void tapBike(MainActivity main, String serialNo) {
        // The map view's children are in the same order as the bicycles list, so the bike's index
        // picks its marker view.
        for (int i = 0; i < main.bicycles.size(); i++) {
            if (main.bicycles.get(i).getSerialNo().equals(serialNo)) {
                click(main.mMapView.getChildAt(i));
                return;
            }
        }
        // The test fails rather than silently tapping nothing.
        throw new AssertionError(serialNo + " not on the map");
    }

    @Test
    public void bikeSheetShowsTheBikeAndFindsReservesAndReports() throws Exception {
        loginAs("seed-token-1", 1);
        MainActivity main = launchAt(120.1300, 30.2600);
        tapBike(main, "TB000001");
        // The sheet shows the serial number, the power and the status, each as its own text.
        assertNotNull(dialogText("TB000001"));
        assertNotNull(dialogText("电量：85%"));
        assertNotNull(dialogText("状态：正常"));
        click(dialogView(R.id.btn_find_bicycle));
        runUntil(() -> "寻车成功".equals(ShadowToast.getTextOfLatestToast()));

        tapBike(main, "TB000001");
        click(dialogView(R.id.btn_reserve_bicycle));
        // Reserving first asks for confirmation, warning that an unscanned reservation ends after
        // ten minutes.
        assertNotNull(dialogText("10分钟内未扫码骑行，预约将自动取消"));
        click(dialogText("确定"));
        runUntil(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's reservation history must now list this bike.
        assertTrue(call("GET", "reservations/history", "seed-token-1").contains("\"serialNo\":\"TB000001\""));

        tapBike(main, "TB000001");
        click(dialogView(R.id.btn_report_question));
        // The report screen opens with the bike number already filled in.
        assertEquals("TB000001", next(main, ReportActivity.class).etBicycleNo.getText().toString());
    }

    @Test
    public void sheetStatusLowPowerRefusedAndLoginAsked() throws Exception {
        loginAs("seed-token-1", 1);
        MainActivity main = launchAt(120.1300, 30.2600);
        // TB000005 shows the awaiting-repair status.
        tapBike(main, "TB000005");
        assertNotNull(dialogText("状态：待维修"));

        tapBike(main, "TB000003");
        assertNotNull(dialogText("状态：低电"));
        // A low-power bike is refused at reservation with a notice, and no confirmation is
        // offered.
        click(dialogView(R.id.btn_reserve_bicycle));
        assertNotNull(dialogText("该车电量不足，请换一台车重试，谢谢！"));
        click(dialogText("好的"));
        run(300);
        // After the notice is dismissed the history total is still 0, so no reservation was made.
        assertTrue(call("GET", "reservations/history", "seed-token-1").contains("\"total\":0"));

        // With the flag cleared, reporting asks for a login instead of opening the report screen.
        AppConst.ISLOGIN = false;
        tapBike(main, "TB000001");
        click(dialogView(R.id.btn_report_question));
        opened(main, LoginActivity.class);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    // ---- 10. drawer

    @Test
    public void drawerShowsTheUserAndOpensTheirPages() {
        loginAs("seed-token-1", 1);
        MainActivity main = start(MainActivity.class);
        click(main.tvPersonalCenter);
        // The drawer loads the user from the server, so the test waits for the phone number before
        // checking balances.
        runUntil(() -> "13800000001".equals(text(dialogView(R.id.tv_phone))));
        assertEquals("50.0元", text(dialogView(R.id.tv_money)));
        assertEquals("20.0币", text(dialogView(R.id.tv_hk_money)));
        // ids and pages are paired by index, and each entry opens its page while the drawer stays
        // open.
        int[] ids = {R.id.tv_wallet, R.id.tv_records, R.id.tv_settings, R.id.tv_orders, R.id.tv_clauses, R.id.tv_about};
        Class<?>[] pages = {MyWalletActivity.class, CyclingActivity.class, MySettingsActivity.class,
                MyReservationsActivity.class, WebViewActivity.class, AboutUsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(dialogView(ids[i]));
            opened(main, pages[i]);
        }
        // The drawer is dismissed before the logged-out check, so that check uses a fresh tap.
        dialogWith(R.id.tv_phone).dismiss();
        shadowOf(getMainLooper()).idle();

        // When logged out, the personal centre goes straight to the login screen.
        AppConst.ISLOGIN = false;
        click(main.tvPersonalCenter);
        opened(main, LoginActivity.class);
    }
}
