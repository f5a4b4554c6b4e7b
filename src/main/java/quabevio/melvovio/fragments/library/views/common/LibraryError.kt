/*
 * Shows a full-screen, centred error state for when the store can't be reached: an icon, two
 * message lines, a hint and a retry button, stacked in one Column in declaration order. The only
 * behaviour is the button, which invokes the caller's callback.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The default callback does nothing, so the retry button is inert unless the caller supplies a
 * handler.
 */
@Composable
fun LibraryStoreConnectionError(onRedirectToNetworkConnection: () -> Unit = { }) {
    // fillMaxSize with centred arrangement and alignment places the whole stack in the middle of
    // the available space.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // A null contentDescription makes the icon decorative for screen readers.
        Icon(
            painter = painterResource(id = R.drawable.ic_failed_connection_icon),
            contentDescription = null,
            tint = QuabeVioTheme.colors.otThemedText
        )

        // The resource is formatted with an empty string as its one argument, so any placeholder
        // in it renders as nothing.
        Text(
            text = stringResource(id = R.string.store_unable_to_connect, ""),
            color = QuabeVioTheme.colors.otThemedText,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            letterSpacing = 0.sp,
            textAlign = TextAlign.Center
        )

        // Same styling as the line above except SemiBold weight, setting the store name apart.
        Text(
            text = stringResource(id = R.string.olive_tree_store),
            color = QuabeVioTheme.colors.otThemedText,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            letterSpacing = 0.sp,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(50.dp))
        Text(
            text = stringResource(R.string.store_turn_on_cellular_data),
            color = QuabeVioTheme.colors.otThemedText,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            letterSpacing = 0.sp,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(12.dp))

        // onClick passes the callback straight through; 20.dp horizontal padding widens the button
        // around its text.
        OTButton(
            buttonText = stringResource(id = R.string.messages_retry),
            onClick = onRedirectToNetworkConnection,
            modifier = Modifier,
            contentPadding = PaddingValues(horizontal = 20.dp)
        )
    }
}
