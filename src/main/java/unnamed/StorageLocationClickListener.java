/*
 * Click listener for a StorageLocationPreference: kind 0 passes the clicked view to
 * onOkButtonClicked, and any other kind passes it to onCancelButtonClicked, each with the stored
 * preference.
 */
package unnamed;

import android.view.View;

import com.melvovio.bible.ui.settings.StorageLocationPreference;

public final class StorageLocationClickListener
	implements View.OnClickListener
	{
	
	public final void onClick(View view)
		{
		switch(kind)
			{
			case 0:
				StorageLocationPreference.onOkButtonClicked(preference, view);
				break;
			default:
				StorageLocationPreference.onCancelButtonClicked(preference, view);
				break;
			}
		}

	
	public StorageLocationClickListener(StorageLocationPreference newObj, int purpose)
		{
		kind = purpose;
		preference = newObj;
		}
 
	
	public final int kind;
	
	
	public final StorageLocationPreference preference;
	}
