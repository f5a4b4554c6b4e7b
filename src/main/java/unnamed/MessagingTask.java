/*
 * Runnable that calls one of two static FirebaseMessaging helpers on the stored instance: e for
 * mode 0, b for any other mode.
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class MessagingTask implements Runnable
{

	public final int mode;

	public final FirebaseMessaging messaging;


	public MessagingTask(final FirebaseMessaging messaging, final int mode)
	{
		this.mode = mode;

		this.messaging = messaging;

		return;
	}


	@Override
	public final void run()
	{
		switch (this.mode)
		{
			case 0:
			{
				FirebaseMessaging.e(this.messaging);

				return;
			}

			default:
			{
				FirebaseMessaging.b(this.messaging);

				return;
			}
		}
	}
}
