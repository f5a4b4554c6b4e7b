package quabevio.melvovio.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import quabevio.melvovio.activities.QuabeVioActivity;

import unnamed.StackLogger;

/**
 * Checks whether the app is running, with two methods using different tests.
 */
public class osUtil
{
	/**
	 * Looks through up to 10 running tasks for a top activity that matches one of this package's
	 * activities other than QuabeVioActivity. Any exception, including a denied permission,
	 * gives false.
	 */
	public static boolean appRunning( Context context )
	{
		try
		{
			PackageInfo 		currInfo    = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			ActivityInfo[] 		activities 	= currInfo.activities;
			
			if(activities != null)
			{
				ActivityManager 	am       	= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List< RunningTaskInfo > running = am.getRunningTasks(10);

				for (ActivityManager.RunningTaskInfo runningActivity : running)
				{
					String currentActivity 			= runningActivity.topActivity.getShortClassName();
					for (int count = 0; count < activities.length; count++)
					{
						// A substring match, so a short class name such as ".Main" also matches
						// any activity whose name contains it.
						if (currInfo.activities[count].name.contains(currentActivity))
						{
							if( !currentActivity.contains( "QuabeVioActivity" ) )
								return true;
						}					
					}
				}
			}
		}
		catch (Throwable error)
		{
		}

		return false;
	}

	/**
	 * True only when the static QuabeVioActivity exists and has a main activity; logs the
	 * result with its caller.
	 */
	public static boolean appRunning()
	{
		QuabeVioActivity whoami = QuabeVioActivity.whoami;
		boolean running = whoami != null && whoami.getMainActivity() != null;
		StackLogger.getInstance().printCallerWithMessage("-------------------- >>" + running);
		return running;
	}
}
