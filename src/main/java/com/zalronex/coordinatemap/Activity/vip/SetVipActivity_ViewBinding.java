/*
 * Fills the six @BindView fields of SetVipActivity from a view tree and clears them again. The
 * one-argument constructor searches the activity's window decor view, and each lookup throws an
 * exception naming the field if the id is missing or the view has the wrong type. unbind nulls the
 * same fields and can run once: a second call finds target already null and throws.
 */
package com.zalronex.coordinatemap.Activity.vip;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalronex.coordinatemap.R;

public class SetVipActivity_ViewBinding implements Unbinder {
  private SetVipActivity target;

  public SetVipActivity_ViewBinding(SetVipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetVipActivity_ViewBinding(SetVipActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.cd_name = Utils.findRequiredViewAsType(source, R.id.rl_user, "field 'cd_name'", CardView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_add = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tv_add'", TextView.class);
    target.editVip = Utils.findRequiredViewAsType(source, R.id.edit_vip, "field 'editVip'", EditText.class);
  }

  @Override
  public void unbind() {
    SetVipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what lets a repeated unbind be detected.
    this.target = null;

    target.toolbar = null;
    target.cd_name = null;
    target.tv_name = null;
    target.tv_phone = null;
    target.tv_add = null;
    target.editVip = null;
  }
}
