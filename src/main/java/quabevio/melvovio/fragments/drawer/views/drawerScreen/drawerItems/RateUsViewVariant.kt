package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

/**
 * The layout RateUs picks for the drawer width: Small for narrow drawers, Large otherwise.
 */
enum class RateUsViewVariant {
    Small,
    Large
}
