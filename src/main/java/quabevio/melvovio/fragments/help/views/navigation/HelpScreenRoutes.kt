/*
 * Defines a closed set of help destinations, each holding a fixed route string; only the email
 * support destination takes arguments, appended to its route as two boolean path segments.
 */
package quabevio.melvovio.fragments.help.views.navigation

sealed class HelpScreenRoutes(val route: String) {

    data object MissingPurchaseScreen : HelpScreenRoutes("missing_purchase_screen")
    data object EmailSupportScreen : HelpScreenRoutes("email_support_screen") {
        /**
         * These constants hold the argument names, not their values.
         */
        const val canFetchCoreData = "canFetchCoreData"
        const val sendDiagnostics = "sendDiagnostics"
        /**
         * Segments go in a fixed order, canFetchCoreData then sendDiagnostics, so withArgs(true,
         * false) yields "email_support_screen/true/false".
         */
        fun withArgs(canFetchCoreData: Boolean, sendDiagnostics: Boolean): String {
            return "$route/${canFetchCoreData}/${sendDiagnostics}"
        }
    }
    data object AboutUsScreen : HelpScreenRoutes("about_us_screen")
    data object SoftwareLicensesScreen : HelpScreenRoutes("software_licenses_screen")
    data object ToolbarCoversText : HelpScreenRoutes("toolbar_covers_text")
    data object UsingAudio : HelpScreenRoutes("help_using_audio")
    data object StorageError : HelpScreenRoutes("storage_error_screen")
    data object DiagnosticsMenuScreen : HelpScreenRoutes("diagnostics_menu_screen")
    data object AnnotationUpdater : HelpScreenRoutes("annotation_updater_screen")
    data object HelpMenuScreen : HelpScreenRoutes("help_menu_screen")
    data object SupportCommandsScreen : HelpScreenRoutes("support_commands_screen")
}
