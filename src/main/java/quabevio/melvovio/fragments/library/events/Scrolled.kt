package quabevio.melvovio.fragments.library.events

/**
 * Triggered when user scrolls the library.
 */
class Scrolled
