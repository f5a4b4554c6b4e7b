/*
 * Converts pixel counts to density-independent units by dividing by the display density and
 * rounding half up via +0.5 and truncation; for density 2.0, 45 gives 23. The two clamped variants
 * bound that result below or above by the input itself.
 */
package quabevio.melvovio.util;

import android.view.View;

public class px2dp {
    public static int get(View view, int dp) {
        final float scale = view.getResources().getDisplayMetrics().density;
        return (int) (dp / scale + 0.5f);
    }

    public static int getGreaterThanOrEqualTo(View view, int dp)
    {
        int defaultValue = dp;
        final float scale = view.getResources().getDisplayMetrics().density;

        dp = (int) (dp / scale + 0.5f);

        if(dp<defaultValue)
        {
            dp = defaultValue;
        }

        return dp;
    }

    public static int getLessThanOrEqualTo(View view, int dp)
    {
        int defaultValue = dp;

        final float scale = view.getResources().getDisplayMetrics().density;
        dp = (int) (dp / scale + 0.5f);

        if(dp>defaultValue)
        {
            dp = defaultValue;
        }

        return dp;
    }

}
