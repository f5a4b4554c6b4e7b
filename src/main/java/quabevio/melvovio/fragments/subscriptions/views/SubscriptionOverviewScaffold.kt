/*
 * Renders a scrollable subscription pitch from the selected subscription's list of sections, with
 * a top bar holding a back arrow and Privacy and Terms of Service links, and a bottom bar that
 * hands purchase, flavor-change, base-plan-change and maybe-later actions to PurchaseDetails. The
 * screen keeps a first-seen timestamp and three analytics flags as remembered MutableState objects
 * and passes them by reference to the handler objects built in the bottom bar, so whichever
 * handler runs later reads or sets the same values. One rememberScrollState drives the content
 * scroll, a derived "did scroll" flag, the flavor-change handler and the rule that hides the
 * purchase section while a drag is in progress unless a configuration is running.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.firstRun.views.FR_FURTHEST_SCREEN
import quabevio.melvovio.fragments.subscriptions.data.DividerSection
import quabevio.melvovio.fragments.subscriptions.data.HeaderSection
import quabevio.melvovio.fragments.subscriptions.data.ProductSliderSection
import quabevio.melvovio.fragments.subscriptions.data.PromotionalImageSection
import quabevio.melvovio.fragments.subscriptions.data.TextSection
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionOverviewStateModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils
import quabevio.melvovio.util.UIUtils

import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.analytics.otAnalyticsManager

/**
 * Composes nothing when the model has no subscription or no base plan. When the subscription is
 * present but its plan list is empty, it calls finish during composition instead. When only the
 * base plan is null, it returns without calling finish.
 */
