/*
 * Returns null as the content type for any item, ignoring the item.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

internal object NullContentType : (Any?) -> Any? {
  public override fun invoke(item: Any?): Any? {
    return null
  }
}
