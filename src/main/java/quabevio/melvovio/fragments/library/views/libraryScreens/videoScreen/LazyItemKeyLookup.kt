package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

// Maps a grid index to the key of the item at that index.
internal class LazyItemKeyLookup(
  private val key: (Any?) -> Any,
  private val items: List<Any?>) : (Int) -> Any {
  /**
   * Throws if index is outside items; the grid only asks for indices below its item count.
   */
  public override fun invoke(index: Int): Any = key.invoke(items.get(index))
}
