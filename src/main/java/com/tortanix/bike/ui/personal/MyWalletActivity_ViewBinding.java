/*
 * Connects MyWalletActivity's layout to its fields and its click handler. The constructor finds
 * five display views and five clickable rows under a root view. It stores the rows both on the
 * activity and locally, and routes their clicks through a debouncing listener to OnBtnClick.
 * unbind clears the fields and detaches the listeners; the binding must be built after the content
 * view is set and unbound at most once.
 */
package com.tortanix.bike.ui.personal;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MyWalletActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; that is the signal for a repeated call.
   */
  private MyWalletActivity target;

  /**
   * Local copies of the five rows, needed so unbind can remove their listeners.
   */
  private View llMoneyChargeView;
  private View llMoneyWithdrawView;
  private View llHkbChargeView;
  private View llChargeRecordsView;
  private View llWithdrawRecordsView;

  @UiThread
  public MyWalletActivity_ViewBinding(MyWalletActivity target) {
    // Searches from the decor view, so ids anywhere in the window resolve; calling this before
    // setContentView makes every required lookup fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyWalletActivity_ViewBinding(final MyWalletActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view is of another type.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.tvAllMoney = Utils.findRequiredViewAsType(source, R.id.tv_all_money, "field 'tvAllMoney'", TextView.class);
    target.tvCanWithdrawMoney = Utils.findRequiredViewAsType(source, R.id.tv_can_withdraw_money, "field 'tvCanWithdrawMoney'", TextView.class);
    target.tvCannotWithdrawMoney = Utils.findRequiredViewAsType(source, R.id.tv_cannot_withdraw_money, "field 'tvCannotWithdrawMoney'", TextView.class);
    target.tvWithdrawMoney = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_money, "field 'tvWithdrawMoney'", TextView.class);
    View view;
    // All five rows forward to the same OnBtnClick, which picks the destination by the clicked
    // view's id.
    view = Utils.findRequiredView(source, R.id.ll_money_charge, "field 'llMoneyCharge' and method 'OnBtnClick'");
    target.llMoneyCharge = Utils.castView(view, R.id.ll_money_charge, "field 'llMoneyCharge'", LinearLayout.class);
    llMoneyChargeView = view;
    // The debouncing listener ignores clicks until the main thread runs the re-enable task posted
    // after the first one, so a double tap starts one screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_money_withdraw, "field 'llMoneyWithdraw' and method 'OnBtnClick'");
    target.llMoneyWithdraw = Utils.castView(view, R.id.ll_money_withdraw, "field 'llMoneyWithdraw'", LinearLayout.class);
    llMoneyWithdrawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_hkb_charge, "field 'llHkbCharge' and method 'OnBtnClick'");
    target.llHkbCharge = Utils.castView(view, R.id.ll_hkb_charge, "field 'llHkbCharge'", LinearLayout.class);
    llHkbChargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_charge_records, "field 'llChargeRecords' and method 'OnBtnClick'");
    target.llChargeRecords = Utils.castView(view, R.id.ll_charge_records, "field 'llChargeRecords'", LinearLayout.class);
    llChargeRecordsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_withdraw_records, "field 'llWithdrawRecords' and method 'OnBtnClick'");
    target.llWithdrawRecords = Utils.castView(view, R.id.ll_withdraw_records, "field 'llWithdrawRecords'", LinearLayout.class);
    llWithdrawRecordsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyWalletActivity target = this.target;
    // A second call finds target null and throws here, before it reaches the row views that the
    // first call already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.tvAllMoney = null;
    target.tvCanWithdrawMoney = null;
    target.tvCannotWithdrawMoney = null;
    target.tvWithdrawMoney = null;
    target.llMoneyCharge = null;
    target.llMoneyWithdraw = null;
    target.llHkbCharge = null;
    target.llChargeRecords = null;
    target.llWithdrawRecords = null;

    // Detaching each listener breaks the chain from the row view to the activity that the
    // anonymous listener holds.
    llMoneyChargeView.setOnClickListener(null);
    llMoneyChargeView = null;
    llMoneyWithdrawView.setOnClickListener(null);
    llMoneyWithdrawView = null;
    llHkbChargeView.setOnClickListener(null);
    llHkbChargeView = null;
    llChargeRecordsView.setOnClickListener(null);
    llChargeRecordsView = null;
    llWithdrawRecordsView.setOnClickListener(null);
    llWithdrawRecordsView = null;
  }
}
