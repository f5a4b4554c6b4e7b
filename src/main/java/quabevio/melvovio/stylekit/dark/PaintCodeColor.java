package quabevio.melvovio.stylekit.dark;

import android.graphics.Color;

/**
 * Colour arithmetic used by the style kits.
 */
public class PaintCodeColor
{
	/** The colour with its alpha replaced by the given alpha (0-255). */
	public static int colorByChangingAlpha( int color, int newAlpha )
	{
		return Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color));
	}
}
