/*
 * Binds the views of CameraActivity's layout into the activity's fields by resource id, and routes
 * clicks on twelve of them to the activity's one onClick method through debouncing listeners. The
 * constructor does all lookups and wiring at once; unbind undoes it by nulling the 22 bound
 * fields, detaching every listener and dropping the target. The target and the twelve stored click
 * views are the state the two share, so unbind must follow construction and may run only once. A
 * required id missing from the layout, or a view of the wrong type, makes the lookup throw during
 * construction.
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

public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses the null to detect a second call and
   * throw.
   */
  private CameraActivity target;

  /**
   * Each of the twelve click-view fields keeps the view that received a listener, so unbind can
   * detach it after the activity's own fields have been nulled.
   */
  private View returnClickView;

  private View lightClickView;

  private View backClickView;

  private View settingClickView;

  private View photoClickView;

  private View photoSaveClickView;

  private View hpClickView;

  private View closeClickView;

  private View watermarkClickView;

  private View layoutWatermarkClickView;

  private View previewClickView;

  private View rollClickView;

  public CameraActivity_ViewBinding(CameraActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set,
    // or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against an explicit root view; lookups search only that root's hierarchy.
   */
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: found once untyped, then cast into the activity field and
    // kept for its listener.
    View view;
    // The quoted description only feeds the exception message when the id is absent or the view
    // has another type.
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvLat = Utils.findRequiredViewAsType(source, R.id.tv_lat, "field 'tvLat'", TextView.class);
    target.tvLng = Utils.findRequiredViewAsType(source, R.id.tv_lng, "field 'tvLng'", TextView.class);
    target.tvAlter = Utils.findRequiredViewAsType(source, R.id.tv_alter, "field 'tvAlter'", TextView.class);
    target.tvAdress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAdress'", TextView.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    // Lookup and cast are separate steps here so the same untyped view can both fill the field and
    // be remembered in returnClickView.
    view = Utils.findRequiredView(source, R.id.img_return, "field 'img_return' and method 'onClick'");
    target.img_return = Utils.castView(view, R.id.img_return, "field 'img_return'", ImageView.class);
    returnClickView = view;
    // The debouncing listener suppresses a click that arrives before the previously handled click
    // has been re-enabled, so a fast double tap triggers onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All twelve listeners call the same onClick, so the activity must tell the buttons apart
        // from the clicked view it receives.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_light, "field 'img_light' and method 'onClick'");
    target.img_light = Utils.castView(view, R.id.img_light, "field 'img_light'", ImageView.class);
    lightClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "field 'img_back' and method 'onClick'");
    target.img_back = Utils.castView(view, R.id.img_back, "field 'img_back'", ImageView.class);
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_setting, "field 'img_setting' and method 'onClick'");
    target.img_setting = Utils.castView(view, R.id.img_setting, "field 'img_setting'", ImageView.class);
    settingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_photo, "field 'img_photo' and method 'onClick'");
    target.img_photo = Utils.castView(view, R.id.img_photo, "field 'img_photo'", ImageButton.class);
    photoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_photo_save, "field 'img_photo_save' and method 'onClick'");
    target.img_photo_save = Utils.castView(view, R.id.img_photo_save, "field 'img_photo_save'", ImageButton.class);
    photoSaveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_hp, "field 'img_hp' and method 'onClick'");
    target.img_hp = Utils.castView(view, R.id.img_hp, "field 'img_hp'", ImageView.class);
    hpClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Views bound from here to the ConstraintLayout Group get no listener, so they have no
    // click-view field for unbind.
    target.camera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'camera'", CameraView.class);
    target.img_photo_picture = Utils.findRequiredViewAsType(source, R.id.img_photo_picture, "field 'img_photo_picture'", ImageView.class);
    target.fram_camera = Utils.findRequiredViewAsType(source, R.id.fram_camera, "field 'fram_camera'", RelativeLayout.class);
    // The Group is bound like any other view; its id group_img differs from the field name
    // goupImg.
    target.goupImg = Utils.findRequiredViewAsType(source, R.id.group_img, "field 'goupImg'", Group.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close' and method 'onClick'");
    target.btn_close = Utils.castView(view, R.id.btn_close, "field 'btn_close'", ImageButton.class);
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The watermark text and the ll_watermark layout below each get their own listener, so a tap
    // on either reaches onClick.
    view = Utils.findRequiredView(source, R.id.tv_watermark, "field 'tvWatermark' and method 'onClick'");
    target.tvWatermark = Utils.castView(view, R.id.tv_watermark, "field 'tvWatermark'", TextView.class);
    watermarkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_watermark, "field 'linearLayout' and method 'onClick'");
    target.linearLayout = Utils.castView(view, R.id.ll_watermark, "field 'linearLayout'", LinearLayout.class);
    layoutWatermarkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Bound as a CircleImageView; a view of another class under preview_image makes castView
    // throw.
    view = Utils.findRequiredView(source, R.id.preview_image, "field 'preview_image' and method 'onClick'");
    target.preview_image = Utils.castView(view, R.id.preview_image, "field 'preview_image'", CircleImageView.class);
    previewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Last binding; after it every click-view field is non-null, which unbind relies on when
    // detaching listeners.
    view = Utils.findRequiredView(source, R.id.img_roll, "field 'img_roll' and method 'onClick'");
    target.img_roll = Utils.castView(view, R.id.img_roll, "field 'img_roll'", ImageView.class);
    rollClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads the target into a local and nulls the field before clearing anything, so a second
    // unbind throws at once instead of nulling fields twice.
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments any activity code still reading a bound field gets null, so view
    // access must stop once unbind has run.
    target.tvDate = null;
    target.tvLat = null;
    target.tvLng = null;
    target.tvAlter = null;
    target.tvAdress = null;
    target.tvEdit = null;
    target.img_return = null;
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

    // Clearing each listener matters because every anonymous listener captures the activity; left
    // in place, a view outliving the activity would keep it reachable.
    returnClickView.setOnClickListener(null);
    returnClickView = null;
    lightClickView.setOnClickListener(null);
    lightClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
    settingClickView.setOnClickListener(null);
    settingClickView = null;
    photoClickView.setOnClickListener(null);
    photoClickView = null;
    photoSaveClickView.setOnClickListener(null);
    photoSaveClickView = null;
    hpClickView.setOnClickListener(null);
    hpClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
    watermarkClickView.setOnClickListener(null);
    watermarkClickView = null;
    layoutWatermarkClickView.setOnClickListener(null);
    layoutWatermarkClickView = null;
    previewClickView.setOnClickListener(null);
    previewClickView = null;
    // Each view is detached before its field is nulled; reversing the pair would throw a
    // NullPointerException.
    rollClickView.setOnClickListener(null);
    rollClickView = null;
  }
}
