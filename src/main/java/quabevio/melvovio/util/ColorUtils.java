package quabevio.melvovio.util;

import java.util.Locale;

import unnamed.HighlightColor;

/**
 * Converts core colours to the "#RRGGBB" strings that preferences store and Color.parseColor reads.
 */
public class ColorUtils
{
	/** The colour as "#RRGGBB" (upper-case hex, alpha left out), or null for no colour. */
	public static String rgbToHex( HighlightColor color )
	{
		if (color == null)
			return null;
		return String.format(Locale.US, "#%02X%02X%02X", color.red & 0xFF, color.green & 0xFF, color.blue & 0xFF);
	}
}
