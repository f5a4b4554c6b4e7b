/*
 * Event with no data; its type alone is the message.
 */
package quabevio.melvovio.UXControl.events;

public class UXToggleDrawerEvent
{
    public UXToggleDrawerEvent() {}
}
