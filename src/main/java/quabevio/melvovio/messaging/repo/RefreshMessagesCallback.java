/*
 * Callback that casts its argument to IndexedSequence and hands it to storeRetrievedMessages.
 */
package quabevio.melvovio.messaging.repo;

import unnamed.Callback;
import unnamed.IndexedSequence;

public final class RefreshMessagesCallback implements Callback
{
	@Override
	public final void invoke(Object param) {
		MessagesRepo$refreshMessages$2$1.storeRetrievedMessages((IndexedSequence)param);
	}

}
