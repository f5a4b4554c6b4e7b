/*
 * Adapts the static color accessors of the Material dynamic color utilities to
 * java.util.function.Function, choosing one by an integer kind. Kind 0 passes a Double to
 * DynamicColor.r. Kinds 1 through 28 each pass a DynamicScheme to a different
 * MaterialDynamicColors accessor. Any other kind uses h. The caller must supply the input type
 * that matches the kind.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicColor;
import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class MaterialColorFunction implements Function {
   // Selects which color function is applied.
   public final int kind;

   /**
    * kind is not range-checked here. Values outside 0 to 28 are not rejected and fall through to
    * the default branch in apply.
    */
   public MaterialColorFunction(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object apply(Object value) {
      switch(this.kind) {
      case 0:
         // Only kind 0 expects a Double. Passing a DynamicScheme here, or a Double to any other
         // kind, fails with ClassCastException at the cast.
         return DynamicColor.r((Double)value);
      case 1:
         return MaterialDynamicColors.d0((DynamicScheme)value);
      case 2:
         return MaterialDynamicColors.z((DynamicScheme)value);
      case 3:
         return MaterialDynamicColors.T1((DynamicScheme)value);
      case 4:
         return MaterialDynamicColors.Q((DynamicScheme)value);
      case 5:
         return MaterialDynamicColors.e((DynamicScheme)value);
      case 6:
         return MaterialDynamicColors.q0((DynamicScheme)value);
      case 7:
         return MaterialDynamicColors.a1((DynamicScheme)value);
      case 8:
         return MaterialDynamicColors.l((DynamicScheme)value);
      case 9:
         return MaterialDynamicColors.k0((DynamicScheme)value);
      case 10:
         return MaterialDynamicColors.I1((DynamicScheme)value);
      case 11:
         return MaterialDynamicColors.I((DynamicScheme)value);
      case 12:
         return MaterialDynamicColors.C1((DynamicScheme)value);
      case 13:
         return MaterialDynamicColors.T((DynamicScheme)value);
      case 14:
         return MaterialDynamicColors.P((DynamicScheme)value);
      case 15:
         return MaterialDynamicColors.G0((DynamicScheme)value);
      case 16:
         return MaterialDynamicColors.v1((DynamicScheme)value);
      case 17:
         return MaterialDynamicColors.x1((DynamicScheme)value);
      case 18:
         return MaterialDynamicColors.B1((DynamicScheme)value);
      case 19:
         return MaterialDynamicColors.S1((DynamicScheme)value);
      case 20:
         return MaterialDynamicColors.K1((DynamicScheme)value);
      case 21:
         return MaterialDynamicColors.Y((DynamicScheme)value);
      case 22:
         return MaterialDynamicColors.S0((DynamicScheme)value);
      case 23:
         return MaterialDynamicColors.R((DynamicScheme)value);
      case 24:
         return MaterialDynamicColors.n((DynamicScheme)value);
      case 25:
         return MaterialDynamicColors.j1((DynamicScheme)value);
      case 26:
         return MaterialDynamicColors.R0((DynamicScheme)value);
      case 27:
         return MaterialDynamicColors.j0((DynamicScheme)value);
      case 28:
         return MaterialDynamicColors.J((DynamicScheme)value);
      // Reached for every kind not listed above, for example 29 or -1, so those behave exactly
      // like any other unlisted value.
      default:
         return MaterialDynamicColors.h((DynamicScheme)value);
      }
   }
}
