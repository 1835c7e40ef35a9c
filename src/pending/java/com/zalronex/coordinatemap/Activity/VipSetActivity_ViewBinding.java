/*
 * Connects VipSetActivity's fields to its views and routes clicks to it. The constructor looks up
 * each required view in the given root, stores it in the activity's fields, and sends clicks on
 * the two payment rows and btnset to the activity's onClick. It does this through
 * DebouncingOnClickListener, which drops rapid repeat clicks. unbind clears those fields and
 * listeners and may run only once.
 */
package com.zalronex.coordinatemap.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalronex.coordinatemap.R;

public class VipSetActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and that is how a second unbind call is
   * detected.
   */
  private VipSetActivity target;

  /**
   * Each view that got a listener is kept here so unbind can remove the listener even after the
   * activity's fields are cleared.
   */
  private View view7f09026c;

  private View view7f09026b;

  private View view7f0900b9;

  @UiThread
  public VipSetActivity_ViewBinding(VipSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VipSetActivity_ViewBinding(final VipSetActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw if an id is missing from the layout, so a mismatch fails
    // here at bind time and not later on first use.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.ll_alipay_zhifubao, "field 'aliPay' and method 'onClick'");
    target.aliPay = Utils.castView(view, R.id.ll_alipay_zhifubao, "field 'aliPay'", LinearLayout.class);
    view7f09026c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_alipay_weixin, "field 'weixinPay' and method 'onClick'");
    target.weixinPay = Utils.castView(view, R.id.ll_alipay_weixin, "field 'weixinPay'", LinearLayout.class);
    view7f09026b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnset, "field 'btnset' and method 'onClick'");
    target.btnset = Utils.castView(view, R.id.btnset, "field 'btnset'", Button.class);
    view7f0900b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tv_privacy_tips = Utils.findRequiredViewAsType(source, R.id.txt_prival, "field 'tv_privacy_tips'", TextView.class);
    target._checkPrival = Utils.findRequiredViewAsType(source, R.id.check_prival, "field '_checkPrival'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipSetActivity target = this.target;
    // A second call throws here and does not silently do nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.aliPay = null;
    target.weixinPay = null;
    target.btnset = null;
    target.tv_privacy_tips = null;
    target._checkPrival = null;

    // Removing the listeners drops their captured reference to the activity along with the views.
    view7f09026c.setOnClickListener(null);
    view7f09026c = null;
    view7f09026b.setOnClickListener(null);
    view7f09026b = null;
    view7f0900b9.setOnClickListener(null);
    view7f0900b9 = null;
  }
}