@Composable
fun SubscriptionOverviewScreen(
    overviewStateModel: SubscriptionOverviewStateModel,
    navController: NavHostController,
    finish: () -> Unit,
    onFirstRunBackArrowPressed: (() -> Unit)?,
    isFromFirstRun: Boolean

) {
    // Holds the time of first composition so screen_duration is whole seconds on screen, truncated
    // by integer division: 12,900 ms gives 12.
    val firstSeenTime = remember { mutableStateOf(System.currentTimeMillis()) }
    // These flags start false and are wrapped in MutableState rather than read as plain values, so
    // the bottom-bar handlers can set them and the maybe-later and purchase paths see the updates.
    var analyticsChangedFlavor = remember { mutableStateOf(false) }
    var analyticsDidScroll = remember { mutableStateOf(false) }
    var analyticsChangedBasePlan = remember { mutableStateOf(false) }

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition. The furthest first-run screen is therefore recorded a single time.
    LaunchedEffect(Unit)
    {
        if ( isFromFirstRun ) {
            FR_FURTHEST_SCREEN.setFurthest(FR_FURTHEST_SCREEN.SUBSCRIPTION_PURCHASE)
        }

    }

    // Created before the early returns so the same state object backs the column scroll, the
    // scrolledPastTop check and the bottom-bar handlers.
    val scrollState = rememberScrollState()


    // Builds the maybe-later analytics event. eligible_for_intro_offer is true if any subscription
    // has at least one base plan with an intro offer, and false for an empty list. The event also
    // carries the cached experiment variant from the analytics manager.
    val onMaybeLater = {

        val introOffer = overviewStateModel.subscriptions.any {
            subscription -> subscription.atLeastOneBasePlanHasAnIntroOffer()
        }

        AnalyticsDelegate.logEvent(
            eventContext = "store",
            eventName = "subscription_maybe_later",
            true,
            AnalyticsParam("subscription_buy_source", overviewStateModel.fromLocation.buySource),
            AnalyticsParam("screen_duration", (System.currentTimeMillis() - firstSeenTime.value) / 1000),
            AnalyticsParam("changed_flavor", analyticsChangedFlavor.value),
            AnalyticsParam("eligible_for_intro_offer", introOffer),
            AnalyticsParam("scrolled", analyticsDidScroll.value),
            AnalyticsParam("subscription_pitch_variant", otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309))
        )

        if ( isFromFirstRun ) {
            // Logged only on the first-run path, after the store event. It reports a move from
            // subscription_purchase to downloads together with the furthest screen reached so far.
            AnalyticsDelegate.logEvent(
                eventContext = "first_run",
                eventName = "complete_screen",
                AnalyticsParam("prev_screen", "subscription_purchase"),
                AnalyticsParam("next_screen", "downloads"),
                AnalyticsParam("furthest_screen", FR_FURTHEST_SCREEN.furthestScreen.analyticsName)
                )
        }
    }

    // System back always logs the maybe-later event first. It then either closes through finish
    // or, when a first-run callback is supplied, hands control to that callback instead.
    val onBackClick = {
        onMaybeLater()

        if ( onFirstRunBackArrowPressed == null ) {
            finish()
        } else {
            onFirstRunBackArrowPressed.invoke()
        }
    }

    // Intercepts the system back gesture while this composable is in the composition, so the
    // default back navigation does not run.
    BackHandler(
        onBack = onBackClick
    )


    val context = LocalContext.current
    // Collected with lifecycle awareness, so a reading-mode change while the screen is visible
    // recomposes it and switches every dark or light colour choice below.
    val readingMode = ReadingModeUtils.getInstance().readingMode.collectAsStateWithLifecycle()
    val isDark = ReadingModeThemeEnum.isDarkTheme(readingMode.value)

    val subscription = overviewStateModel.subscription
    val basePlan = overviewStateModel.basePlan
    // A subscription with no base plans cannot be shown, so the screen finishes rather than render
    // an empty pitch.
    if (subscription == null || subscription.basePlans.isEmpty()) {
        finish()
        return
    }
    // No finish here: the screen simply composes nothing until a base plan is available on a later
    // recomposition.
    if (basePlan == null) {
        return
    }

    // Wrapping the check in derivedStateOf means recomposition is triggered only when the result
    // flips between zero and non-zero, not on every scrolled pixel.
    val scrolledPastTop = remember {
        derivedStateOf {
            scrollState.value > 0
        }
    }
    // The flag is only ever set to true here and is never cleared, so scrolling down and back to
    // the top still reports scrolled as true.
    if (scrolledPastTop.value) {
        analyticsDidScroll.value = true
    }

    // The dark or light field is chosen first, and only then is null checked. A missing dark
    // colour therefore falls back to white even if a light colour exists.
    val privacyBackgroundColor: Color = (if (isDark) {
        subscription.privacyBackgroundDarkColor
    } else {
        subscription.privacyBackgroundColor
    })?.toColor() ?: Color.White

    // Passed to the flavor-change handler so it can launch coroutine work tied to this
    // composition.
    val scope = rememberCoroutineScope()


    // On tablets a 1.dp border outlines the whole scaffold; phones get no border.
    Scaffold(
        modifier = if (UIUtils.isTablet()) {
            Modifier.border(
                width = 1.dp,
                color = MelvoVioCustomColors.OT_BLACK_1
            )
        } else {
            Modifier
        },
        content = { padding ->
            Column(
                modifier = Modifier
                    .padding(top = padding.calculateTopPadding())
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Gap placed under every section except the last.
                val spacing = 16.dp
                val bottomPadding = padding.calculateBottomPadding()
                // The largest bottom-bar padding seen so far is remembered per subscription and
                // reset when the subscription changes. If the bar measures 180.dp and later 60.dp,
                // the last section keeps 180.dp below it, so the scroll extent does not shrink.
                val maxBottomPadding = remember(subscription) { mutableStateOf(bottomPadding) }
                val paddingForLast = maxOf(maxBottomPadding.value, bottomPadding)
                // Written after paddingForLast is read; because that value already takes the max,
                // the current frame uses the larger figure either way.
                if (bottomPadding > maxBottomPadding.value) {
                    maxBottomPadding.value = bottomPadding
                }

                // A null sections list renders an empty column. Sections are drawn in list order,
                // and the last one receives the large bottom padding.
                subscription.sections?.forEachIndexed { index, purchaseContentSection ->
                    val bottomPaddingModifier =
                        if (index == subscription.sections?.lastIndex) {
                            paddingForLast
                        } else {
                            spacing
                        }

                    when (purchaseContentSection) {
                        is ProductSliderSection -> {
                            // This section takes no bottomSpacing. The spacer below supplies the
                            // 16.dp gap, filled with the privacy background colour.
                            ProductSliderSection(
                                section = purchaseContentSection,
                                isDark = isDark,
                                onProductTapped = OpenStoreProductPage(navController),
                                onImageTapped = { tapAction -> SubscriptionUrlUtil.showUrl(context, url = tapAction) }
                            )

                            Spacer(
                                modifier = Modifier
                                    .background(privacyBackgroundColor)
                                    .fillMaxWidth()
                                    .height(spacing)
                            )
                        }

                        is HeaderSection -> {
                            // trialVisibility is compared ignoring case. With show_if_trial, the
                            // header appears only when a trial period exists and canShowOffer is
                            // true. If canShowOffer is null with a trial present, neither trial
                            // branch matches and the header is hidden. Any other non-null value
                            // also hides it.
                            if (purchaseContentSection.trialVisibility?.equals("show_if_no_trial", ignoreCase = true) == true &&
                                (basePlan.trialPeriod == null || basePlan.canShowOffer == false)
                            ) {
                                HeaderSection(
                                    section = purchaseContentSection,
                                    isDark = isDark,
                                    bottomSpacing = bottomPaddingModifier,
                                )
                            } else if (purchaseContentSection.trialVisibility?.equals("show_if_trial", ignoreCase = true) == true &&
                                basePlan.trialPeriod != null &&
                                basePlan.canShowOffer == true
                            ) {
                                HeaderSection(
                                    section = purchaseContentSection,
                                    isDark = isDark,
                                    bottomSpacing = bottomPaddingModifier,
                                )
                            }else if(purchaseContentSection.trialVisibility == null)
                            {
                                //means appear regardless
                                HeaderSection(
                                    section = purchaseContentSection,
                                    isDark = isDark,
                                    bottomSpacing = bottomPaddingModifier,
                                )
                            }
                        }

                        is PromotionalImageSection -> {
                            PromotionalImageSection(
                                section = purchaseContentSection,
                                isDark = isDark,
                                bottomSpacing = bottomPaddingModifier,
                            )
                        }

                        is TextSection -> {
                            TextSection(
                                section = purchaseContentSection,
                                isDark = isDark,
                                bottomSpacing = bottomPaddingModifier,
                            )
                        }

                        is DividerSection -> {
                            // Falls back to the theme divider colour when the chosen dark or light
                            // value is null.
                            val dividerColor = if (isDark) {
                                purchaseContentSection.backgroundDarkColor
                            } else {
                                purchaseContentSection.backgroundColor
                            }?.toColor() ?: QuabeVioTheme.colors.otDrawerDivider
                            // The privacy background fills the padded area under the divider, so
                            // the gap matches the surrounding colour.
                            OTHorizontalDivider(
                                modifier = Modifier
                                    .background(privacyBackgroundColor)
                                    .padding(bottom = bottomPaddingModifier),
                                color = dividerColor
                            )
                        }

                        else -> {
                            // Ignore unknown types
                        }
                    }
                }


            }
        },
        topBar = {
            val textColor = (if (isDark) {
                // Falls back to black and is shared by the back arrow tint and both text buttons.
                subscription.privacyTextDarkColor
            } else {
                subscription.privacyTextColor
            })?.toColor() ?: Color.Black

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(privacyBackgroundColor)
                    .padding(bottom = 10.dp)
                    .padding(horizontal = 24.dp)
                    .padding(top = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Unlike the system back handler, this arrow does not log the maybe-later event.
                // It only calls finish or the first-run callback.
                if ( overviewStateModel.shouldShowBackButton) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        modifier = Modifier.clickable {
                            if (onFirstRunBackArrowPressed == null) {
                                finish()
                            } else {
                                onFirstRunBackArrowPressed.invoke()
                            }
                        },
                        tint = textColor
                    )
                }

                // Spacer pushes the next Composables to the end
                Spacer(modifier = Modifier.weight(1f))

                // Text Buttons (End aligned)
                OTTextOnlyButton(
                    buttonText = "Privacy",
                    textColor = textColor,
                    onButtonClick = OpenPrivacyPolicy(context),
                    fontSize = 15.sp
                )
                // Both buttons sit after the weighted spacer, so they stay at the end of the row.
                // In the bottom bar that follows, configurationInProgress starts false, and the
                // purchase section is hidden only while a scroll is active and no flavor
                // configuration is running. The maybe-later handler is remembered on onMaybeLater
                // and finish, so it is rebuilt whenever either reference changes.
                OTTextOnlyButton(
                    buttonText = "Terms of Service",
                    textColor = textColor,
                    onButtonClick = OpenPrivacyTerms(context),
                    fontSize = 15.sp
                )


            }
        },
        bottomBar = {
            val configurationInProgress = remember { mutableStateOf(false) }
            val subscriptions = overviewStateModel.subscriptions
            val subscriptionSet = overviewStateModel.subscriptionSet

            PurchaseDetails(
                subscription = subscription,
                plan = basePlan,
                subscriptions = subscriptions,
                chooseText = subscriptionSet?.chooseText,
                onSubscriptionSelected = SubscriptionFlavorChange(analyticsChangedFlavor,
                    overviewStateModel,
                    scope,
                    basePlan,
                    configurationInProgress,
                    scrollState
                ),
                onBasePlanSelected = SubscriptionBasePlanChange(
                    analyticsChangedBasePlan,
                    overviewStateModel,
                ),
                onPurchaseClick = PlanPurchaseHandler(
                    overviewStateModel,
                    firstSeenTime,
                    analyticsChangedFlavor,
                    analyticsDidScroll,
                    analyticsChangedBasePlan
                ),
                onMaybeLater = remember(onMaybeLater, finish) { MaybeLaterThenFinish(onMaybeLater, finish) },
                hidePurchaseSection = !configurationInProgress.value && scrollState.isScrollInProgress,
                isDark = isDark,
                fromLocation = overviewStateModel.fromLocation,

            )
        }
    )
}
