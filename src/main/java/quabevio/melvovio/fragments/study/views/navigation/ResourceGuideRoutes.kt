/*
 * Route strings for the resource guide screens, plus builders that add arguments to a route, with
 * the argument names kept as constants.
 */
package quabevio.melvovio.fragments.study.views.navigation

import quabevio.melvovio.common.toNavArgs

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

sealed class ResourceGuideRoutes(val route: String) {

    data object ChooseWordToLookup : ResourceGuideRoutes("choose_word_to_lookup") {
        const val words = "words"

        fun withArgs(wordsToChoose: List<String>) : String {
            return route + "?" + wordsToChoose.toNavArgs(words)
        }
    }

    data object LookupScreen : ResourceGuideRoutes("lookup_screen")

    data object RelatedContentImageScreen : ResourceGuideRoutes("related_content_image_screen")

    data object RelatedContentScreen : ResourceGuideRoutes("related_content_screen") {
        const val checkPassedQuery = "checkPassedQuery"
        const val topic = "topic"

        fun withArgs(checkPassedQuery: Boolean = false, topic: String? = null) : String {
            // Encoding keeps slashes or spaces in the topic from splitting the path:
            // withArgs(true, "a b") gives "related_content_screen/true/a+b"; a null topic is
            // written as the text null.
            val encodedTopic = topic?.let { URLEncoder.encode(it, StandardCharsets.UTF_8.name()) }
            return "${route}/$checkPassedQuery/$encodedTopic"
        }
    }
}
