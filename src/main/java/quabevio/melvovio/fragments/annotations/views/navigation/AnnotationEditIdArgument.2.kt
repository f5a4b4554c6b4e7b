package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Navigation argument for an annotation id: a non-null Long that falls back to the given default
 * when absent.
 */
internal object AnnotationEditIdArgument : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.apply {
            type = NavType.LongType
            nullable = false
            defaultValue = 1
        }
    }
}
