/*
 * Supplies two themed composable blocks: a single line of text showing the R.string.search
 * resource, and a Search icon. Both read their colors from QuabeVioTheme at composition time, so
 * they follow whichever theme is active.
 */
package quabevio.melvovio.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The text is capped at one line with an ellipsis, so a long translation is cut off rather than
 * wrapped; the size is fixed at 18 sp.
 */
@get:Composable
internal val searchLambda1: @Composable() (() -> Unit)
    get() = {
        Text(
            text = stringResource(id = R.string.search),
            color = QuabeVioTheme.colors.otBlackOrWhite61,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }

/**
 * The null contentDescription makes accessibility services skip the icon, and the 16 dp padding on
 * every side adds to its layout size.
 */
@get:Composable
internal val searchLambda2: @Composable() (() -> Unit)
    get() = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.padding(all = 16.dp),
            tint = QuabeVioTheme.colors.otBlackOrWhite8A,
        )
    }
