/*
 * Supplies a subscription banner at one location with its colors and icon, held as Compose state
 * so the UI redraws when they change. Two coroutines feed it: one stores each subscription emitted
 * for the location, and the other refreshes the dark-mode flag when the reading mode changes. Both
 * then call updateColors on the main thread. updateColors reads the current subscription's promo
 * colors, replaces missing ones with fixed defaults, and passes them to performFlavorLogic, which
 * sets the state for light or dark mode.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.subscriptions.data.DefaultSubscriptionConstants
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import quabevio.melvovio.themes.colorData.toColor
import quabevio.melvovio.util.ReadingModeUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class BannerSubscriptionViewModel (
    val location: SubscriptionLocationsEnum
) : ViewModel() {

    private val subscriptionFeedRepo = SubscriptionFeedRepo()
    var bannerFlavor : Subscription? = null
    val showSubscriptionAd = subscriptionFeedRepo.showSubscriptionAd(location)

    var isDarkMode = ReadingModeUtils.getInstance().isDarkMode()

    val upperPaintColor: MutableState<Color> = mutableStateOf(Color.Black)
    val midSplatterColor: MutableState<Color> = mutableStateOf(Color.Black)
    val lowerSplatterColor: MutableState<Color> = mutableStateOf(Color.Black)
    val headerColor: MutableState<Color> = mutableStateOf(Color.Black)
    val subTextColor: MutableState<Color> = mutableStateOf(Color.Black)
    val studyPackIcon: MutableState<Int> = mutableStateOf(-1)

    init {
        viewModelScope.launch {
            subscriptionFeedRepo.getSubscriptionForLocation(location).collectLatest { sub ->
                bannerFlavor = sub
                // The colors are state that the UI reads, so updateColors runs on the main
                // dispatcher.
                withContext(Dispatchers.Main) { updateColors() }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            ReadingModeUtils.getInstance().readingMode.collectLatest {
                isDarkMode = ReadingModeUtils.getInstance().isDarkMode()
                withContext(Dispatchers.Main) { updateColors() }
            }
        }

        // Fills the state right away from whatever bannerFlavor holds now, so the banner shows the
        // default palette rather than the black placeholders until a flow emits.
        updateColors()
    }

    private fun performFlavorLogic(
        upperPaint: Color = Color(0xff1b435a),
        midPaint: Color = Color(0xff559f92),
        lowerPaint: Color = Color(0xff83bda5),
        flavorKey: String = "unknown"
    ) {
        // Dark mode swaps the roles: upperPaint fills the top and the header turns white. In light
        // mode the top is white and the header takes upperPaint.
        upperPaintColor.value = if (isDarkMode) upperPaint else Color.White
        midSplatterColor.value = midPaint
        lowerSplatterColor.value = lowerPaint
        headerColor.value = if (isDarkMode) Color.White else upperPaint
        subTextColor.value = upperPaint

        // A flavor with no icon entry, including the default "unknown" key, gives -1.
        studyPackIcon.value = DefaultSubscriptionConstants.flavorToStudyPackIcon[flavorKey] ?: -1
    }

    internal fun updateColors() {
        val flavor = bannerFlavor
        if (flavor != null) {
            // Each promo color is optional, and a missing one falls back to the same default that
            // performFlavorLogic uses.
            val upperPaintColor = flavor.promoColors?.upperPaint?.toColor() ?: Color(0xff1b435a)
            val midColor = flavor.promoColors?.midPaint?.toColor() ?: Color(0xff559f92)
            val lowerColor = flavor.promoColors?.lowerPaint?.toColor() ?: Color(0xff83bda5)
            val textOverWhiteColor = flavor.promoColors?.textOverWhite?.toColor() ?: Color(0xff388275)
            val textOverDarkColor = flavor.promoColors?.overPaintText?.toColor() ?: Color(0xffffffff)
            performFlavorLogic(
                upperPaint = upperPaintColor,
                midPaint = midColor,
                lowerPaint = lowerColor,
                flavorKey = flavor.flavor ?: "unknown"
            )
        } else {
            performFlavorLogic()
        }
    }
}
