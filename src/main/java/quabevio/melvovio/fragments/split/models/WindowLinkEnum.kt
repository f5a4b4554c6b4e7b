package quabevio.melvovio.fragments.split.models

/** Link status enum between windows. */
enum class WindowLinkEnum(val analyticsName: String) {
    /**
     * The analytics names differ from the constant names, so renaming a constant leaves the
     * reported value unchanged.
     */
    LINKED("soft_linked"),
    LOCKED("hard_linked"),
    UNLINKED("soft_unlinked"),
}
