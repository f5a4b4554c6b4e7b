/*
 * Names the picker route and its two path argument keys, and withArgs fills them in to navigate
 * there.
 */
package quabevio.melvovio.common.verseChooser.views.navigation

sealed class VerseChooserRoutes(
    val route: String
) {
    data object VerseChooserPickerRoute: VerseChooserRoutes("verse_chooser_picker_route"){
        const val windowId = "windowId"
        const val productId = "productId"
        fun withArgs(windowId: Int, productId: Long) = "$route/$windowId/$productId"
    }
}
