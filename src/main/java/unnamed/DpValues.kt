@file:JvmName("DpValues")

package unnamed

import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Java cannot call the mangled members of the value class Dp (toString-impl, box-impl) nor
// functions that take a Dp (height-3ABfNKs); these take the raw dp value as a float.

fun dpToString(value: Float): String = Dp(value).toString()

fun boxDp(value: Float): Any = Dp(value)

fun heightDp(modifier: Modifier, value: Float): Modifier = modifier.height(value.dp)
