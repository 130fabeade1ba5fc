/*
 * Fills ReportActivity's input, photo-grid and button fields from the view tree. Clicks on the
 * submit button and the scan button both go to the activity's single onViewClicked, which receives
 * the clicked view to tell them apart. The clickable views are kept in this binding, so unbind()
 * can detach their listeners after the activity's fields are cleared.
 */
package com.tortanix.bike.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Binds ReportActivity's views and routes clicks on the submit and scan buttons to onViewClicked.
 * unbind() undoes both.
 */
public class ReportActivity_ViewBinding implements Unbinder {
  private ReportActivity target;

  /**
   * Both button views are held here, and not read back from the activity, so their listeners can
   * still be removed after the activity's fields are nulled.
   */
  private View viewBtnBottomSubmit;

  private View viewBtnScan;

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target) {
    // Binding from the decor view requires setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportActivity_ViewBinding(final ReportActivity target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.etBicycleNo = Utils.findRequiredViewAsType(source, R.id.et_bicycle_no, "field 'etBicycleNo'", EditText.class);
    target.spType = Utils.findRequiredViewAsType(source, R.id.sp_type, "field 'spType'", Spinner.class);
    target.etOtherQuestion = Utils.findRequiredViewAsType(source, R.id.et_other_question, "field 'etOtherQuestion'", EditText.class);
    target.gridPhotos = Utils.findRequiredViewAsType(source, R.id.grid_photos, "field 'gridPhotos'", RecyclerView.class);
    // Looked up once and used twice: it is cast into the activity's Button field and given a
    // listener. So the description names both uses.
    view = Utils.findRequiredView(source, R.id.btn_bottom_submit, "field 'btnBottomSubmit' and method 'onViewClicked'");
    // castView throws if the view with this id is not a Button.
    target.btnBottomSubmit = Utils.castView(view, R.id.btn_bottom_submit, "field 'btnBottomSubmit'", Button.class);
    viewBtnBottomSubmit = view;
    // Debounced, so a fast double tap on submit does not send the report twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The scan button has no field on the activity; it is looked up only for its click listener.
    view = Utils.findRequiredView(source, R.id.btn_scan, "method 'onViewClicked'");
    viewBtnScan = view;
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
    ReportActivity target = this.target;
    // target is cleared next, so a repeated unbind() fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.etBicycleNo = null;
    target.spType = null;
    target.etOtherQuestion = null;
    target.gridPhotos = null;
    target.btnBottomSubmit = null;

    // The listeners are removed last. Each anonymous listener holds the activity, and removing it
    // ends that hold.
    viewBtnBottomSubmit.setOnClickListener(null);
    viewBtnBottomSubmit = null;
    viewBtnScan.setOnClickListener(null);
    viewBtnScan = null;
  }
}
