/*
 * Connects BindMobileActivity's annotated fields and click handler to the views of its layout. The
 * constructor looks up each required id under the given root view, stores the view on the
 * activity, and gives the four clickable views a debouncing listener. That listener forwards to
 * the single onViewClicked(View). The extra private fields keep those four views so unbind() can
 * detach their listeners and clear the activity's references.
 */
package com.tortanix.bike.ui.personal.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class BindMobileActivity_ViewBinding implements Unbinder {
  private BindMobileActivity target;

  private View viewBtnVertificate;

  private View viewBtnCheck;

  private View viewBtnBind;

  private View viewBtnProtocal;

  @UiThread
  public BindMobileActivity_ViewBinding(BindMobileActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindMobileActivity_ViewBinding(final BindMobileActivity target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", EditText.class);
    // This one lookup fills the btnVertificate field and also receives the click listener;
    // btn_protocal below gets only a listener, since the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.btn_vertificate, "field 'btnVertificate' and method 'onViewClicked'");
    target.btnVertificate = Utils.castView(view, R.id.btn_vertificate, "field 'btnVertificate'", Button.class);
    viewBtnVertificate = view;
    // DebouncingOnClickListener ignores further taps until the current one has been handled, and
    // it passes the tapped view on so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_check, "field 'btnCheck' and method 'onViewClicked'");
    target.btnCheck = Utils.castView(view, R.id.btn_check, "field 'btnCheck'", Button.class);
    viewBtnCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvTextTip = Utils.findRequiredViewAsType(source, R.id.tv_text_tip, "field 'tvTextTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_bind, "field 'btnBind' and method 'onViewClicked'");
    target.btnBind = Utils.castView(view, R.id.btn_bind, "field 'btnBind'", Button.class);
    viewBtnBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_protocal, "method 'onViewClicked'");
    viewBtnProtocal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindMobileActivity target = this.target;
    // A second unbind() throws rather than doing nothing, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.etMobile = null;
    target.btnVertificate = null;
    target.etCode = null;
    target.btnCheck = null;
    target.tvTextTip = null;
    target.btnBind = null;

    // The listeners are removed as well, because each one holds the activity as target and would
    // otherwise keep it reachable from the views.
    viewBtnVertificate.setOnClickListener(null);
    viewBtnVertificate = null;
    viewBtnCheck.setOnClickListener(null);
    viewBtnCheck = null;
    viewBtnBind.setOnClickListener(null);
    viewBtnBind = null;
    viewBtnProtocal.setOnClickListener(null);
    viewBtnProtocal = null;
  }
}
