package quabevio.melvovio.util;

import unnamed.ObjectArray;

/**
 * Makes the core's arrays of Long values (e.g. the product ids handed to the download manager).
 */
public class CoreLongArrayCreator
{
	/** An array of the given length whose elements are Long, each set to the default. */
	public ObjectArray create( int length )
	{
		return new ObjectArray(Long.class, length);
	}
}
