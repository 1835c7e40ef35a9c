/*
 * Fills the activity's toolbar and two RecyclerView fields by looking up their view ids, and
 * clears them again on unbind.
 */
package com.zalronex.coordinatemap.Activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalronex.coordinatemap.R;

public class UserManagerActivity_ViewBinding implements Unbinder {
  private UserManagerActivity target;

  public UserManagerActivity_ViewBinding(UserManagerActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public UserManagerActivity_ViewBinding(UserManagerActivity target, View source) {
    this.target = target;

    // Fails with an error naming the field if the id is missing or the view has the wrong type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle, "field 'recyclerView'", RecyclerView.class);
    target.recycleUser = Utils.findRequiredViewAsType(source, R.id.recycle_user, "field 'recycleUser'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UserManagerActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.recycleUser = null;
  }
}
