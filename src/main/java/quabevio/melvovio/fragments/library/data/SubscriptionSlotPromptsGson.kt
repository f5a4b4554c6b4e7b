/*
 * Wraps the prompt list stored as JSON under subscriptionSlotPrompts: fromJsonString parses a
 * string into the wrapper, toJsonString writes it back, and the other methods read or replace
 * entries by base plan id.
 */
package quabevio.melvovio.fragments.library.data

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class SubscriptionSlotPromptsGson (@SerializedName("subscriptionSlotPrompts") var subPrompts: List<SubscriptionSlotPromptGson>) {

    fun getSubscriptionSlotPromptForId(basePlanId: Long): SubscriptionSlotPromptGson?
    {
        // Yields null when no prompt has the id, else the first match in list order.
        return subPrompts.filter {it.basePlanId == basePlanId}.firstOrNull()
    }

    fun toJsonString():String
    {
        var retStr: String

        val gson = Gson()
        retStr = gson.toJson(this)


        return retStr
    }

    // Replaces the prompt with the same base plan id, or appends it if none matches
    fun updateSlotPrompt(slotPrompt: SubscriptionSlotPromptGson)
    {
        // Builds a new list and reassigns the field, so a replaced prompt moves to the end of the
        // list.
        subPrompts = subPrompts.toMutableList().apply {
            this.removeIf { it.basePlanId == slotPrompt.basePlanId }
            add(slotPrompt)
        }
    }

    companion object {
        fun fromJsonString(json: String?): SubscriptionSlotPromptsGson?
        {
            if (json == null)
                return null

            var retValue: SubscriptionSlotPromptsGson?

            val gson = Gson()

            retValue = gson.fromJson(json, SubscriptionSlotPromptsGson::class.java)
            return retValue
        }


    }
}
