/*
 * Describes a stored entry by its existence, name, parent folder and path.
 */
package unnamed;

public interface FileEntry extends Listener {
    boolean exists();
    String GetName();
    StorageFolder getParentFolder();
    String getPath();
}
