/*
 * Holds one reusable composable that draws the filled Add icon in white with no content
 * description, for use inside a floating add button.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsAnnotationsFABKt {
  internal var addIcon: @Composable () -> Unit = {
      Icon(
         imageVector = Icons.Filled.Add,
         contentDescription = null,
         tint = Color.White
      )
  }
}
