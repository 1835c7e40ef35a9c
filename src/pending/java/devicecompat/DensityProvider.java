/*
 * Declares a per-context density lookup and a Factory that returns one singleton implementation on
 * API 34 and above and another below that. Companion holds the single factory instance.
 */
package devicecompat;

import android.content.Context;
import android.os.Build;

import org.jetbrains.annotations.NotNull;

public interface DensityProvider {

   Factory Companion = Factory.INSTANCE;

   float getDensity(@NotNull Context context);

   public static final class Factory {

      @NotNull
      static final DensityProvider.Factory INSTANCE = new DensityProvider.Factory();

      private Factory() {
      }

      @NotNull
      public final DensityProvider create() {
         if (Build.VERSION.SDK_INT >= 34) {
            return ComposableLambdas.INSTANCE;
         } else {
            return Modifier2.INSTANCE;
         }
      }
   }
}
