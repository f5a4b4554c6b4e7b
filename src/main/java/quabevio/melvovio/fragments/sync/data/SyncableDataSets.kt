/*
 * Describes one syncable data set by numeric id, display label and status code. Equality and
 * hashing use all three fields.
 */
package quabevio.melvovio.fragments.sync.data

data class SyncableDataSets(
    val id: Int,
    val label: String,
    val statusCode: Int
) {

    override fun toString(): String {
        return "SyncableDataSets(id=" + this.id + ", label=" + this.label + ", statusCode=" + this.statusCode + ")"
    }

    override fun hashCode(): Int {
        return (((this.id.hashCode() * 31) + this.label.hashCode()) * 31) + this.statusCode.hashCode()
    }

    /**
     * After the identity shortcut, every field must match. Two entries with the same id but
     * different labels are unequal, which matches hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SyncableDataSets) {
            return false
        }
        val that = other
        return this.id == that.id && this.label == that.label && this.statusCode == that.statusCode
    }
}
