/*
 * A product form identified by its string type, as ProductFormEnum supplies.
 */
package quabevio.melvovio.store.data

interface IProductForm {
    val type: String
}
