/*
 * Fills CyclingActivity's top bar, record list and pull-to-refresh layout from the view tree.
 * There are no click handlers, so unbind() only nulls these three fields and its own target.
 */
package com.tortanix.bike.ui.personal;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Binds the three views of CyclingActivity by id.
 */
public class CyclingActivity_ViewBinding implements Unbinder {
  private CyclingActivity target;

  @UiThread
  public CyclingActivity_ViewBinding(CyclingActivity target) {
    // Searches from the decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CyclingActivity_ViewBinding(CyclingActivity target, View source) {
    this.target = target;

    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.rvCycling = Utils.findRequiredViewAsType(source, R.id.rv_cycling, "field 'rvCycling'", RecyclerView.class);
    // Throws if the id is missing or the view is not a PullToRefreshLayout.
    target.pullToRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pullToRefreshLayout, "field 'pullToRefreshLayout'", PullToRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CyclingActivity target = this.target;
    // target is cleared just below, so unbind() can run only once; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.rvCycling = null;
    target.pullToRefreshLayout = null;
  }
}
