/*
 * Fills RidingKnowledgeActivity's title, guide list, fines and button fields from the view tree.
 * It also sends clicks on the start button to onViewClicked. The start button is stored both in
 * the activity's field and here, so unbind() can still detach its listener after the activity's
 * fields are nulled.
 */
package com.tortanix.bike.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Binds RidingKnowledgeActivity's views and routes the start button's clicks to onViewClicked.
 * unbind() undoes both.
 */
public class RidingKnowledgeActivity_ViewBinding implements Unbinder {
  private RidingKnowledgeActivity target;

  /**
   * The same view as target.btnStartRiding. It is kept separately because unbind() clears the
   * activity field before it removes the listener.
   */
  private View viewBtnStartRiding;

  @UiThread
  public RidingKnowledgeActivity_ViewBinding(RidingKnowledgeActivity target) {
    // Searches from the decor view, so the activity must have called setContentView first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RidingKnowledgeActivity_ViewBinding(final RidingKnowledgeActivity target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.tvGuideTitle = Utils.findRequiredViewAsType(source, R.id.tv_guide_title, "field 'tvGuideTitle'", TextView.class);
    target.rvGuides = Utils.findRequiredViewAsType(source, R.id.rv_guides, "field 'rvGuides'", RecyclerView.class);
    target.tvFines = Utils.findRequiredViewAsType(source, R.id.tv_fines, "field 'tvFines'", TextView.class);
    // A single required lookup serves both the field and the click handler; a missing id throws
    // with this combined description.
    view = Utils.findRequiredView(source, R.id.btn_start_riding, "field 'btnStartRiding' and method 'onViewClicked'");
    // castView throws if the view with this id is not a Button.
    target.btnStartRiding = Utils.castView(view, R.id.btn_start_riding, "field 'btnStartRiding'", Button.class);
    viewBtnStartRiding = view;
    // The debouncing listener ignores a repeated tap that arrives before the first one is done, so
    // finish() and the event post do not run twice.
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
    RidingKnowledgeActivity target = this.target;
    // target is nulled just below, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.tvGuideTitle = null;
    target.rvGuides = null;
    target.tvFines = null;
    target.btnStartRiding = null;

    // Taking off the listener drops the anonymous class's reference to the activity.
    viewBtnStartRiding.setOnClickListener(null);
    viewBtnStartRiding = null;
  }
}
