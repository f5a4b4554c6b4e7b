package quabevio.melvovio.firstRun.views

/**
 * Returns the full width it is given, e.g. 1080 stays 1080.
 */
internal object IdentityOffset: (Int) -> Int {
  override fun invoke(offset: Int): Int {
    return offset
  }
}
