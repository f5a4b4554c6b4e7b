/*
 * Callback contract for library change notifications, each delivered with a
 * LibraryChangedEventArgs.
 */
package unnamed;

public interface LibraryChangeListener extends Listener {
    void OnLibraryChange(LibraryChangedEventArgs libraryChangeInfo);
}
