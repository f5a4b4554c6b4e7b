/*
 * Holds two composable lambdas as object fields, each built once through composableLambdaInstance
 * with tracked set to false, so every caller reuses the same instance. The second stacks the
 * quick-settings rows with fixed sample inputs and empty callbacks, so it renders them without any
 * repository or reading state behind them.
 */
package quabevio.melvovio.fragments.displaySettings

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import quabevio.melvovio.fragments.displaySettings.repos.IDisplaySettingsRepo
import quabevio.melvovio.util.ReadingModeThemeEnum

// Composable lambdas shared by DisplaySettingsViews, each created once under a fixed key.
object ComposableSingletonsDisplaySettingsViewsKt {

    // Empty content.
    @Suppress("UNCHECKED_CAST")
    internal var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -598589806,
        tracked = false,
        block = @Composable { }
    ) as Function2<Composer, Int, Unit>

    // Quick settings sections with sample values, separated by dividers.
    @Suppress("UNCHECKED_CAST")
    internal var lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -20717933,
        tracked = false,
        block = @Composable {
            // Column stacks its children top to bottom, so the order of the calls below is the
            // order of the rows on screen.
            Column {
                QuickSettingsFontSize(
                    onIncreaseFontSize = { },
                    onDecreaseFontSize = { }
                )
                // Each Divider separates two neighbouring sections; there are four, one fewer than
                // the five sections.
                Divider()
                // DEFAULT_THEME is passed as a constant, so selecting another theme changes
                // nothing shown here.
                QuickSettingsThemeSelection(
                    currentReadingMode = ReadingModeThemeEnum.DEFAULT_THEME,
                    onThemeSelected = { }
                )
                Divider()
                // Scrolling is fixed at true with an empty toggle, so the control cannot change
                // state.
                QuickSettingsVerticalScrolling(
                    isScrolling = true,
                    onToggleScrolling = { }
                )
                Divider()
                // Both list entries use Typeface.DEFAULT and differ only in display name; the
                // current font is a separate FontModel with the same fields as the first entry.
                QuickSettingsFontChooser(
                    currentTypeFace = IDisplaySettingsRepo.FontModel(
                        displayName = "test",
                        typeface = android.graphics.Typeface.DEFAULT
                    ),
                    availableFontFaces = listOf(
                        IDisplaySettingsRepo.FontModel(
                            displayName = "test",
                            typeface = android.graphics.Typeface.DEFAULT
                        ),
                        IDisplaySettingsRepo.FontModel(
                            displayName = "test2",
                            typeface = android.graphics.Typeface.DEFAULT
                        )
                    ),
                    setFontFace = { }
                )
                Divider()
                // The advanced entry comes last and its click does nothing.
                QuickSettingsAdvanced(
                    onClick = { }
                )
            }
        }
    ) as Function2<Composer, Int, Unit>
}
