/*
 * Draws the app's top bars as Compose functions: each stacks a bar of fixed or minimum height
 * above either a Divider or a 5dp gradient shadow from TopBarShadow, which delegates to
 * CustomVerticalShadow. Box-based bars pin the back icon to the start and centre a String header
 * in the padded bar, while Row-based bars lay out the icon, header and action content in order
 * with SpaceBetween. Every back icon except the one in SplitWindowTopBar goes through the same
 * remembered flag, which is set before onBackPressed runs. Overloads differ by the header's type
 * (String or composable slot) and by the scope handed to the action slot.
 */
package quabevio.melvovio.common

import androidx.compose.foundation.ExperimentalFoundationApi
import android.content.res.Configuration

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

/*
    Top bars with a back arrow, an optional header and optional action content.
    The back arrow keeps an "already pressed" state so that repeated taps do not
    trigger onBackPressed more than once.
 */

@Composable
fun BasicTopBarWithDividerAndActionButton(
    header: String? = null,
    onBackPressed: () -> Unit = {},
    icon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    toolbarBgColor: Color = QuabeVioTheme.colors.otToolbarBackground,
    actionButton: @Composable BoxScope.() -> Unit = {},
    topBarHeight: Dp = 56.dp,
    allowOnlyOneTap: Boolean = true
) {
    // With allowOnlyOneTap false the guard below never latches, so each tap calls onBackPressed;
    // with the default true only the first tap does. The Box stacks its children, so the header is
    // centred over the whole padded bar whatever the icon's width.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // absolutePadding adds 16dp on the left only, in every layout direction. In a 360dp-wide
        // bar the content area spans 16dp to 360dp, so the centred header sits at 188dp, 8dp right
        // of the screen's centre.
        Box(
            modifier = Modifier
                .background(toolbarBgColor)
                .fillMaxWidth()
                .height(topBarHeight)
                .absolutePadding(16.dp, 0.dp, 0.dp, 0.dp)
        ) {
            // Remembered without keys, the flag survives recomposition but starts again as false
            // when this bar leaves and re-enters the composition; nothing here resets it
            // otherwise.
            var alreadyPressed = remember { mutableStateOf(false) }
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .clickable(onClick = {
                        if (!alreadyPressed.value) {
                            // Storing allowOnlyOneTap rather than true is what makes the guard
                            // optional, since false leaves the flag clear. It is written before
                            // the callback, so when allowOnlyOneTap is true a throwing
                            // onBackPressed still leaves later taps ignored.
                            alreadyPressed.value = allowOnlyOneTap
                            onBackPressed()
                        }
                    }),
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
            if (header != null) {
                Text(
                    modifier = Modifier
                        .align(Alignment.Center),
                    text = header,
                    color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                    fontSize = 18.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    textAlign = TextAlign.Center
                )
            }
            // actionButton runs in BoxScope after the icon and header, so it draws over them.
            // Unless it aligns itself, for example with Alignment.CenterEnd, it lands at the Box's
            // default top-start corner, on the same start edge as the back icon.
            actionButton()
        }
        // The Divider sits outside the coloured Box, so it is not painted with toolbarBgColor and
        // adds its own height below topBarHeight.
        Divider(
            modifier = Modifier,
            color = QuabeVioTheme.colors.otDrawerDivider
        )
    }
}

/**
 * Gives callers a bare 56dp slot with the standard 16dp left inset and the shadow beneath. A call
 * written as BasicTopBarWithShadow { ... } resolves here, because a trailing lambda binds to the
 * last parameter, and in the other overload that parameter is an ImageVector.
 */
@Composable
fun BasicTopBarWithShadow(
    topBarContent: @Composable () -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .absolutePadding(16.dp, 0.dp, 0.dp, 0.dp),
        ) {
            // topBarContent gets no BoxScope, so it cannot call align and its children are placed
            // at the Box's top-start after the inset.
            topBarContent()
        }
        TopBarShadow()
    }
}

/**
 * @param actionButton composable placed at the end of the top bar row
 * */
