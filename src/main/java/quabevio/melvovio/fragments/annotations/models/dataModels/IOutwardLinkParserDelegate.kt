/*
 * Callback contract through which a parser reports each outward link it finds.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

interface IOutwardLinkParserDelegate {
    fun didFindOutwardLink(outwardLink: OutwardLink)
}
