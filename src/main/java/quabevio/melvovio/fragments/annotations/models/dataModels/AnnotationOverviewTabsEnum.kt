package quabevio.melvovio.fragments.annotations.models.dataModels

import quabevio.melvovio.R

/** Enum for the different types of tabs in the AnnotationOverviewTabs
 * @property tabNameResource - String value resource to show to the user
 * @property tabIndex - default order index of the tabs
 * */
enum class AnnotationOverviewTabsEnum(val tabNameResource: Int, val tabIndex: Int) {
    DATE(R.string.annotations_date, 0),
    TITLE(R.string.annotations_title, 1),
    VERSE(R.string.annotations_verse, 2);

    companion object {
        /**
         * Only these raw type values get the VERSE tab; every other value, including unknown ones,
         * shows just DATE and TITLE.
         */
        fun getTabsForAnnotationType(annotationType: Int): List<AnnotationOverviewTabsEnum> = when(annotationType) {
            1, 16, 256, 273, 4096 -> listOf(DATE, TITLE, VERSE)
            else -> listOf(DATE, TITLE)
        }

        /**
         * Same rule as the raw-type lookup for enum values; both lists must be kept in step when a
         * type gains or loses the VERSE tab.
         */
        fun getTabsForAnnotationTypeEnum(type: AnnotationTypeEnum): List<AnnotationOverviewTabsEnum> = when(type) {
            AnnotationTypeEnum.BOOKMARKS, AnnotationTypeEnum.NOTES, AnnotationTypeEnum.HIGHLIGHTS, AnnotationTypeEnum.RIBBONS, AnnotationTypeEnum.TAGS ->
                listOf(DATE, TITLE, VERSE)
            else -> listOf(DATE, TITLE)
        }

        /**
         * Any unmatched index, including negative ones, falls back to DATE.
         */
        fun getAnnotationOverviewTabForTabIndex(tabIndex: Int): AnnotationOverviewTabsEnum = when (tabIndex) {
            TITLE.tabIndex -> TITLE
            VERSE.tabIndex -> VERSE
            else -> DATE
        }
    }
}
