/*
 * Builds the state for the enhanced notes purchase and trial screen by joining a purchase-state
 * enum read from EnhancedNotesPurchaseRepo with a marketing feed that loads asynchronously. Both
 * sources are StateFlows, so the combine collector sees their latest values in whatever order init
 * sets them. The collector checks the feed, picks the matching billing entry and its content
 * description, and publishes through updatePurchaseStateModel into the single exposed StateFlow.
 * Click lambdas in the model post a billing-flow event or start a trial. Purchase events from the
 * IAP bus mark the flow as started until onCleared unregisters.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.annotations.events.AnnotationsEventBus
import quabevio.melvovio.fragments.annotations.events.LaunchPurchaseEnhancedNotesBillingFlow
import quabevio.melvovio.fragments.annotations.models.dataModels.EnhancedNotesPurchaseStateEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.EnhancedNotesPurchaseStateModel
import quabevio.melvovio.fragments.annotations.repo.EnhancedNotesPurchaseRepo
import quabevio.melvovio.fragments.subscriptions.repo.FeatureMarketingFeed
import quabevio.melvovio.fragments.subscriptions.repo.FeedFeatureBillingId
import quabevio.melvovio.fragments.subscriptions.repo.FeedFeatureContentDescription
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPurchase

import core.otFoundation.logging.otSessionStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

import org.greenrobot.eventbus.Subscribe

/**
 * launchSource is copied into the model and decides the logged store-button label.
 */
class EnhancedNotesPurchaseViewModel(val launchSource: EnhancedNotesPurchaseViewModel.Companion.LaunchSource = EnhancedNotesPurchaseViewModel.Companion.LaunchSource.NoteScreen) : ViewModel() {

    companion object {
        enum class LaunchSource {
            NoteScreen, Url
        }
    }

    /**
     * Starts as SERVER_FEED_LOADING, which the collector ignores until init replaces it with the
     * repo's value.
     */
    private val _enhancedNotesPurchaseState = MutableStateFlow(EnhancedNotesPurchaseStateEnum.SERVER_FEED_LOADING)
    /**
     * Stays null until the feed callback runs, and while null the collector publishes nothing
     * unless the state is SERVER_FEED_ERROR.
     */
    private val _serverFeedFeatureData = MutableStateFlow<FeatureMarketingFeed?>(null)

    /**
     * The content description starts null and the purchase state starts as the loading value, so
     * the UI shows loading until the collector fills them in.
     */
    private val _enhancedNotesPurchaseStateModel = MutableStateFlow(EnhancedNotesPurchaseStateModel(
        purchaseStateEnum = _enhancedNotesPurchaseState.value,
        price = "$19.99",
        feedFeatureContentDescription = null,
        purchaseOrTrialStarted = false,
        launchSource = launchSource,
        onPurchaseClicked = { onPurchaseClicked() },
        onTrialClicked = { onTrialClicked() }))
    val enhancedNotesPurchaseStateModel: StateFlow<EnhancedNotesPurchaseStateModel> = _enhancedNotesPurchaseStateModel.asStateFlow()

    init {
        collectServerFeedData()
        // Set state to enum acquired from purchase repo.
        _enhancedNotesPurchaseState.value = EnhancedNotesPurchaseRepo.getPurchaseStateEnum()
        // Load Server Feed Data.
        EnhancedNotesPurchaseRepo.getMarketingFeatureFeed {
            // Writing a StateFlow value is thread-safe, so this callback may run on any thread.
            _serverFeedFeatureData.value = it
        }
        // Needed for onEvent to receive EventPurchase; onCleared undoes it.
        EventBusIap.getDefault().register(this)
    }

