/*
 * A static map from product id to decoded cover bitmap with no locking. get returns null for
 * unknown ids, and clearCache swaps in an empty map.
 */
package quabevio.melvovio.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The CoverImageInMemoryCache maps ProductIDs to Bitmap objects.
 */
public class CoverImageInMemoryCache {
	private static Map<Long, Bitmap> mMap = new HashMap<Long, Bitmap>();

	public static void clearCache() {
		mMap = new HashMap<Long, Bitmap>();
	}

	public static Bitmap get(long productId) {
		return mMap.get(productId);
	}

	//SETTERS
	public static void put(long productId, Bitmap bmp) {
		mMap.put(productId, bmp);
	}

}
