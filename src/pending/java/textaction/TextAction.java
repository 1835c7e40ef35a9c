/*
 * Enumerates text-selection actions, each with a numeric code, an alternate code and a platform
 * label resource. Autofill's label depends on the API level.
 */
package textaction;

import android.os.Build;

import hf.m_2;

import org.jetbrains.annotations.NotNull;

import textres.TextStrings;

public enum TextAction {
   Copy(0),
   Paste(1),
   Cut(2),
   SelectAll(3),
   Autofill(4);

   @NotNull
   private static final of.a_2 LOOKUP = of.b_2.a(values());

   private final int code;
   /**
    * The constructor always sets this equal to code, so both getters return the same value.
    */
   private final int altCode;

   private TextAction(int code) {
      this.code = code;
      this.altCode = code;
   }

   public final int getCode() {
      return this.code;
   }

   public final int getAltCode() {
      return this.altCode;
   }

   public final int getLabelResId() {
      switch(this) {
      case Copy:
         return android.R.string.copy;
      case Paste:
         return android.R.string.paste;
      case Cut:
         return android.R.string.cut;
      case SelectAll:
         return android.R.string.selectAll;
      case Autofill:
         // The platform autofill label is not used up to API 26; fall back to the app's own string
         if (Build.VERSION.SDK_INT <= 26) {
            return TextStrings.autofill;
         }

         return android.R.string.autofill;
      default:
         // No constant reaches this, since each of the five has its own case. The branch lets
         // every path end in a return or a throw.
         throw new m_2();
      }
   }
}
