/*
 * Runs the app from a plain main method. JUnitCore executes the nested Screen test under the
 * Robolectric runner, which supplies the Android environment. The test picks the server, builds
 * MainActivity up to resumed, and advances the main looper. It then prints the visible text of the
 * activity window and of each showing dialog. Failure traces go to stderr and decide the exit
 * status.
 */
package com.tortanix.bike;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortanix.bike.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.BikeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: opens the manifest's launcher activity under Robolectric (the app's host)
 * against the server stand-in (started here unless -Dbike.server is given), runs the main looper
 * past the first requests and the 5 s privacy prompt, and prints what the screen shows.
 * Run by name (see README); not a test.
 */
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Screen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit status 0 only when the run had no failures, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() throws Exception {
            BikeServer server = null;
            // A server named with -Dbike.server is reused and left running; only a server started
            // here is shut down at the end.
            if (System.getProperty("bike.server") == null) {
                // Port 0 lets the server pick a free port, and its url() is published as
                // bike.server for the app to read.
                server = BikeServer.start(0);
                System.setProperty("bike.server", server.url());
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // 60 rounds of 100 ms give 6 s of looper time, past the 5 s prompt; the 50 ms real
            // sleep in each round lets answers from background threads arrive before the next
            // idle.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " (server " + System.getProperty("bike.server") + ")");
            print(activity.getWindow().getDecorView(), "");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("== dialog");
                    print(dialog.getWindow().getDecorView(), "");
                }
            }
            if (server != null) server.shutdown();
        }

        private static void print(View view, String indent) {
            // A hidden or gone view is skipped together with all its children.
            if (view.getVisibility() != View.VISIBLE) return;
            // Only TextViews and their subclasses with non-empty text are printed; the indent is
            // passed on unchanged, so the output is a flat list in tree order.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
            }
        }
    }
}
