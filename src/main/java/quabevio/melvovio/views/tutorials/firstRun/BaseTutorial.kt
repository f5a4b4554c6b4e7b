/*
 * Draws the first-run tutorial as Compose overlays on top of the reader screen.
 * FirstRunTutorialChoreographer owns the step counter and the splash flag, and it picks a flow
 * from the enum. The reading and studying flows reuse BaseTutorialChoreographer for steps 1–3 and
 * then add steps of their own. Each step dims the screen, cuts out a target rectangle and shows a
 * label. That rectangle is read in window coordinates from StateFlows or repos, then shifted into
 * the safe-drawing-padded Box. Touching inside or outside the cutout calls onContinueTutorial.
 * After the last step, or on skip, ShowSplashScreen fades in, and dismissing it calls
 * tutorialFinished.
 */
package quabevio.melvovio.views.tutorials.firstRun

import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import quabevio.melvovio.R
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.split.repo.SplitWindowRepo
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.views.tutorials.common.DimBackgroundAndHighlightTarget
import quabevio.melvovio.views.tutorials.common.SkipButton
import quabevio.melvovio.views.tutorials.common.TutorialLabel
import quabevio.melvovio.views.tutorials.data.FirstRunTutorialEnum
import quabevio.melvovio.views.tutorials.repo.TutorialRepo

@Composable
fun BaseTutorialChoreographer(
    tutorialStep: Int,
    totalSteps: Int,
    libraryPosition: Rect,
    safeDrawingPadding: PaddingValues,
    onSkip: () -> Unit,
    onNextStep: () -> Unit,
) {
    // Tap handlers are not suspend functions, so toolbar changes are launched in this scope. The
    // scope is cancelled when the choreographer leaves composition.
    val coroutineScope = rememberCoroutineScope()
    when (tutorialStep) {
        // The step action is launched and the step advances at once. The advance does not wait for
        // hideToolbarForChoreographer to finish.
        1 -> HighlightMainWebTextViewWithLabel(
                label = stringResource(R.string.tutorial_tap_to_hide_toolbar),
                tutorialStep = tutorialStep,
                totalSteps = totalSteps,
                safeDrawingPadding = safeDrawingPadding,
                onContinueTutorial = {
                    coroutineScope.launch { hideToolbarForChoreographer() }
                    onNextStep()
                },
                showSkip = true,
                onSkip = onSkip,
            )

        // Step 2 highlights the verse chooser label, using the position TutorialRepo publishes.
        // Continuing launches showToolbarForChoreographer, which reverses the hide from step 1.
        2 -> TapToSelectVerse(
                tutorialStep = tutorialStep,
                totalSteps = totalSteps,
                selectVerseRect = TutorialRepo.mainVerseChooserLabelPosition.collectAsStateWithLifecycle().value,
                safeDrawingPadding = safeDrawingPadding,
                onContinueTutorial = {
                    coroutineScope.launch { showToolbarForChoreographer() }
                    onNextStep()
                },
                onSkip = onSkip,
            )

        // Step 3 is the last step this choreographer draws. Any other tutorialStep value matches
        // no branch here and draws nothing, which lets callers add their own higher steps beside
        // it.
        3 -> TapToOpenLibrary(
                tutorialStep = tutorialStep,
                totalSteps = totalSteps,
                libraryPosition = libraryPosition,
                safeDrawingPadding = safeDrawingPadding,
                onContinueTutorial = { onNextStep() },
                onSkip = onSkip,
            )
    }
}

/**
 * StateFlow parameters are collected only inside the branch for the chosen enum, so each flow
 * collects only the positions its steps use.
 */