@Composable
fun BasicTopBarWithShadowAndActionButton(
    header: String,
    onBackPressed: () -> Unit = {},
    icon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    actionButton: @Composable RowScope.() -> Unit = {},
) {
    // The Text takes weight 1, so it absorbs all width left over after the icon and actionButton,
    // and SpaceBetween has no slack to spread. The header is therefore centred between them rather
    // than on the screen. For example, with a 24dp icon and 48dp of actions in a 360dp row with a
    // 16dp left inset, the header spans 40dp to 312dp and centres at 176dp.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .absolutePadding(16.dp, 0.dp, 0.dp, 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            var alreadyPressed = remember { mutableStateOf(false) }
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .clickable(onClick = {
                        if (!alreadyPressed.value) {
                            // This overload has no allowOnlyOneTap parameter, so the flag always
                            // latches after the first tap.
                            alreadyPressed.value = true
                            onBackPressed()
                        }
                    }),
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
            Text(
                modifier = Modifier
                    .weight(1.0F),
                text = header,
                color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center
            )
            // Because the header is weighted, an empty actionButton just lets the header run to
            // the right edge. actionButton children receive RowScope and may take weight
            // themselves.
            actionButton()
        }
        TopBarShadow()
    }
}

/**
 * Same Box layout as the String overload with the Divider, but with no background, no action slot
 * and the gradient shadow in place of a Divider. No background is drawn, so whatever lies beneath
 * shows through the bar.
 */
@Composable
fun BasicTopBarWithShadow(
    header: String? = null,
    onBackPressed: () -> Unit = {},
    icon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .absolutePadding(16.dp, 0.dp, 0.dp, 0.dp)
        ) {
            var alreadyPressed = remember { mutableStateOf(false) }
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .clickable(onClick = {
                        if (!alreadyPressed.value) {
                            alreadyPressed.value = true
                            onBackPressed()
                        }
                    }),
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
            // With a null header only the back icon is drawn; the bar keeps its 56dp height either
            // way.
            if (header != null) {
                Text(
                    modifier = Modifier
                        .align(Alignment.Center),
                    text = header,
                    color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                    fontSize = 18.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    textAlign = TextAlign.Center
                )
            }
        }
        TopBarShadow()
    }
}

/**
 * @param actionButton composable placed at the end of the top bar row
 * @param header composable placed between the back arrow and the action button
 * */
@Composable
fun BasicTopBarWithShadowAndActionButton(
    header: @Composable RowScope.() -> Unit = {},
    onBackPressed: () -> Unit = {},
    icon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    actionButton: @Composable RowScope.() -> Unit = {},
) {
    // heightIn(56.dp) sets a minimum, not a fixed height, so a header or actionButton taller than
    // 56dp grows the bar and pushes the shadow down with it.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(56.dp)
                .absolutePadding(16.dp, 0.dp, 0.dp, 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            var alreadyPressed = remember { mutableStateOf(false) }
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .clickable(onClick = {
                        if (!alreadyPressed.value) {
                            alreadyPressed.value = true
                            onBackPressed()
                        }
                    }),
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
            // Neither slot has weight, so SpaceBetween keeps the icon at the start, actionButton
            // at the end and the header midway through the leftover space. If both slots are
            // empty, the icon sits alone at the start.
            header()
            actionButton()
        }
        TopBarShadow()
    }
}

/**
 * Row counterpart of the first overload: header is a nullable composable slot and actionButton
 * gets RowScope, while toolbarBgColor, topBarHeight and allowOnlyOneTap behave as they do there.
 */
@Composable
fun BasicTopBarWithDividerAndActionButton(
    header: (@Composable RowScope.() -> Unit)? = null,
    onBackPressed: () -> Unit = {},
    icon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    toolbarBgColor: Color = QuabeVioTheme.colors.otToolbarBackground,
    actionButton: @Composable RowScope.() -> Unit = {},
    topBarHeight: Dp = 56.dp,
    allowOnlyOneTap: Boolean = true,
) {

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .background(toolbarBgColor)
                .fillMaxWidth()
                .height(topBarHeight)
                .absolutePadding(16.dp, 0.dp, 0.dp, 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            var alreadyPressed = remember { mutableStateOf(false) }
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .clickable(onClick = {
                        if (!alreadyPressed.value) {
                            alreadyPressed.value = allowOnlyOneTap
                            onBackPressed()
                        }
                    }),
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
            // A null header differs from an empty one only in skipping the call; either way
            // SpaceBetween then puts the icon and actionButton at opposite ends.
            if (header != null) {
                header()
            }
            actionButton()
        }
        Divider(
            modifier = Modifier,
            color = QuabeVioTheme.colors.otDrawerDivider
        )
    }
}

