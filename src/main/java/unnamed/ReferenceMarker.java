/*
 * Marker interface adding nothing to Listener; implementing it only tags a type.
 */
package unnamed;

public interface ReferenceMarker extends Listener
{
}
