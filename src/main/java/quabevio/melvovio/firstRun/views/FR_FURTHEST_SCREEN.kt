/*
 * Ranks first-run screens by order and keeps a process-wide record of the furthest one reached.
 */
package quabevio.melvovio.firstRun.views

enum class FR_FURTHEST_SCREEN(val analyticsName: String, val order: Int) {
    BIBLES("bibles",0),
    INTERESTS("interests",1),
    ACCOUNT("account",2),
    /**
     * DOWNLOADS is declared fourth but has order 6, so it outranks every subscription screen.
     */
    DOWNLOADS("downloads",6),
    SUBSCRIPTION_PURCHASE("subscription_purchase",3),
    SUBSCRIPTION_TRIAL_FLOW("subscription_trial_flow",4),
    SUBSCRIPTION_TRIAL_NOTIFICATION("subscription_trial_notification",5),
    ;

    companion object {
        var furthestScreen: FR_FURTHEST_SCREEN = BIBLES

        fun setFurthest(furthest: FR_FURTHEST_SCREEN) {
            // Only a strictly higher order is kept; e.g. after INTERESTS (1), calling with ACCOUNT
            // (2) updates it.
            if (furthest.order > furthestScreen.order) {
                furthestScreen = furthest
            }
        }
    }
}
