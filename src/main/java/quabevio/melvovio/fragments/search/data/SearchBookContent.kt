/*
 * One search outcome: per-section results plus the total hit count.
 */
package quabevio.melvovio.fragments.search.data

data class SearchBookContent(
    val results: List<SearchBookContentResults>,
    val numHits: Long,
)
