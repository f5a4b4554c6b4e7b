/*
 * A static map from product id to cover file, shared by all callers. A File whose path is
 * "NO_COVER_IMAGE" records that no cover exists. Every public method works under the shared lock.
 */
package quabevio.melvovio.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The CoverImageCache maps ProductIDs to File objects. If a CoverImage is missing, the File path will be "NO_COVER_IMAGE"
 */
public class CoverImageCache {
	private static Map<Long, File> mMap = new HashMap<Long, File>();
	private static final Object lock = new Object();

	/**
	 * The caller must hold lock; it is reached only from the synchronized bulk overload.
	 */
	private static void removeNoCoverImage(long productId) {
		File file = mMap.get(productId);
		if (file != null && file.getPath().equals("NO_COVER_IMAGE")) {
			mMap.remove(productId);
		}
	}

	public static void removeNoCoverImage() {
		synchronized (lock) {
			// Keys are copied into an array first, so entries can be removed while looping without
			// a ConcurrentModificationException.
			Object[] objs = mMap.keySet().toArray();
			for (Object key : objs) {
				if (key instanceof Long) {
					Long longKey = (Long) key;
					removeNoCoverImage(longKey);
				}
			}
		}
	}

	public static void clearCache() {
		synchronized (lock) {
			// Swaps in a new map instead of clearing the old one; all reads of the field happen
			// under the same lock.
			mMap = new HashMap<Long, File>();
		}
	}

	public static File get(long productId) {
		File x;
		synchronized (lock) {
			x = mMap.get(productId);
		}
		return x;
	}

	//SETTERS
	public static void put(long productId, File coverImageFile) {
		synchronized (lock) {
			mMap.put(productId, coverImageFile);
		}
	}
}
