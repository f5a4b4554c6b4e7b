package quabevio.melvovio.databaseOptimization.models

/**
 * The different states that the database optimization process can have when it finishes
 */
enum class DatabaseOptimizationCompletionEnum {
    /**
     * Outcome values, with IN_PROGRESS meaning no final outcome yet.
     */
    IN_PROGRESS, SUCCESS, FAILED
}
