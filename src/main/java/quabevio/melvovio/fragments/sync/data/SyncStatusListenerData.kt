/*
 * Holds one snapshot of sync state: whether a sync is running, a progress number and a last status
 * code. Equality and hashing use all three fields.
 */
package quabevio.melvovio.fragments.sync.data

data class SyncStatusListenerData(
    val isSyncing: Boolean,
    val progress: Int,
    val lastSyncStatus: Int
) {

    override fun toString(): String {
        return "SyncStatusListenerData(isSyncing=" + this.isSyncing + ", progress=" + this.progress + ", lastSyncStatus=" + this.lastSyncStatus + ")"
    }

    /**
     * Folds the fields with multiplier 31. For example, (true, 50, 2) gives ((1231*31)+50)*31+2 =
     * 1184543, because true hashes to 1231 and an Int hashes to itself.
     */
    override fun hashCode(): Int {
        return (((this.isSyncing.hashCode() * 31) + this.progress.hashCode()) * 31) + this.lastSyncStatus.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SyncStatusListenerData) {
            return false
        }
        val data = other
        return this.isSyncing == data.isSyncing && this.progress == data.progress && this.lastSyncStatus == data.lastSyncStatus
    }
}
