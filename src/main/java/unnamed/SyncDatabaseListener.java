/*
 * Pair of notifications around a change of the sync client database handle, one before the change
 * and one after it.
 */
package unnamed;

public interface SyncDatabaseListener {
  void SyncClientDatabaseHandleChanged();

  void SyncClientDatabaseHandleWillChange();
}
