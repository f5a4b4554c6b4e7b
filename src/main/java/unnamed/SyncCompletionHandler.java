/*
 * Works for an AnnotationManager in two roles. As a function, it builds an Annotation from an id.
 * As an action, it checks after a sync whether the database has changed and, if so, schedules a
 * FixOrphanedDataTask.
 */
package unnamed;

import core.otFoundation.tasks.otTask;

public final class SyncCompletionHandler implements UnaryFunction, VoidAction {
   @Override
   public Object invoke_4(Object id) {
      Long annotationId = (Long) id;
      AnnotationManager manager = this.manager;
      return new Annotation(annotationId, manager);
   }

   @Override
   public void invoke() {
      AnnotationManager manager = this.manager;
      if (manager.mManagedDataContext != null) {
         ManagedDataSet sharedInstance = AnnotationManager.instance;
         // The check runs only for the shared manager instance, with a data context, a current
         // sync head and a database.
         if (manager == sharedInstance) {
            ManagedDataSyncClient syncClient = sharedInstance.GetSyncClient();
            if (syncClient != null && syncClient.isSyncHeadCurrent()) {
               DatabaseAccessor database = manager.mManagedDataContext.database;
               if (database != null) {
                  database.hasConnection();
                  long sequenceNumber = database.GetCachedSequenceNumber();
                  database.isInTransaction();

                  // The database changed since the last check, so repair orphaned annotation data
                  if (manager.sequenceNumber < sequenceNumber) {
                     // The task runs asynchronously through otTask.Run. The stored sequence number
                     // is updated afterwards, so the repair is scheduled once per change: 5
                     // against 7 schedules it and stores 7, and a later 7 against 7 does nothing.
                     FixOrphanedDataTask task = new FixOrphanedDataTask();
                     otTask.Run(new DelegatingCallback(task, 23));
                     manager.sequenceNumber = sequenceNumber;
                  }
               }
            }
         }
      }
   }

   public SyncCompletionHandler(AnnotationManager manager) {
      this.manager = manager;
   }

   public final AnnotationManager manager;
}
