/*
 * Returns its input unchanged, so a full width of 1080 gives 1080.
 */
package quabevio.melvovio.firstRun.views

internal object IdentityOffsetOut: (Int) -> Int {
  override fun invoke(offset: Int): Int {
    return offset
  }
}
