package quabevio.melvovio.fragments.sync.navigation

import android.net.Uri

sealed class SyncScreenRoutes(val route: String) {

    object SyncLogMenuScreen: SyncScreenRoutes("sync_log_menu_screen")

    object SyncLogListScreen: SyncScreenRoutes("sync_log_list_screen"){
        /**
         * Argument key names. They must match the placeholders used where this route is
         * registered.
         */
        const val syncableDataSetId = "syncableDataSetId"
        const val syncableDataSetLabel = "syncableDataSetLabel"
        fun withArgs(syncableDataSetId: Int, syncableDataSetLabel: String): String{
            // The label is encoded before it is placed into the route path, so the route keeps the
            // shape "route/id/label" whatever characters the label contains.
            return "$route/$syncableDataSetId/${Uri.encode(syncableDataSetLabel)}"
        }
    }

    object SyncLogItemScreen: SyncScreenRoutes("sync_log_item_screen"){
        const val syncableDataSetId = "syncableDataSetId"
        const val syncableLogId = "syncableLogId"
        fun withArgs(syncableDataSetId: Int, syncableLogId: Int): String{
            return "$route/$syncableDataSetId/$syncableLogId"
        }
    }

}
