/*
 * Compose UI for a main toolbar that slides down from the top edge, with a badged menu icon and a
 * verse chooser bar. MainToolbar collects the view model's state flow, then each flow inside that
 * state, and hands the resulting states to MainToolbarContent inside an animated Surface.
 * MainMenuIcon and VerseChooser report window positions to their callers in two ways: an Offset
 * when clicked, and an android.graphics.Rect each time layout places the element. These Rects are
 * in window pixels. Left and top are positionInWindow truncated to Int, and right and bottom add
 * the measured width and height.
 */
package quabevio.melvovio.fragments.mainToolbar.views

import android.graphics.Rect
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.fragments.mainToolbar.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * A 48dp square tap target with a 24dp icon centred in it. A null tint falls back to the theme's
 * tertiary foreground. onClick receives the window position most recently recorded by layout, not
 * the point that was touched.
 */
@Composable
internal fun MainMenuIcon(
    painter: Painter,
    contentDescription: String,
    tint: Color? = null,
    badgeCount: Int = 0,
    onClick: (Offset) -> Unit,
    onPositionRect: (Rect) -> Unit = {}
) {
    // Remembered across recompositions. It stays Offset.Zero until the first layout pass, so a
    // click before that pass reports zero.
    var windowPosition by remember { mutableStateOf(Offset.Zero) }
    Row(modifier = Modifier
        .size(48.dp)
        .clickable { onClick(windowPosition) }
        .onGloballyPositioned { coords ->
            windowPosition = coords.positionInWindow()
            // Sent on every global positioning. For example, at window position (100.7, 40.2) with
            // a 48x48 px size, this gives Rect(100, 40, 148, 88), because toInt truncates.
            onPositionRect(
                Rect(
                    windowPosition.x.toInt(),
                    windowPosition.y.toInt(),
                    windowPosition.x.toInt() + coords.size.width,
                    windowPosition.y.toInt() + coords.size.height
                )
            )
        }, horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        // The badge slot is always supplied, but it draws nothing when the count is zero or
        // negative, so the icon then shows without a badge.
        BadgedBox(badge = {
            if (badgeCount > 0) {
                Badge(
                    modifier = Modifier.padding(top = 7.dp, end = 7.dp),
                    backgroundColor = QuabeVioTheme.colors.otBadgeColor
                ) {
                    // Drawn only when the count is positive, which is checked just above.
                    MainMenuBadgeContent(badgeCount)
                }
            }
        }) {
            Icon(painter = painter, contentDescription = contentDescription, modifier = Modifier.size(24.dp), tint = tint ?: QuabeVioTheme.colors.otTertiaryForeground)
        }
    }
}

@Composable
fun MainToolbar(mainToolbarViewModel: IMainToolbarViewModel) {

    // Each inner flow is collected with a starting value that is used until that flow first emits:
    // a badge of 0, an empty label, a visible toolbar, unlocked, and both ribbon and study centre
    // off.
    val viewState by mainToolbarViewModel.mainToolbarViewStateFlow.collectAsState()
    // Apart from toolbarVisible, these are kept as State objects and handed on unread, so this
    // composable reads only the visibility value.
    val badgeCount = viewState.badgeCount.collectAsState(0)
    val verseChooserText = viewState.verseChooserLabel.collectAsState("")
    val toolbarVisible by viewState.toolbarVisible.collectAsState(true)
    val toolbarLocked = viewState.locked.collectAsState(false)
    val ribbonActive = viewState.ribbonActive.collectAsState(false)
    val studyCenterShown = viewState.studyCenterOpened.collectAsState(false)
    val localConfig = LocalConfiguration.current

    // The slide offset is the content's full height taken as negative. The toolbar therefore
    // enters from just above its final place and leaves upward.
    AnimatedVisibility(
        visible = toolbarVisible,
        enter = slideInVertically(initialOffsetY = { -it }),
        exit = slideOutVertically(targetOffsetY = { -it })
    ) {
        Surface(modifier = Modifier.fillMaxWidth(), color = QuabeVioTheme.colors.otToolbarBackground) {
            MainToolbarContent(mainToolbarViewModel, toolbarLocked, studyCenterShown, ribbonActive, verseChooserText, badgeCount, localConfig)
        }
    }
}

/**
 * A full-width 36dp bar. The weighted left part holds the clickable verse label. The right part
 * holds a study centre button in landscape and a lock icon otherwise. Colours switch to their
 * locked variants whenever isLocked is true.
 */