@Composable
fun FirstRunTutorialChoreographer(
    firstRunTutorialEnum: FirstRunTutorialEnum,
    libraryPosition: StateFlow<Rect>,
    readingPlansPosition: StateFlow<Rect>,
    openStudyCenterPosition: StateFlow<Rect>,
    bottomStudyBarPosition: StateFlow<Rect>,
    tutorialFinished: () -> Unit,
) {
    // Runs once, on first composition: the tutorial is recorded as completed before any step is
    // shown, and the split window is closed so the main reader is the target.
    LaunchedEffect(Unit) {
        FirstRunUtil.setTutorialCompletedStatus(true)
        val splitRepo = SplitWindowRepo()
        splitRepo.updateSplitWindowOpen(false)
    }

    // When this flag is true, no step overlay is composed and the splash is visible from the first
    // frame.
    val tutorialShowOnlySplash = FirstRunUtil.tutorialShowOnlySplash
    var showSplashScreen by remember { mutableStateOf(tutorialShowOnlySplash) }
    // Steps are counted from 1 and are remembered across recompositions only, not across process
    // death.
    var tutorialStep by remember { mutableStateOf(1) }

    // Skipping moves the counter past the last step and raises the splash at once.
    val onSkip: () -> Unit = {
        tutorialStep = firstRunTutorialEnum.totalSteps + 1
        showSplashScreen = true
    }
    // For example, with totalSteps 3 a tap on step 3 makes tutorialStep 4, which is greater than
    // 3, so the splash appears.
    val onNextStep: () -> Unit = {
        tutorialStep++
        if (tutorialStep > firstRunTutorialEnum.totalSteps) {
            showSplashScreen = true
        }
    }

    // The safe-drawing insets are read once here and passed down. Every step subtracts them from
    // window coordinates, because each step draws inside a Box that has safeDrawingPadding
    // applied.
    val safeDrawingPadding = WindowInsets.safeDrawing.asPaddingValues()

    // The splash below is composed after this block, so it draws above any step overlay that is
    // still shown.
    if (tutorialShowOnlySplash.not()) {
        when (firstRunTutorialEnum) {
            FirstRunTutorialEnum.BaseTutorial -> BaseTutorialChoreographer(
                tutorialStep = tutorialStep,
                totalSteps = firstRunTutorialEnum.totalSteps,
                libraryPosition = libraryPosition.collectAsStateWithLifecycle().value,
                safeDrawingPadding = safeDrawingPadding,
                onSkip = onSkip,
                onNextStep = onNextStep,
            )

            // Steps 1–3 are delegated to BaseTutorialChoreographer, and step 4 is the
            // reading-plans step.
            FirstRunTutorialEnum.ReadingTheBibleTutorial -> ReadingTheBibleTutorial(
                tutorialStep = tutorialStep,
                totalSteps = firstRunTutorialEnum.totalSteps,
                libraryPosition = libraryPosition.collectAsStateWithLifecycle().value,
                readingPlansPosition = readingPlansPosition.collectAsStateWithLifecycle().value,
                safeDrawingPadding = safeDrawingPadding,
                onSkip = onSkip,
                onNextStep = onNextStep,
            )

            // Steps 1–3 are delegated to BaseTutorialChoreographer, step 4 opens the study center
            // and step 5 highlights the study bar.
            FirstRunTutorialEnum.StudyingTheBibleTutorial -> StudyingTheBibleTutorial(
                tutorialStep = tutorialStep,
                totalSteps = firstRunTutorialEnum.totalSteps,
                libraryPosition = libraryPosition.collectAsStateWithLifecycle().value,
                openStudyCenterPosition = openStudyCenterPosition.collectAsStateWithLifecycle().value,
                bottomStudyBarPosition = bottomStudyBarPosition.collectAsStateWithLifecycle().value,
                safeDrawingPadding = safeDrawingPadding,
                onSkip = onSkip,
                onNextStep = onNextStep,
            )

            else -> {}
        }
    }

    // The flag is cleared before tutorialFinished is called, so the splash stops composing on the
    // next recomposition.
    if (showSplashScreen) {
        ShowSplashScreen(
            onDismissSplashScreen = {
                showSplashScreen = false
                tutorialFinished()
            },
        )
    }
}

