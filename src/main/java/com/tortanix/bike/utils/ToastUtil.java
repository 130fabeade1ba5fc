package com.tortanix.bike.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.tortanix.bike.app.BaseApplication;

/**
 * Toasts on the application context, short or long, at the default place or centred. Callable
 * from any thread: the toast is shown on the main thread.
 */
public class ToastUtil {

    public static void showShortToast(String text) {
        show(text, Toast.LENGTH_SHORT, false);
    }

    public static void showShortToastCenter(String text) {
        show(text, Toast.LENGTH_SHORT, true);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG, false);
    }

    public static void showLongToastCenter(String text) {
        show(text, Toast.LENGTH_LONG, true);
    }

    private static void show(String text, int duration, boolean center) {
        Runnable runnable = () -> {
            Toast toast = Toast.makeText(BaseApplication.getContext(), text, duration);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
