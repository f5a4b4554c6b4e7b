/*
 * Content-type function that ignores its argument and always returns null.
 */
package quabevio.melvovio.common.verseChooser.views

val VerseChooserNullContentType: (Any?) -> Any? = { null }
