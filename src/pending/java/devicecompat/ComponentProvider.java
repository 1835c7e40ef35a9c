/*
 * Chooses an implementation that creates a Component for a context by platform level. The Factory
 * returns one of three singletons for API 34 and above, 30 to 33, and below 30, and Companion
 * exposes its single instance.
 */
package devicecompat;

import android.content.Context;
import android.os.Build;

import component.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComponentProvider {

   Factory Companion = Factory.INSTANCE;

   @Nullable
   Component create(@NotNull Context context, @NotNull DensityProvider densityProvider);

   public static final class Factory {

      @NotNull
      static final ComponentProvider.Factory INSTANCE = new ComponentProvider.Factory();

      private Factory() {
      }

      @NotNull
      public final ComponentProvider create() {
         ComponentProvider provider;
         // The checks run from the highest level down, so a device on API 34 takes only the first
         // branch.
         if (Build.VERSION.SDK_INT >= 34) {
            provider = ActivityTracker.INSTANCE;
         } else if (Build.VERSION.SDK_INT >= 30) {
            provider = Api30ComponentProvider.INSTANCE;
         } else {
            provider = LegacyComponentProvider.INSTANCE;
         }

         return provider;
      }
   }
}
