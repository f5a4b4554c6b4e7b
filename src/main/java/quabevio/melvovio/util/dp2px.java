package quabevio.melvovio.util;

import android.view.View;

/**
 * Converts a dp value to pixels by multiplying by the display density.
 */
public class dp2px
{
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 10 at density 1.5 gives 15, and 3
	 * at 1.5 gives 5.
	 */
	public static int get(View view, int px)
	{
		// Get the screen's density scale
        final float scale = view.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (px * scale + 0.5f);
	}
	
	/**
	 * Never returns less than the input, so on densities below 1 the dp value itself is used.
	 */
	public static int getGreaterThanOrEqualTo(View view, int px)
	{
		int defaultValue = px;
		// Get the screen's density scale
        final float scale = view.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        px = (int) (px * scale + 0.5f);

        // Make sure we did not get less than the default value
        if (px < defaultValue)
        {
        	px = defaultValue;
        }
        return px;
	}
	
	/**
	 * Never returns more than the input, so on densities above 1 the input comes back unchanged.
	 */
	public static int getLessThanOrEqualTo(View view, int px)
	{
		int defaultValue = px;
		// Get the screen's density scale
        final float scale = view.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        px = (int) (px * scale + 0.5f);

        // Make sure we did not get more that the default value
        if (px > defaultValue)
        {
        	px = defaultValue;
        }
        return px;
	}

}
