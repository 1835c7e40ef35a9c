/*
 * Adapts an ActionModeCallback to the platform ActionMode.Callback2 so a floating text action mode
 * can be driven by it. Each callback is forwarded, and the content rectangle is converted from the
 * delegate's GeometryRect.
 */
package textaction;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import geometry.rect.GeometryRect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionModeCallbackWrapper extends ActionMode.Callback2 {

   private final ActionModeCallback delegate;

   public ActionModeCallbackWrapper(@NotNull ActionModeCallback delegate) {
      this.delegate = delegate;
   }

   @Override
   public boolean onActionItemClicked(@NotNull ActionMode mode, @NotNull MenuItem item) {
      return this.delegate.onActionItemClicked(mode, item);
   }

   @Override
   public boolean onCreateActionMode(@NotNull ActionMode mode, @NotNull Menu menu) {
      return this.delegate.onCreateActionMode(mode, menu);
   }

   @Override
   public void onDestroyActionMode(@NotNull ActionMode mode) {
      // The delegate's destroy call takes no ActionMode, so the mode is dropped here.
      this.delegate.onDestroyActionMode();
   }

   @Override
   public void onGetContentRect(@NotNull ActionMode mode, @NotNull View view, @Nullable Rect outRect) {
      GeometryRect spec = this.delegate.getContentRect();
      if (outRect != null) {
         // The int casts truncate toward zero, so a left edge of 10.7 becomes 10. A null outRect
         // is left unfilled.
         outRect.set((int)spec.left(), (int)spec.top(), (int)spec.right(), (int)spec.bottom());
      }
   }

   @Override
   public boolean onPrepareActionMode(@NotNull ActionMode mode, @NotNull Menu menu) {
      return this.delegate.onPrepareActionMode(mode, menu);
   }
}
