/*
 * Declares a marker interface that extends FileEntry without adding members.
 */
package unnamed;

public interface StorageFolder extends FileEntry {
}
