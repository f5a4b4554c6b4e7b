/*
 * Long-click listener that routes to either a DragStartHelper or a WebTextEngineFragment handler,
 * chosen by kind.
 */
package unnamed;

import android.view.View;

import androidx.core.view.DragStartHelper;

import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;

public final class LongClickHandler implements View.OnLongClickListener
{
	public final int kind;
	public final Object target;

	public LongClickHandler(Object target, int kind)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final boolean onLongClick(View view)
	{
		switch (this.kind)
		{
			case 0:
				return ((DragStartHelper) this.target).onLongClick(view);
			// Any kind but 0 lands here, so target must then be a WebTextEngineFragment.
			default:
				return WebTextEngineFragment.handleLongClick(
					(WebTextEngineFragment) target,
					view
				);
		}
	}
}
