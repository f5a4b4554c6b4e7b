/*
 * Listener-set event that delivers one analytics report to each AnalyticsListener it is invoked
 * with. It captures an event time, a window index and two millisecond values. Mode picks which
 * DefaultAnalyticsCollector static helper receives those values together with the listener.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class EventInvoker implements ListenerSet.Event
{

	public final int mode;

	public final AnalyticsListener.EventTime eventTime;

	public final int windowIndex;

	public final long positionMs;

	public final long durationMs;


	/**
	 * The constructor's playback position and buffered duration become positionMs and durationMs
	 * respectively.
	 */
	public EventInvoker(final AnalyticsListener.EventTime eventTime, final int windowIndex, final long currentPlaybackPositionMs, final long totalBufferedDurationMs, final int mode)
	{
		this.mode = mode;

		this.eventTime = eventTime;

		this.windowIndex = windowIndex;

		this.positionMs = currentPlaybackPositionMs;

		this.durationMs = totalBufferedDurationMs;

		return;
	}


	@Override
	public final void invoke(final Object listener)
	{
		// Mode 0 calls p0, and every other mode calls t with identical arguments.
		switch (this.mode)
		{
			case 0:
			{
				// Assumes the listener set holds only AnalyticsListener objects; anything else
				// throws ClassCastException.
				final AnalyticsListener analyticsListener = (AnalyticsListener) listener;

				final int windowIndex = this.windowIndex;

				final long positionMs = this.positionMs;

				DefaultAnalyticsCollector.p0(this.eventTime, windowIndex, positionMs, this.durationMs, analyticsListener);

				return;
			}

			default:
			{
				final AnalyticsListener analyticsListener2 = (AnalyticsListener) listener;

				final int windowIndex2 = this.windowIndex;

				final long positionMs2 = this.positionMs;

				DefaultAnalyticsCollector.t(this.eventTime, windowIndex2, positionMs2, this.durationMs, analyticsListener2);

				return;
			}
		}
	}
}
