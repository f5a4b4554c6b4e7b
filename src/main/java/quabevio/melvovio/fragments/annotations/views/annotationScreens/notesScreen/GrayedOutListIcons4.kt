/*
 * Supplies a callback that does nothing, for any () -> Unit slot.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

internal object GrayedOutListIcons4 : () -> Unit {
  override fun invoke() {
    // No-op
  }
}
