/*
 * Integer codes for the three sort choices: date, title, verse.
 */
package quabevio.melvovio.fragments.annotations

const val DATE: Int = 0

const val TITLE: Int = 1

const val VERSE: Int = 2
