/*
 * Draws the main screen's top toolbar and its parts in Jetpack Compose. MainToolbar collects the
 * view model's view-state flow, then collects each flow inside that state with a default value,
 * slides the bar in or out from the top and hands the state objects to MainToolbarContainer.
 * MainMenuIcon is a clickable icon with an optional count badge that reports its window bounds
 * through a callback. OverflowDropdownMenuItem reuses it in a dropdown row whose colors animate
 * while pressed. VerseChooser draws the verse-selection strip, reports where its label and
 * study-center button sit, and shows either that button or a lock toggle.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.Card
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.accentColor
import unnamed.foregroundForAccentColor

/**
 * Square icon button; onPositionRect lets a caller learn where the icon sits on screen, and
 * defaults to doing nothing.
 */
@Composable
internal fun MainMenuIcon(
    painter: Painter,
    contentDescription: String,
    tint: Color = QuabeVioTheme.colors.otTertiaryForeground,
    badgeCount: Int = 0,
    onClick: () -> Unit,
    onPositionRect: (Rect) -> Unit = {}
) {
    // The click area and the reported bounds both cover the full 48dp square, not just the 24dp
    // icon drawn inside it.
    Row(
        modifier = Modifier
            .size(48.dp)
            .clickable(onClick = onClick)
            .onGloballyPositioned { coordinates ->
                if (coordinates.isAttached) {
                    // Bounds are only read while the coordinates are attached. The callback runs
                    // again on every layout pass that places the icon, so callers may receive the
                    // same rectangle many times.
                    onPositionRect(coordinates.boundsInWindow())
                }
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The badge slot stays empty unless badgeCount is above zero, so the default of 0 draws a
        // plain icon. For example, 3 shows a badge, while 0 or -1 shows none.
        BadgedBox(
            badge = {
                if (badgeCount > 0) {
                    // The 7dp top and end padding pull the badge in from the corner of the 48dp
                    // box.
                    Badge(
                        modifier = Modifier
                            .padding(top = 7.dp, end = 7.dp),
                        backgroundColor = QuabeVioTheme.colors.otBadgeColor
                    ) {
                        // MainMenuIconBadgeText returns a function that is invoked at once with
                        // the badge content's RowScope receiver.
                        MainMenuIconBadgeText(badgeCount)(this)
                    }
                }
            }) {
            Icon(
                painter = painter,
                contentDescription = contentDescription,
                modifier = Modifier.size(24.dp),
                tint = tint
            )
        }
    }
}

@Composable
fun MainToolbar(mainToolbarViewModel: IMainToolbarViewModel) {
    val viewStateFlow = mainToolbarViewModel.mainToolbarViewStateFlow
    val viewState = viewStateFlow.collectAsState()

    // Until each inner flow first emits, the toolbar uses these defaults: a badge count of 0, an
    // empty label, visible, unlocked, ribbon off and study center closed.
    val badgeCount = viewState.value.badgeCount.collectAsState(initial = 0)
    val verseChooserLabelText = viewState.value.verseChooserLabel.collectAsState(initial = "")
    // Only visibility is unwrapped here, because AnimatedVisibility needs a Boolean. The other
    // values stay State objects and are passed down, so they are read further down the tree.
    val toolbarVisible by viewState.value.toolbarVisible.collectAsState(initial = true)
    val locked = viewState.value.locked.collectAsState(initial = false)
    val ribbonActive = viewState.value.ribbonActive.collectAsState(initial = false)
    val studyCenterOpened = viewState.value.studyCenterOpened.collectAsState(initial = false)

    val configuration = LocalConfiguration.current

    // Both offsets are the negative of the bar's own height, so it slides down from above when
    // shown and back up when hidden. For a 56px bar, it starts at y = -56 and ends at 0.
    AnimatedVisibility(
        visible = toolbarVisible,
        enter = slideInVertically(
            initialOffsetY = { height: Int -> -height }
        ),
        exit = slideOutVertically(targetOffsetY = { height: Int -> -height })
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth(),
            color = QuabeVioTheme.colors.otToolbarBackground
        ) {

            // MainToolbarContainer returns a composable function, which the trailing () invokes
            // inside the Surface.
            MainToolbarContainer(
                configuration,
                badgeCount,
                mainToolbarViewModel,
                ribbonActive,
                studyCenterOpened,
                locked,
                verseChooserLabelText
            )()
        }
    }
}

/**
 * Dropdown row with an icon and a one-line label whose colors follow the press state.
 */
