/*
 * Holds one shared string for a single handoff: getAndPurge returns the last value set and resets
 * it to empty.
 */
package quabevio.melvovio.util

class ChartContentHolder {
    companion object {
        private var content: String = ""

        fun getAndPurge(): String {
            val current: String = content
            content = ""
            return current
        }

        fun setContent(content: String) {
            this.content = content
        }
    }
}
