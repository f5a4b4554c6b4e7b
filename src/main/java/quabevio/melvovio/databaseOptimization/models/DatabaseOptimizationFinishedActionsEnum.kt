package quabevio.melvovio.databaseOptimization.models

/**
 * The different actions that can occur when the optimization finishes
 */
enum class DatabaseOptimizationFinishedActionsEnum {
    /**
     * Follow-up chosen once optimization ends, carried by DatabaseOptimizationFinished.
     */
    COMPLETE, EMAIL_SUPPORT, SKIP
}
