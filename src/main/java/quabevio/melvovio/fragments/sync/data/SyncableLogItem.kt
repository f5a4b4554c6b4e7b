/*
 * Adds an event message to the log entry shape, giving one displayable sync event. All five fields
 * decide equality and hash, so equal items always hash alike.
 */
package quabevio.melvovio.fragments.sync.data

data class SyncableLogItem(
    val id: Int,
    val eventMessage: String,
    val logStatus: String,
    val date: String,
    val timestamp: Long
) {

    override fun toString(): String {
        return "SyncableLogItem(id=" + this.id + ", eventMessage=" + this.eventMessage + ", logStatus=" + this.logStatus + ", date=" + this.date + ", timestamp=" + this.timestamp + ")"
    }

    override fun hashCode(): Int {
        // Uses the same 31-multiplier fold over the five fields in declaration order. Reordering
        // the terms changes hash values but not equality.
        return (((((((this.id.hashCode() * 31) + this.eventMessage.hashCode()) * 31) + this.logStatus.hashCode()) * 31) + this.date.hashCode()) * 31) + this.timestamp.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Only another SyncableLogItem can be equal. A SyncableLog with matching shared fields is
        // a different type, so this returns false.
        if (other !is SyncableLogItem) {
            return false
        }
        return this.id == other.id && this.eventMessage == other.eventMessage && this.logStatus == other.logStatus && this.date == other.date && this.timestamp == other.timestamp
    }
}
