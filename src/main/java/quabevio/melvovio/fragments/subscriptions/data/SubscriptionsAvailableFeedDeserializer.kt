package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Custom deserializer class for reading an array of JSON objects and parsing them into a
 * List of SubscriptionsAvailable objects. Entries that parse to null are skipped.
 */
class SubscriptionsAvailableFeedDeserializer: JsonDeserializer<SubscriptionsAvailableGson> {
  /**
   * Each array element is parsed with a fresh Gson instance, not the passed context, so adapters
   * registered on the outer Gson are not applied to the entries.
   */
  override fun deserialize(
    json: JsonElement?,
    typeOfT: Type?,
    context: JsonDeserializationContext?
  ): SubscriptionsAvailableGson? {
    // A null input gives an empty list; a non-array element throws instead of being skipped.
    return SubscriptionsAvailableGson(
      json?.asJsonArray?.mapNotNull { jsonSku ->
        Gson().fromJson(jsonSku, SubscriptionsAvailable::class.java)
      } ?: listOf()
    )
  }
}
