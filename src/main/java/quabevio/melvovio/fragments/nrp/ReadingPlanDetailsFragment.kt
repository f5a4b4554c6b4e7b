/*
 * Constants: a calendar-lock key string and a cross-fade duration of 400.
 */
package quabevio.melvovio.fragments.nrp

const val IS_CALENDAR_LOCKED = "IS_CALENDAR_LOCKED"

const val IMAGE_CROSS_FADE_DURATION = 400L
