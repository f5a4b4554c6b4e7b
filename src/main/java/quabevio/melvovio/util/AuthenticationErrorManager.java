package quabevio.melvovio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.LoginActivity;
import quabevio.melvovio.fragments.help.HelpLauncher;
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes;

import unnamed.AuthErrorClickListener;
import unnamed.DialogClickListener;

/**
 * Tells the user, once at a time, that the server refused the stored login, and offers to log in
 * again or to get help. While the login screen it opens is up (or after the user dismissed the
 * message) further failures are ignored; LoginActivity clears that when it closes.
 */
public class AuthenticationErrorManager
{
	private static AuthenticationErrorManager sInstance;

	private boolean mShouldIgnore = false;
	private AlertDialog mDialog;

	public static synchronized AuthenticationErrorManager getInstance()
	{
		if (sInstance == null)
			sInstance = new AuthenticationErrorManager();
		return sInstance;
	}

	public void setShouldIgnore( boolean shouldIgnore )
	{
		mShouldIgnore = shouldIgnore;
	}

	/** Shows the message over the activity unless it is showing already or failures are ignored. */
	public void showDialog( Activity activity )
	{
		if (mShouldIgnore || (mDialog != null && mDialog.isShowing()) || activity.isFinishing())
			return;
		mDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.account_login)
				.setMessage(R.string.first_run_invalid_user_password)
				.setPositiveButton(R.string.login, new AuthErrorClickListener(this, activity, 0))
				.setNeutralButton(R.string.help, new AuthErrorClickListener(this, activity, 1))
				.setNegativeButton(android.R.string.cancel, new DialogClickListener(this, 0))
				.create();
		mDialog.show();
	}

	/** Opens the login screen; failures are ignored until it closes. */
	public static void handleLoginClick( AuthenticationErrorManager manager, Context context, DialogInterface dialog, int which )
	{
		dialog.dismiss();
		manager.setShouldIgnore(true);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(LoginActivity.RESET_AUTH_SUPPRESS_SETTING, true);
		intent.putExtra(LoginActivity.LAUNCH_SOURCE, "authentication_error");
		context.startActivity(intent);
	}

	public static void handleHelpClick( AuthenticationErrorManager manager, Context context, DialogInterface dialog, int which )
	{
		dialog.dismiss();
		HelpLauncher.INSTANCE.launchHelpActivity(HelpScreenRoutes.HelpMenuScreen.INSTANCE.getRoute(), context);
	}

	/** The user dismissed the message: later failures in this run are not shown again. */
	public static void onErrorDialogClicked( AuthenticationErrorManager manager, DialogInterface dialog, int which )
	{
		manager.setShouldIgnore(true);
		dialog.dismiss();
	}
}
