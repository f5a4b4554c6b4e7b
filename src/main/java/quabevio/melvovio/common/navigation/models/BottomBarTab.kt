/*
 * Describes one bottom bar tab: its name string resource, a composable lambda yielding its
 * drawable, its ITabEnum index and its analytics name.
 */
package quabevio.melvovio.common.navigation.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable

import quabevio.melvovio.common.navigation.interfaces.ITabEnum

data class BottomBarTab(
    @StringRes val nameResource: Int,
    @DrawableRes val iconResource: @Composable () -> Int,
    val index: ITabEnum,
    val analyticsName: String
)