/**
 * Matches the colour, 18sp size, font and centre alignment of the String headers above, for use
 * inside the composable header slots. It sets no modifier, so its size and position come from the
 * calling layout.
 */
@Composable
fun BasicAppTopBarText(
    header: String
) {
    Text(
        text = header,
        color = QuabeVioTheme.colors.otBlackOrWhiteB3,
        fontSize = 18.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Center
    )
}

/**
 * A fixed 56dp Box bar with the background colour and Divider of the action-button variant, but
 * with no action slot, and its guard always latches after the first tap.
 */
@Composable
fun BasicTopBarWithDivider(
    header: String? = null,
    onBackPressed: () -> Unit = {},
    icon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    toolbarBgColor: Color = QuabeVioTheme.colors.otToolbarBackground
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .background(toolbarBgColor)
                .fillMaxWidth()
                .height(56.dp)
                .absolutePadding(16.dp, 0.dp, 0.dp, 0.dp)
        ) {
            var alreadyPressed = remember { mutableStateOf(false) }
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .clickable(onClick = {
                        if (!alreadyPressed.value) {
                            alreadyPressed.value = true
                            onBackPressed()
                        }
                    }),
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
            if (header != null) {
                Text(
                    modifier = Modifier
                        .align(Alignment.Center),
                    text = header,
                    color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                    fontSize = 18.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    textAlign = TextAlign.Center
                )
            }
        }
        Divider(
            modifier = Modifier,
            color = QuabeVioTheme.colors.otDrawerDivider
        )
    }
}

/**
 * Symmetric 16dp horizontal padding here, unlike the left-only inset elsewhere, keeps the search
 * icon 16dp from the right edge at CenterEnd while the header centres on the full bar width.
 */
@Composable
fun BasicTopBarWithShadowAndSearch(
    header: String,
    onBackPressed: () -> Unit = {},
    onSearchPressed: () -> Unit = {},
) {

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp)
        ) {
            var alreadyPressed = remember { mutableStateOf(false) }
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .clickable(onClick = {
                        if (!alreadyPressed.value) {
                            alreadyPressed.value = true
                            onBackPressed()
                        }
                    }),
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
            Text(
                modifier = Modifier
                    .align(Alignment.Center),
                text = header,
                color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Center
            )
            // The painter comes from the theme's icon resource id. The search icon has no guard,
            // so every tap calls onSearchPressed, and unlike the back icon it carries a content
            // description from string resources.
            val searchIcon = painterResource(QuabeVioTheme.icons.otSearch)
            Icon(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .clickable(onClick = onSearchPressed),
                painter = searchIcon,
                contentDescription = stringResource(R.string.search),
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
        }
        TopBarShadow()
    }
}


/**
 * Draws a full-width strip 5dp high whose colour runs from topColor at its top edge to bottomColor
 * at its bottom edge, using Brush.verticalGradient.
 */
@Composable
fun CustomVerticalShadow(topColor: Color, bottomColor: Color) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(5.dp)
            .background(
                Brush.verticalGradient(
                    listOf(
                        topColor,
                        bottomColor
                    )
                )
            )
    )
}

