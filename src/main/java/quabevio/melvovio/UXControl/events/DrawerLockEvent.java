/*
 * Event that carries whether a drawer should lock, fixed at construction.
 */
package quabevio.melvovio.UXControl.events;

public class DrawerLockEvent
{
    public final boolean shouldLock;

    public DrawerLockEvent(boolean _shouldLock)
    {
        shouldLock = _shouldLock;
    }
}
