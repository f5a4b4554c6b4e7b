/*
 * Actions the main view may run on first launch. Each has a dontBeAnnoying flag: true for the
 * interest, ad and subscription entries, false for the rest, including NONE.
 */
package quabevio.melvovio.fragments.main.data

enum class MainViewFirstLaunchActionsEnum(val dontBeAnnoying: Boolean) {
    PRIVACY_POPUP(false),
    REQUEST_NOTIFICATIONS_PERMISSION(false),
    FIRST_RUN_TUTORIAL(false),
    GATHER_INTERESTS(true),
    FULLSCREEN_AD(true),
    SUBSCRIPTION_COMMENTARY_PROMPT(true),
    SUBSCRIPTION_EXPIRED(true),
    SUBSCRIPTION_PITCH_FIRST_RUN_HIDE(true),
    NONE(false)
}
