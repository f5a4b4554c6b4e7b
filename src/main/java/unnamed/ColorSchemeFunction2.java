/*
 * Function adapter over Material color utilities in which the kind, fixed at construction, picks
 * which static helper is applied to the stored target and the argument. Kinds 0, 1 and 2 take a
 * DynamicScheme argument with a TonalPalette, Hct or DynamicColor target. Every other kind treats
 * the target as a TemperatureCache and the argument as an Hct.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicColor;
import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.Hct;
import com.google.android.material.color.utilities.TemperatureCache;
import com.google.android.material.color.utilities.TonalPalette;

import java.util.function.Function;

public final class ColorSchemeFunction2
    implements Function {
  public final int kind;
  public final Object target;

  @Override
  public final Object apply(Object value) {
    // The target and the argument must have the types that the kind expects, or the cast throws
    // ClassCastException when apply is called.
    switch (kind) {
      default:
        TemperatureCache temperatureCache = (TemperatureCache) this.target;
        return TemperatureCache.a(temperatureCache, (Hct) value);

      case 0:
        TonalPalette palette = (TonalPalette) this.target;
        return DynamicColor.f(palette, (DynamicScheme) value);

      case 1:
        Hct hctTemp = (Hct) this.target;
        return DynamicColor.e(hctTemp, (DynamicScheme) value);

      case 2:
        DynamicColor dynamicColor = (DynamicColor) this.target;
        return DynamicColor.c(dynamicColor, (DynamicScheme) value);
    }
  }

  public ColorSchemeFunction2(Object target, int i) {
    this.kind = i;
    this.target = target;
  }
}
