/*
 * Tests the dirty counts that the DatabaseAccessor behind AnnotationManager keeps per row and
 * table, and the reading-plan manager's update flag. Creating or saving an annotation raises its
 * count, while clearing it or a large negative adjustment brings it to 0. Deleting a note that was
 * never synced leaves -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Sync bookkeeping of the synced data sets, and the reading-plan data set's own records. */
@RunWith(AndroidJUnit4.class)
public class DataSyncAndPlansTest {

    @Test
    public void changedAnnotationIsQueuedForSyncUntilItsFlagIsCleared() {
        AnnotationManager manager = AnnotationManager.getInstance();
        DatabaseAccessor store = manager.GetManagedDataContext().database;
        Annotation note = manager.createAnnotation(new OtString("To sync"), 4096L);
        long id = note.GetObjectId();
        String table = Annotation.TableName().value;

        assertTrue(store.isSyncedTable(table));
        // A freshly created annotation already counts as changed; clearDirtyFlag returns true and
        // resets the count to 0.
        assertTrue(store.getDirtyCount(id, table) > 0);
        assertTrue(store.clearDirtyFlag(id, table));
        assertEquals(0L, store.getDirtyCount(id, table));

        note.setTitle(new OtString("Edited after sync"));
        note.Save();
        // Saving after the flag was cleared queues the row again.
        assertTrue(store.getDirtyCount(id, table) > 0);
    }

    @Test
    public void dirtyCountsStopAtZeroAndANeverSyncedNoteLeavesNoEntryWhenDeleted() {
        AnnotationManager manager = AnnotationManager.getInstance();
        DatabaseAccessor store = manager.GetManagedDataContext().database;
        Annotation note = manager.createAnnotation(new OtString("To delete"), 4096L);
        long id = note.GetObjectId();
        String table = Annotation.TableName().value;
        // Subtracting 100 from a small count stops at 0 rather than going negative.
        assertTrue(store.adjustDirtyCount(id, -100L, table));
        assertEquals(0L, store.getDirtyCount(id, table));

        // not yet linked to a synced item: the row and its queue entry go, no deletion is queued
        manager.deleteAnnotation(note);
        // -1 means the row has no queue entry at all, unlike 0 for an entry with nothing pending.
        assertEquals(-1L, store.getDirtyCount(id, table));
    }

    @Test
    public void readingPlanDataSetStartsAndKeepsItsUpdateFlag() {
        DailyReadingManager plans = DailyReadingManager.getInstance();
        assertNotNull(plans.getReadingPlans());
        // The plans data set starts out as a non-null list with no items.
        assertTrue(plans.getReadingPlans().items.isEmpty());

        plans.setReadingPlansNeedUpdate(true);
        // The flag is stored as 1 or 0 in the meta_data_value column of metadata row 103.
        assertEquals(1L, plans.findMetaDataById(103L).getInt64AtColumnNamed("meta_data_value"));
        plans.setReadingPlansNeedUpdate(false);
        assertEquals(0L, plans.findMetaDataById(103L).getInt64AtColumnNamed("meta_data_value"));
    }
}
