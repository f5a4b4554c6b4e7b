/*
 * Declares a file-private preference key naming the drawer's marketing banner visibility flag.
 */
package quabevio.melvovio.UXControl.util

private const val KEY_SHOW_MARKETING = "show_banner_marketing"
