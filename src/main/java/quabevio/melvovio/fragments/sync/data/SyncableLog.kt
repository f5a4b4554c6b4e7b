/*
 * Records one sync log entry with an id, status text, date text and numeric timestamp. All four
 * fields take part in equality and hashing.
 */
package quabevio.melvovio.fragments.sync.data

data class SyncableLog(
    val id: Int,
    val logStatus: String,
    val date: String,
    val timestamp: Long
) {

    override fun toString(): String {
        return "SyncableLog(id=" + this.id + ", logStatus=" + this.logStatus + ", date=" + this.date + ", timestamp=" + this.timestamp + ")"
    }

    /**
     * Int multiplication wraps on overflow without error. The Long timestamp hashes as its high
     * and low 32 bits xored together.
     */
    override fun hashCode(): Int {
        return (((((this.id.hashCode() * 31) + this.logStatus.hashCode()) * 31) + this.date.hashCode()) * 31) + this.timestamp.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SyncableLog) {
            return false
        }
        return this.id == other.id && this.logStatus == other.logStatus && this.date == other.date && this.timestamp == other.timestamp
    }
}
