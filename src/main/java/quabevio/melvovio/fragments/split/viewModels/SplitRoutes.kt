package quabevio.melvovio.fragments.split.viewModels

import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

/** Routes of the split window's notes tab: its home (the overview) and a note's editor. */
object AnnotationRoutes {
    val NOTES_HOME_ROUTE = AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs()

    /** A note (annotation type 1) to edit; "{annotationId}" is replaced by the note's id. */
    val NOTES_ANNOTATION_EDIT_ROUTE = AnnotationScreenRoutes.AnnotationEditScreen.route + "/{annotationId}/1"
}

/** Route of the parallel tab's reader: the route that the parallel entry names. */
object ParallelRoutes {
    const val PARALLEL_WEB_VIEW = "{route}"
}
