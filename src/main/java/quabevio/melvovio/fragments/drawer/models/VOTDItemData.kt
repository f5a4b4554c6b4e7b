/*
 * Pairs a verse-of-the-day result with its image URL; either may be null.
 */
package quabevio.melvovio.fragments.drawer.models

import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayResult

data class VOTDItemData(val votdResult: VerseOfTheDayResult?, val votdImageUrl: String?)
