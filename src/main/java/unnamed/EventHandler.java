/*
 * Listener with a single callback that receives an event entry and a settings object.
 */
package unnamed;

public interface EventHandler extends Listener{
    void handle(FileEntry2 event, SourceBackedSettings answer);
}
