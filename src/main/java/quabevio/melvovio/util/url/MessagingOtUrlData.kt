/*
 * Parses a ValueHashTable of URL parameters into an immutable record holding an id, a boolean flag
 * and an optional message. It returns null unless id and value have the expected types.
 */
package quabevio.melvovio.util.url

import unnamed.LongValue
import unnamed.OtString
import unnamed.ValueHashTable

class MessagingOtUrlData(val id: Long, val value: Boolean, val message: String?) {
    companion object {
        fun createDataFromParams(dictionary: ValueHashTable?): MessagingOtUrlData? {
            var id: Long = -1
            var value = java.lang.Boolean.FALSE
            var message: String? = null
            val idValue = dictionary?.getByName("id")
            // A null dictionary also ends here with null, because a null lookup is not a
            // LongValue; the -1 default is never returned.
            if (idValue is LongValue) {
                id = idValue.value
                val valueValue = dictionary.getByName("value")
                if (valueValue is OtString) {
                    // Only a case-insensitive "true" gives true: "TRUE" yields true, while "yes"
                    // or "1" yield false.
                    value = valueValue.value.equals("true", ignoreCase = true)
                    val messageValue = dictionary.getByName("message")
                    if (messageValue is OtString) {
                        message = messageValue.value
                    }
                    return MessagingOtUrlData(id, value, message)
                }
            }
            return null
        }
    }
}
