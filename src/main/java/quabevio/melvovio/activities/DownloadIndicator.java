package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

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

	/** Pads the view by the system bars so nothing is drawn under them. */
	public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets)
	{
		Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		return WindowInsetsCompat.CONSUMED;
	}
}
