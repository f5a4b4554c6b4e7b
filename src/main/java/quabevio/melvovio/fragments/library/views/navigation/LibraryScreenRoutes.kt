/*
 * Defines one fixed route string for each library screen as a sealed set of singleton objects.
 * Screens that take arguments add key-name constants and a withArgs function. That function builds
 * a concrete route by appending values to the base route as path segments, plus a query parameter
 * in one case. Callers get a plain String, so the values must be read back using the same segment
 * order.
 */
package quabevio.melvovio.fragments.library.views.navigation

import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum
import java.util.OptionalInt

/**
 * Because the class is sealed, every library route is declared here, and a when over
 * LibraryScreenRoutes can cover all cases.
 */
sealed class LibraryScreenRoutes(val route: String) {
    data object LibraryGraphRoute : LibraryScreenRoutes("library_graph_route")
    data object MainLibraryScreen : LibraryScreenRoutes("main_library_screen")
    data object SearchScreen : LibraryScreenRoutes("library_search_screen")
    data object VideoScreen : LibraryScreenRoutes("library_video_screen") {
        const val productIdArg = "productId"
        const val sourceArg = "source"
        fun withArgs(productId: Long, source: String): String {
            // Values are joined with slashes, for example productId 7 and source "x" give
            // "library_video_screen/7/x".
            return "$route/$productId/$source"
        }
    }
    data object VideoSearchScreen : LibraryScreenRoutes("library_video_search_screen") {
        const val productIdArg = "productId"
        fun withArgs(productId: Long): String {
            return "$route/$productId"
        }
    }
    data object SettingsScreen : LibraryScreenRoutes("library_settings_screen")
    data object NotificationsScreen : LibraryScreenRoutes("library_notifications_screen")
    data object UpdatesScreen : LibraryScreenRoutes("library_updates_screen")
    data object UnhideScreen : LibraryScreenRoutes("library_unhide_screen")
    data object SubscriptionVolumeScreen : LibraryScreenRoutes("library_subscription_volume_screen") {
        const val productId = "productId"
        /**
         * The Long parameter shadows the constant of the same name, so $productId here inserts the
         * number, not the text "productId".
         */
        fun withArgs(productId: Long): String {
            return "$route/$productId"
        }
    }
    data object SubscriptionVolumeFilterScreen : LibraryScreenRoutes("library_subscription_volume_filter_screen")
    data object SubscriptionVolumePickerScreen : LibraryScreenRoutes("library_subscription_volume_picker_screen") {
        const val productId = "productId"
        fun withArgs(productId: Long): String {
            return "$route/$productId"
        }
    }
    data object BookSetScreen : LibraryScreenRoutes("library_book_set_screen") {
        const val productIdArg = "productId"
        const val optTabIndexArg = "optTabIndexArg"
        fun withArgs(productId: Long, tabIndex: OptionalInt): String {
            // An empty tabIndex becomes -1. Product 42 with no tab gives
            // "library_book_set_screen/42?optTabIndexArg=-1", and tab 2 gives "...=2".
            return "$route/$productId?$optTabIndexArg=${tabIndex.orElse(-1)}"
        }
    }
    data object OffloadResourcesScreen : LibraryScreenRoutes("library_offload_resources_screen")
    data object StorageOverviewScreen : LibraryScreenRoutes("library_storage_overview_screen")
    data object SubscriptionVolumeRenewPreviousScreen : LibraryScreenRoutes("library_subscription_volume_renew_previous_screen")
    data object ManageAudioDataScreen : LibraryScreenRoutes("library_manage_audio_data_screen") {
        const val productIdArg = "productId"
        const val manageAudioDataLayoutVariantArg = "layoutVariant"
        fun withArgs(productId: Long, manageAudioLayoutVariantEnum: ManageAudioLayoutVariantEnum): String {
            // The ordinal depends on the enum's declaration order, so reordering
            // ManageAudioLayoutVariantEnum changes the number this produces.
            return "$route/$productId/${manageAudioLayoutVariantEnum.ordinal}"
        }
    }
}
