package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

// Header row of the annotation list.
internal fun AnnotationHeaderItem(
    overviewModel: AnnotationOverviewStateModel
): @Composable LazyItemScope.() -> Unit =
    /**
     * Renders the header for the model's current annotation type; the lazy item scope is not used.
     */
    {
        AnnotationHeader(overviewModel.annotationTypeEnum)
    }