/**
 * Highlights the main reader web view, inset by 16.dp on every side, with the label centred on it.
 * The web view data for window id 1 is collected as state. When that flow is null, or it has no
 * layout coordinates, the position falls back to Rect.Zero. Worked example: density 2, bounds (0,
 * 200, 1080, 1800), start inset 0 and top inset 48px give 16.dp = 32px and a rect of (32, 184,
 * 1048, 1720).
 */
@Composable
fun HighlightMainWebTextViewWithLabel(
    label: String,
    tutorialStep: Int,
    totalSteps: Int,
    safeDrawingPadding: PaddingValues,
    onContinueTutorial: () -> Unit,
    showSkip: Boolean = false,
    onSkip: () -> Unit = {},
) {
    val webViewState = BibleWebViewRepo.getWebViewDataForWindowId(1)?.collectAsStateWithLifecycle()
    val placeholderPosition = webViewState?.value?.layoutCoordinates?.boundsInWindow() ?: Rect.Zero

    // The left inset is taken with LayoutDirection.Ltr so that it is the physical left edge. This
    // matches window coordinates, which grow from the left whatever the locale.
    val paddingStart = safeDrawingPadding.calculateLeftPadding(LayoutDirection.Ltr)
    val paddingTop = safeDrawingPadding.calculateTopPadding()

    val density = LocalDensity.current
    val rect = with(density) {
        Rect(
            left = placeholderPosition.left - paddingStart.toPx() + 16.dp.toPx(),
            top = placeholderPosition.top - paddingTop.toPx() + 16.dp.toPx(),
            right = placeholderPosition.right - paddingStart.toPx() - 16.dp.toPx(),
            bottom = placeholderPosition.bottom - paddingTop.toPx() - 16.dp.toPx(),
        )
    }

    // The Box pads itself by the same insets that were subtracted above, so the shifted rect lines
    // up again with the real view on screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        DimBackgroundAndHighlightTarget(
            targetOffset = rect.topLeft,
            targetSize = rect.size,
            onTouchOutsideTargetRect = onContinueTutorial,
            onTouchInsideTargetRect = onContinueTutorial,
        )

        // R.string.string_of_string is formatted with tutorialStep first and totalSteps second.
        TutorialLabel(
            label = label,
            tutorialStep = stringResource(R.string.string_of_string).format(tutorialStep, totalSteps),
            targetOffset = rect.center,
            isAbove = true,
        )

        if (showSkip) {
            SkipButton(onSkip = onSkip)
        }
    }
}

/**
 * Highlights the split window's top bar, with the label placed below the bar. The position comes
 * from TutorialRepo.splitTopBarPosition and is only shifted by the insets, with no extra margin.
 */
