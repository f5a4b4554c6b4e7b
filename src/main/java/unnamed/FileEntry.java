package unnamed;

/**
 * A named file entry with a path and parent folder.
 */
public interface FileEntry extends Listener {
    boolean exists();
    String GetName();
    DataStore2 getParentFolder();
    String getPath();
}
