/*
 * Marker interface that adds nothing beyond what Listener declares.
 */
package unnamed;

public interface ReadableRecord
    extends Listener
{
    
}
