/*
 * Assigns LoginActivity's top bar and its two input fields from the view tree. It also sends
 * clicks on the login button and on the SMS-login link to the activity's one onViewClicked
 * handler, which tells them apart by the view it receives. The two clickable views are stored
 * here, so unbind() can take their listeners off after the activity's fields are cleared.
 */
package com.tortanix.bike.ui.login;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Binds LoginActivity's views and routes clicks on the login button and the SMS-login link to
 * onViewClicked. unbind() undoes both.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Stored only so unbind() can remove its listener, because the activity has no field for this
   * button.
   */
  private View viewBtnLogin;

  private View viewTvSmsLogin;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the window's decor view, so setContentView must already have run, or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    // A required lookup throws with this description if the layout lacks the id.
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onViewClicked'");
    viewBtnLogin = view;
    // The debouncing listener ignores a second click that comes in before the first one is done,
    // so a double tap does not log in twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sms_login, "method 'onViewClicked'");
    viewTvSmsLogin = view;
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
    LoginActivity target = this.target;
    // target is cleared first, so any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.etAccount = null;
    target.etPassword = null;

    // Removing the listeners drops the anonymous classes' hold on the activity.
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewTvSmsLogin.setOnClickListener(null);
    viewTvSmsLogin = null;
  }
}
