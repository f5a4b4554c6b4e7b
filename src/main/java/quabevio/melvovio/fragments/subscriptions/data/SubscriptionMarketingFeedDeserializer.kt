/*
 * Turns the subscription marketing feed JSON into a SubscriptionMarketingFeedGson by reading the
 * top-level flags, the order list, the subscription sets, the named purchase content sections, the
 * locations and one Subscription per "billingIds" entry. The content sections are parsed before
 * "billingIds" because each subscription first looks up its sections by purchaseContentKey there.
 * Walking "billingIds" also registers "comsubs" subscription and base plan ids with
 * GooglePlayBillingManager, so parsing changes that shared state. Section JSON goes through
 * getSectionFromSectionJSON, which picks a concrete section class from the "type" field.
 */
package quabevio.melvovio.fragments.subscriptions.data

import quabevio.melvovio.iap.GooglePlayBillingManager
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class SubscriptionMarketingFeedDeserializer : JsonDeserializer<SubscriptionMarketingFeedGson> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SubscriptionMarketingFeedGson {
        // A null json makes jsonObject null, so every nullable field comes out null and both lists
        // come out empty; a non-object element makes asJsonObject throw instead.
        val jsonObject = json?.asJsonObject
        val allowSubscriptionPurchase =
                jsonObject?.get("allowSubscriptionPurchase")?.asBoolean
        val reminderId = jsonObject?.get("reminder_program_id")?.asLong

        // The list is filled only when "order" is an array, and each element is read with
        // asString, so the entries keep their feed order.
        val subscriptionOrder: MutableList<String> = ArrayList()
        if (jsonObject?.has("order") == true && jsonObject.get("order").isJsonArray) {
            jsonObject.get("order")?.asJsonArray?.forEach { orderItem ->
                orderItem.asString?.let {
                    subscriptionOrder.add(it)
                }
            }
        }

        // Keys are lowercased, so "Premium" and "premium" land on the same key and the later entry
        // wins, while the LinkedHashMap keeps the feed's key order.
        val subscriptionSets: SubscriptionSets? =
            if (jsonObject?.get("subscription_sets")?.isJsonObject == true) {
                val sets = LinkedHashMap<String, SubscriptionSet>()
                jsonObject.get("subscription_sets")?.asJsonObject?.entrySet()?.forEach {
                    // A fresh Gson is used here, so any adapters registered with the calling Gson
                    // are not applied to SubscriptionSet.
                    val set = Gson().fromJson(it.value, SubscriptionSet::class.java)
                    sets[it.key.lowercase()] = set
                }
                SubscriptionSets(sets)
            } else {
                null
            }

        val purchaseContentSections: PurchaseContentSections? =
            if (jsonObject?.get("purchaseContentSections")?.isJsonObject == true) {
                val map = LinkedHashMap<String, List<PurchaseContentSection>>()
                jsonObject.get("purchaseContentSections")?.asJsonObject?.entrySet()?.forEach {
                    val sections = ArrayList<PurchaseContentSection>()
                    // A key whose value is not an array is left out of the map, while an array
                    // whose sections all have unknown types is stored as an empty list.
                    if (it.value != null && it.value.isJsonArray) {
                        // Sections whose type getSectionFromSectionJSON does not recognise come
                        // back null and are dropped.
                        it.value.asJsonArray.forEach { sectionJE ->
                            getSectionFromSectionJSON(sectionJE)?.let { section ->
                                sections.add(section)
                            }
                        }
                        map[it.key.lowercase()] = sections
                    }
                }
                PurchaseContentSections(map)
            } else {
                null
            }

        val locations: SubscriptionLocations? =
            if (jsonObject?.get("locations")?.isJsonObject == true) {
                Gson().fromJson(
                    jsonObject.get("locations").asJsonObject,
                    SubscriptionLocations::class.java
                )
            } else {
                null
            }

        val subscriptions: MutableList<Subscription> = ArrayList()
        // Each "billingIds" element must be a JSON object, because asJsonObject on anything else
        // throws.
        if (jsonObject?.has("billingIds") == true && jsonObject.get("billingIds").isJsonArray) {
            jsonObject.get("billingIds")?.asJsonArray?.forEach { je ->
                val item = je.asJsonObject
                val flavor = item.get("flavor")?.asString
                val title = item.get("title")?.asString
                val abbrTitle = item.get("abbrTitle")?.asString
                val purchaseContentKey = item.get("purchaseContentKey")?.asString

                val subscriptionProductId = item.get("subscriptionProductId")?.asLong

                // The match ignores case, and a missing purchaseContentKey gives false because
                // Kotlin's equals on a null String returns false.
                if (purchaseContentKey.equals("comsubs", ignoreCase = true) && subscriptionProductId != null) {
                    GooglePlayBillingManager.addSubscriptionIdToCommentarySubsMap(subscriptionProductId)
                }

                // With no subscriptionProductId, both the subscription and its base plans carry a
                // null prefixed id.
                val subscriptionIdWithPrefix = when {
                    subscriptionProductId != null -> {
                        GooglePlayBillingManager.addSubscriptionPrefix(subscriptionProductId)
                    }
                    else -> {
                        null
                    }
                }

                val basePlans : MutableList<BasePlan> = ArrayList()

                // Each element of the entry's "ids" array becomes one BasePlan, so an entry with
                // ids [11, 12] yields two base plans that share the same subscription ids.
                for (id in item.getAsJsonArray("ids")) {
                    if (id != null) {
                        // this logic is for comsubs, pulled from marketing feed
                        // adding all of the commentary subscriptions to a map
                        val basePlanId = id.asLong

                        if (purchaseContentKey.equals("comsubs", ignoreCase = true) && subscriptionProductId != null) {
                            GooglePlayBillingManager.addBasePlanIdToCommentarySubsMap(
                                subscriptionProductId,
                                basePlanId
                            )
                        }

                        val basePlan = BasePlan()
                        basePlan.subscriptionIdWithPrefix = subscriptionIdWithPrefix
                        basePlan.basePlanIdWithPrefix = GooglePlayBillingManager.addBasePlanSubscriptionPrefix(basePlanId)
                        // A missing product id is stored as -1, so BasePlan.subscriptionId is
                        // never null. For example, an entry without subscriptionProductId gives
                        // plans with subscriptionId -1 and subscriptionIdWithPrefix null.
                        basePlan.subscriptionId = subscriptionProductId ?: -1
                        basePlan.basePlanId = basePlanId
                        basePlans.add(basePlan)
                }
            }

            // These nested objects are parsed by a plain Gson and stay null when their key is
            // absent.
            val promoColorsJe = item.get("promoColors")
            val promoColors = promoColorsJe?.let { Gson().fromJson(it, PromoColors::class.java) }

            val purchaseDetailsJe = item.get("purchaseDetails")
            val purchaseDetails = purchaseDetailsJe?.let { Gson().fromJson(it, PurchaseDetails::class.java) }

            val defaultBillingId = item.get("defaultBillingId")?.asLong
            val privacyTextColor = item.get("privacyTextColor")?.asString
            val privacyTextDarkColor = item.get("privacyTextDarkColor")?.asString
            val privacyBackgroundColor = item.get("privacyBackgroundColor")?.asString
            val privacyBackgroundDarkColor = item.get("privacyBackgroundDarkColor")?.asString
            val trialEligible = item.get("trialEligible")?.asBoolean

            // Shared sections win over the entry's own sections. If purchaseContentKey is
            // "comsubs" and the lookup for "comsubs" gives a list, that list is copied and the
            // item's "sections" array is ignored. Only a null lookup, or a missing key, falls
            // through to parsing "sections".
            val sections = ArrayList<PurchaseContentSection>()
            val purchaseContentSectionList = purchaseContentKey?.let {
                purchaseContentSections?.getSectionsForKey(purchaseContentKey)
            }
            if (purchaseContentSectionList != null) {
                    sections.addAll(purchaseContentSectionList)
            } else if (item.get("sections")?.isJsonArray == true) {
                item.get("sections").asJsonArray.forEach { sectionJE ->
                    getSectionFromSectionJSON(sectionJE)?.let { section ->
                        sections.add(section)
                    }
                }
            }

            subscriptions.add(Subscription(
                flavor,
                title,
                abbrTitle,
                null,
                subscriptionProductId,
                subscriptionIdWithPrefix,
                basePlans, // set from json array
                defaultBillingId,
                promoColors,
                purchaseDetails,
                privacyTextColor,
                privacyTextDarkColor,
                privacyBackgroundColor,
                privacyBackgroundDarkColor,
                trialEligible,
                sections
            ))
        }}

        // The "order" list is still passed through even though the field is marked deprecated.
        return SubscriptionMarketingFeedGson(
            allowSubscriptionPurchase,
            reminderId,
            subscriptionOrder,
            subscriptionSets,
            purchaseContentSections,
            locations,
            subscriptions
        )
    }

    /**
     * The type is lowercased, so "Header" and "header" match the same branch. A missing or
     * unrecognised type returns null, and callers drop that section. sectionJE must be a JSON
     * object.
     */
    @Suppress("RedundantNullableReturnType")
    private fun getSectionFromSectionJSON(sectionJE: JsonElement): PurchaseContentSection?  {
        val type = sectionJE.asJsonObject?.get("type")?.asString?.lowercase()
        return when (type) {
            "header" -> Gson().fromJson(sectionJE, HeaderSection::class.java)
            "text" -> Gson().fromJson(sectionJE, TextSection::class.java)
            "promotional_image" -> Gson().fromJson(sectionJE, PromotionalImageSection::class.java)
            "divider" -> Gson().fromJson(sectionJE, DividerSection::class.java)
            "product_slider" -> {
                val backgroundColor = sectionJE.asJsonObject.get("backgroundColor")?.asString
                val backgroundDarkColor = sectionJE.asJsonObject.get("backgroundDarkColor")?.asString
                val textColor = sectionJE.asJsonObject.get("textColor")?.asString
                val textDarkColor = sectionJE.asJsonObject.get("textDarkColor")?.asString
                val brandLogoURL = sectionJE.asJsonObject.get("brandLogoURL")?.asString

                // The products list mixes two SliderImage kinds, so each product object is sorted
                // by the keys it has. If it has productId, productForm and title, it becomes a
                // ProductImage, and this check runs first. Otherwise, if it has imageUrl and
                // tapAction, it becomes a TapActionImage. Any other product is skipped, and so is
                // any product that is not an object.
                val products = sectionJE.asJsonObject.get("products")
                val imageList = ArrayList<SliderImage>()
                if (products != null && products.isJsonArray) {
                    products.asJsonArray.forEach { productJe ->
                        if (productJe.isJsonObject) {
                            val jsonObject = productJe.asJsonObject
                            when {
                                // search for keys in the ProductImage
                                jsonObject.has("productId") &&
                                        jsonObject.has("productForm") &&
                                        jsonObject.has("title") -> {
                                    val item = Gson().fromJson(productJe, ProductImage::class.java)
                                    if (item != null) {
                                        imageList.add(item)
                                    }
                                }

                                // search for keys in the TapActionImage
                                jsonObject.has("imageUrl") && jsonObject.has("tapAction") -> {
                                    val item = Gson().fromJson(productJe, TapActionImage::class.java)
                                    if (item != null) {
                                        imageList.add(item)
                                    }
                                }
                            }
                        }
                    }
                }
                // The type is written in lowercase whatever casing the feed used.
                ProductSliderSection(
                    type = "product_slider",
                    backgroundColor = backgroundColor,
                    backgroundDarkColor = backgroundDarkColor,
                    textColor = textColor,
                    textDarkColor = textDarkColor,
                    brandLogoURL = brandLogoURL,
                    products = imageList
                )
            }
            else -> null
        }
    }

}
