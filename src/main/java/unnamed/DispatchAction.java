package unnamed;

import com.google.android.exoplayer2.util.ListenerSet;

import core.otFoundation.analytics.otAnalyticsManager;

/**
 * Passes an experiment-variant response on to the analytics manager.
 */
public final class DispatchAction implements ListenerSet.Event, Callback
{
	public final int kind;
	public final Object target;
	public final Object argument;
	public final int index;

	public DispatchAction(int index, int k, Object t, Object arg)
	{
		this.kind = k;
		this.target = t;
		this.argument = arg;
		this.index = index;
	}

	/**
	 * Fixes kind to 3, which invoke handles in its default branch.
	 */
	public DispatchAction(otAnalyticsManager m, int index, Callback callback)
	{
		this.kind = 3;
		this.target = m;
		this.index = index;
		this.argument = callback;
	}

	@Override
	public void invoke(Object arg)
	{
		switch (this.kind)
		{
			default:
			{
				HttpResponse r = (HttpResponse) arg;
				otAnalyticsManager.dispatchGetExperimentVariantFromServerResult(
					(otAnalyticsManager) this.target,
					this.index,
					(Callback) this.argument,
					r
				);
				break;
			}
		}
	}
}
