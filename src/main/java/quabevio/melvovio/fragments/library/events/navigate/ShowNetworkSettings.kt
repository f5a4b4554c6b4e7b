package quabevio.melvovio.fragments.library.events.navigate

/**
 * Open network settings dialog.
 */
class ShowNetworkSettings {
}
