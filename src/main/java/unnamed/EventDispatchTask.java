package unnamed;

/**
 * Brings one book set's component database up to date: receiver is the BookSetManager, argument
 * the ProductComponents and time the book set id.
 */
public final class EventDispatchTask implements VoidAction {
   public final Object receiver;
   public final Object argument;
   public final long time;

   public EventDispatchTask(Object receiver, Object argument, long time) {
      this.receiver = receiver;
      this.argument = argument;
      this.time = time;
   }

   @Override
   public void invoke() {
      ProductComponents product = (ProductComponents)this.argument;
      BookSetManager manager = (BookSetManager)this.receiver;
      EntryIndex components = manager.buildComponents(product);
      // The boolean passed is true only when the built set has at least one ordered entry.
      SqliteDataContext database = manager.openComponentDatabase(product, components.orderedEntries.items.size() > 0);
      // A null database ends the work silently with no changes applied.
      if (database != null) {
         long time = this.time;
         ObjectList2 diff = BookSetManager.computeComponentDiff(BookSetManager.loadComponents(time, database), components);
         // Changes are applied and the startup task queued only when the diff is non-empty.
         if (diff.items.size() > 0) {
            manager.applyComponentChanges(diff, time, database, false);
            manager.runInComponentDb(0L, database, new BookSetStartupTask(manager));
         }
      }

   }
}
