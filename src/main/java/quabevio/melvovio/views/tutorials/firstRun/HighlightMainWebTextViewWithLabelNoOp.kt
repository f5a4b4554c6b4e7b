/*
 * Holds an empty lambda; being private, only this file can reach it.
 */
package quabevio.melvovio.views.tutorials.firstRun

private val HighlightMainWebTextViewWithLabelNoOp: () -> Unit = {}
