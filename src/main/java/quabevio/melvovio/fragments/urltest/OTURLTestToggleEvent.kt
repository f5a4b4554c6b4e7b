/*
 * Carries the visibility flag that OTURLTestSetting.toggle has just stored.
 */
package quabevio.melvovio.fragments.urltest

class OTURLTestToggleEvent(val show: Boolean)
