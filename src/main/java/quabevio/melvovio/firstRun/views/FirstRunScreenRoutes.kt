/*
 * Lists the first-run flow's navigation destinations as a closed set of objects, each holding its
 * route string; destinations that take arguments append them after the base route, separated by
 * slashes.
 */
package quabevio.melvovio.firstRun.views

sealed class FirstRunScreenRoutes(val route: String) {
    object GatherInterestRoute : FirstRunScreenRoutes("gather_interest")

    object NecessaryDownloadRoute : FirstRunScreenRoutes("necessary_download")

    object FinishFirstRunRoute : FirstRunScreenRoutes("finish_first_run") {
        /**
         * This is the argument's key name; withArgs takes the value itself.
         */
        const val launchedFrom = "launchedFrom"

        fun withArgs(launchedFrom: String) = "$route/$launchedFrom"
    }

    object SubscriptionsLoadingRoute : FirstRunScreenRoutes("subscriptions_loading_route") {
        const val launchedFrom = "launchedFrom"

        fun withArgs(launchedFrom: String) = "$route/$launchedFrom"
    }

    object HelpMeChooseRoute : FirstRunScreenRoutes("help_me_choose")

    object BibleChooserRoute : FirstRunScreenRoutes("bible_chooser")

    object LoginRoute : FirstRunScreenRoutes("login") {
        const val showSkip = "showSkip"
        const val directLogin = "directLogin"

        /**
         * Order is showSkip then directLogin: withArgs(true, false) gives "login/true/false".
         */
        fun withArgs(showSkip: Boolean, directLogin: Boolean) =
            "$route/$showSkip/$directLogin"
    }

    object CreateAccountRoute : FirstRunScreenRoutes("create_account")
}
