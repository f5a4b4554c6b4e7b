package quabevio.melvovio.activities;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The text-selection menu of the note editor: it shows the system's editing actions (cut, copy,
 * paste, select all) and leaves each to the editor.
 */
public class NoteEditCallback implements ActionMode.Callback
{
	@Override
	public boolean onCreateActionMode( ActionMode mode, Menu menu )
	{
		return true;
	}

	@Override
	public boolean onPrepareActionMode( ActionMode mode, Menu menu )
	{
		return false;
	}

	@Override
	public boolean onActionItemClicked( ActionMode mode, MenuItem item )
	{
		return false;
	}

	@Override
	public void onDestroyActionMode( ActionMode mode )
	{
	}
}
