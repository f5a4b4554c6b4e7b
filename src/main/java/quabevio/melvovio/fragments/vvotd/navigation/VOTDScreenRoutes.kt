package quabevio.melvovio.fragments.vvotd.navigation

import quabevio.melvovio.fragments.vvotd.repo.VOTDRepo

/**
 * Screen routing for Verse of the Day screens.
 */
sealed class VOTDScreenRoutes(val route: String) {
    /**
     * Main VOTD screen - displays the verse of the day
     */
    object VOTDMainScreen : VOTDScreenRoutes("votd_main_screen") {
        /**
         * These names must match the placeholders in the composable route pattern, or navigation
         * with arguments will not match.
         */
        const val timestampArg = "timestamp"
        const val translationArg = "translation"
        const val sourceArg = "source"
        
        fun withArgs(
            timestamp: Long = System.currentTimeMillis(),
            translation: Int = VOTDRepo.getVOTDTranslation(),
            source: String = "unknown"
        ): String = "$route?$timestampArg=$timestamp&$translationArg=$translation&$sourceArg=$source"
    }
    
    /**
     * VOTD Settings screen - allows user to change VOTD preferences
     */
    object VOTDSettingsScreen : VOTDScreenRoutes("votd_settings_screen")
}
