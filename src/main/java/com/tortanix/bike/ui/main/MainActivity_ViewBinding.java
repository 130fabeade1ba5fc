/*
 * Binds MainActivity's layout views into the activity's fields and routes clicks on twelve of them
 * to the activity's OnBtnClick, then undoes both in unbind. The constructor looks each id up under
 * a root view. Views that only display data are bound with a type check. Views that take clicks
 * are found, cast and stored, and get a listener. unbind clears the activity's fields first, then
 * uses the stored views to detach the listeners, so it must run after binding and only once.
 */
package com.tortanix.bike.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tencent.tencentmap.mapsdk.maps.MapView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields the constructor fills. unbind sets it to null, and that is how a second
   * unbind call is detected.
   */
  private MainActivity target;

  /**
   * This and the following View fields keep each clickable view apart from the activity's fields,
   * so unbind can still detach its listener after those fields are nulled.
   */
  private View viewTvPersonalCenter;

  private View viewTvMyGreen;

  private View viewTvRidingInstructions;

  private View viewTvContactService;

  private View viewBtnReport;

  private View viewBtnLocation;

  private View viewBtnScan;

  private View viewBtnBicycles;

  private View viewBtnStations;

  private View viewBtnRelease;

  private View viewBtnParking;

  private View viewBtnPay;

  /**
   * Uses the window's decor view as the lookup root, so the whole window is searched; the content
   * view must already be set or the required lookups fail.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Looks up every id under source in a fixed order. Views with a click handler use
   * findRequiredView plus castView, so the same View object is kept for the listener and for later
   * removal.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Display-only views are bound with findRequiredViewAsType, which finds and type-checks in one
    // step.
    target.stvMain = Utils.findRequiredViewAsType(source, R.id.stv_main, "field 'stvMain'", TextView.class);
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMapView'", MapView.class);
    // Reused as the holder for each clickable view in turn; the saved copy goes into the matching
    // view field.
    View view;
    // The description string names both the field and the method; the library uses it when it
    // reports a missing view.
    view = Utils.findRequiredView(source, R.id.tv_personal_center, "field 'tvPersonalCenter' and method 'OnBtnClick'");
    target.tvPersonalCenter = Utils.castView(view, R.id.tv_personal_center, "field 'tvPersonalCenter'", TextView.class);
    viewTvPersonalCenter = view;
    // The listener captures the constructor's final target, not this.target. All twelve listeners
    // call the same OnBtnClick, so that method must tell them apart by v's id.
    // DebouncingOnClickListener ignores rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_my_green, "field 'tvMyGreen' and method 'OnBtnClick'");
    target.tvMyGreen = Utils.castView(view, R.id.tv_my_green, "field 'tvMyGreen'", TextView.class);
    viewTvMyGreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_riding_instructions, "field 'tvRidingInstructions' and method 'OnBtnClick'");
    target.tvRidingInstructions = Utils.castView(view, R.id.tv_riding_instructions, "field 'tvRidingInstructions'", TextView.class);
    viewTvRidingInstructions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_contact_service, "field 'tvContactService' and method 'OnBtnClick'");
    target.tvContactService = Utils.castView(view, R.id.tv_contact_service, "field 'tvContactService'", TextView.class);
    viewTvContactService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_report, "field 'btnReport' and method 'OnBtnClick'");
    target.btnReport = Utils.castView(view, R.id.btn_report, "field 'btnReport'", Button.class);
    viewBtnReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_location, "field 'btnLocation' and method 'OnBtnClick'");
    target.btnLocation = Utils.castView(view, R.id.btn_location, "field 'btnLocation'", Button.class);
    viewBtnLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_scan, "field 'btnScan' and method 'OnBtnClick'");
    target.btnScan = Utils.castView(view, R.id.btn_scan, "field 'btnScan'", Button.class);
    viewBtnScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bicycles, "field 'btnBicycles' and method 'OnBtnClick'");
    target.btnBicycles = Utils.castView(view, R.id.btn_bicycles, "field 'btnBicycles'", Button.class);
    viewBtnBicycles = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_stations, "field 'btnStations' and method 'OnBtnClick'");
    target.btnStations = Utils.castView(view, R.id.btn_stations, "field 'btnStations'", Button.class);
    viewBtnStations = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
    // The cycling-info views have no click handler and are bound directly.
    target.cyclingInfo = Utils.findRequiredViewAsType(source, R.id.ll_cycling_info, "field 'cyclingInfo'", LinearLayout.class);
    target.tvSerialNo = Utils.findRequiredViewAsType(source, R.id.tv_serialNo, "field 'tvSerialNo'", TextView.class);
    target.tvBicyclePower = Utils.findRequiredViewAsType(source, R.id.tv_bicycle_power, "field 'tvBicyclePower'", TextView.class);
    target.tvCyclingStartTime = Utils.findRequiredViewAsType(source, R.id.tv_cycling_startTime, "field 'tvCyclingStartTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_release, "field 'btnRelease' and method 'OnBtnClick'");
    // btnRelease, btnParking and btnPay are cast to TextView, not Button. The layout element only
    // has to be a TextView or a subclass of it.
    target.btnRelease = Utils.castView(view, R.id.btn_release, "field 'btnRelease'", TextView.class);
    viewBtnRelease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_parking, "field 'btnParking' and method 'OnBtnClick'");
    target.btnParking = Utils.castView(view, R.id.btn_parking, "field 'btnParking'", TextView.class);
    viewBtnParking = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.llStv = Utils.findRequiredViewAsType(source, R.id.ll_stv, "field 'llStv'", LinearLayout.class);
    target.tvCyclingRidingTime = Utils.findRequiredViewAsType(source, R.id.tv_cycling_ridingTime, "field 'tvCyclingRidingTime'", TextView.class);
    target.tvPaySerialNo = Utils.findRequiredViewAsType(source, R.id.tv_pay_serialNo, "field 'tvPaySerialNo'", TextView.class);
    target.tvPayRidingTime = Utils.findRequiredViewAsType(source, R.id.tv_pay_ridingTime, "field 'tvPayRidingTime'", TextView.class);
    target.tvCyclingEndTime = Utils.findRequiredViewAsType(source, R.id.tv_cycling_endTime, "field 'tvCyclingEndTime'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvPayAmount = Utils.findRequiredViewAsType(source, R.id.tv_pay_amount, "field 'tvPayAmount'", TextView.class);
    target.llPayInfo = Utils.findRequiredViewAsType(source, R.id.ll_pay_info, "field 'llPayInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'OnBtnClick'");
    target.btnPay = Utils.castView(view, R.id.btn_pay, "field 'btnPay'", TextView.class);
    viewBtnPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binder as spent before any other work is done.
    this.target = null;

    // Drops the activity's references to every bound view, clickable or not.
    target.stvMain = null;
    target.topbar = null;
    target.mMapView = null;
    target.tvPersonalCenter = null;
    target.tvMyGreen = null;
    target.tvRidingInstructions = null;
    target.tvContactService = null;
    target.btnReport = null;
    target.btnLocation = null;
    target.btnScan = null;
    target.btnBicycles = null;
    target.btnStations = null;
    target.cyclingInfo = null;
    target.tvSerialNo = null;
    target.tvBicyclePower = null;
    target.tvCyclingStartTime = null;
    target.btnRelease = null;
    target.btnParking = null;
    target.tvTitle = null;
    target.llStv = null;
    target.tvCyclingRidingTime = null;
    target.tvPaySerialNo = null;
    target.tvPayRidingTime = null;
    target.tvCyclingEndTime = null;
    target.tvAmount = null;
    target.tvPayAmount = null;
    target.llPayInfo = null;
    target.btnPay = null;

    // Listeners are removed through the saved views, because the activity's fields are already
    // null. Each anonymous listener holds the activity, and removing it releases that reference.
    viewTvPersonalCenter.setOnClickListener(null);
    viewTvPersonalCenter = null;
    viewTvMyGreen.setOnClickListener(null);
    viewTvMyGreen = null;
    viewTvRidingInstructions.setOnClickListener(null);
    viewTvRidingInstructions = null;
    viewTvContactService.setOnClickListener(null);
    viewTvContactService = null;
    viewBtnReport.setOnClickListener(null);
    viewBtnReport = null;
    viewBtnLocation.setOnClickListener(null);
    viewBtnLocation = null;
    viewBtnScan.setOnClickListener(null);
    viewBtnScan = null;
    viewBtnBicycles.setOnClickListener(null);
    viewBtnBicycles = null;
    viewBtnStations.setOnClickListener(null);
    viewBtnStations = null;
    viewBtnRelease.setOnClickListener(null);
    viewBtnRelease = null;
    viewBtnParking.setOnClickListener(null);
    viewBtnParking = null;
    viewBtnPay.setOnClickListener(null);
    viewBtnPay = null;
  }
}
