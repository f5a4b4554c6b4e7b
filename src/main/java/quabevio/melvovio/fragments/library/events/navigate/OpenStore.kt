package quabevio.melvovio.fragments.library.events.navigate

/**
 * Open Store
 */
class OpenStore {
}
