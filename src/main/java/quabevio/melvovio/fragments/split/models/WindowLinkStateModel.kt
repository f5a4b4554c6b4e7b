/*
 * Bundles the link state between the split windows with the flows that gate the link control, the
 * two tutorial flags and the callbacks for toggling the link and marking each tutorial as shown.
 */
package quabevio.melvovio.fragments.split.models

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

data class WindowLinkStateModel (
    val windowLinkState: StateFlow<WindowLinkEnum>,
    val bothHaveVerseData: Flow<Boolean>,
    val windowLinkEnabled: Flow<Boolean>,
    val showBreakLinkTutorial: Boolean,
    val showRelinkTutorial: Boolean,
    val onWindowLinkToggled: () -> Unit,
    val onBreakLinkTutorialShown: () -> Unit,
    val onRelinkTutorialShown: () -> Unit,
)
