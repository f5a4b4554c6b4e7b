package quabevio.melvovio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Blurred copies of bitmaps for backdrops (covers, reading plan images).
 */
public class BlurUtils
{
	/**
	 * A copy of the bitmap blurred with the given radius in pixels (three box-blur passes, close
	 * to a Gaussian blur); null when the bitmap could not be read.
	 */
	public static Bitmap getBlurredBitmap( Context context, Bitmap source, float radius )
	{
		if (source == null)
			return null;
		try
		{
			Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			int r = Math.max(1, Math.round(radius / 3f));
			int[] buffer = new int[pixels.length];
			for (int pass = 0; pass < 3; pass++)
			{
				boxBlur(pixels, buffer, width, height, r, true);
				boxBlur(buffer, pixels, width, height, r, false);
			}
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		}
		catch (RuntimeException | OutOfMemoryError e)
		{
			return null;
		}
	}

	/** A strong blur made cheaply: the bitmap is shrunk to a fifth, blurred, and scaled back up. */
	public static Bitmap getBlurredBitmap5x( Context context, Bitmap source )
	{
		if (source == null)
			return null;
		int width = Math.max(1, source.getWidth() / 5);
		int height = Math.max(1, source.getHeight() / 5);
		Bitmap blurred = getBlurredBitmap(context, Bitmap.createScaledBitmap(source, width, height, true), 5f);
		if (blurred == null)
			return null;
		return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
	}

	/** Downloads and decodes the image at the URL; null when it cannot be fetched or decoded. */
	public static Bitmap requestBitmapFromUrl( String url )
	{
		try (InputStream in = new URL(url).openStream())
		{
			return BitmapFactory.decodeStream(in);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** One pass of a box blur along rows (horizontal) or columns, from src into dst. */
	private static void boxBlur( int[] src, int[] dst, int width, int height, int r, boolean horizontal )
	{
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		for (int line = 0; line < lines; line++)
		{
			for (int i = 0; i < length; i++)
			{
				int a = 0, red = 0, green = 0, blue = 0, count = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++)
				{
					int p = horizontal ? src[line * width + k] : src[k * width + line];
					a += p >>> 24;
					red += (p >> 16) & 0xff;
					green += (p >> 8) & 0xff;
					blue += p & 0xff;
					count++;
				}
				int value = ((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
				if (horizontal)
					dst[line * width + i] = value;
				else
					dst[i * width + line] = value;
			}
		}
	}
}