@Composable
fun HighlightSplitVerseChooser(
    label: String,
    tutorialStep: Int,
    totalSteps: Int,
    safeDrawingPadding: PaddingValues,
    onContinueTutorial: () -> Unit,
    showSkip: Boolean = false,
    onSkip: () -> Unit = {},
) {
    val paddingStart = safeDrawingPadding.calculateLeftPadding(LayoutDirection.Ltr)
    val paddingTop = safeDrawingPadding.calculateTopPadding()

    val splitTopBarPosition = TutorialRepo.splitTopBarPosition.collectAsStateWithLifecycle().value

    val density = LocalDensity.current
    val rect = with(density) {
        Rect(
            left = splitTopBarPosition.left - paddingStart.toPx(),
            top = splitTopBarPosition.top - paddingTop.toPx(),
            right = splitTopBarPosition.right - paddingStart.toPx(),
            bottom = splitTopBarPosition.bottom - paddingTop.toPx(),
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        DimBackgroundAndHighlightTarget(
            targetOffset = rect.topLeft,
            targetSize = rect.size,
            onTouchOutsideTargetRect = onContinueTutorial,
            onTouchInsideTargetRect = onContinueTutorial,
        )

        TutorialLabel(
            label = label,
            tutorialStep = stringResource(R.string.string_of_string).format(tutorialStep, totalSteps),
            targetOffset = rect.bottomCenter,
            isAbove = false,
        )

        if (showSkip) {
            SkipButton(onSkip = onSkip)
        }
    }
}

/**
 * Opens the split window for the tutorial and then highlights its web view once that view has been
 * laid out.
 */
@Composable
fun HighlightSplitWebTextViewWithLabel(
    label: String,
    tutorialStep: Int,
    totalSteps: Int,
    safeDrawingPadding: PaddingValues,
    onContinueTutorial: () -> Unit,
    showSkip: Boolean = false,
    onSkip: () -> Unit = {},
) {
    // Runs once per entry into composition. The split window is opened with the "tutorial"
    // argument, so its web view exists before its bounds are read below.
    LaunchedEffect(Unit) {
        val splitRepo = SplitWindowRepo()
        splitRepo.updateSplitWindowOpen(true, "tutorial")
    }

    // Collecting the split web view data recomposes this step whenever that data changes. The
    // highlight therefore moves onto the view once it is attached, after first drawing at
    // Rect.Zero.
    val splitWebViewState = BibleWebViewRepo.splitWebViewData.collectAsStateWithLifecycle().value
    val layoutCoordinates = splitWebViewState.layoutCoordinates
    // Bounds are read only while the coordinates are attached; before the split view lays out, the
    // target stays Rect.Zero.
    val placeholderPosition = if ((layoutCoordinates?.isAttached == true)) {
        layoutCoordinates.boundsInWindow()
    } else {
        Rect.Zero
    }

    val paddingStart = safeDrawingPadding.calculateLeftPadding(LayoutDirection.Ltr)
    val paddingTop = safeDrawingPadding.calculateTopPadding()

    val density = LocalDensity.current
    val rect = with(density) {
        Rect(
            left = placeholderPosition.left - paddingStart.toPx(),
            top = placeholderPosition.top - paddingTop.toPx(),
            right = placeholderPosition.right - paddingStart.toPx(),
            bottom = placeholderPosition.bottom - paddingTop.toPx(),
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        DimBackgroundAndHighlightTarget(
            targetOffset = rect.topLeft,
            targetSize = rect.size,
            onTouchOutsideTargetRect = onContinueTutorial,
            onTouchInsideTargetRect = onContinueTutorial,
        )

        TutorialLabel(
            label = label,
            tutorialStep = stringResource(R.string.string_of_string).format(tutorialStep, totalSteps),
            targetOffset = rect.center,
            isAbove = true,
        )

        if (showSkip) {
            SkipButton(onSkip = onSkip)
        }
    }
}

/**
 * Highlights the study bar at the bottom, with the label above its top edge. The caller supplies
 * the bar's window position.
 */
@Composable
fun HighlightStudyCenterBottomBar(
    label: String,
    tutorialStep: Int,
    totalSteps: Int,
    bottomStudyBarPosition: Rect,
    safeDrawingPadding: PaddingValues,
    onContinueTutorial: () -> Unit,
) {
    val density = LocalDensity.current

    // The toolbar is made visible on entry, once, so the bar being highlighted can be seen.
    LaunchedEffect(Unit) {
        val toolbarRepo = MainToolbarRepo()
        toolbarRepo.setToolbarVisibility(true)
    }

    val paddingStart = safeDrawingPadding.calculateLeftPadding(LayoutDirection.Ltr)
    val paddingTop = safeDrawingPadding.calculateTopPadding()

    // Only the top-left corner is shifted by the insets, and the size is copied unchanged. For
    // example, a bar at (0, 1700) sized 1080×120 with a 48px top inset draws at (0, 1652) with the
    // same size.
    val targetTopLeft = with(density) {
        Offset(
            x = bottomStudyBarPosition.left - paddingStart.toPx(),
            y = bottomStudyBarPosition.top - paddingTop.toPx(),
        )
    }

    val targetSize = Size(
        width = bottomStudyBarPosition.width,
        height = bottomStudyBarPosition.height,
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        DimBackgroundAndHighlightTarget(
            targetOffset = targetTopLeft,
            targetSize = targetSize,
            onTouchOutsideTargetRect = onContinueTutorial,
            onTouchInsideTargetRect = onContinueTutorial,
        )

        TutorialLabel(
            label = label,
            tutorialStep = stringResource(R.string.string_of_string).format(tutorialStep, totalSteps),
            targetOffset = Rect(targetTopLeft, targetSize).topCenter,
            isAbove = true,
        )
    }
}

/**
 * Composes both BaseTutorialChoreographer and its own when on every step. For steps 1–3 only the
 * base one draws, and for step 4 only the reading-plans overlay draws.
 */
@Composable
fun ReadingTheBibleTutorial(
    tutorialStep: Int,
    totalSteps: Int,
    libraryPosition: Rect,
    readingPlansPosition: Rect,
    safeDrawingPadding: PaddingValues,
    onSkip: () -> Unit,
    onNextStep: () -> Unit,
) {
    BaseTutorialChoreographer(
        tutorialStep = tutorialStep,
        totalSteps = totalSteps,
        libraryPosition = libraryPosition,
        safeDrawingPadding = safeDrawingPadding,
        onSkip = onSkip,
        onNextStep = onNextStep,
    )

    when (tutorialStep) {
        4 -> TapToOpenReadingPlans(
            tutorialStep = tutorialStep,
            totalSteps = totalSteps,
            readingPlanPosition = readingPlansPosition,
            safeDrawingPadding = safeDrawingPadding,
            onContinueTutorial = { onNextStep() },
            onSkip = onSkip,
        )
    }
}

@Composable
fun ShowSplashScreen(onDismissSplashScreen: () -> Unit) {
    // The two flags keep different state. beginAutomatedDismissal is a Compose state used as an
    // effect key, while alreadyLaunched is a plain holder shared with both helper effects below.
    var beginAutomatedDismissal by remember { mutableStateOf(false) }
    val alreadyLaunched = remember { mutableStateOf(false) }

    // Starts hidden with target visible, so AnimatedVisibility fades in on the first frame. If the
    // target stayed false, both states would be false at once and the check below would dismiss
    // the splash immediately.
    val animationVisibleState = remember { MutableTransitionState(false).apply { targetState = true } }

    // A tap anywhere sets the target to hidden, which starts the fade-out.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .clickable { animationVisibleState.targetState = false },
        contentAlignment = Alignment.Center,
    ) {
        AnimatedVisibility(
            visibleState = animationVisibleState,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            ComposableSingletons.BaseTutorial.lambda1(this)
        }

        // Dismissal fires during composition, once the fade-out has settled. That is when both the
        // current state and the target state are false, and currentState being state-backed causes
        // the recomposition that reaches this check.
        if (!animationVisibleState.currentState && !animationVisibleState.targetState) {
            onDismissSplashScreen()
        }
    }

    /* Automatically dismiss splash screen */
    SideEffect { beginAutomatedDismissal = true }

    /* After the recomposition, begin automated dismissal */
    LaunchedEffect(beginAutomatedDismissal) {
        // On the first run the key is false and nothing happens. When SideEffect flips the key,
        // the effect restarts and the delay helper is launched once with the shared flag and
        // transition state.
        if (beginAutomatedDismissal) {
            launch { showSplashScreenDelay(alreadyLaunched, animationVisibleState) }
        }
    }

    // The helper gets the same flag and transition state and supplies this effect's dispose
    // result, which runs when the splash leaves composition.
    DisposableEffect(Unit) { SplashScreenDisposableEffect(alreadyLaunched, animationVisibleState) }
}

/**
 * Builds on the base flow with two more steps: opening the study center, then showing the study
 * bar.
 */
@Composable
private fun StudyingTheBibleTutorial(
    tutorialStep: Int,
    totalSteps: Int,
    libraryPosition: Rect,
    openStudyCenterPosition: Rect,
    bottomStudyBarPosition: Rect,
    safeDrawingPadding: PaddingValues,
    onSkip: () -> Unit,
    onNextStep: () -> Unit,
) {
    BaseTutorialChoreographer(
        tutorialStep = tutorialStep,
        totalSteps = totalSteps,
        libraryPosition = libraryPosition,
        safeDrawingPadding = safeDrawingPadding,
        onSkip = onSkip,
        onNextStep = onNextStep,
    )

    when (tutorialStep) {
        4 -> {
            // This scope belongs to the step-4 branch. Once the step moves on and the branch
            // leaves composition, the scope and any work still running in it are cancelled.
            val coroutineScope = rememberCoroutineScope()
            TapToOpenStudyCenter(
                tutorialStep = tutorialStep,
                totalSteps = totalSteps,
                openStudyCenterPosition = openStudyCenterPosition,
                safeDrawingPadding = safeDrawingPadding,
                onContinueTutorial = {
                    coroutineScope.launch {
                        // onNextStep is handed to the action rather than called here, so the step
                        // advances only when openSplitWindowForTutorial chooses to call it.
                        openSplitWindowForTutorial(onNextStep)
                    }
                },
                onSkip = onSkip,
            )
        }

        // Step 5 advances on any touch and has no skip button.
        5 -> HighlightStudyCenterBottomBar(
            label = stringResource(R.string.startup_tutorial_rg_library_content),
            tutorialStep = tutorialStep,
            totalSteps = totalSteps,
            bottomStudyBarPosition = bottomStudyBarPosition,
            safeDrawingPadding = safeDrawingPadding,
            onContinueTutorial = onNextStep,
        )
    }
}

/**
 * Highlights the library button, with the label below it and a skip button shown. The window
 * position supplied by the caller is moved into Box coordinates by subtracting the left and top
 * insets. The button's width and height are kept unchanged.
 */
@Composable
fun TapToOpenLibrary(
    tutorialStep: Int,
    totalSteps: Int,
    libraryPosition: Rect,
    safeDrawingPadding: PaddingValues,
    onContinueTutorial: () -> Unit,
    onSkip: () -> Unit,
) {
    val paddingStart = safeDrawingPadding.calculateLeftPadding(LayoutDirection.Ltr)
    val paddingTop = safeDrawingPadding.calculateTopPadding()

    val density = LocalDensity.current
    val targetTopLeft = with(density) {
        Offset(
            x = libraryPosition.left - paddingStart.toPx(),
            y = libraryPosition.top - paddingTop.toPx(),
        )
    }

    val targetSize = Size(
        width = libraryPosition.width,
        height = libraryPosition.height,
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Tapping the library target itself also continues the
        // tutorial.
        DimBackgroundAndHighlightTarget(
            targetOffset = targetTopLeft,
            targetSize = targetSize,
            onTouchOutsideTargetRect = onContinueTutorial,
            onTouchInsideTargetRect = onContinueTutorial,
        )

        TutorialLabel(
            label = stringResource(R.string.tutorial_tap_to_open_library),
            tutorialStep = stringResource(R.string.string_of_string).format(tutorialStep, totalSteps),
            targetOffset = Rect(targetTopLeft, targetSize).bottomCenter,
            isAbove = false,
        )

        SkipButton(onSkip = onSkip)
    }
}

/**
 * Highlights the reading-plans button, with the label below it. Its placement works the same way
 * as in TapToOpenLibrary.
 */
@Composable
private fun TapToOpenReadingPlans(
    tutorialStep: Int,
    totalSteps: Int,
    readingPlanPosition: Rect,
    safeDrawingPadding: PaddingValues,
    onContinueTutorial: () -> Unit,
    onSkip: () -> Unit,
) {
    val paddingStart = safeDrawingPadding.calculateLeftPadding(LayoutDirection.Ltr)
    val paddingTop = safeDrawingPadding.calculateTopPadding()

    val density = LocalDensity.current
    val targetTopLeft = with(density) {
        Offset(
            x = readingPlanPosition.left - paddingStart.toPx(),
            y = readingPlanPosition.top - paddingTop.toPx(),
        )
    }

    val targetSize = Size(
        width = readingPlanPosition.width,
        height = readingPlanPosition.height,
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        DimBackgroundAndHighlightTarget(
            targetOffset = targetTopLeft,
            targetSize = targetSize,
            onTouchOutsideTargetRect = onContinueTutorial,
            onTouchInsideTargetRect = onContinueTutorial,
        )

        TutorialLabel(
            label = stringResource(R.string.startup_tutorial_tap_to_reading_plan),
            tutorialStep = stringResource(R.string.string_of_string).format(tutorialStep, totalSteps),
            targetOffset = Rect(targetTopLeft, targetSize).bottomCenter,
            isAbove = false,
        )

        SkipButton(onSkip = onSkip)
    }
}

/**
 * Highlights the study center button, with the label placed according to the screen orientation.
 */
@Composable
private fun TapToOpenStudyCenter(
    tutorialStep: Int,
    totalSteps: Int,
    openStudyCenterPosition: Rect,
    safeDrawingPadding: PaddingValues,
    onContinueTutorial: () -> Unit,
    onSkip: () -> Unit,
) {
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    val paddingStart = safeDrawingPadding.calculateLeftPadding(LayoutDirection.Ltr)
    val paddingTop = safeDrawingPadding.calculateTopPadding()

    val density = LocalDensity.current
    val targetTopLeft = with(density) {
        Offset(
            x = openStudyCenterPosition.left - paddingStart.toPx(),
            y = openStudyCenterPosition.top - paddingTop.toPx(),
        )
    }

    val targetSize = Size(
        width = openStudyCenterPosition.width,
        height = openStudyCenterPosition.height,
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        DimBackgroundAndHighlightTarget(
            targetOffset = targetTopLeft,
            targetSize = targetSize,
            onTouchOutsideTargetRect = onContinueTutorial,
            onTouchInsideTargetRect = onContinueTutorial,
        )

        // In landscape the label sits below the target, pointing at its bottom centre. In portrait
        // it sits above the target, pointing at its top centre, so isAbove is simply the inverse
        // of isLandscape.
        TutorialLabel(
            label = stringResource(R.string.startup_tutorial_tap_open_study_center),
            tutorialStep = stringResource(R.string.string_of_string).format(tutorialStep, totalSteps),
            targetOffset = if (isLandscape) {
                Rect(targetTopLeft, targetSize).bottomCenter
            } else {
                Rect(targetTopLeft, targetSize).topCenter
            },
            isAbove = isLandscape.not(),
        )

        SkipButton(onSkip = onSkip)
    }
}

/**
 * Highlights the verse chooser, with the label below it. All four edges of the given rect are
 * shifted by the left and top insets, so its size is unchanged.
 */
@Composable
fun TapToSelectVerse(
    tutorialStep: Int,
    totalSteps: Int,
    selectVerseRect: Rect,
    safeDrawingPadding: PaddingValues,
    onContinueTutorial: () -> Unit,
    onSkip: () -> Unit,
) {
    val paddingStart = safeDrawingPadding.calculateLeftPadding(LayoutDirection.Ltr)
    val paddingTop = safeDrawingPadding.calculateTopPadding()

    val density = LocalDensity.current
    val rect = with(density) {
        Rect(
            left = selectVerseRect.left - paddingStart.toPx(),
            top = selectVerseRect.top - paddingTop.toPx(),
            right = selectVerseRect.right - paddingStart.toPx(),
            bottom = selectVerseRect.bottom - paddingTop.toPx(),
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        DimBackgroundAndHighlightTarget(
            targetOffset = rect.topLeft,
            targetSize = rect.size,
            onTouchOutsideTargetRect = onContinueTutorial,
            onTouchInsideTargetRect = onContinueTutorial,
        )

        TutorialLabel(
            label = stringResource(R.string.tutorial_tap_to_change_verses),
            tutorialStep = stringResource(R.string.string_of_string).format(tutorialStep, totalSteps),
            targetOffset = rect.bottomCenter,
            isAbove = false,
        )

        SkipButton(onSkip = onSkip)
    }
}
