/*
 * Runnable that hands a stored exception to one of two static methods on the audio renderer event
 * dispatcher, chosen by mode. Wrapping the call this way lets it be queued and run later.
 */
package unnamed;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;

public final class AudioEventRunnable implements Runnable
{

	public final AudioRendererEventListener.EventDispatcher dispatcher;

	public final Exception exception;

	public final int mode;


	public AudioEventRunnable(final AudioRendererEventListener.EventDispatcher dispatcher, final Exception exception, final int mode)
	{
		this.mode = mode;

		this.dispatcher = dispatcher;

		this.exception = exception;

		return;
	}


	@Override
	public final void run()
	{
		// Mode 0 calls b, and every other mode calls h with the same two arguments.
		switch (this.mode)
		{
			case 0:
			{
				AudioRendererEventListener.EventDispatcher.b(this.dispatcher, this.exception);

				return;
			}

			default:
			{
				AudioRendererEventListener.EventDispatcher.h(this.dispatcher, this.exception);

				return;
			}
		}
	}
}
