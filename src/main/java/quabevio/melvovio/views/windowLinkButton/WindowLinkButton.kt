/*
 * Opacity levels for the linked, locked and unlinked states, ordered locked above linked above
 * unlinked, plus a preference file name and keys for button visibility, lock states and whether
 * each tutorial has been shown.
 */
package quabevio.melvovio.views.windowLinkButton

const val ALPHA_LINKED = 0.75F // 75% opaque
const val ALPHA_LOCKED = 1.0F // 100% opaque
const val ALPHA_UNLINKED = 0.5F // 50% opaque

/**
 * Private, so only code in this file can use the file name and these keys.
 */
private const val PREFS_FILE = "window_link_button_prefs"

//button visibility
private const val PREF_PARALLEL_BUTTON_VISIBLE = "PREF_PARALLEL_BUTTON_VISIBLE"
private const val PREF_RESOURCE_GUIDE_BUTTON_VISIBLE = "PREF_RESOURCE_GUIDE_BUTTON_VISIBLE"

//lock states / link states
private const val PREF_PARALLEL_LOCKED = "PREF_PARALLEL_LOCKED"
private const val PREF_RELATED_CONTENT_LOCKED = "PREF_RELATED_CONTENT_LOCKED"

//tutorials
private const val PREF_HAS_SHOWN_RELINK_TUTORIAL = "PREF_HAS_SHOWN_RELINK_TUTORIAL"
private const val PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL = "PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL"

private const val DURATION = 300L
