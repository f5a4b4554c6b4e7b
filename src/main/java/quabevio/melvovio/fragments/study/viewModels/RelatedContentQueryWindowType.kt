package quabevio.melvovio.fragments.study.viewModels

/**
 * Stands for Related Content Query Window Type,
 * these are windows that will be using the related content system and can have
 * seperate queryRepos if desired
 */
enum class RelatedContentQueryWindowType {
    /**
     * Each value maps to its own pair of stacks in RelatedContentQueryRepo.
     */
    RESOURCE_GUIDE,
    LOOKUP,
    POPUP
}
