package quabevio.melvovio.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import quabevio.melvovio.activities.QuabeVioMainActivity;

/**
 * Holds the running main activity: QuabeVioMainActivity registers itself by constructing one of
 * these in onCreate, and code without a context of its own reaches the activity through
 * Instance(). Instance() is null until the main activity has been created.
 */
public class ActivityManager
{
	private static ActivityManager sInstance;
	private static boolean sIsFirstInstall;

	private final QuabeVioMainActivity mParent;

	public ActivityManager( QuabeVioMainActivity parent )
	{
		mParent = parent;
		sInstance = this;
	}

	public static ActivityManager Instance()
	{
		return sInstance;
	}

	public QuabeVioMainActivity GetAsQuabeVioMainActivity()
	{
		return mParent;
	}

	public Activity GetParent()
	{
		return mParent;
	}

	/** Records, once per process, whether this run follows a fresh install (no update since). */
	public static void setIsFirstInstall( Context context )
	{
		sIsFirstInstall = isPackageManagerFirstInstall(context);
	}

	/** True when the package manager reports no update since the app was first installed. */
	public static boolean isPackageManagerFirstInstall( Context context )
	{
		PackageInfo info = getPackageInfo(context);
		return info != null && info.firstInstallTime == info.lastUpdateTime;
	}

	/** The time of the first install in milliseconds, or -1 when the package manager does not know. */
	public static long getFirstInstallTime( Context context )
	{
		PackageInfo info = getPackageInfo(context);
		return info == null ? -1L : info.firstInstallTime;
	}

	private static PackageInfo getPackageInfo( Context context )
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}
}
