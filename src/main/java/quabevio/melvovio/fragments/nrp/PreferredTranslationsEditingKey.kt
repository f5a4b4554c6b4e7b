/*
 * Declares a top-level string constant that other code in this package uses as a key.
 */
package quabevio.melvovio.fragments.nrp

const val IS_EDITING = "PREFERRED_TRANSLATIONS_IS_EDITING"
