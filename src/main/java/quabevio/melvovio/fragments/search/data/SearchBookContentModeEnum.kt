/*
 * Names two modes for book content search, SUGGESTIONS and RESULTS.
 */
package quabevio.melvovio.fragments.search.data

enum class SearchBookContentModeEnum {
    SUGGESTIONS,
    RESULTS,
}
