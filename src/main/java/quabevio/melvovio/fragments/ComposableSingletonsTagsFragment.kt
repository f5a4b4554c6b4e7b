/*
 * Defines one shared composable lambda that draws a white, filled plus icon for the tag-creation
 * action.
 */
package quabevio.melvovio.fragments

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * As a top-level val, every caller gets the same lambda instance; screen readers announce its
 * contentDescription.
 */
internal val createTagIcon: @Composable () -> Unit = { Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = "create tag",
                tint = Color.White,
            ) }
