/*
 * Callback that reports a sync attempt's timestamp, outcome and message, returning a boolean.
 */
package core.otFoundation.logging;

import unnamed.Listener;

public interface IStatusLogger extends Listener
{
	public boolean LogSyncEvent(long syncTimestamp, boolean success, String message);
}
