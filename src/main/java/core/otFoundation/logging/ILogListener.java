/*
 * Receives each log message that otLogger dispatches from its service loop.
 */
package core.otFoundation.logging;

import unnamed.Listener;

public interface ILogListener extends Listener
{
	public void LogMessage(otLogMessage message);
}
