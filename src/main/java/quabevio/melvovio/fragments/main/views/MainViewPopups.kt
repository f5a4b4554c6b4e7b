/*
 * Shows the main view's popups from the state held by MainViewPopupListenerViewModel.
 * MainViewPopups reads that state and draws nothing unless showPopup is true and data is non-null.
 * The type of data picks one of three forms: a popup anchored to a target with a pointer triangle
 * (ContentPopupWithTarget hosting MainViewPopup), a dialog form that composes the navigation
 * directly, or a centered popup (CenteredPopup). Each form creates its own nav controller and
 * passes it to the state model through onUpdateNavController inside a LaunchedEffect. The anchored
 * and centered forms dim the screen behind the popup, and a tap on the dimmed area calls the same
 * onDismissPopup that the navigation receives as finish.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.fragments.main.data.IOpenMainViewPopup
import quabevio.melvovio.fragments.main.data.IOpenMainViewPopupWithTarget
import quabevio.melvovio.fragments.main.data.OpenDialogMainPopupView
import quabevio.melvovio.fragments.main.viewmodel.MainViewPopupListenerViewModel
import quabevio.melvovio.fragments.main.views.navigation.MainViewPopupNavigation
import quabevio.melvovio.fragments.reader.view.popups.AbovePointingDown
import quabevio.melvovio.fragments.reader.view.popups.BelowPointingUp
import quabevio.melvovio.fragments.reader.view.popups.LeftPointingRight
import quabevio.melvovio.fragments.reader.view.popups.RightPointingLeft
import quabevio.melvovio.fragments.reader.view.popups.PopupCalculations
import quabevio.melvovio.fragments.reader.view.popups.PopupPlacementEnum
import quabevio.melvovio.fragments.reader.view.popups.PopupSizePreferenceEnum
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * These are upper bounds in dp for the centered popup's width and height, and the smaller of each
 * bound and the safe screen area is used; for example, a 360dp wide screen with no side insets
 * gives min(360, 400) = 360dp.
 */
const val POPUP_MAX_WIDTH_DP = 400f
const val POPUP_MAX_HEIGHT_DP = 600f

/**
 * Draws a full-screen dimmed backdrop that dismisses on tap, and centers the content in a Surface
 * whose size and colour follow popupSizePreferenceEnum.
 */
@Composable
private fun CenteredPopup(
    popupSizePreferenceEnum: PopupSizePreferenceEnum,
    onDismissPopup: () -> Unit,
    content: @Composable () -> Unit
) {
    val contentAlignment = Alignment.Center

    // The interaction source is remembered so it stays the same across recompositions, and
    // indication = null means taps on the backdrop show no ripple.
    val composeDismissPopupInteractionSource = remember {
        MutableInteractionSource()
    }
    val composePopupRootModifier =
        Modifier
            .fillMaxSize()
            .background(QuabeVioTheme.colors.otTutorialDimBgColor)
            .clickable(
                interactionSource = composeDismissPopupInteractionSource,
                indication = null,
                onClick = {
                    onDismissPopup.invoke()
                }
            )

    val popupSafeDrawingInsets = WindowInsets.safeDrawing
    val popupSafeDrawingPaddingValues = popupSafeDrawingInsets.asPaddingValues()
    // The usable height is the screen height minus the top and bottom safe-drawing insets; for
    // example, 800dp - 24dp - 48dp = 728dp.
    val popupContainerMaxHeight =
        LocalConfiguration.current.screenHeightDp.dp -
            popupSafeDrawingPaddingValues.calculateBottomPadding() -
            popupSafeDrawingPaddingValues.calculateTopPadding()

    // Both side insets are subtracted, so the result is the width left between them; a fixed Ltr
    // direction is passed here, unlike ContentPopupWithTarget, which uses the current layout
    // direction.
    val popupContainerMaxWidth =
        LocalConfiguration.current.screenWidthDp.dp -
            popupSafeDrawingPaddingValues.calculateLeftPadding(LayoutDirection.Ltr) -
            popupSafeDrawingPaddingValues.calculateRightPadding(LayoutDirection.Ltr)

    // Width and height share a 200ms tween that starts after a 200ms delay, so any change in the
    // safe area is eased in after a short pause.
    val animationSpec =
        tween<Dp>(
            durationMillis = 200,
            delayMillis = 200
        )

    // The target is the smaller of the usable height and 600dp, so a 728dp usable height animates
    // towards 600dp.
    val height by animateDpAsState(
        targetValue = minOf(popupContainerMaxHeight, POPUP_MAX_HEIGHT_DP.dp),
        animationSpec = animationSpec,
        label = "centered popup height animation"
    )
    val width by animateDpAsState(
        targetValue = minOf(popupContainerMaxWidth, POPUP_MAX_WIDTH_DP.dp),
        animationSpec = animationSpec,
        label = "centered popup width animation"
    )

    // MAX_SIZE pins an opaque popup-background surface to the animated size, while WRAP_CONTENT
    // gives a transparent surface that shrinks to its content and uses the same size only as a
    // cap.
    val (contentBackground, contentContainerModifier) =
        when (popupSizePreferenceEnum) {
            PopupSizePreferenceEnum.MAX_SIZE ->
                QuabeVioTheme.colors.otPopupBackground to
                    Modifier
                        .safeDrawingPadding()
                        .padding(horizontal = 16.dp)
                        .size(width, height)
                        .clickable(enabled = false) { }

            PopupSizePreferenceEnum.WRAP_CONTENT ->
                QuabeVioTheme.colors.otTransparent to
                    Modifier
                        .safeDrawingPadding()
                        .padding(horizontal = 16.dp)
                        .sizeIn(
                            maxWidth = width,
                            maxHeight = height
                        )
                        .clickable(enabled = false) { }
        }

    Box(
        modifier = composePopupRootModifier,
        contentAlignment = contentAlignment
    ) {
        // consumeWindowInsets marks the safe-drawing insets as used, so content inside does not
        // pad for them a second time after safeDrawingPadding has already applied them.
        Surface(
            modifier =
                contentContainerModifier
                    .consumeWindowInsets(popupSafeDrawingInsets),
            shape = RoundedCornerShape(4.dp),
            color = contentBackground,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            content = content
        )
    }
}

