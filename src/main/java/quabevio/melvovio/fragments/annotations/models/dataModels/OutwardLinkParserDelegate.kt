/*
 * Records reported outward links in a set and passes each one to the callback.
 * resetOutwardLinksFound empties the set.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

class OutwardLinkParserDelegate(private val onOutwardLinkFound: (OutwardLink) -> Unit) : IOutwardLinkParserDelegate {
    private val mutableOutwardLinksFound = mutableSetOf<OutwardLink>()
    val outwardLinksFound: Set<OutwardLink>
        get() = mutableOutwardLinksFound

    override fun didFindOutwardLink(outwardLink: OutwardLink) {
        // Equal links are stored only once, but the callback still fires every time.
        mutableOutwardLinksFound.add(outwardLink)
        onOutwardLinkFound(outwardLink)
    }

    fun resetOutwardLinksFound() = mutableOutwardLinksFound.clear()
}
