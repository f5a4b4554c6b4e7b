/*
 * Holds a lazily created singleton and one shared cached thread pool; get() returns that pool,
 * which reuses idle threads and creates new ones when none are free.
 */
package quabevio.melvovio.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PlatformTaskExecutor
{
	private static PlatformTaskExecutor singletonObject;
	
	static Executor threadPoolExecutor = Executors.newCachedThreadPool();
	
	private PlatformTaskExecutor()
	{
	}
	public  synchronized static PlatformTaskExecutor Instance()
	{
		if(singletonObject == null)
		{
			singletonObject = new PlatformTaskExecutor();
		}
		return singletonObject;
	}
	
	public static Executor get()
	{
		return threadPoolExecutor;
	}
	

}
