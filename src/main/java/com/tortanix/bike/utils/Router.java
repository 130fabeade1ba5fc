/*
 * Builds one explicit Intent through chained calls and starts it from the given activity; to()
 * sets the target class, and extras from putString go into the same intent.
 */
package com.tortanix.bike.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen from an activity: Router.newIntent(activity).to(X.class).putString(k, v).launch().
 */
public class Router {

    private final Activity from;
    /**
     * One intent per Router, changed by each chained call, so launching twice starts the same
     * intent again.
     */
    private final Intent intent = new Intent();

    private Router(Activity from) {
        this.from = from;
    }

    public static Router newIntent(Activity from) {
        return new Router(from);
    }

    public Router to(Class<?> to) {
        intent.setClass(from, to);
        return this;
    }

    public Router putString(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public void launch() {
        from.startActivity(intent);
    }
}
