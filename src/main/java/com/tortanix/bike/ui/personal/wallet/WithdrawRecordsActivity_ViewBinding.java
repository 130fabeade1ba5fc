/*
 * Fills the withdraw records screen's four view fields from its layout and clears them again on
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

public class WithdrawRecordsActivity_ViewBinding implements Unbinder {
  private WithdrawRecordsActivity target;

  @UiThread
  public WithdrawRecordsActivity_ViewBinding(WithdrawRecordsActivity target) {
    // With no explicit root, views are searched for in the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawRecordsActivity_ViewBinding(WithdrawRecordsActivity target, View source) {
    this.target = target;

    // The quoted string only names the field in the error raised when the view is missing or has
    // the wrong type.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.rvWithdrawRecords = Utils.findRequiredViewAsType(source, R.id.rv_withdraw_records, "field 'rvWithdrawRecords'", RecyclerView.class);
    target.tvBottombar = Utils.findRequiredViewAsType(source, R.id.tv_bottombar, "field 'tvBottombar'", TextView.class);
    target.pullToRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pullToRefreshLayout, "field 'pullToRefreshLayout'", PullToRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawRecordsActivity target = this.target;
    // Calling unbind twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.rvWithdrawRecords = null;
    target.tvBottombar = null;
    target.pullToRefreshLayout = null;
  }
}
