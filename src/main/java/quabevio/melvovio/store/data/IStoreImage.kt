/*
 * Describes an image by its float width and height.
 */
package quabevio.melvovio.store.data

interface IStoreImage {
    val width: Float
    val height: Float
}
