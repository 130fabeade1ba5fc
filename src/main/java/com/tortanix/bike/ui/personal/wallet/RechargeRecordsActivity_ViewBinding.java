/*
 * Fills the recharge records screen's four view fields from its layout and clears them again on
 * unbind.
 */
package com.tortanix.bike.ui.personal.wallet;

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

public class RechargeRecordsActivity_ViewBinding implements Unbinder {
  private RechargeRecordsActivity target;

  @UiThread
  public RechargeRecordsActivity_ViewBinding(RechargeRecordsActivity target) {
    // With no explicit root, the lookup searches the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeRecordsActivity_ViewBinding(RechargeRecordsActivity target, View source) {
    this.target = target;

    // The quoted string only names the field in the error raised when the view is missing or of
    // the wrong type.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.rvRechargeRecords = Utils.findRequiredViewAsType(source, R.id.rv_recharge_records, "field 'rvRechargeRecords'", RecyclerView.class);
    target.tvBottombar = Utils.findRequiredViewAsType(source, R.id.tv_bottombar, "field 'tvBottombar'", TextView.class);
    target.pullToRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pullToRefreshLayout, "field 'pullToRefreshLayout'", PullToRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeRecordsActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.rvRechargeRecords = null;
    target.tvBottombar = null;
    target.pullToRefreshLayout = null;
  }
}
