/*
 * Wires CertificationActivity's four view fields and its confirm handler to the layout, and undoes
 * that in unbind(). Each required id is looked up under the root view and stored on the activity.
 * btn_confirm gets a debouncing listener that calls the no-argument onViewClicked(), and it is
 * kept in viewBtnConfirm so that listener can be removed later.
 */
package com.tortanix.bike.ui.personal.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class CertificationActivity_ViewBinding implements Unbinder {
  private CertificationActivity target;

  private View viewBtnConfirm;

  @UiThread
  public CertificationActivity_ViewBinding(CertificationActivity target) {
    // The decor view is the lookup root, so setContentView must have run before this.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CertificationActivity_ViewBinding(final CertificationActivity target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.edtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edtName'", EditText.class);
    target.cerType = Utils.findRequiredViewAsType(source, R.id.cer_type, "field 'cerType'", Spinner.class);
    target.edtCernum = Utils.findRequiredViewAsType(source, R.id.edt_cernum, "field 'edtCernum'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onViewClicked'");
    viewBtnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CertificationActivity target = this.target;
    // Unbinding twice throws; the first call clears target, detaches the listener and nulls the
    // activity's view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.edtName = null;
    target.cerType = null;
    target.edtCernum = null;

    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;
  }
}
