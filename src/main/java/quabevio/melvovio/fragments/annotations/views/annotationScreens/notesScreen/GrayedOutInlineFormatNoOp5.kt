/*
 * A click handler that does nothing when invoked.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

internal object GrayedOutInlineFormatNoOp5: () -> Unit{ override fun invoke() { /* Do nothing */ } }
