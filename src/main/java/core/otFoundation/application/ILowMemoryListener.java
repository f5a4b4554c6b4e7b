/*
 * Single-method contract for objects that react to a low-memory event.
 */
package core.otFoundation.application;

public interface ILowMemoryListener
{
	void HandleLowMemoryEvent();
}
