/*
 * Marker type: extends Listener without declaring any further methods.
 */
package unnamed;

public interface ReaderHandle extends Listener
{
}