@Composable
internal fun OverflowDropdownMenuItem(
    painter: Painter,
    contentDescription: String,
    onClick: () -> Unit,
    tint: Color = QuabeVioTheme.colors.otTertiaryForeground
) {
    // The same source is given to DropdownMenuItem, so presses on the item drive isPressed.
    // remember keeps one instance across recompositions, so the press state is not lost.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // While the row is pressed, the background moves to the accent color and back again when
    // released. The text and icon colors below follow the same pressed flag.
    val bgColor by animateColorAsState(
        if (isPressed) accentColor(QuabeVioTheme) else QuabeVioTheme.colors.otTertiaryBackground,
        label = "bg_indicator"
    )
    val ddFgColor by animateColorAsState(
        if (isPressed) foregroundForAccentColor(QuabeVioTheme) else QuabeVioTheme.colors.otTertiaryForeground,
        label = "fgcolor animation"
    )
    val ddIconFgColor by animateColorAsState(
        if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else tint,
        label = "fgcolor animation"
    )

    DropdownMenuItem(
        modifier = Modifier.background(bgColor),
        onClick = onClick,
        interactionSource = interactionSource
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon gets the same onClick as the item, so a tap on the icon or on the rest of
            // the row runs the same action. The icon shows no badge, because badgeCount keeps its
            // default of 0.
            MainMenuIcon(
                painter = painter,
                contentDescription = contentDescription,
                tint = ddIconFgColor,
                onClick = onClick
            )
            Spacer(modifier = Modifier.width(5.dp))
            // contentDescription is also the visible label. It is cut to one line with an ellipsis
            // when the menu is too narrow.
            Text(
                text = contentDescription,
                modifier = Modifier.padding(horizontal = 16.dp),
                color = ddFgColor,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * The lock state picks the colors throughout. The two position callbacks report window bounds of
 * the label card and the study-center button.
 */
@Composable
internal fun VerseChooser(
    verseText: String,
    isLocked: Boolean,
    isLandscape: Boolean,
    isStudyCenterShown: Boolean,
    onOpenStudyCenterClicked: () -> Unit,
    onVerseChooserClicked: () -> Unit,
    onLockClicked: () -> Unit,
    setVerseChooserLabelPosition: (Rect) -> Unit,
    setStudyCenterPosition: (Rect) -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = if (isLocked) QuabeVioTheme.colors.otVerseChooserBackgroundLocked else QuabeVioTheme.colors.otVerseChooserBackground,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
                .padding(start = 16.dp, end = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val verseChooserLabelPositionState = remember { mutableStateOf(Offset.Zero) }
            // weight(1f) gives this row all the width left over, which pushes the trailing button
            // row to the end edge.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                // Because the vertical padding comes before clickable and the horizontal padding
                // after it, the 10dp side margins are part of the tap target. The 5dp top and
                // bottom margins are not, so a 36dp strip gives a 26dp-tall target.
                Row(
                    modifier = Modifier
                        .padding(vertical = 5.dp)
                        .fillMaxHeight()
                        .clickable(onClick = onVerseChooserClicked) // Extends clickable area to the entire height
                        .padding(horizontal = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // lineHeight matches fontSize so the caption takes no extra vertical room in
                    // the short strip.
                    Text(
                        text = stringResource(id = R.string.select_verse).uppercase(),
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .align(Alignment.CenterVertically),
                        color = if (isLocked) QuabeVioTheme.colors.otVerseChooserLabelForegroundLocked else QuabeVioTheme.colors.otVerseChooserForeground,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 14.sp
                    )
                    // The card's window bounds go to setVerseChooserLabelPosition each time it is
                    // laid out.
                    Card(
                        modifier = Modifier
                            .height(18.dp)
                            .align(Alignment.CenterVertically)
                            .onGloballyPositioned { coordinates ->
                                verseChooserLabelPositionState.value = coordinates.positionInWindow()
                                setVerseChooserLabelPosition(coordinates.boundsInWindow())
                            },
                        shape = RoundedCornerShape(2.dp),
                        backgroundColor = if (isLocked) QuabeVioTheme.colors.otVerseChooserLabelBackgroundLocked else QuabeVioTheme.colors.otVerseChooserLabelBackground
                    ) {
                        // VerseChooserTextItem returns a composable function, which is invoked
                        // here as the card's content.
                        VerseChooserTextItem(isLocked, verseText)()
                    }
                }
            }
            Row(
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The study-center button appears only in landscape while the study center is
                // closed. In portrait, or once it is open, the lock icon takes its place.
                if (isLandscape && !isStudyCenterShown) {
                    // Bounds are measured before the click modifier and reported only while this
                    // branch is shown. No call is made while the lock icon is displayed.
                    Surface(
                        modifier = Modifier
                            .onGloballyPositioned { coordinates ->
                                setStudyCenterPosition(coordinates.boundsInWindow())
                            }
                            .clickable(onClick = onOpenStudyCenterClicked),
                        color = Color.Transparent,
                    ) {
                        StudyCenterButtonContent(isLocked)()
                    }
                } else {
                    // The icon image switches with the lock state, but the tint uses the label
                    // background color in both states.
                    Icon(
                        painter = painterResource(if (isLocked) QuabeVioTheme.icons.otMenuLocked else QuabeVioTheme.icons.otMenuUnlocked),
                        contentDescription = stringResource(id = R.string.toolbar_lock),
                        modifier = Modifier.clickable(onClick = onLockClicked),
                        tint = QuabeVioTheme.colors.otVerseChooserLabelBackground
                    )
                }
            }
        }
    }
}
