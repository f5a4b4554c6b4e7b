/*
 * Holds four untyped slots (target, owner, callback, args) plus an integer kind, and each entry
 * point casts those slots to different types. invoke() with kind 0 gathers positive product ids
 * that lack store info, hands them to a syncer, saves a setting and passes a Boolean to a
 * callback. Any other kind drains a ThrottledTaskRunner's pending queue until it is empty or
 * cancelled, then lowers the runner's active count and signals a flag. invoke(Object) checks an
 * HTTP JSON response for newer template dates and posts a notification, and invoke_4 maps a verse
 * location into a given book.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otFoundation.application.otNotificationCenter;

import java.util.Iterator;

/**
 * A callback whose work is chosen by {@code kind} and the objects it was built with.
 */
public final class MultiTaskCallback implements
               VoidAction,
               Callback,
               UnaryFunction {
   public final Object args;
   public final Object callback;
   public final ComparableObject owner;
   public final Object target;
   public final int kind;

   /**
    * kind picks the branch in invoke(): 0 runs the store-info path and every other value runs the
    * task-draining loop.
    */
   public MultiTaskCallback(Object target, ComparableObject owner, Object callback, Object args, int kind) {
      this.kind = kind;
      this.target = target;
      this.owner = owner;
      this.callback = callback;
      this.args = args;
   }

   @Override
   public void invoke() {
      // Only kind 0 has a case, so every other kind leaves the switch and reaches the task loop
      // below.
      switch (this.kind) {
         case 0: {
            ObjectList2 object = null;
            ProgressRecord progressRecord = (ProgressRecord)this.target;
            if (progressRecord != null) {
               StoreInfoSyncer storeInfoSyncer = (StoreInfoSyncer)this.owner;
               ObjectSet objectSet = progressRecord.endTime;
               if (objectSet != null && objectSet.set.size() != 0) {
                  object = new ObjectList2(Long.class);
                  otLibrary library = (otLibrary)storeInfoSyncer.target;
                  // Products are looked up inside a managed transaction. If it cannot begin, no
                  // ids are applied, but the setting is still saved and the callback still runs.
                  if (library.GetManagedDataContext().beginTransaction()) {
                     Iterator iterator = objectSet.set.iterator();
                     while (iterator.hasNext()) {
                        long l = (Long)iterator.next();
                        // Non-positive ids are skipped, as are ids whose product cannot be
                        // obtained or already has store info. For example, the set {0, 5, 7} with
                        // 7 already filled yields [5].
                        if (l <= 0L) continue;
                        LibraryProduct libraryProduct = LibraryProduct.getOrCreate(library, l, true);
                        if (libraryProduct == null || libraryProduct.hasStoreInfo()) continue;
                        object.addItem(l);
                     }
                     library.GetManagedDataContext().endTransaction();
                     storeInfoSyncer.applyStoreInfo(object, true);
                  }
               }
               // This is saved whenever a progress record is present, even when its set is null or
               // empty.
               SettingsManager.getInstance().saveBool(1367, true, false);
            }
            // A null callback ends the call; otherwise args is unboxed as a Boolean and passed
            // along.
            Callback callback = (Callback)this.callback;
            if (callback == null) return;
            callback.invoke((Boolean)this.args);
            return;
         }
      }
      ThrottledTaskRunner throttledTaskRunner = (ThrottledTaskRunner)this.target;
      PendingTask pendingTask = (PendingTask)this.owner;
      CancelToken cancelToken = (CancelToken)this.callback;
      WaitableFlag waitableFlag = (WaitableFlag)this.args;
      boolean ranTask = false;
      // Runs the current task, then pops the next one under the runner's lock. The loop stops when
      // the pop yields null or when the token is cancelled before or after a task.
      while (pendingTask != null) {
         if (cancelToken.cancelled.get()) break;
         pendingTask.doTask(cancelToken);
         if (!ranTask) {
            ranTask = true;
         }
         if (cancelToken.cancelled.get()) {
            break;
         }
         Object object = throttledTaskRunner.lock;
         synchronized (object) {
            pendingTask = (PendingTask)throttledTaskRunner.pendingQueue.pop();
         }
      }
      ThrottledTaskRunner taskRunner = throttledTaskRunner;
      // The active count is lowered while holding the lock, and the flag is signalled after it
      // so waiters see the new count.
      synchronized (taskRunner.lock) {
         int n = taskRunner.activeCount - 1;
         taskRunner.activeCount = n;
      }
      waitableFlag.signal();
   }

   /**
    * Fixes kind at 1, so invoke() always takes the task-draining path for objects built here.
    */
   public MultiTaskCallback(ThrottledTaskRunner target, PendingTask owner, CancelToken callback, WaitableFlag args) {
      this.kind = 1;
      this.target = target;
      this.owner = (ComparableObject)owner;
      this.callback = callback;
      this.args = args;
   }

   @Override
   public void invoke(Object requestCompleteEventInfo) {
      // The slots are the fetcher whose lock guards updatedTemplateIds, the LongValue keys to
      // check, a map from key to registered date, and the object posted as the notification
      // sender.
      DailyReadingTemplateFetcher fetcher = (DailyReadingTemplateFetcher)target;
      ElementList keys = (ElementList)owner;
      TypedMap reg = (TypedMap)callback;
      DailyReadingTemplateFetcher templatesPtr = (DailyReadingTemplateFetcher)args;

            HttpResponse response = (HttpResponse)requestCompleteEventInfo;

            // A response that is not a JSON object leaves the updated set untouched and posts
            // nothing.
            JsonObjectWrapper json = ComparableObject.asType(response.getJson(), JsonObjectWrapper.class);
            if (json == null)
               return;


            LongValue key;

            Object lockPtr = fetcher.lock;
            synchronized (lockPtr)
            {
               // The set is cleared before refilling, so it holds only the ids found in this
               // response.
               fetcher.updatedTemplateIds.Clear();

               // See which ones have a later date than our cache indicates.
               for (Iterator keysIter = keys.items.iterator(); keysIter.hasNext(); )
               {
                  key = (LongValue)keysIter.next();
                  // Each key is written in decimal to name a JSON field; for example, key 42 reads
                  // field "42" and is added when that value exceeds the registered date.
                  String dateStamp = String.format("%1$d", key.value);
                  long serverDate = json.getLong(dateStamp);
                  Long registeredDate = ((Long)reg.getValue(key.value));
                  if (serverDate > registeredDate)
               fetcher.updatedTemplateIds.add(key.value);
               }
            }

            // Tell listeners that updates are available.
            otNotificationCenter.Instance().PostNotification(templatesPtr, "DailyReadingTemplateUpdatesAvailable");
        }

   @Override
   public Object invoke_4(Object info) {
      // info is the book to map into. A null verse repository for the target string gives a null
      // result.
      Book book = (Book)info;
      VerseRepository verseRepository = book.loadVerseInfo((String)this.target);
      if (verseRepository == null) {
         return null;
      }
      otVerseLocation location = null;
      otVerseLocation start = (otVerseLocation)this.owner;
      // The start location is used as is when the book holds it. Otherwise, locations from the
      // source book's range start..args are tried in list order, from the second one on, and the
      // first one the book contains is taken.
      if (verseRepository.containsLocation(start)) {
         location = start;
      } else {
         Book sourceBook = (Book)this.callback;
         if (sourceBook != null) {
            VerseRepository sourceVerses = sourceBook.getVerseInfo();
            ObjectList candidates = sourceVerses.getLocationsInRange(start, (otVerseLocation)this.args);
            if (candidates.items.size() > 0) {
               int n = 1;
               while (n < candidates.items.size()) {
                  otVerseLocation candidate = (otVerseLocation)candidates.getItem(n);
                  if (verseRepository.containsLocation(candidate)) {
                     location = candidate;
                     break;
                  }
                  ++n;
               }
            }
         }
      }
      if (location == null) {
         return location;
      }
      // The result carries the target book's product id and the matched location's fields, then
      // gets its word location from the repository.
      otVerseLocation result = new otVerseLocation(book.GetProductId(), location.book, location.chapter, location.word, location.verse);
      result.setWordLocation(verseRepository.toWordLocation(result));
      return result;
   }
}
