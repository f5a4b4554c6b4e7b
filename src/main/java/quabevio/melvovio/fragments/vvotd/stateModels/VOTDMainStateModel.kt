/*
 * Pairs the verses to show with the callback run when one is opened.
 */
package quabevio.melvovio.fragments.vvotd.stateModels

import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayResult

data class VOTDMainStateModel(
    val votdContentResults: List<VerseOfTheDayResult>,
    val onVOTDReadVerse: (VerseOfTheDayResult) -> Unit
)
