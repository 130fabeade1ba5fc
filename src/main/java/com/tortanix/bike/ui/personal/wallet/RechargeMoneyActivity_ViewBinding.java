/*
 * Connects RechargeMoneyActivity's fields to its layout views and sends clicks from four of them
 * to its onViewClicked. The constructor looks up each required view by id under the source view,
 * casts it, and stores it on the activity. The pay button, agreement tip, and Alipay and WeChat
 * buttons are also kept here, each with a debouncing listener. unbind may run only once: it nulls
 * the activity's fields and detaches the four listeners.
 */
package com.tortanix.bike.ui.personal.wallet;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class RechargeMoneyActivity_ViewBinding implements Unbinder {
  private RechargeMoneyActivity target;

  /**
   * These four references exist only so unbind can detach the click listeners it set.
   */
  private View btnPayView;

  private View tvTextTipView;

  private View btnAliPayView;

  private View btnWxPayView;

  @UiThread
  public RechargeMoneyActivity_ViewBinding(RechargeMoneyActivity target) {
    // The decor view is the root of the whole window, so every id in the activity's layout can be
    // reached from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeMoneyActivity_ViewBinding(final RechargeMoneyActivity target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.iconWx = Utils.findRequiredViewAsType(source, R.id.icon_wx, "field 'iconWx'", ImageView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    // One lookup serves both the field and the listener; the description names both so a missing
    // id gives a clear error.
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'onViewClicked'");
    target.btnPay = Utils.castView(view, R.id.btn_pay, "field 'btnPay'", Button.class);
    btnPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_text_tip, "field 'tvTextTip' and method 'onViewClicked'");
    target.tvTextTip = Utils.castView(view, R.id.tv_text_tip, "field 'tvTextTip'", TextView.class);
    tvTextTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The grid, icon and amount views are only stored, with no click listener.
    target.rvRecharge = Utils.findRequiredViewAsType(source, R.id.rv_recharge, "field 'rvRecharge'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_ali_pay, "field 'btnAliPay' and method 'onViewClicked'");
    target.btnAliPay = Utils.castView(view, R.id.btn_ali_pay, "field 'btnAliPay'", Button.class);
    btnAliPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wx_pay, "field 'btnWxPay' and method 'onViewClicked'");
    target.btnWxPay = Utils.castView(view, R.id.btn_wx_pay, "field 'btnWxPay'", Button.class);
    btnWxPayView = view;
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
    RechargeMoneyActivity target = this.target;
    // A null target means unbind already ran, so a repeat call throws rather than touching cleared
    // state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.iconWx = null;
    target.tvAmount = null;
    target.btnPay = null;
    target.tvTextTip = null;
    target.rvRecharge = null;
    target.btnAliPay = null;
    target.btnWxPay = null;

    // Detaching the listeners stops these views from calling onViewClicked on an activity whose
    // fields are now null.
    btnPayView.setOnClickListener(null);
    btnPayView = null;
    tvTextTipView.setOnClickListener(null);
    tvTextTipView = null;
    btnAliPayView.setOnClickListener(null);
    btnAliPayView = null;
    btnWxPayView.setOnClickListener(null);
    btnWxPayView = null;
  }
}
