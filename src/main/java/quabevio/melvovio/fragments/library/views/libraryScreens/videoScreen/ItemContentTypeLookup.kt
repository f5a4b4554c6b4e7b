package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

// Maps a grid index to the content type of the item at that index.
internal class ItemContentTypeLookup(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>) : (Int) -> Any? {
  /**
   * Passes the item, not the index, to the content type function.
   */
  public override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
