/*
 * Sizes of a library image and of the arcs of its download indicator.
 */
package quabevio.melvovio.fragments.library.models

interface ILibraryImage {
    val downloadArcSize: Float
    val downloadOuterArcSize: Float
    val width: Float
    val height: Float

}
