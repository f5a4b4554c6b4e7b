/*
 * Adapts one Function to several mappings chosen by kind. Kinds 0 to 3 pass a DynamicScheme to a
 * MaterialDynamicColors member; any other kind reads the product id from a Product.
 */
package unnamed;

import quabevio.melvovio.store.data.Product;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorFunction5 implements Function
{
    public final int kind;

    public DynamicColorFunction5(int n) {
        this.kind = n;
    }

    @Override
    public final Object apply(Object o) {
        switch (this.kind) {
            // Every kind outside 0 to 3 ends here, so the argument must then be a Product.
            default: {
                return ((Product)o).getProductId();
            }
            case 3: {
                return MaterialDynamicColors.o0((DynamicScheme)o);
            }
            case 2: {
                return MaterialDynamicColors.c((DynamicScheme)o);
            }
            case 1: {
                return MaterialDynamicColors.M1((DynamicScheme)o);
            }
            case 0: {
                return MaterialDynamicColors.F1((DynamicScheme)o);
            }
        }
    }
}
