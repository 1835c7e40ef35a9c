/*
 * Maps an animation fraction to an output by piecewise-linear interpolation over a table of knots
 * spaced evenly across 0 to 1, with the table supplied by the subclass. Inputs at or beyond either
 * end clamp to 0 and 1.
 */
package interpolate;

import android.view.animation.Interpolator;

import org.jetbrains.annotations.NotNull;

abstract class LookupInterpolator implements Interpolator {

   @NotNull
   private final float[] knots;
   private final float step;

   protected LookupInterpolator(@NotNull float[] knots) {
      this.knots = knots;
      // The knots sit step apart. With 5 knots the step is 0.25, and the table needs at least two
      // knots to form a segment.
      this.step = 1.0F / (float)(this.knots.length - 1);
   }

   @Override
   public float getInterpolation(float input) {
      if (input >= 1.0F) {
         return 1.0F;
      } else if (input <= 0.0F) {
         return 0.0F;
      } else {
         // Linear interpolation between the two evenly spaced knots around the input
         int index = Math.min((int)((float)(this.knots.length - 1) * input), this.knots.length - 2);
         float dx = this.step;
         float start = this.knots[index];
         // Example with 5 knots: input 0.6 gives index 2, remainder 0.1 and local progression 0.4,
         // so the result is knots[2] + 0.4 * (knots[3] - knots[2]).
         float remainder = input - (float)index * dx;
         float localProgression = remainder / dx;
         return localProgression * (this.knots[index + 1] - start) + start;
      }
   }
}
