/*
 * Kotlin function object that routes its argument to one of two handlers chosen by kind.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import quabevio.melvovio.store.adapters.StoreListAdapter;
import quabevio.melvovio.util.OTCommandUtils;

import kotlin.jvm.functions.Function1;

public final class CallbackFunction implements Function1
{
	public final int kind;
	public final Object target;

	public CallbackFunction(Object t, int kind)
	{
		this.kind = kind;
		this.target = t;
	}

	@Override
	public final Object invoke(Object arg)
	{
		switch (this.kind)
		{
		case 0:
		{
			Boolean result = (Boolean) arg;
			return OTCommandUtils.showNoteFormatBarToast((Context) this.target, result);
		}
		// Every kind other than 0 takes this branch, so target must then be a
		// StoreListAdapter.ViewHolder and arg a Drawable, or the casts throw ClassCastException.
		default:
		{
			Drawable drawable = (Drawable) arg;
			return StoreListAdapter.onCoverLoaded((StoreListAdapter.ViewHolder) this.target, drawable);
		}
		}
	}
}
