/*
 * Resolves the theme attribute otStyledBackground and returns its raw data word as a colour int.
 */
package quabevio.melvovio.UXControl.util;

import android.content.Context;
import android.util.TypedValue;

import quabevio.melvovio.R;

public class UXUtil
{
    public static int getToolbarBackgroundColor(Context ctx)
    {
        TypedValue typedValue = new TypedValue();
        int attr = R.attr.otStyledBackground;
        // With resolveRefs set to true, a reference to a colour resource is followed, so data
        // holds the colour itself.
        ctx.getTheme().resolveAttribute(attr, typedValue, true);
        int backgroundColor = typedValue.data;
        return backgroundColor;
    }
}
