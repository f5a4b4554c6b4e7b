package quabevio.melvovio.databaseOptimization.events

import quabevio.melvovio.databaseOptimization.models.DatabaseOptimizationFinishedActionsEnum

/**
 * Event that's fired when the database optimization has finished
 */
class DatabaseOptimizationFinished(val state: DatabaseOptimizationFinishedActionsEnum)