@Composable
internal fun VerseChooser(verseText: String, isLocked: Boolean, isLandscape: Boolean, isStudyCenterShown: Boolean, onOpenStudyCenterClicked: () -> Unit,
                 onVerseChooserClicked: (Offset) -> Unit, onLockClicked: () -> Unit, setVerseChooserLabelPosition: (Rect) -> Unit, setStudyCenterPosition: (Rect) -> Unit) {

    Surface(modifier = Modifier.fillMaxWidth(), color = if (isLocked) QuabeVioTheme.colors.otVerseChooserBackgroundLocked else QuabeVioTheme.colors.otVerseChooserBackground) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(36.dp)
                .padding(start = 16.dp, end = 16.dp), verticalAlignment = Alignment.CenterVertically
        ) {
            // The window position of the label card, refreshed on layout. A click anywhere on the
            // left row reports the card's position, not the row's, and reports zero before the
            // first layout.
            var xy by remember { mutableStateOf(Offset.Zero) }
            Row(modifier = Modifier.weight(1f)) {
                // Modifier order matters here. The vertical padding comes before clickable, so it
                // shrinks the tap area. The horizontal padding comes after it, so it insets the
                // content inside the tap area.
                Row(modifier = Modifier
                    .padding(vertical = 5.dp).
                    fillMaxHeight()
                    .clickable { onVerseChooserClicked(xy) }.padding(horizontal = 10.dp)) {
                    Text(
                        text = stringResource(R.string.select_verse).uppercase(),
                        color = if (isLocked) QuabeVioTheme.colors.otVerseChooserLabelForegroundLocked else QuabeVioTheme.colors.otVerseChooserForeground,
                        fontSize = 14.sp, lineHeight = 14.sp, modifier = Modifier
                            .padding(end = 16.dp)
                            .align(Alignment.CenterVertically), fontWeight = FontWeight.SemiBold
                    )
                    Card(
                        modifier = Modifier
                            .height(18.dp)
                            .align(Alignment.CenterVertically)
                            .onGloballyPositioned { coords ->
                                xy = coords.positionInWindow()
                                // Converted to a Rect in the same way as in MainMenuIcon: the
                                // truncated window position plus the card's measured size.
                                setVerseChooserLabelPosition(
                                    Rect(
                                        xy.x.toInt(),
                                        xy.y.toInt(),
                                        xy.x.toInt() + coords.size.width,
                                        xy.y.toInt() + coords.size.height
                                    )
                                )
                            },
                        shape = RoundedCornerShape(2.dp),
                        backgroundColor = if (isLocked) QuabeVioTheme.colors.otVerseChooserLabelBackgroundLocked else QuabeVioTheme.colors.otVerseChooserLabelBackground
                    ) {
                        VerseChooserLabelContent(isLocked, verseText)
                    }
                }
            }
            Row(
                horizontalArrangement = Arrangement.End) {
                // In landscape the study centre button appears only while the study centre is not
                // open, and the right side is otherwise empty. In any other orientation the lock
                // icon always appears.
                if(isLandscape) {
                    if(!isStudyCenterShown)
                        // The bounds are reported only while this button is composed, so
                        // setStudyCenterPosition gets no call while the study centre is shown or
                        // the screen is not landscape.
                        Surface(modifier = Modifier
                            .onGloballyPositioned { coords ->
                                val position = coords.positionInWindow()
                                setStudyCenterPosition(
                                    Rect(
                                        position.x.toInt(),
                                        position.y.toInt(),
                                        position.x.toInt() + coords.size.width,
                                        position.y.toInt() + coords.size.height
                                    )
                                )
                            }
                            .clickable { onOpenStudyCenterClicked() }
                            , color = Color.Transparent) {
                            VerseChooserStudyCenterContent(isLocked)
                        }
                } else{
                    // Shows the locked or unlocked image, tinted with the label background colour.
                    // Tapping it calls onLockClicked without any argument.
                    Icon(
                        painter = painterResource(if (isLocked) QuabeVioTheme.icons.otMenuLocked else QuabeVioTheme.icons.otMenuUnlocked),
                        contentDescription = stringResource(R.string.toolbar_lock),
                        tint = QuabeVioTheme.colors.otVerseChooserLabelBackground, modifier = Modifier
                            .clickable {
                                onLockClicked()
                            })
                }
            }
        }
    }
}

/** The number on the main menu's badge. */
@Composable
private fun MainMenuBadgeContent(badgeCount: Int) {
    // The count is drawn as its plain decimal value in white, with no cap. For example, 120 shows
    // as "120".
    Text(text = badgeCount.toString(), color = Color.White, fontSize = 10.sp)
}

/** The verse chooser's label: the verse shown in the main window. */
@Composable
private fun VerseChooserLabelContent(isLocked: Boolean, verseText: String) {
    // The label colour follows the lock state in the same way as the "select verse" caption. The
    // line height equals the font size, so the text keeps its own line spacing to the type size.
    Text(
        text = verseText,
        color = if (isLocked) QuabeVioTheme.colors.otVerseChooserLabelForegroundLocked else QuabeVioTheme.colors.otVerseChooserForeground,
        fontSize = 12.sp,
        lineHeight = 12.sp,
        modifier = Modifier.padding(horizontal = 4.dp)
    )
}
