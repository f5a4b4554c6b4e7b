package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import quabevio.melvovio.fragments.library.LibraryActivity;

/**
 * Opened from the download notification: shows the library, where the books being downloaded
 * show their progress.
 */
public class DownloadIndicator extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, LibraryActivity.class));
		finish();
	}
}
