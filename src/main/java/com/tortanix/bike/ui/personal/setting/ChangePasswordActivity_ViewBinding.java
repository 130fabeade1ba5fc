/*
 * Connects a ChangePasswordActivity's fields to its layout views and sends button clicks to it,
 * then undoes that on request. The constructor looks up each required view by id under the source
 * view, casts it, and stores it in the activity. The verification and confirm buttons each get a
 * debouncing listener that calls the activity's onViewClicked. unbind must come after construction
 * and may run only once: it nulls the activity's view fields and detaches both listeners.
 */
package com.tortanix.bike.ui.personal.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  /**
   * Kept only so unbind can detach the verification button's listener.
   */
  private View btnVertificateView;

  /**
   * The confirm button has no field on the activity, so this reference is the only way unbind can
   * reach it to remove its listener.
   */
  private View btnConfirmView;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // Uses the window's decor view as the lookup root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", EditText.class);
    // One lookup serves both the field and the listener; the description string names both so a
    // missing id produces a clear error.
    view = Utils.findRequiredView(source, R.id.btn_vertificate, "field 'btnVertificate' and method 'onViewClicked'");
    target.btnVertificate = Utils.castView(view, R.id.btn_vertificate, "field 'btnVertificate'", Button.class);
    btnVertificateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    target.etNewPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'etNewPassword'", EditText.class);
    target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'etConfirmPassword'", EditText.class);
    // This view is only wired for clicks and is never stored on the activity.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onViewClicked'");
    btnConfirmView = view;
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
    ChangePasswordActivity target = this.target;
    // A null target means the bindings were already cleared, so a second unbind fails instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.etMobile = null;
    target.btnVertificate = null;
    target.etCode = null;
    target.etNewPassword = null;
    target.etConfirmPassword = null;

    btnVertificateView.setOnClickListener(null);
    btnVertificateView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
  }
}
