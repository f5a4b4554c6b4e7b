/*
 * Link text located by a start offset and an inclusive end offset, for example 10..13.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

data class OutwardLink(val link: String, val startOffset: Int, val endOffsetInclusive: Int)
