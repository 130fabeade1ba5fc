/*
 * Fills ExternalWebPageActivity's top bar and WebView fields from the view tree. No click handlers
 * are wired, so unbind() only nulls the two fields and its own target.
 */
package com.tortanix.bike.ui.main;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Binds the top bar and the WebView of ExternalWebPageActivity by id.
 */
public class ExternalWebPageActivity_ViewBinding implements Unbinder {
  private ExternalWebPageActivity target;

  @UiThread
  public ExternalWebPageActivity_ViewBinding(ExternalWebPageActivity target) {
    // Uses the decor view as the search root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExternalWebPageActivity_ViewBinding(ExternalWebPageActivity target, View source) {
    this.target = target;

    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExternalWebPageActivity target = this.target;
    // Because target is nulled just below, a second unbind() call throws here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.webView = null;
  }
}
