package quabevio.melvovio.databaseOptimization.models

/**
 * The different states that the Database Optimization Manager can have
 * and some utilities to help determine them from the progress
 */
enum class DatabaseOptimizationStateEnum {
    SUCCESS, IN_PROGRESS, NOT_STARTED, FAILED;

    companion object {
        fun getOptimizationStateFromProgress(progress: Double): DatabaseOptimizationStateEnum {
            // Negative progress, and NaN because every comparison with it is false, map to FAILED.
            // For example 1.2 gives SUCCESS, 0.5 gives IN_PROGRESS and -1 gives FAILED.
            return if (progress >= 1) SUCCESS else if (progress > 0 && progress < 1) IN_PROGRESS else if (progress == 0.0) NOT_STARTED else FAILED
        }
    }
}
