/*
 * Handles a tap on a category's info control by logging an analytics event and then opening the
 * category creation-or-edit screen for that category. The key check and the lookup both use the
 * overview state's annotation type. The label is therefore either that type's mapped name or, when
 * the type has no entry, "unknown".
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.AnnotationTypeStringConverter
import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

import core.otFoundation.analytics.AnalyticsParam

import java.util.OptionalLong

/**
 * Handler for category info click.
 *
 * @param overviewModel The annotation overview state model
 * @param annotationNavController The navigation controller
 */
class CategoryInfoClickHandler(
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotationNavController: NavHostController
) : (Category2) -> Unit {
    override fun invoke(category: Category2) {
        val annotationType = if (AnnotationTypeStringConverter.annotationStrings.containsKey(overviewModel.annotationTypeEnum.coreEnumInt.toLong())) {
            AnnotationTypeStringConverter.annotationStrings[
                overviewModel.annotationTypeEnum.coreEnumInt.toLong()
            ]
        } else {
            "unknown"
        }

        AnalyticsDelegate.logEvent(
            eventContext = "annotations_list",
            eventName = "tap_category_info",
            AnalyticsParam("annotation_type", annotationType)
        )

        // Passes the overview's current category id first, then the tapped category's object id
        // wrapped as a present OptionalLong.
        annotationNavController.navigate(
            AnnotationScreenRoutes.CategoryCreationOrEditScreen.withArgs(
                overviewModel.categoryId,
                OptionalLong.of(category.otCategory.GetObjectId())
            )
        )
    }
}