/**
 * Anchors a popup near targetOffset, with a pointer triangle aimed at the target.
 * PopupCalculations supplies the popup's size, its offset, the placement it finally chose, and the
 * triangle offsets.
 */
@Composable
fun ContentPopupWithTarget(
    popupContent: @Composable (PopupCalculations) -> Unit,
    targetOffset: Offset,
    optPopupPlacementEnum: PopupPlacementEnum,
    optPopupSizePreference: PopupSizePreferenceEnum,
    onDismissPopup: () -> Unit,
    bgColor: Color
) {
    val density = LocalDensity.current
    val localLayoutDirection = LocalLayoutDirection.current

    val popupSafeDrawingPaddingValues = WindowInsets.safeDrawing.asPaddingValues()
    val popupContainerMaxHeight =
        LocalConfiguration.current.screenHeightDp.dp -
            popupSafeDrawingPaddingValues.calculateBottomPadding() -
            popupSafeDrawingPaddingValues.calculateTopPadding()

    val popupContainerMaxWidth =
        LocalConfiguration.current.screenWidthDp.dp -
            popupSafeDrawingPaddingValues.calculateLeftPadding(localLayoutDirection) -
            popupSafeDrawingPaddingValues.calculateRightPadding(localLayoutDirection)

    // The calculations receive the safe area as plain dp floats through .value, plus a 20f pointer
    // height; popupContent is given this same instance so that the inner content can read its size
    // flow.
    val popupCalculations =
        PopupCalculations(
            target = targetOffset,
            screenWidth = popupContainerMaxWidth.value,
            screenHeight = popupContainerMaxHeight.value,
            trianglePointerHeight = 20f,
            density = density,
            configuration = LocalConfiguration.current,
            optRequestedPlacement = optPopupPlacementEnum,
        )

    // The popup surface, sized from the popup calculations
    val content = @Composable {
        // popupSizeDp is a flow that is collected as state, and each new size is animated over
        // 100ms with no delay.
        val surfaceSize by popupCalculations.popupSizeDp.collectAsStateWithLifecycle()

        val animationSpec =
            tween<Dp>(
                durationMillis = 100,
                delayMillis = 0
            )

        val height by animateDpAsState(
            targetValue = surfaceSize.height,
            animationSpec = animationSpec,
            label = "targeted popup height animation"
        )
        val width by animateDpAsState(
            targetValue = surfaceSize.width,
            animationSpec = animationSpec,
            label = "targeted popup width animation"
        )

        // MAX_SIZE fixes the surface at the animated size, while WRAP_CONTENT lets the content be
        // smaller and only caps it at that size.
        val contentModifier =
            when (optPopupSizePreference) {
                PopupSizePreferenceEnum.MAX_SIZE -> {
                    Modifier
                        .size(width, height)
                }

                PopupSizePreferenceEnum.WRAP_CONTENT -> {
                    Modifier
                        .sizeIn(
                            maxWidth = width,
                            maxHeight = height
                        )
                }
            }

        // This surface has a 3dp shadow, unlike the flat centered popup, and it takes its colour
        // from bgColor so that it matches the triangle.
        Surface(
            modifier =
                contentModifier
                    .consumeWindowInsets(WindowInsets.safeDrawing),
            shape = RoundedCornerShape(4.dp),
            color = bgColor,
            shadowElevation = 3.dp,
            content = { popupContent(popupCalculations) }
        )
    }

    // Prepare common dismiss interaction source for the root modifier
    val composeDismissPopupInteractionSource = remember {
        MutableInteractionSource()
    }
    val composePopupRootModifier =
        Modifier
            .fillMaxSize()
            .background(QuabeVioTheme.colors.otTutorialDimBgColor)
            .clickable(
                interactionSource = composeDismissPopupInteractionSource,
                indication = null,
                onClick = {
                    onDismissPopup.invoke()
                }
            )

    // Places the popup at the offset computed by the popup calculations
    val popupPointerOffsetContainerModifier =
        Modifier
            .offset { popupCalculations.popupOffset }

    // This Box has no children; it only paints the dim layer across the screen and turns a tap on
    // it into onDismissPopup.
    Box(
        modifier = composePopupRootModifier,
        contentAlignment = Alignment.TopStart
    ) {
    }

    // The popup content is composed above the dimmed background
    Box(
        modifier = popupPointerOffsetContainerModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // For side placements the triangle slides along the y axis, and for every other placement
        // along the x axis; it uses the same 100ms tween as the size, so the pointer moves in step
        // with the surface.
        val triangleOffsetDp by animateDpAsState(
            targetValue =
                when (popupCalculations.popupPlacementEnum) {
                    PopupPlacementEnum.LEFT_POINTING_RIGHT, PopupPlacementEnum.RIGHT_POINTING_LEFT -> {
                        popupCalculations.yTriangleOffset
                    }

                    else -> {
                        popupCalculations.xTriangleOffset
                    }
                },
            animationSpec = tween(100, 0),
            label = "targeted popup offset animation"
        )

        // The triangle is composed after the surface in the same Box, so it is drawn over it, and
        // it uses bgColor so that it blends with the surface.
        Box {
            content()

            // Only these four placements draw a pointer; any other placement value shows the
            // surface on its own.
            when (popupCalculations.popupPlacementEnum) {
                PopupPlacementEnum.ABOVE_POINTING_DOWN -> {
                    AbovePointingDown(
                        xTriangleOffset = triangleOffsetDp,
                        triangleColor = bgColor
                    )
                }

                PopupPlacementEnum.BELOW_POINTING_UP -> {
                    BelowPointingUp(
                        xTriangleOffset = triangleOffsetDp,
                        triangleColor = bgColor
                    )
                }

                PopupPlacementEnum.RIGHT_POINTING_LEFT -> {
                    RightPointingLeft(
                        yTriangleOffset = triangleOffsetDp,
                        triangleColor = bgColor
                    )
                }

                PopupPlacementEnum.LEFT_POINTING_RIGHT -> {
                    LeftPointingRight(
                        yTriangleOffset = triangleOffsetDp,
                        triangleColor = bgColor
                    )
                }

                else -> {
                    // No Pointer to draw
                }
            }
        }
    }
}

