/*
 * Marker interface adding no members beyond those of Listener.
 */
package unnamed;

public interface MarkedRecord
    extends Listener
{
    
}
