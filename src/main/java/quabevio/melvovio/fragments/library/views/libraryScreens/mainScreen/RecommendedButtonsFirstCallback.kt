package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

// Callback that ignores the item id.
internal object RecommendedButtonsFirstCallback: (Long) -> Unit {
    /**
     * Does nothing, so any id passed in is dropped without effect.
     */
    override fun invoke(id: Long) {
    }

}
