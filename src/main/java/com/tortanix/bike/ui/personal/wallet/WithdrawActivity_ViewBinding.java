/*
 * Wires the withdraw screen's four view fields and routes both btn_all and btn_apply to
 * onViewClicked, which tells them apart by view id. Clicks go through DebouncingOnClickListener,
 * which drops a click that arrives before the previous one has been handled. This limits double
 * submissions from rapid taps on apply. unbind nulls the fields and detaches both listeners, so
 * the buttons stop referring to the screen.
 */
package com.tortanix.bike.ui.personal.wallet;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class WithdrawActivity_ViewBinding implements Unbinder {
  private WithdrawActivity target;

  /**
   * Holds the btn_all view so unbind can detach its click listener. viewBtnApply does the same for
   * btn_apply.
   */
  private View viewBtnAll;

  private View viewBtnApply;

  @UiThread
  public WithdrawActivity_ViewBinding(WithdrawActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawActivity_ViewBinding(final WithdrawActivity target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.edtMoney = Utils.findRequiredViewAsType(source, R.id.edt_money, "field 'edtMoney'", EditText.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    // The quoted text only labels the error raised when the button is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_all, "method 'onViewClicked'");
    viewBtnAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onViewClicked'");
    viewBtnApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawActivity target = this.target;
    // Guards against a second unbind, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.tvAmount = null;
    target.edtMoney = null;
    target.tvTip = null;

    // Detaching listeners before dropping the views breaks the link from each button back to the
    // screen.
    viewBtnAll.setOnClickListener(null);
    viewBtnAll = null;
    viewBtnApply.setOnClickListener(null);
    viewBtnApply = null;
  }
}
