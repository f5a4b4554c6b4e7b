/*
 * Holds a title together with a mutable list of PreferredBible products.
 */
package quabevio.melvovio.fragments.nrp.data

class NamedGroup(
    val title: String,
    val products: ArrayList<PreferredBible>
)
