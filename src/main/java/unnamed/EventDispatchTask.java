/*
 * Bundles three unrelated callbacks into one object holding a receiver, an argument and a long
 * time, which each callback casts to its own types. execute calls a named Uploader method through
 * reflection with the argument as TransportContext. invoke(listener) reports a
 * rendered-first-frame event to an analytics listener. invoke() rebuilds a product's components,
 * compares them with those stored in the component database, and writes back only when differences
 * exist.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

public final class EventDispatchTask implements ListenerSet.Event, SynchronizationGuard.CriticalSection, VoidAction {
   public final Object receiver;
   public final Object argument;
   public final long time;

   public EventDispatchTask(Object receiver, Object argument, long time) {
      this.receiver = receiver;
      this.argument = argument;
      this.time = time;
   }

   @Override
   public Object execute() {
      try {
          // getDeclaredMethod needs the exact parameter types, so the primitive long class is
          // used. It also finds non-public methods, and setAccessible lets the invoke below call
          // it.
          java.lang.reflect.Method section = Uploader.class.getDeclaredMethod("lambda$logAndUpdateState$8", TransportContext.class, long.class);
          section.setAccessible(true);
          return section.invoke((Uploader)this.receiver, (TransportContext)this.argument, this.time);
      } catch (ReflectiveOperationException e) {
          // Every reflective failure, including an exception thrown inside the invoked method,
          // surfaces as an unchecked IllegalStateException.
          throw new IllegalStateException(e);
      }
   }

   @Override
   public void invoke(Object listener) {
      ((AnalyticsListener)listener).onRenderedFirstFrame((AnalyticsListener.EventTime)this.receiver, this.argument, this.time);
   }

   @Override
   public void invoke() {
      ProductComponents product = (ProductComponents)this.argument;
      BookSetManager manager = (BookSetManager)this.receiver;
      EntryIndex components = manager.buildComponents(product);
      // The flag passed is true only when the freshly built components contain at least one
      // ordered entry.
      SqliteDataContext database = manager.openComponentDatabase(product, components.orderedEntries.items.size() > 0);
      // A null database ends the task with nothing compared or written.
      if (database != null) {
         long time = this.time;
         ObjectList2 diff = BookSetManager.computeComponentDiff(BookSetManager.loadComponents(time, database), components);
         // An empty diff means nothing is applied and no startup task is queued. Otherwise changes
         // are applied first, then the startup task runs against the same database.
         if (diff.items.size() > 0) {
            manager.applyComponentChanges(diff, time, database, false);
            manager.runInComponentDb(0L, database, new BookSetStartupTask(manager));
         }
      }

   }
}
