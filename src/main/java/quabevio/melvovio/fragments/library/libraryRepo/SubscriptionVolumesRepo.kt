/*
 * Decides whether the user should be asked to pick a subscription slot, and records each prompt
 * once it has been shown. Shown prompts are kept as one JSON string under a single DataStore key,
 * keyed by billing id with the renewal timestamp seen at the time. The flow function reads that
 * store every time it changes and checks it against subscription records queried from the library.
 * It emits a prompt when a record has no stored prompt or when its expiration has moved. Calling
 * onPromptedForSubscriptionSelection with that prompt makes the next pass stop asking for it.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import androidx.datastore.preferences.core.edit
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.dataStore.quabeVioDataStore
import quabevio.melvovio.fragments.library.data.SubscriptionSlotPromptGson
import quabevio.melvovio.fragments.library.data.SubscriptionSlotPromptsGson
import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumePickerViewModel
import core.otBook.library.otLibrary
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import unnamed.ElementList
import unnamed.LongValue
import unnamed.ObjectList2
import unnamed.SelectQuery
import unnamed.SubscriptionRecord
import unnamed.WhereClause

object SubscriptionVolumesRepo {
    var subscriptionPickerViewModel: SubscriptionVolumePickerViewModel? = null

    /**
     * The read, update and write all run inside one DataStore edit transaction, so no other edit
     * can slip in between. A missing key starts from an empty prompt list.
     */
    suspend fun onPromptedForSubscriptionSelection(slotPrompt: SubscriptionSlotPromptGson) {
        val quabeVioDataStore = QuabeVioApplication.getInstance().quabeVioDataStore
        quabeVioDataStore.edit { quabeVioDataStore1 ->
            val currentPromptsGson = quabeVioDataStore1[QuabeVioDataStore.SUBSCRIPTION_SLOT_PROMPTS_GSON]?.let { SubscriptionSlotPromptsGson.fromJsonString(it) } ?: SubscriptionSlotPromptsGson(emptyList())
            currentPromptsGson.updateSlotPrompt(slotPrompt)
            quabeVioDataStore1[QuabeVioDataStore.SUBSCRIPTION_SLOT_PROMPTS_GSON] = currentPromptsGson.toJsonString()
        }
    }

    /**
     * Each change to the preferences makes collectLatest cancel any unfinished pass and rescan.
     * Every finished pass sends one value: null when nothing needs prompting, or a prompt for the
     * first qualifying record in query order.
     */
    fun shouldPromptForSubscriptionSelection(): Flow<SubscriptionSlotPromptGson?> = callbackFlow {
        val quabeVioDataStore = QuabeVioApplication.getInstance().quabeVioDataStore
        quabeVioDataStore.data.collectLatest { preferences ->
            // get the data store of currently remembered selections
            val currentPromptsGson = preferences[QuabeVioDataStore.SUBSCRIPTION_SLOT_PROMPTS_GSON]?.let { SubscriptionSlotPromptsGson.fromJsonString(it) } ?: SubscriptionSlotPromptsGson(emptyList())

            // get all the current subs
            val selectQ: SelectQuery = SelectQuery(SubscriptionRecord.TableName())
            val whereClause = WhereClause()

            // Only records whose content_type column equals 2 are fetched, and the query returns
            // their row ids as LongValue items.
            whereClause.addEqualsCondition(2L, "content_type")

            selectQ.whereClause = whereClause
            val resultRC: ElementList = otLibrary.getInstance().GetManagedDataContext().queryIuids(selectQ, false)
            val subQueried = ObjectList2(SubscriptionRecord::class.java)

            for (item in resultRC.items as List<LongValue>) {
                val nSR = SubscriptionRecord(item.value, otLibrary.getInstance())
                subQueried.addItem(nSR)
            }

            // This list holds every queried record, selected or not; the loop below does the
            // filtering.
            val currentSubsNotSelected = subQueried.items as List<SubscriptionRecord>

            if (currentSubsNotSelected.isEmpty()) {
                trySend(null)

                return@collectLatest

            } else {
                var foundPromptForUnselectedSub: SubscriptionRecord? = null

                for (nextSub in currentSubsNotSelected) {
                    // A record that already has document product ids is skipped and never prompted
                    // for.
                    if ((nextSub.GetDocumentProductIds() as ObjectList2).items.size > 0) {
                        continue
                    }

                    // Only a validity result equal to true lets the record be checked against
                    // stored prompts.
                    if (nextSub.IsValid() == true) {
                        val subscriptionSlotPromptForId = currentPromptsGson.getSubscriptionSlotPromptForId(nextSub.getInt64AtColumnNamed("billing_id"))

                        // A missing stored prompt for this billing id means the user was never
                        // asked, so this record is chosen at once.
                        if (subscriptionSlotPromptForId == null) {
                            foundPromptForUnselectedSub = nextSub

                            break
                        } else {
                            val expTimestamp = nextSub.getSelectionSlotExpiration().toUnixSeconds()

                            // A record that was already prompted is chosen again only when its
                            // current expiration differs from the stored renewal timestamp. For
                            // example, stored 1000 and current 2000 triggers a prompt, while a
                            // null expiration never does.
                            if (expTimestamp != null) {
                                if (expTimestamp != subscriptionSlotPromptForId.renewalTimestamp) {
                                    // this should trigger reprompting
                                    foundPromptForUnselectedSub = nextSub

                                    break
                                }
                            }
                        }
                    }
                }

                // now that we have a prospect for a sub needing to be picked/selected, trigger actual ui prompt
                if (foundPromptForUnselectedSub == null) {
                    trySend(null)
                    return@collectLatest
                } else {
                    // The prompt carries the billing id and the current expiration. Once it is
                    // saved, later passes find matching timestamps and skip this record.
                    val newPrompt = SubscriptionSlotPromptGson(foundPromptForUnselectedSub.getInt64AtColumnNamed("billing_id"), foundPromptForUnselectedSub.getSelectionSlotExpiration().toUnixSeconds())

                    trySend(newPrompt)
                }
            }
        }

        // Keeps the flow's channel open until the collector cancels.
        awaitClose()
    }
}
