/*
 * Wraps android.util.Log and drops every message unless isDebug is true. One-argument methods log
 * under the fixed TAG; two-argument ones use the caller's tag.
 */
package com.tortanix.bike.utils;

import android.util.Log;

/**
 * 控制台打印日志类
 */
public class LogUtil {


    private static final String TAG = "log info======>";
    // boolean flag 定义一个全局变量，后面可以通过对它的改变来改变是否输出日志
    private static boolean isDebug = true;

    /**
     * Throwing here makes even reflective construction fail; every method is static.
     */
    private LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }


    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    /**
     * Writes through Log.i, as do the two-argument e and v, so their messages appear at info level
     * under the given tag.
     */
    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }


}
