/*
 * Builds ReadableMessage objects whose data holds only the given url keys. It checks that the
 * message type is chosen by precedence: a video url first, then a link, then an image, and text
 * when none is present. Values that are empty or the string "null" count as absent.
 */
package quabevio.melvovio.messaging.data

import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.JsonObjectWrapper
import unnamed.ReadableMessage

/**
 * A message is shown as video, link, image or plain text by the urls it carries.
 */
class MessageTypeTest {

    /**
     * The data object holds exactly the given pairs; with no pairs, the message has no urls.
     */
    private fun message(vararg urls: Pair<String, String>) = ReadableMessage().apply {
        data = JsonObjectWrapper().apply { urls.forEach { (key, value) -> putString(key, value) } }
    }

    @Test
    fun videoThenLinkThenImageThenText() {
        val all = arrayOf("video_url" to "https://v.example/1.mp4", "url" to "https://l.example", "image_url" to "https://i.example/1.png")
        assertEquals(MessageTypeEnum.VIDEO, MessageTypeEnum.getMessageTypeEnumFromMessage(message(*all)))
        // Indexes 1 to 2 keep url and image_url, dropping the video, so the type becomes LINK.
        assertEquals(MessageTypeEnum.LINK, MessageTypeEnum.getMessageTypeEnumFromMessage(message(*all.copyOfRange(1, 3))))
        assertEquals(MessageTypeEnum.IMAGE, MessageTypeEnum.getMessageTypeEnumFromMessage(message(all[2])))
        assertEquals(MessageTypeEnum.TEXT, MessageTypeEnum.getMessageTypeEnumFromMessage(message()))
    }

    @Test
    fun emptyAndNullUrlsDoNotCount() {
        // The "null" video and the empty url are skipped, leaving the image.
        assertEquals(MessageTypeEnum.IMAGE, MessageTypeEnum.getMessageTypeEnumFromMessage(
            message("video_url" to "null", "url" to "", "image_url" to "https://i.example/1.png")))
    }
}
