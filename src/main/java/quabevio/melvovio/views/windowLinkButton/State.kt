package quabevio.melvovio.views.windowLinkButton

/**@property analyticsState -- state name reported in analytics events*/
enum class State(val analyticsState: String) {
    /**
     * The constructor strings are the values analytics sees, so renaming an entry leaves reports
     * unchanged.
     */
    LINKED("soft_linked"), LOCKED("hard_linked"), UNLINKED("soft_unlinked")
}
