package unnamed;

/**
 * Receives the conflicts a managed data set meets while it syncs; set with
 * ManagedDataSet.SetConflictDelegate.
 */
public interface ConflictDelegate {
}
