/*
 * A shared callback that does nothing, for slots that need a () -> Unit.
 */
package quabevio.melvovio.common.verseChooser.views

internal object EmptyMultiChooserAction : ()-> Unit {
    override operator fun invoke() { }
}
