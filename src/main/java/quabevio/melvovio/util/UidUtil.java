package quabevio.melvovio.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the "UID" values put in fragment arguments: each call gives a new id, distinct from every
 * other id given in this process.
 */
public class UidUtil
{
	private static final AtomicLong sLastUid = new AtomicLong(System.currentTimeMillis());

	public static long createUID()
	{
		return sLastUid.incrementAndGet();
	}
}