/**
 * Hosts the popup navigation inside the anchored popup, capped at the size that PopupCalculations
 * currently reports.
 */
@Composable
fun MainViewPopup(
    startDestination: String,
    launchedFromWindowId: Int,
    popupCalculations: PopupCalculations,
    popupNavController: NavHostController,
    finish: () -> Unit
) {
    // This reads the same size flow as the surface in ContentPopupWithTarget but without
    // animation, so this inner cap jumps straight to a new size while the surface around it is
    // still animating.
    val surfaceSize by popupCalculations.popupSizeDp.collectAsStateWithLifecycle()

    val modifier =
        Modifier
            .sizeIn(
                maxWidth = surfaceSize.width,
                maxHeight = surfaceSize.height
            )
    // Because the padding comes after sizeIn, the 11dp lies inside the cap; for example, a 300dp
    // width cap leaves at most 278dp for the navigation.
    Box(
        modifier =
            modifier
                .padding(11.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The third argument is a no-op lambda, and finish is passed on as the navigation's finish
        // callback.
        MainViewPopupNavigation(
            startDestination,
            launchedFromWindowId,
            { },
            popupNavController,
            finish,
        )
    } //end box
}

/**
 * Entry composable that turns the view model's popup state into one of the three popup forms.
 */
@Composable
fun MainViewPopups() {
    val mainViewPopupListenerViewModel =
        viewModel<MainViewPopupListenerViewModel>()

    // Reading .value inside composition makes this composable recompose on each new state emitted
    // while the lifecycle allows collection.
    val popupListenerStateModel = mainViewPopupListenerViewModel
        .popupListenerStateModel
        .collectAsStateWithLifecycle()
        .value

    // Nothing is drawn unless both conditions hold, so a state with showPopup true but null data
    // shows no popup.
    if (popupListenerStateModel.showPopup && popupListenerStateModel.data != null) {
        // The checks run in a fixed order, anchored first, dialog second and generic
        // IOpenMainViewPopup last, so data that matches several types takes the earliest branch,
        // and data that matches none draws nothing.
        if (popupListenerStateModel.data is IOpenMainViewPopupWithTarget) {
            (popupListenerStateModel.data as IOpenMainViewPopupWithTarget).also { data ->
                val popupNavController = rememberNavController()
                // Keyed on the controller, this effect runs once for each controller instance;
                // rememberNavController lives inside the branch, so switching branches creates a
                // new controller and reports it again.
                LaunchedEffect(key1 = popupNavController) {
                    popupListenerStateModel.onUpdateNavController(popupNavController)
                }

                // getTargetOffset is given the current density, and the offset it returns is what
                // ContentPopupWithTarget anchors to.
                val targetOffset = data
                    .getTargetOffset(
                        LocalDensity
                            .current
                    )

                // LocalBackgroundColor is set to otPopupBackground, the same colour that is passed
                // as bgColor, so the inner screens see the colour of the surface they sit on.
                ContentPopupWithTarget(
                    popupContent = { popupCalculations ->
                        CompositionLocalProvider(
                            LocalBackgroundColor provides QuabeVioTheme
                                .colors
                                .otPopupBackground
                        ) {
                            MainViewPopup(
                                startDestination = data.startingRoute,
                                launchedFromWindowId = popupListenerStateModel.launchedFromWindowId,
                                popupCalculations = popupCalculations,
                                popupNavController = popupNavController,
                                finish = popupListenerStateModel.onDismissPopup
                            )
                        }
                    },
                    targetOffset = targetOffset,
                    optPopupPlacementEnum = data.optPopupPlacementEnum,
                    optPopupSizePreference = data.popupSizePreference,
                    onDismissPopup = popupListenerStateModel.onDismissPopup,
                    bgColor = QuabeVioTheme.colors.otPopupBackground
                )
            }
        } else if (popupListenerStateModel.data is OpenDialogMainPopupView) {
            (popupListenerStateModel.data as OpenDialogMainPopupView).also { data ->
                val popupNavController = rememberNavController()
                // The dialog branch composes the navigation directly, with no backdrop, no size
                // cap and no LocalBackgroundColor override.
                LaunchedEffect(key1 = popupNavController) {
                    popupListenerStateModel.onUpdateNavController(popupNavController)
                }

                MainViewPopupNavigation(
                    data.startingRoute,
                    popupListenerStateModel.launchedFromWindowId,
                    { },
                    popupNavController,
                    popupListenerStateModel.onDismissPopup,
                )
            }
        } else if (popupListenerStateModel.data is IOpenMainViewPopup) {
            (popupListenerStateModel.data as IOpenMainViewPopup).also { data ->
                val popupNavController = rememberNavController()
                LaunchedEffect(key1 = popupNavController) {
                    popupListenerStateModel.onUpdateNavController(popupNavController)
                }

                // The backdrop's dismiss tap and the navigation's finish both call the same
                // onDismissPopup.
                CenteredPopup(
                    popupSizePreferenceEnum = data.popupSizePreference,
                    onDismissPopup = popupListenerStateModel.onDismissPopup
                ) {
                    CompositionLocalProvider(
                        LocalBackgroundColor provides QuabeVioTheme
                            .colors
                            .otPopupBackground
                    ) {
                        MainViewPopupNavigation(
                            data.startingRoute,
                            popupListenerStateModel.launchedFromWindowId,
                            { },
                            popupNavController,
                            popupListenerStateModel.onDismissPopup,
                        )
                    } // end composition provider
                }
            }
        }
    }
}

// Lets Java callers host the main view popups in a ComposeView
fun setMainViewPopupsJavaCompat(view: ComposeView) {
    view.setContent(content = ComposableSingletonsMainViewPopupsKt.lambda_2)
}
