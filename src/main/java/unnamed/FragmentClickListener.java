/*
 * Click listener that forwards the click and its view to a static handler chosen by kind: 0 goes
 * to WhatsIncludedFragment.onAdditionalVolumesClick, and any other value goes to
 * WebTextEngineFragment.showPopupMenu.
 */
package unnamed;

import android.view.View;
import android.widget.PopupMenu;

import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.store.product.WhatsIncludedFragment;

public final class FragmentClickListener
	implements View.OnClickListener
	{
	
	public final void onClick(View view)
		{
		// target must match kind, a WhatsIncludedFragment for 0 and a PopupMenu otherwise, or the
		// cast throws ClassCastException.
		switch(kind)
			{
			case 0:
				WhatsIncludedFragment.onAdditionalVolumesClick((WhatsIncludedFragment)target, view);
				break;
			default:
				WebTextEngineFragment.showPopupMenu((PopupMenu)target, view);
				break;
			}
		}


	public FragmentClickListener(Object newRef, int kindObj)
		{
		kind = kindObj;
		target = newRef;
		}

	
	public final int kind;
	
	
	public final Object target;
	}