    private fun collectServerFeedData() {
        viewModelScope.launch(Dispatchers.IO) {
            combine(
                _enhancedNotesPurchaseState,
                _serverFeedFeatureData,
                transform = { enhancedNotesPurchaseState, featureMarketingFeed ->
                    return@combine Pair(enhancedNotesPurchaseState, featureMarketingFeed)
                }
            ).collectLatest {
                val enhancedNotesPurchaseStateEnum = it.first
                val featureMarketingFeed = it.second
                // Example: state TRIAL_NOT_STARTED_AND_NOT_PURCHASED with a feed whose billing
                // entry is titled "Enhanced Notes" and whose content map holds that entry's
                // featureId publishes that state plus the description; if the map lacks the id,
                // SERVER_FEED_ERROR is published instead.
                if (enhancedNotesPurchaseStateEnum != EnhancedNotesPurchaseStateEnum.SERVER_FEED_LOADING && featureMarketingFeed != null) {
                    val purchaseLocation = featureMarketingFeed.purchaseLocation
                    val billingIds = featureMarketingFeed.billingIds
                    // A missing location or id list counts as a feed error, and the return ends
                    // only this emission.
                    if (purchaseLocation == null || billingIds == null) {
                        updatePurchaseStateModel(purchaseStateEnum = EnhancedNotesPurchaseStateEnum.SERVER_FEED_ERROR)
                        return@collectLatest
                    }
                    // The title match ignores case, either the title or the fixed id is enough,
                    // and on duplicates the first match wins.
                    val enhancedNotesBillingId: FeedFeatureBillingId? = billingIds.firstOrNull { featureBillingId ->
                        return@firstOrNull featureBillingId?.title?.equals("enhanced notes", true) == true || featureBillingId?.featureId == 80692L
                    }
                    val featureContentDescription = if (enhancedNotesBillingId != null) purchaseLocation?.content?.get(enhancedNotesBillingId?.featureId) else null
                    if (featureContentDescription != null) {
                        updatePurchaseStateModel(
                            purchaseStateEnum = enhancedNotesPurchaseStateEnum,
                            feedFeatureContentDescription = featureContentDescription)
                    } else {
                        updatePurchaseStateModel(purchaseStateEnum = EnhancedNotesPurchaseStateEnum.SERVER_FEED_ERROR)
                    }
                } else if (enhancedNotesPurchaseStateEnum == EnhancedNotesPurchaseStateEnum.SERVER_FEED_ERROR) {
                    updatePurchaseStateModel(purchaseStateEnum = EnhancedNotesPurchaseStateEnum.SERVER_FEED_ERROR)
                }
            }
        }
    }

    /**
     * Reads the feed at click time, and does nothing if the feed hasn't arrived or has no matching
     * entry.
     */
    private fun onPurchaseClicked() {
        // Find the enhanced notes billing id in the server feed.
        val featureId: FeedFeatureBillingId? = _serverFeedFeatureData.value
            ?.billingIds
            ?.firstOrNull { featureBillingId ->
                return@firstOrNull (featureBillingId?.title?.equals("enhanced notes", true) == true || featureBillingId?.featureId == 80692L)
            }
        if (featureId != null) {
            // Log the buy button event with location.
            val label = if (launchSource == LaunchSource.Url) "inapp_url" else "editor"
            otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", label)
            // Trigger the purchase flow through the annotations event bus.
            AnnotationsEventBus.getDefault()?.post(LaunchPurchaseEnhancedNotesBillingFlow(featureId.featureId.toString()))
        }
    }

    /**
     * The trial only starts from the not-started state, but the flag is set either way so the UI
     * reacts on every tap.
     */
    private fun onTrialClicked() {
        // Trigger the trial flow.
        if (_enhancedNotesPurchaseState.value == EnhancedNotesPurchaseStateEnum.TRIAL_NOT_STARTED_AND_NOT_PURCHASED) {
            EnhancedNotesPurchaseRepo.startNotesTrial()
        }
        updatePurchaseStateModel(purchaseOrTrialStarted = true)
    }

    /**
     * A null argument keeps the current field, so no field can be reset to null through here;
     * update applies the copy atomically against concurrent writers.
     */
    private fun updatePurchaseStateModel(
        purchaseStateEnum: EnhancedNotesPurchaseStateEnum? = null,
        price: String? = null,
        feedFeatureContentDescription: FeedFeatureContentDescription? = null,
        purchaseOrTrialStarted: Boolean? = null) {
        _enhancedNotesPurchaseStateModel.update {
            it.copy(
                purchaseStateEnum = purchaseStateEnum ?: it.purchaseStateEnum,
                price = price ?: it.price,
                feedFeatureContentDescription = feedFeatureContentDescription ?: it.feedFeatureContentDescription,
                purchaseOrTrialStarted = purchaseOrTrialStarted ?: it.purchaseOrTrialStarted)
        }
    }

    public override fun onCleared() {
        EventBusIap.getDefault().unregister(this)
    }

    /**
     * Any EventPurchase, whatever its contents, marks the purchase or trial as started.
     */
    @Subscribe
    fun onEvent(event: EventPurchase) {
        updatePurchaseStateModel(purchaseOrTrialStarted = true)
    }

}
