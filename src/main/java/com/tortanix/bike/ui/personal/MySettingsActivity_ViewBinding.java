/*
 * Connects MySettingsActivity's layout to its fields and to its single click handler. The
 * constructor looks up each view by id under a root view, assigns nine of them to the activity's
 * fields, and gives eight views a debouncing click listener that forwards to onViewClicked. unbind
 * later reverses all of this. The constructor must run after the activity's content view exists,
 * and unbind may run only once.
 */
package com.tortanix.bike.ui.personal;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class MySettingsActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bindings; it is null after unbind, which is how a second unbind is
   * detected.
   */
  private MySettingsActivity target;

  /**
   * Views that carry click listeners, kept only so unbind can detach them; the four rl views have
   * no field on the activity at all.
   */
  private View swOpenHelpView;
  private View clearCacheView;
  private View btnLogoutView;
  private View swOpenLightView;
  private View rlPassWordView;
  private View rlMobileView;
  private View rlWechatView;
  private View rlIdCardView;

  @UiThread
  public MySettingsActivity_ViewBinding(MySettingsActivity target) {
    // Uses the window's decor view as the search root, so an id anywhere in the activity's window
    // resolves; it must run after setContentView or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySettingsActivity_ViewBinding(final MySettingsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view has another type, so a layout change shows up at bind time rather than as a later null.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.ivSetPortrait = Utils.findRequiredViewAsType(source, R.id.iv_set_portrait, "field 'ivSetPortrait'", CircleImageView.class);
    target.tvBindPhone = Utils.findRequiredViewAsType(source, R.id.tv_bind_phone, "field 'tvBindPhone'", TextView.class);
    target.tvBindWechat = Utils.findRequiredViewAsType(source, R.id.tv_bind_wechat, "field 'tvBindWechat'", TextView.class);
    target.tvMakeSureIdCard = Utils.findRequiredViewAsType(source, R.id.tv_make_sure_id_card, "field 'tvMakeSureIdCard'", TextView.class);
    View view;
    // Each clickable view is found once, cast for its field where it has one, and remembered for
    // unbind. Its listener forwards to the shared onViewClicked, which has to tell the eight
    // sources apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.sw_open_help, "field 'swOpenHelp' and method 'onViewClicked'");
    target.swOpenHelp = Utils.castView(view, R.id.sw_open_help, "field 'swOpenHelp'", Switch.class);
    swOpenHelpView = view;
    // DebouncingOnClickListener drops further clicks until the main thread runs the re-enable task
    // posted after the first one, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_cache, "field 'clearCache' and method 'onViewClicked'");
    target.clearCache = Utils.castView(view, R.id.clear_cache, "field 'clearCache'", RelativeLayout.class);
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'onViewClicked'");
    target.btnLogout = Utils.castView(view, R.id.btn_logout, "field 'btnLogout'", Button.class);
    btnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sw_open_light, "field 'swOpenLight' and method 'onViewClicked'");
    target.swOpenLight = Utils.castView(view, R.id.sw_open_light, "field 'swOpenLight'", Switch.class);
    swOpenLightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The settings rows from here on have no activity field; the lookup exists only to attach the
    // click forwarding.
    view = Utils.findRequiredView(source, R.id.rl_pass_word, "method 'onViewClicked'");
    rlPassWordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_mobile, "method 'onViewClicked'");
    rlMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wechat, "method 'onViewClicked'");
    rlWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_id_card, "method 'onViewClicked'");
    rlIdCardView = view;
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
    // Clearing this.target before anything else makes a repeated call hit the exception instead of
    // running the cleanup twice.
    MySettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the nine fields set in the constructor are cleared; the four row views were never
    // stored on the activity.
    target.topbar = null;
    target.ivSetPortrait = null;
    target.tvBindPhone = null;
    target.tvBindWechat = null;
    target.tvMakeSureIdCard = null;
    target.swOpenHelp = null;
    target.clearCache = null;
    target.btnLogout = null;
    target.swOpenLight = null;

    // Removing each listener drops the anonymous listener's reference to the activity, so a view
    // that outlives it no longer keeps it reachable.
    swOpenHelpView.setOnClickListener(null);
    swOpenHelpView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
    swOpenLightView.setOnClickListener(null);
    swOpenLightView = null;
    rlPassWordView.setOnClickListener(null);
    rlPassWordView = null;
    rlMobileView.setOnClickListener(null);
    rlMobileView = null;
    rlWechatView.setOnClickListener(null);
    rlWechatView = null;
    rlIdCardView.setOnClickListener(null);
    rlIdCardView = null;
  }
}
