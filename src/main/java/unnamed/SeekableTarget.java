/*
 * Listener that can be moved to a given timestamp through seekTo.
 */
package unnamed;

public interface SeekableTarget extends Listener
{
    void seekTo(long timestamp);
}
