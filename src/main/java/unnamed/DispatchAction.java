/*
 * Action object serving three callback interfaces: ExoPlayer listener events, a datatransport
 * critical section and an analytics Callback. Its fields are slots whose meaning depends on kind;
 * invoke branches on kind while execute ignores it.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

import core.otFoundation.analytics.otAnalyticsManager;

public final class DispatchAction implements ListenerSet.Event, SynchronizationGuard.CriticalSection, Callback
{
	public final int kind;
	public final Object target;
	public final Object argument;
	public final int index;

	/**
	 * The caller picks kind, so target, arg and index must fit the casts that kind meets in
	 * invoke.
	 */
	public DispatchAction(int index, int k, Object t, Object arg)
	{
		this.kind = k;
		this.target = t;
		this.argument = arg;
		this.index = index;
	}

	/**
	 * Fixes kind to 1, so reason is passed through as the index to the position-change listener.
	 */
	public DispatchAction(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason)
	{
		this.kind = 1;
		this.index = reason;
		this.target = oldPosition;
		this.argument = newPosition;
	}

	/**
	 * Kind 3 falls to the default branch of invoke, which hands the HTTP response back to the
	 * analytics manager with the stored index and callback.
	 */
	public DispatchAction(otAnalyticsManager m, int index, Callback callback)
	{
		this.kind = 3;
		this.target = m;
		this.index = index;
		this.argument = callback;
	}

	@Override
	public Object execute()
	{
		try
		{
			// Finds the private upload lambda by name on each call and invokes it with target,
			// argument and index; reflection failures become IllegalStateException.
			java.lang.reflect.Method section = Uploader.class.getDeclaredMethod("lambda$upload$0", TransportContext.class, int.class);
			section.setAccessible(true);
			return section.invoke((Uploader) this.target, (TransportContext) this.argument, this.index);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void invoke(Object arg)
	{
		switch (this.kind)
		{
			case 0:
			{
				AnalyticsListener listener = (AnalyticsListener) arg;
				listener.onMediaItemTransition(
					(AnalyticsListener.EventTime) this.target,
					(MediaItem) this.argument,
					this.index
				);
				break;
			}
			case 1:
			{
				Player.Listener listener = (Player.Listener) arg;
				// Both listener overloads are called, first with only the reason and then with the
				// old and new positions.
				listener.onPositionDiscontinuity(this.index);
				listener.onPositionDiscontinuity(
					(Player.PositionInfo) this.target,
					(Player.PositionInfo) this.argument,
					this.index
				);
				break;
			}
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
