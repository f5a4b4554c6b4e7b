/*
 * Sorts a message into a type by the first usable media field in its data, checking video_url,
 * then url, then image_url, and falling back to TEXT.
 */
package quabevio.melvovio.messaging.data

import unnamed.MarkerInterface
import unnamed.ReadableMessage

enum class MessageTypeEnum {
	TEXT, IMAGE, LINK, VIDEO;

	companion object {
		fun getMessageTypeEnumFromMessage(message: MarkerInterface): MessageTypeEnum {
			// The cast throws ClassCastException for any message that is not a ReadableMessage.
			val readableMessage = message as ReadableMessage
			// A field counts only when it is non-null, non-empty and does not contain the text
			// "null", so a message with both url and image_url set is LINK.
			if (readableMessage.data.getString("video_url") != null &&
				!(readableMessage.data.getString("video_url") ?: "").contains("null") &&
				!readableMessage.data.getString("video_url").equals("", ignoreCase = true)
			) return VIDEO
			if (readableMessage.data.getString("url") != null &&
				!(readableMessage.data.getString("url") ?: "").contains("null") &&
				!readableMessage.data.getString("url").equals("", ignoreCase = true)
			) return LINK
			if (readableMessage.data.getString("image_url") != null &&
				!(readableMessage.data.getString("image_url") ?: "").contains("null") &&
				!readableMessage.data.getString("image_url").equals("", ignoreCase = true)
			) return IMAGE
			return TEXT
		}
	}
}
