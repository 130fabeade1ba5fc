package com.tortanix.bike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.server.BikeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: a fresh server stand-in for each test, pointed at by bike.server,
 * a main looper run while the real network answers arrive, screens started and destroyed again
 * after the test (so their EventBus subscriptions end with it), taps, dialog views found by
 * text, and the server's state read over its HTTP API.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BikeServer server;
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        server = BikeServer.start(0);
        System.setProperty("bike.server", server.url());
        AppConst.ISLOGIN = false;
    }

    @After
    public void stopServer() {
        try {
            for (ActivityController<?> c : started) {
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
        } finally {
            started.clear();
            AppConst.FILLLIGHT = false;
            AppConst.ADENABLED = false;
            System.clearProperty("bike.camera.frame");
            server.shutdown();
            System.clearProperty("bike.server");
        }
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

    /** The screen built up to resumed (intent null: a plain one); destroyed after the test if still alive. */
    protected static <T extends Activity> ActivityController<T> setup(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return setup(cls, intent).get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** Waits for the screen `from` starts next and checks it is cls. */
    protected static Intent opened(Activity from, Class<?> cls) {
        Intent intent;
        do { // permission requests (no component) may be queued first
            runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the screen `from` starts next, checks it is cls, and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(cls, opened(from, cls));
    }

    /** Taps the view and lets ButterKnife's debouncer re-enable clicks. */
    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static View find(View root, Predicate<View> p) {
        if (p.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), p);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The view matched by p in the newest showing dialog holding one; null if none. */
    protected static View inDialog(Predicate<View> p) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                View v = find(shown.get(i).getWindow().getDecorView(), p);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The view of a showing dialog that reads this text, or null. */
    protected static View dialogText(String text) {
        return inDialog(v -> v instanceof TextView && text.equals(text(v)));
    }

    /** The server's answer to a GET, or to a POST of these form fields (name, value, ...), with this token (or none). */
    protected static String call(String method, String path, String token, String... form) throws IOException {
        RequestBody body = null;
        if (method.equals("POST")) {
            FormBody.Builder b = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) {
                b.add(form[i], form[i + 1]);
            }
            body = b.build();
        }
        Request.Builder r = new Request.Builder().url(server.url() + path).method(method, body);
        if (token != null) {
            r.header("Authorization", "Bearer " + token);
        }
        try (Response response = HTTP.newCall(r.build()).execute()) {
            String text = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + text);
            }
            return text;
        }
    }

    /** A piece of the server stand-in's in-memory state that its HTTP API does not show. */
    @SuppressWarnings("unchecked")
    protected static <T> T serverState(String field) throws Exception {
        Field f = BikeServer.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(server);
    }
}