/**
 * Title bar for a split window pane: an optional back arrow or a 16dp spacer, a single-line title
 * and, in portrait only, a drag handle that reports taps, double taps and vertical drags to the
 * caller.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SplitWindowTopBar(
    showBackArrow: Boolean,
    title: String,
    onHandleClicked: () -> Unit,
    onHandleDoubleClicked: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragStopped: (Float) -> Unit,
    onBackPressed: () -> Unit = {}
) {
    // Reading LocalConfiguration.current makes this composable recompose when the configuration
    // changes, so the handle appears or disappears on rotation.
    val configuration = LocalConfiguration.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 60.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // This back arrow has no alreadyPressed guard, so each tap calls onBackPressed. clickable
        // comes before absolutePadding, so the 16dp inset is part of the touch target.
        if (showBackArrow) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
                modifier = Modifier
                    .clickable(onClick = onBackPressed)
                    .absolutePadding(16.dp, 0.dp, 0.dp, 0.dp),
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
        } else {
            Spacer(modifier = Modifier.width(16.dp))
        }
        // With SpaceBetween the title sits midway in the free space between the start element and
        // the handle or spacer, not at the row's centre. maxLines 1 with Ellipsis cuts a long
        // title to one line.
        Text(
            text = title,
            color = QuabeVioTheme.colors.otTertiaryForeground,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The drag handle is only shown in portrait orientation
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Paired with indication = null below, so the handle shows no ripple. Because it is
            // remembered inside the portrait branch, it is dropped in landscape and created anew
            // after rotating back.
            val interactionSource = remember { MutableInteractionSource() }

            // With onDoubleClick set, combinedClickable holds back onHandleClicked until the
            // double-tap timeout passes, so a double tap calls only onHandleDoubleClicked.
            // draggable feeds onDrag the vertical delta in pixels for each move. The onDragStopped
            // wrapper adapts the plain callback to the suspend lambda that draggable expects and
            // passes on the release velocity.
            Icon(
                imageVector = Icons.Filled.DragHandle,
                contentDescription = null,
                modifier = Modifier
                    .combinedClickable(
                        indication = null,
                        interactionSource = interactionSource,
                        onClick = onHandleClicked,
                        onDoubleClick = onHandleDoubleClicked
                    )
                    .draggable(
                        state = rememberDraggableState(onDrag),
                        orientation = Orientation.Vertical,
                        onDragStopped = { onDragStopped(it) }
                    )
                    .absolutePadding(5.dp, 0.dp, 16.dp, 0.dp),
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
        } else {
            // In landscape the 5dp spacer stands in as a third child, so SpaceBetween does not
            // push the title to the far end.
            Spacer(modifier = Modifier.width(5.dp))
        }
    }
}

/**
 * Shared shadow under the bars with a shadow, fading from OT_BLACK_1_24 at the bar's edge to
 * OT_TRANSPARENT.
 */
@Composable
fun TopBarShadow() {
    CustomVerticalShadow(
        topColor = MelvoVioCustomColors.OT_BLACK_1_24,
        bottomColor = MelvoVioCustomColors.OT_TRANSPARENT
    )
}

/**
 * Start-aligned bar: the back icon, a 20dp gap, then the header. With allowOnlyOneTap false the
 * guard flag stays clear, so every tap calls onBackPressed.
 */
@Composable
fun TopBarWithBackArrow(
    header: String,
    onBackPressed: () -> Unit,
    allowOnlyOneTap: Boolean = true,
    onHeaderClicked: (() -> Unit)? = null
) {
    Row(
        modifier = Modifier
            .height(56.dp)
            .padding(horizontal = 16.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        var alreadyPressed = remember { mutableStateOf(false) }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            modifier = Modifier
                .clickable(onClick = {
                    if (!alreadyPressed.value) {
                        alreadyPressed.value = allowOnlyOneTap;
                        onBackPressed()
                    };
                }),
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3
        )
        Spacer(modifier = Modifier.width(20.dp))

        // The header becomes clickable, with tap indication and click semantics, only when
        // onHeaderClicked is non-null; with null the plain Modifier leaves it as static text.
        Text(
            modifier = if (onHeaderClicked != null) {
                Modifier
                    .clickable { onHeaderClicked() }
            } else {
                Modifier
            },
            text = header,
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Like TopBarWithBackArrow, but the header takes weight 1 so trailingIcon is pushed to the end,
 * and the guard always latches.
 */
@Composable
fun TopBarWithBackArrowAndTrailingIcon(
    header: String,
    onBackPressed: () -> Unit,
    onHeaderClicked: () -> Unit = {},
    trailingIcon: @Composable () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        var alreadyPressed = remember { mutableStateOf(false) }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            modifier = Modifier
                .clickable(onClick = {
                    if (!alreadyPressed.value) {
                        alreadyPressed.value = true;
                        onBackPressed()
                    }; // only the first tap calls onBackPressed
                }),
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3
        )
        Spacer(modifier = Modifier.width(20.dp))
        // The header is always clickable, even with the empty default onHeaderClicked, so it shows
        // tap indication. Weight 1 makes TextAlign.Center centre the text in the gap between the
        // 20dp spacer and trailingIcon.
        Text(
            modifier = Modifier
                .clickable { onHeaderClicked() }
                .weight(1f),
            text = header,
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center
        )
        // trailingIcon comes after the weighted header, yet it is measured first, so it keeps its
        // own width at the end of the row.
        trailingIcon();
    }
}
