/*
 * Four registration stages, in order from NotRegistered through Registered and Downloading to
 * Downloaded.
 */
package quabevio.melvovio.store.fragments

enum class RegisterState {
    NotRegistered,
    Registered,
    Downloading,
    Downloaded,
}
