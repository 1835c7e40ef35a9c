/*
 * Binds the camera settings activity's toolbar from its layout and clears that field again on
 * unbind(), which throws if called a second time.
 */
package com.zalronex.coordinatemap.Activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalronex.coordinatemap.R;

public class CameraSettingsActivity_ViewBinding implements Unbinder {
  private CameraSettingsActivity target;

  public CameraSettingsActivity_ViewBinding(CameraSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The toolbar lookup throws if source holds no view with that id or if that view is not a
   * Toolbar. No click listeners are set, so unbind() only nulls the field.
   */
  public CameraSettingsActivity_ViewBinding(CameraSettingsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    CameraSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
