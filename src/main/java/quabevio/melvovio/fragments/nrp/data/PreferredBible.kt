/*
 * Open, titled product entry whose isSelected flag is mutable.
 */
package quabevio.melvovio.fragments.nrp.data

open class PreferredBible(
    val title: String,
    val productId: Long,
    var isSelected: Boolean
)
