/*
 * Two failure kinds: no network connection, or an invalid code.
 */
package quabevio.melvovio.store.fragments

enum class Failure {

    NoNetwork,

    InvalidCode
}
