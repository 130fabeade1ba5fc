/*
 * Looks up the four view fields of MyReservationsActivity by id in a root view and stores them on
 * the activity, then clears them again in unbind.
 */
package com.tortanix.bike.ui.personal;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MyReservationsActivity_ViewBinding implements Unbinder {
  private MyReservationsActivity target;

  @UiThread
  public MyReservationsActivity_ViewBinding(MyReservationsActivity target) {
    // Searches the window's decor view, so it has to be called after setContentView has set the
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyReservationsActivity_ViewBinding(MyReservationsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type; the quoted field
    // name appears in that error.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.rvReservations = Utils.findRequiredViewAsType(source, R.id.rv_reservations, "field 'rvReservations'", RecyclerView.class);
    target.tvBottombar = Utils.findRequiredViewAsType(source, R.id.tv_bottombar, "field 'tvBottombar'", TextView.class);
    target.pullToRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pullToRefreshLayout, "field 'pullToRefreshLayout'", PullToRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyReservationsActivity target = this.target;
    // unbind works only once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.rvReservations = null;
    target.tvBottombar = null;
    target.pullToRefreshLayout = null;
  }
}
