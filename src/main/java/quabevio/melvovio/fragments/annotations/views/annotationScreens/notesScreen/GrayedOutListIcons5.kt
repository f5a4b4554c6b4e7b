/*
 * A singleton no-op callback; invoking it changes no state and returns Unit.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

internal object GrayedOutListIcons5 : () -> Unit {
  override fun invoke() {
    // No-op
  }
}
