/*
 * Sealed root of the close and open popup events, so `when` expressions over them can be
 * exhaustive.
 */
package quabevio.melvovio.fragments.main.data

sealed interface IOpenMainViewPopupEvents
