package quabevio.melvovio.fragments.study.repos

import androidx.annotation.WorkerThread
import core.otRelatedContent.entity.RCEntity
import core.otRelatedContent.entity.RCEntityDatabase

class LookupRepo {
    /**
     * Runs a blocking database lookup, so call it off the main thread.
     */
    @WorkerThread
    fun getLookupEntitiesForQuery(query: String): List<RCEntity> {
        // map copies the results into a Kotlin List for callers.
        return RCEntityDatabase.Instance().FindEntities(query).map { it as RCEntity }
    }
}
