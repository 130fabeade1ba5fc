/*
 * Exercises shared helpers under Robolectric: RxBus delivery by event type and removal by owner,
 * LanguageUtil's localized contexts, LocationUtil's coordinate conversions, China bounds and
 * package lookup, DialogUtil's dialogs, and CyclingStatus lookups. Tests call idle to drain posted
 * main-looper work before asserting. The RxBus test replaces RxJava's io scheduler, so resetRx
 * restores RxJavaPlugins after every test to keep that hook out of the next one.
 */
package com.tortanix.bike.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.LocaleList;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortanix.bike.model.CyclingStatus;
import com.tortanix.bike.model.GPSBean;
import com.tortanix.bike.rxbus.RxBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Jobs 31–33, 35, 36: RxBus, LanguageUtil, LocationUtil, DialogUtil, CyclingStatus. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /**
     * Conversions must match the reference coordinates to within 1e-9 degrees.
     */
    private static final double EPS = 1e-9;

    /**
     * Empty event class; delivery is checked by instance identity.
     */
    private static final class Ping {
    }

    /**
     * Subscriptions are grouped by owner object, so two owner types and a second Receiver instance
     * show that removing one owner leaves the others subscribed.
     */
    private static final class Receiver {
    }

    private static final class OtherReceiver {
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- 31 RxBus

    @Test
    public void rxBusDeliversByTypeUntilUnRegister() {
        // register subscribes on the io scheduler: run that at once so a post right after it is seen.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxBus bus = RxBus.getInstance();
        Receiver receiver = new Receiver();
        OtherReceiver other = new OtherReceiver();
        List<Ping> pings = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        List<Ping> otherPings = new ArrayList<>();
        // receiver owns two subscriptions, one per event type, so a single unRegister must end
        // both.
        bus.addSubscription(receiver, bus.register(Ping.class, pings::add));
        bus.addSubscription(receiver, bus.register(String.class, texts::add));
        bus.addSubscription(other, bus.register(Ping.class, otherPings::add));
        // twin is a second Receiver object; its subscription outlives receiver's, which shows
        // grouping is by object, not by class.
        Receiver twin = new Receiver();
        List<Ping> twinPings = new ArrayList<>();
        bus.addSubscription(twin, bus.register(Ping.class, twinPings::add));

        Ping first = new Ping();
        bus.post(first);
        idle();
        assertEquals(Collections.singletonList(first), pings);
        assertTrue(texts.isEmpty());

        bus.unRegister(receiver);
        Ping second = new Ping();
        bus.post(second);
        bus.post("text");
        idle();
        assertEquals(Collections.singletonList(first), pings);
        assertTrue(texts.isEmpty());
        assertEquals(Arrays.asList(first, second), otherPings);
        assertEquals(Arrays.asList(first, second), twinPings);
        // RxBus is a singleton, so the remaining owners are removed to leave no subscription
        // behind for later tests.
        bus.unRegister(other);
        bus.unRegister(twin);
    }

    // ---- 32 LanguageUtil

    private static Locale localeOf(Context context) {
        // The first locale of the context's configuration, the one its resources are chosen by.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void attachBaseContextGivesContextInTheLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        // "en" maps to Locale.ENGLISH and "zh-hant" to Locale.TRADITIONAL_CHINESE; a blank code
        // gives the device's default locale.
        assertEquals(Locale.ENGLISH, localeOf(LanguageUtil.attachBaseContext(app, "en")));
        assertEquals(Locale.TRADITIONAL_CHINESE, localeOf(LanguageUtil.attachBaseContext(app, "zh-hant")));
        assertEquals(LocaleList.getDefault().get(0), localeOf(LanguageUtil.attachBaseContext(app, "")));
    }

    @Test
    public void attachBaseContextLeavesTheGivenContextsLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        Locale before = localeOf(app);
        // Only the returned context is localized; the application's own locale must stay as it
        // was.
        LanguageUtil.attachBaseContext(app, "de");
        assertEquals(before, localeOf(app));
    }

    // ---- 33 LocationUtil (reference values of the published WGS-84/GCJ-02/BD-09 formulas)

    private static void assertPoint(double lat, double lon, GPSBean point) {
        assertEquals(lat, point.getLat(), EPS);
        assertEquals(lon, point.getLon(), EPS);
    }

    @Test
    public void wgs84AndGcj02ConversionsGiveReferenceValues() {
        assertPoint(39.91640428150164, 116.41024449916938, LocationUtil.gps84_To_Gcj02(39.915, 116.404));
        // The list form takes longitude first, then latitude, and must give the same point as the
        // two-argument call.
        assertPoint(39.91640428150164, 116.41024449916938, LocationUtil.gps84_To_Gcj02(Arrays.asList(116.404, 39.915)));
        // Converting back moves latitude the other way by a similar amount: 39.915 becomes about
        // 39.9164 going forward and about 39.9136 coming back.
        assertPoint(39.91359571849836, 116.39775550083061, LocationUtil.gcj_To_Gps84(39.915, 116.404));
    }

    @Test
    public void bd09ConversionsGiveReferenceValues() {
        assertPoint(39.92133699351021, 116.41036949371029, LocationUtil.gcj02_To_Bd09(39.915, 116.404));
        assertPoint(39.90865673957631, 116.39762729119315, LocationUtil.bd09_To_Gcj02(39.915, 116.404));
    }

    @Test
    public void pointsOutsideChinaAreNotShifted() {
        // Latitudes 0.8293–55.8271 and longitudes 72.004–137.8347 count as inside, and a step just
        // past any edge counts as outside.
        assertFalse(LocationUtil.outOfChina(0.8293, 72.004));
        assertFalse(LocationUtil.outOfChina(55.8271, 137.8347));
        assertTrue(LocationUtil.outOfChina(30.0, 72.0039));
        assertTrue(LocationUtil.outOfChina(30.0, 137.8348));
        assertTrue(LocationUtil.outOfChina(0.8292, 100.0));
        assertTrue(LocationUtil.outOfChina(55.8272, 100.0));
        // Outside the box, transform and gcj_To_Gps84 return the point unchanged.
        assertPoint(48.8566, 2.3522, LocationUtil.transform(48.8566, 2.3522));
        assertPoint(48.8566, 2.3522, LocationUtil.gcj_To_Gps84(48.8566, 2.3522));
        // A list holding fewer than two numbers yields the point 0, 0 instead of a conversion.
        assertPoint(0, 0, LocationUtil.gps84_To_Gcj02(Collections.singletonList(116.404)));
    }

    @Test
    public void isAvilibleFindsInstalledPackagesOnly() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Only this package is installed on the shadow package manager, so the second name must
        // report false.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertTrue(LocationUtil.isAvilible(app, "com.tencent.mm"));
        assertFalse(LocationUtil.isAvilible(app, "com.baidu.BaiduMap"));
    }

    // ---- 35 DialogUtil

    private static void texts(View view, List<String> out) {
        // Collects every TextView's text depth-first, removing zero-width spaces so the dialog's
        // strings compare equal to the plain ones.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString().replace("\u200B", ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View withText(View view, String text) {
        // Depth-first search for the first TextView whose text equals the given one exactly;
        // returns null when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> shownTexts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        // Starts from the window's decor view so the title, message and buttons of the dialog's
        // own layout are all reached.
        texts(dialog.getWindow().getDecorView(), out);
        return out;
    }

    @Test
    public void showDialogShowsTitleMessageAndTwoClosingButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtil.showDialog(activity, "还车", "确定还车吗？", "取消", "确定");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shownTexts(dialog).containsAll(Arrays.asList("还车", "确定还车吗？", "取消", "确定")));
        // Clicking the cancel button and idling must leave the dialog hidden.
        withText(dialog.getWindow().getDecorView(), "取消").performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errorDialogHasFixedTitleAndOneButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtil.showDialogForError(activity, "相机权限请求失败");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Besides the given message, the error dialog shows a fixed title and a single confirm
        // button.
        assertTrue(shownTexts(dialog).containsAll(Arrays.asList("温馨提醒", "相机权限请求失败", "确定")));
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    // ---- 36 CyclingStatus

    @Test
    public void cyclingStatusLookUps() {
        // Only the values 0 to 3 and -1 have texts; any other value gives null.
        assertEquals("未骑行", CyclingStatus.getTextByValue(0));
        assertEquals("骑行中", CyclingStatus.getTextByValue(1));
        assertEquals("临时停车", CyclingStatus.getTextByValue(2));
        assertEquals("已结束", CyclingStatus.getTextByValue(3));
        assertEquals("已废弃", CyclingStatus.getTextByValue(-1));
        assertNull(CyclingStatus.getTextByValue(4));
        assertEquals(Integer.valueOf(2), CyclingStatus.getValueByName("PARKING"));
        // Name lookup is case-sensitive, and text lookup needs the whole text; a lower-case name
        // or a partial text gives null.
        assertNull(CyclingStatus.getValueByName("parking"));
        assertEquals(Integer.valueOf(-1), CyclingStatus.getValueByText("已废弃"));
        assertNull(CyclingStatus.getValueByText("骑行"));
    }
}
