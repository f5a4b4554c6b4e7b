/*
 * Draws the drawer's help row, which calls onDrawerClicked when tapped and is highlighted while it
 * is being pressed. One MutableInteractionSource is shared by clickable and the press-state
 * collector. Presses that clickable records therefore drive isSelected, which picks the target
 * colors that animateColorAsState fades toward. The icon and the text both read the same animated
 * foreground, so they change color together.
 */
package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

import unnamed.accentColor
import unnamed.addSpacer
import unnamed.foregroundForAccentColor
import unnamed.libraryBackgroundColor

@Composable
fun HelpItem(onDrawerClicked: () -> Unit) {
  // remember keeps one source across recompositions; a new source on each pass would lose the
  // press state in progress.
  val interactionSource = remember { MutableInteractionSource() }
  // This is true only while a press is held, and turns false on release or cancel, so the
  // highlight is brief rather than a lasting selection.
  val isSelected by interactionSource.collectIsPressedAsState()

  // For example, pressing sets the target to accentColor and the background fades there from
  // libraryBackgroundColor, then fades back after release.
  val bgColor =
    animateColorAsState(
      targetValue =
        if (isSelected) accentColor(QuabeVioTheme) else libraryBackgroundColor(QuabeVioTheme),
      label = "bgcolor animation",
    )

  val fgColor =
    animateColorAsState(
      targetValue =
        if (isSelected) foregroundForAccentColor(QuabeVioTheme)
        else QuabeVioTheme.colors.otThemedText,
      label = "fgcolor animation",
    )

  Row(
    modifier =
      Modifier.clickable(
          interactionSource = interactionSource,
          indication = LocalIndication.current,
          onClick = onDrawerClicked,
        )
        .background(bgColor.value)
        .absolutePadding(left = 16.dp, top = 15.dp, bottom = 15.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Icon(
      painter = painterResource(id = QuabeVioTheme.icons.otHelpIconDrawer),
      contentDescription = stringResource(R.string.help),
      modifier = Modifier.size(20.dp),
      tint = fgColor.value,
    )
    addSpacer(16f, Modifier)
    Text(
      text = stringResource(R.string.help),
      modifier = Modifier.weight(1f),
      color = fgColor.value,
      fontSize = 18.sp,
      fontFamily = QuabeVioTheme.typography.sourceSansPro,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
    )
  }
}
