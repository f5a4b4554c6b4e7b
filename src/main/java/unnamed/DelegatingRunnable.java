/*
 * Wraps a deferred call as a Runnable: run() uses the kind code to pick which static helper gets
 * the stored target, integer argument and payload. Kinds 0 to 3 each go to a fixed helper, and any
 * other kind goes to the listener-set helper.
 */
package unnamed;

import android.content.IntentSender;

import androidx.activity.ComponentActivity$activityResultRegistry$1;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.profileinstaller.DeviceProfileWriter;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.util.ListenerSet;

import java.util.concurrent.CopyOnWriteArraySet;

public final class DelegatingRunnable implements Runnable
{
	public final int kind;
	public final Object target;
	public final int argument;
	/**
	 * run() casts this to the type its kind expects, so a wrong kind and payload pair fails with
	 * ClassCastException only when run.
	 */
	public final Object payload;

	public DelegatingRunnable(int argument, int kind, Object obj, Object payload)
	{
		this.kind = kind;
		this.target = obj;
		this.argument = argument;
		this.payload = payload;
	}

	/**
	 * Fixes kind to 3, so run() passes the listener as the payload to the dispatcher helper.
	 */
	public DelegatingRunnable(DrmSessionEventListener.EventDispatcher dispatcher, DrmSessionEventListener listener, int argument)
	{
		this.kind = 3;
		this.target = dispatcher;
		this.payload = listener;
		this.argument = argument;
	}

	@Override
	public final void run()
	{
		switch (kind)
		{
			case 0: {
				ActivityResultContract.SynchronousResult result = (ActivityResultContract.SynchronousResult) this.payload;
				ComponentActivity$activityResultRegistry$1.c((ComponentActivity$activityResultRegistry$1) this.target, this.argument, result);
			}
			break;

			case 1: {
				IntentSender.SendIntentException exception = (IntentSender.SendIntentException) this.payload;
				ComponentActivity$activityResultRegistry$1.b((ComponentActivity$activityResultRegistry$1) this.target, this.argument, exception);
			}
			break;

			case 2: {
				DeviceProfileWriter.a((DeviceProfileWriter) this.target, this.argument, this.payload);
			}
			break;

			case 3:
				DrmSessionEventListener.EventDispatcher.d((DrmSessionEventListener.EventDispatcher) this.target, (DrmSessionEventListener) this.payload, this.argument);
				break;

			// Any kind other than 0 to 3, negative ones included, needs a CopyOnWriteArraySet
			// target and a ListenerSet.Event payload.
			default:
				ListenerSet.a((CopyOnWriteArraySet) this.target, this.argument, (ListenerSet.Event) this.payload);
				break;
		}
	}
}
