/*
 * Each call to DownloadProducts with a non-null array starts a new thread. That thread boxes the
 * ids into Long objects, wraps them in an ObjectList2 and passes them to DownloadManager2 with the
 * flag true.
 */
package quabevio.melvovio.util;

import org.apache.commons.lang3.ArrayUtils;

import unnamed.DownloadManager2;
import unnamed.ObjectList2;

public class DownLoadProducts extends Thread {
	long[] mProducts;

	public DownLoadProducts(long[] products) {
		mProducts = products;
	}

	public static void DownloadProducts(long[] products) {
		if (products != null) {
			new DownLoadProducts(products).start();
		}
	}

	@Override
	public void run() {
		DownloadManager2.getInstance().downloadProducts(new ObjectList2(Long.class, ArrayUtils.toObject(mProducts)), true);
	}
}
