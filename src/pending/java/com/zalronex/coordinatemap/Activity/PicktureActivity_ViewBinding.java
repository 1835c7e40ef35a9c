/*
 * Binds PicktureActivity's map view and text view, and routes clicks on three buttons to that
 * activity's single onClick method. The constructor looks each view up in the given tree and
 * throws if a required id is absent. The button views are kept in fields so unbind can detach
 * their listeners. unbind nulls the target's fields, removes the listeners, and throws if called a
 * second time.
 */
package com.zalronex.coordinatemap.Activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.zalronex.coordinatemap.R;

public class PicktureActivity_ViewBinding implements Unbinder {
  private PicktureActivity target;

  private View imgbtnLayerView;
  private View imgbtnHelpView;
  private View fabStartView;

  public PicktureActivity_ViewBinding(PicktureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PicktureActivity_ViewBinding(final PicktureActivity target, View source) {
    this.target = target;

    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMapView'", MapView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textsize, "field 'textView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.imgbtn_layer, "method 'onClick'");
    imgbtnLayerView = view;
    // Each listener is a debouncing one, which drops a further click that arrives before the
    // previous one has been handled; the clicked view is passed on so onClick receives the button
    // that was pressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgbtn_help, "method 'onClick'");
    imgbtnHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_start, "method 'onClick'");
    fabStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PicktureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;
    target.textView = null;

    // Listeners are removed before the references are dropped, so the buttons no longer call into
    // the released activity.
    imgbtnLayerView.setOnClickListener(null);
    imgbtnLayerView = null;
    imgbtnHelpView.setOnClickListener(null);
    imgbtnHelpView = null;
    fabStartView.setOnClickListener(null);
    fabStartView = null;
  }
}
