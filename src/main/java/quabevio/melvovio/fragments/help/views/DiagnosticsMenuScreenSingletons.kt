/*
 * Renders the diagnostics list of global log verbosity choices, one row per level, with a check on
 * the level currently in effect. The current level is read from CoreLogger as lifecycle-aware
 * state. Tapping a row writes the new level back through CoreLogger from a coroutine, so the check
 * moves once the collected value updates.
 */
package quabevio.melvovio.fragments.help.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.R
import quabevio.melvovio.common.CommonRowMenuItemIV
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.logging.CoreLogger
import kotlinx.coroutines.launch

/**
 * Composable lambdas of the diagnostics menu screen that capture nothing, each created once.
 */
internal object DiagnosticsMenuScreenSingletons {
    val lambda_1: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
        ) {
            val coroutineScope = rememberCoroutineScope()
            // Before the first value arrives, the state is -1, which matches no key below, so no
            // row is checked.
            val globalVerbosity = CoreLogger.getGlobalVerbosity().collectAsStateWithLifecycle(initialValue = -1).value
            // mapOf keeps insertion order, so rows show from least verbose (5) to most verbose
            // (1).
            val options = mapOf(
                5 to stringResource(R.string.setting_least),
                4 to stringResource(R.string.setting_less),
                3 to stringResource(R.string.setting_default),
                2 to stringResource(R.string.setting_more),
                1 to stringResource(R.string.setting_most),
            )
            // Counts rows so that dividers go only between entries: with five options, dividers
            // follow rows 0 to 3, which gives four dividers.
            var index = 0
            for ((logLevel, v) in options) {
                val rightIcon = if (globalVerbosity == logLevel) Icons.Default.Check else null
                CommonRowMenuItemIV(
                    v,
                    {
                        // The scope is remembered with this composition, so the write runs outside
                        // the click callback and is cancelled if the screen leaves composition.
                        coroutineScope.launch {
                            CoreLogger.setGlobalVerbosity(logLevel)
                        }
                    },
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    trailingIcon = rightIcon,
                )
                // No divider after the last entry
                if (index != options.size - 1) {
                    OTHorizontalDivider()
                }
                index++
            }
        }
    }
}
