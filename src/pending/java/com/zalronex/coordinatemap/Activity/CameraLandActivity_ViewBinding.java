/*
 * Connects a camera screen activity's layout to its fields and click handling. Each required view
 * is looked up by resource id, cast to the field's type and stored on the activity. Eleven of
 * these views get a click listener that forwards to the activity's single onClick(View). Those
 * clickable views are also kept in private fields here so that unbind() can later detach their
 * listeners. Construction must happen after the activity's layout is in place, and unbind() may
 * run only once, because a second call throws.
 */
package com.zalronex.coordinatemap.Activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalronex.coordinatemap.R;
import com.otaliastudios.cameraview.CameraView;

import de.hdodenhof.circleimageview.CircleImageView;

public class CameraLandActivity_ViewBinding implements Unbinder {
  private CameraLandActivity target;

  /**
   * Each of the eleven fields below keeps one clickable view so unbind() can clear its listener.
   * The constructor sets them in a different order than they are declared, and nothing else in
   * this class reads them.
   */
  private View view7f090206;

  private View view7f090210;

  private View view7f090209;

  private View view7f090203;

  private View view7f09031b;

  private View view7f09020b;

  private View view7f0901fa;

  private View view7f0904d3;

  private View view7f09027b;

  private View view7f09008e;

  private View view7f09020e;

  /**
   * Uses the window's decor view as the search root, so every view in the activity's window is
   * reachable. The content view must already be set, or the required lookups fail.
   */
  public CameraLandActivity_ViewBinding(CameraLandActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against any given root view. Each lookup throws if the id is absent from source or the
   * view has an unexpected type, so a layout change that drops or retypes a view fails here rather
   * than later.
   */
  public CameraLandActivity_ViewBinding(final CameraLandActivity target, View source) {
    this.target = target;

    // Reused scratch variable holding the view just found, so it can be both cast into the target
    // field and remembered for unbind().
    View view;
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvLat = Utils.findRequiredViewAsType(source, R.id.tv_lat, "field 'tvLat'", TextView.class);
    target.tvLng = Utils.findRequiredViewAsType(source, R.id.tv_lng, "field 'tvLng'", TextView.class);
    target.tvAlter = Utils.findRequiredViewAsType(source, R.id.tv_alter, "field 'tvAlter'", TextView.class);
    target.tvAdress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAdress'", TextView.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    // Clickable views are found untyped first and then cast, because the same View object also
    // needs the listener and the field copy.
    view = Utils.findRequiredView(source, R.id.img_light, "field 'img_light' and method 'onClick'");
    target.img_light = Utils.castView(view, R.id.img_light, "field 'img_light'", ImageView.class);
    view7f090206 = view;
    // Every listener calls the same target.onClick, so the activity must tell the buttons apart by
    // the clicked view or its id. DebouncingOnClickListener suppresses rapid repeated clicks
    // before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "field 'img_back' and method 'onClick'");
    target.img_back = Utils.castView(view, R.id.img_back, "field 'img_back'", ImageView.class);
    view7f0901fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_setting, "field 'img_setting' and method 'onClick'");
    target.img_setting = Utils.castView(view, R.id.img_setting, "field 'img_setting'", ImageView.class);
    view7f090210 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_photo, "field 'img_photo' and method 'onClick'");
    target.img_photo = Utils.castView(view, R.id.img_photo, "field 'img_photo'", ImageButton.class);
    view7f090209 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_photo_save, "field 'img_photo_save' and method 'onClick'");
    target.img_photo_save = Utils.castView(view, R.id.img_photo_save, "field 'img_photo_save'", ImageButton.class);
    view7f09020b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_hp, "field 'img_hp' and method 'onClick'");
    target.img_hp = Utils.castView(view, R.id.img_hp, "field 'img_hp'", ImageView.class);
    view7f090203 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These four views get fields only, with no click handling, so unbind() sets them to null but
    // has no listener to clear for them.
    target.camera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'camera'", CameraView.class);
    target.img_photo_picture = Utils.findRequiredViewAsType(source, R.id.img_photo_picture, "field 'img_photo_picture'", ImageView.class);
    target.fram_camera = Utils.findRequiredViewAsType(source, R.id.fram_camera, "field 'fram_camera'", RelativeLayout.class);
    target.goupImg = Utils.findRequiredViewAsType(source, R.id.group_img, "field 'goupImg'", Group.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close' and method 'onClick'");
    target.btn_close = Utils.castView(view, R.id.btn_close, "field 'btn_close'", ImageButton.class);
    view7f09008e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // A TextView and a LinearLayout are made clickable here too, routed to the same handler as the
    // image buttons.
    view = Utils.findRequiredView(source, R.id.tv_watermark, "field 'tvWatermark' and method 'onClick'");
    target.tvWatermark = Utils.castView(view, R.id.tv_watermark, "field 'tvWatermark'", TextView.class);
    view7f0904d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_watermark, "field 'linearLayout' and method 'onClick'");
    target.linearLayout = Utils.castView(view, R.id.ll_watermark, "field 'linearLayout'", LinearLayout.class);
    view7f09027b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_image, "field 'preview_image' and method 'onClick'");
    target.preview_image = Utils.castView(view, R.id.preview_image, "field 'preview_image'", CircleImageView.class);
    view7f09031b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_roll, "field 'img_roll' and method 'onClick'");
    target.img_roll = Utils.castView(view, R.id.img_roll, "field 'img_roll'", ImageView.class);
    view7f09020e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Releases the activity's view references and this object's listeners, so the detached layout is
   * not kept reachable through them.
   */
  @Override
  public void unbind() {
    // The target is copied to a local before this.target is cleared, so the field clearing below
    // still works while a repeated call sees null and throws.
    CameraLandActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, any activity code that reads these fields gets null, so work that might
    // run after unbind must check them.
    target.tvDate = null;
    target.tvLat = null;
    target.tvLng = null;
    target.tvAlter = null;
    target.tvAdress = null;
    target.tvEdit = null;
    target.img_light = null;
    target.img_back = null;
    target.img_setting = null;
    target.img_photo = null;
    target.img_photo_save = null;
    target.img_hp = null;
    target.camera = null;
    target.img_photo_picture = null;
    target.fram_camera = null;
    target.goupImg = null;
    target.btn_close = null;
    target.tvWatermark = null;
    target.linearLayout = null;
    target.preview_image = null;
    target.img_roll = null;

    // Listeners are cleared before each reference is dropped. The views themselves stay in the
    // hierarchy, now without a click route back to the activity.
    view7f090206.setOnClickListener(null);
    view7f090206 = null;
    view7f0901fa.setOnClickListener(null);
    view7f0901fa = null;
    view7f090210.setOnClickListener(null);
    view7f090210 = null;
    view7f090209.setOnClickListener(null);
    view7f090209 = null;
    view7f09020b.setOnClickListener(null);
    view7f09020b = null;
    view7f090203.setOnClickListener(null);
    view7f090203 = null;
    view7f09008e.setOnClickListener(null);
    view7f09008e = null;
    view7f0904d3.setOnClickListener(null);
    view7f0904d3 = null;
    view7f09027b.setOnClickListener(null);
    view7f09027b = null;
    view7f09031b.setOnClickListener(null);
    view7f09031b = null;
    view7f09020e.setOnClickListener(null);
    view7f09020e = null;
  }
}
