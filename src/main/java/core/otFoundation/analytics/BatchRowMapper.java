/*
 * Adapter that the reporter calls to turn a connection and a stored batch row id into an
 * otAnalyticsBatch record.
 */
package core.otFoundation.analytics;

import unnamed.BiFunction2;
import unnamed.DatabaseConnection;

public final class BatchRowMapper implements BiFunction2 {
    @Override
    public final Object invoke(Object connection, Object batchJsonId) {
        return otAnalyticsBatchCreator.BatchingTask.batchFromId((DatabaseConnection) connection, (Long) batchJsonId);
    }
}
