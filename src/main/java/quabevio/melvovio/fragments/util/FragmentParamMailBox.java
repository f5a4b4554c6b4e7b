package quabevio.melvovio.fragments.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is to pass peripheral parameters to fragments, stored by a generated ID.
 */
public class FragmentParamMailBox
{
	public static String PARAM_ID_KEY 			= "PARAM_ID_KEY";
	/**
	 * Not synchronized, so puts and gets must stay on one thread.
	 */
	static Map<Long, Object> map				= new LinkedHashMap<Long, Object>();
	static long id 								= 0;

	/**
	 * Generate an ID
	 */
	private static long generateID()
	{
		// IDs grow by 16 from 16, so 0 is never handed out.
		return( id += 16 );
	}

	/**
	 * Get the object and remove it from the mailbox
	 * @param id the object to get by its ID
	 */
	public static Object get( long id )
	{
		// Each entry can be fetched only once; a second get, or an unknown ID, returns null.
		Object object = map.get( id );
		map.remove( id );
		return( object );
	}

	/**
	 * Put the object to return later
	 * @return the ID to get it back with
	 */
	public static long put( Object object )
	{
		long id = generateID();
		map.put( id, object );
		return( id );
	}
}
