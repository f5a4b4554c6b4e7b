/*
 * Tells which measure, reading plan or ebook, produced a progress value.
 */
package quabevio.melvovio.fragments.main.repo

enum class ReadingProgressType {
    READING_PLAN,
    EBOOK
}
