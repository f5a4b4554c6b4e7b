/*
 * Configures a non-nullable Int navigation argument holding an AnnotationCreationEnum ordinal,
 * defaulting to the ordinal of NO_CREATION; reordering the enum's constants changes which constant
 * a stored number maps to.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum

private object AnnotationEditCreationTypeArgument : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        navArgumentBuilder.type = NavType.IntType
        navArgumentBuilder.nullable = false
        navArgumentBuilder.defaultValue = AnnotationCreationEnum.NO_CREATION.ordinal
    }
}
