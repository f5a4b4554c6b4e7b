/*
 * Holds an owner, a payload and an integer kind, and most of the interface methods it implements
 * switch on that kind to pick what to do. The branches cover several separate jobs: reading SQLite
 * statement rows into lists, finding an index database inside a publication, finishing a daily
 * reading assignment, and vacuuming a database with the block cache switched off. Other branches
 * handle HTTP results for recommendations, fullscreen ads, product registrations, device messages
 * and consent receipts. Callers must pair each kind with owner and payload objects of the types
 * its branch expects, because the branches cast these fields without checking. Several branches
 * pass results on through a Callback or a notification, and the recommendation response hands its
 * product list to a second instance held as payload.
 */
package unnamed;

import androidx.compose.foundation.text.TextLinkScope;
import androidx.compose.foundation.text.TextRangeLayoutMeasureResult;
import androidx.compose.foundation.text.TextRangeLayoutMeasureScope;
import androidx.compose.foundation.text.TextRangeScopeMeasurePolicy;
import androidx.compose.ui.text.AnnotatedString;

import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumePickerViewModel;
import quabevio.melvovio.fullscreenAd.repo.FullscreenAdFeedCallback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otData.sql.Sqlite3;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.logging.otLogger;
import core.otFoundation.logging.otSessionStatus;
import core.otFoundation.tasks.otTask;
import core.otFoundation.text.otEncoding;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otRelatedContent.items.IRCContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Which interface method a caller uses, together with the kind it passed, decides the code that
 * runs; a kind that a switch does not name falls into that method's default branch.
 */
public final class DispatchingTask implements Callback, TextRangeScopeMeasurePolicy, SynchronizationGuard.CriticalSection, VoidAction, BiFunction2, UnaryFunction, PairConsumer {
   /**
    * Read by the switches in invoke(), invoke_3, invoke(Object, Object), invoke(Object) and
    * execute(); measure and invoke_4 ignore it.
    */
   public final int kind;
   /**
    * Cast in each branch to the type that branch expects, such as a manager, a store, a response
    * or a result list.
    */
   public final Object owner;
   /**
    * Usually the completion callback, cancel token, waitable flag or list that receives results,
    * cast the same way as owner.
    */
   public final Object payload;

   /**
    * No argument is checked here, so a kind that does not match the field types only shows up as a
    * ClassCastException when the instance runs.
    */
   public DispatchingTask(Object owner, Object payload, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.payload = payload;
   }

   /**
    * Fixes kind 7, the invoke_3 branch that fills two lists; the first argument becomes payload
    * and the second owner, so payload receives column 0 text and owner receives column 1 text.
    */
   public DispatchingTask(ObjectList2 payload, ObjectList2 owner) {
      this.kind = 7;
      this.payload = payload;
      this.owner = owner;
   }

   /**
    * Handles a finished recommendations load: owner is the feed, payload the callback and result
    * the product array. It rebuilds the feed's item list, recomputes the set of product ids not
    * named in the comma-separated setting read with key 1360, posts a notification for each part
    * whose size changed, and then passes the same array to the callback.
    */
   private final void updateRecommendedItems(Object result) {
      RecommendedFeed feed = (RecommendedFeed)this.owner;
      Callback onComplete = (Callback)this.payload;
      ObjectArray items = (ObjectArray)result;
      int changed;
      // The clear and the refill share one lock section, so code that also takes feed.lock sees
      // either the old list or the complete new one.
      synchronized(feed.lock) {
         int countBefore = feed.recommendedItems.items.size();
         feed.recommendedItems.Clear();
         if (items != null) {
            Iterator iterator = items.iterator();
            while(iterator.hasNext()) {
               ProductInfo item = (ProductInfo)iterator.next();
               feed.recommendedItems.addItem(item);
            }
         }
         // Only the counts are compared: replacing three items with three different items gives 0
         // here, and no loaded notification is posted.
         changed = countBefore != feed.recommendedItems.items.size() ? 1 : 0;
      }

      if (changed != 0) {
         otNotificationCenter.Instance().PostNotification(feed, "RecommendedItemsLoadedNotification");
      }

      ElementList idStrings = new ElementList();
      Iterator iterator = items.iterator();
      while(iterator.hasNext()) {
         ProductInfo item = (ProductInfo)iterator.next();
         OtString idStr = OtString.fromLong(item.GetProductId());
         idStrings.add(idStr);
      }

      // Each comma-separated part of the setting is parsed for its leading number, so a setting of
      // "12,40" gives excludedIds {12, 40}.
      OtString setting = SettingsManager.getInstance().readString(1360, new OtString(""));
      ObjectSet excludedIds = new ObjectSet(new Long[0]);
      for (OtString idStr : (ArrayList<OtString>) setting.splitByChar(',').items) {
         excludedIds.add(FormatUtils.parseLeadingLong(idStr.value));
      }

      // Keeps every returned id that is not excluded: with items 12, 33 and 40 and the setting
      // "12,40", availableSet becomes {33}.
      ObjectSet availableSet = new ObjectSet(new Long[0]);
      iterator = items.iterator();
      while(iterator.hasNext()) {
         ProductInfo item = (ProductInfo)iterator.next();
         Long productId = item.GetProductId();
         if (!excludedIds.set.contains(productId)) {
            availableSet.add(item.GetProductId());
         }
      }

      // Reading the old size, swapping in the new set and reading the new size happen in three
      // separate lock sections. Only the two sizes are compared, so swapping in a different set of
      // the same size posts nothing.
      int sizeBefore;
      synchronized(feed.lock) {
         sizeBefore = feed.unseenIds.set.size();
      }

      synchronized(feed.lock) {
         feed.unseenIds = availableSet;
      }

      int sizeAfter;
      synchronized(feed.lock) {
         sizeAfter = feed.unseenIds.set.size();
      }

      if (sizeAfter != sizeBefore) {
         otNotificationCenter.Instance().PostNotification(feed, "RecommendedItemsAvailableNotification");
      }

      // The callback gets the full array, excluded products included, after any notifications have
      // been posted.
      onComplete.invoke(items);
   }

   /**
    * Kind 4 vacuums a database and kind 8 completes a pending daily reading; every other kind asks
    * the update service about installed products.
    */
   @Override
   public void invoke() {
      switch (this.kind) {
         case 4: {
            // vacuumScheduled is cleared on owner, while enabled is toggled on the instance that
            // getInstance returns.
            BlockCache blockCache = (BlockCache)this.owner;
            PooledSqliteDatabase db = (PooledSqliteDatabase)this.payload;
            // the cache is switched off while the database is vacuumed
            synchronized (blockCache.lock) {
               // The shared instance's lock is taken while owner's lock is held, so any code that
               // nests these two locks must use the same order to avoid a deadlock.
               BlockCache instance = BlockCache.getInstance();
               synchronized (instance.lock) {
                  instance.enabled = false;
               }
            }
            db.executeStatement("VACUUM", null);
            synchronized (blockCache.lock) {
               blockCache.vacuumScheduled = false;
            }

            otLogger.Instance().LogInfo("Vacuum performed");
            BlockCache cache = BlockCache.getInstance();
            cache.IsEnabled();
            // Caching is switched back on only after VACUUM returns; if executeStatement throws,
            // none of the later steps run, which leaves the cache disabled and vacuumScheduled
            // set.
            synchronized (cache.lock) {
               cache.enabled = true;
            }
            break;
         }
         case 8: {
            // The branch acts only when payload is the very node stored in the static
            // pendingButton. pendingButton is then cleared, so a second run for the same node
            // finds a mismatch and does nothing.
            DailyReadingManager manager = (DailyReadingManager)this.owner;
            DataSourceProvider dataSourceProvider = WebTextViewProvider.getInstance();
            DailyReadingNode pending = DailyReadingManager.pendingButton;
            if ((DailyReadingNode)this.payload == pending && pending != null) {
               // count is used as the index of the finished assignment, and the next assignment is
               // looked up at count + 1 in the current template day's list.
               int completedDayIndex = pending.count;
               boolean startedNext = true;
               long nextDayIndex = completedDayIndex + 1;
               boolean hasMoreToday = pending.nextReading;
               DailyReadingManager.pendingButton = null;
               // This record is marked completed and then read for dayTable; clearCachedPlans runs
               // only after those reads.
               ReadingPlanRecord readingPlan = ReadingPlanRecord.loadFrom(manager.currentPlanId, manager);
               ((DailyReadingAssignment)manager.currentAssignment).markCompleted(readingPlan, true);
               DailyReadingManager.logReadingPlanEvent("assignment_completed", readingPlan);
               // Collects the details sent with the day-completed notification; each value is
               // added as the plan is inspected.
               ValueHashTable dayTable = new ValueHashTable(10);
               boolean planComplete = readingPlan.isCompleted();
               dayTable.putString("ReadingPlanCompleted", new BooleanJsonValue(planComplete));
               long templateId = readingPlan.getInt64AtColumnNamed("reading_template_id");
               dayTable.putString("TemplateId", new LongValue(templateId));
               long preferredProductId = readingPlan.getInt64AtColumnNamed("preferred_product_id");
               dayTable.putString("PreferredProductId", new LongValue(preferredProductId));
               // HasGoal is true only for goal type 2.
               boolean hasGoal = readingPlan.getGoalType() == 2;
               dayTable.putString("HasGoal", new BooleanJsonValue(hasGoal));
               manager.clearCachedPlans();
               ObjectList2 nextDayCells = ((DailyReadingAssignment)manager.currentAssignment).getTemplateDay().getAssignments();
               SharedMarker nextDayTemplate;
               // Example: a count of 2 gives index 3. With four assignments in the day, the one at
               // index 3 gets its button shown; with three, none is found and PlanDayCompleted is
               // true.
               if (nextDayCells != null && nextDayIndex < nextDayCells.items.size()) {
                  nextDayTemplate = (SharedMarker)nextDayCells.getAt(nextDayIndex);
               } else {
                  nextDayTemplate = null;
               }
               dayTable.putString("PlanDayCompleted", new BooleanJsonValue(nextDayTemplate == null));
               long finishedPlanId = manager.currentPlanId;
               // When the day has no further assignment, nextReading decides whether
               // startReadingPlan is tried at all. If nextReading is false or that call fails, the
               // value saved under key 1348 is reset to 0, the current plan becomes -1 and
               // StartedNextReading is reported false.
               if (nextDayTemplate != null) {
                  manager.showReadingButton(dataSourceProvider, nextDayTemplate);
               } else if (!hasMoreToday || !manager.startReadingPlan(finishedPlanId)) {
                  SettingsManager.getInstance().saveInt64(1348, false, 0L);
                  manager.currentPlanId = -1L;
                  manager.setCurrentAssignment(null);
                  startedNext = false;
               }

               dayTable.putString("StartedNextReading", new BooleanJsonValue(startedNext));
               dayTable.putString("ReadingPlanId", new LongValue(finishedPlanId));
               // Posted on every path through this block, after the plan state above has been
               // updated.
               otNotificationCenter.Instance().PostNotification(manager, "NotifReadingDayCompleted", dayTable);
            }
            break;
         }
         default: {
            // owner is the update manager and payload the completion callback.
            UpdateManager updateManager = (UpdateManager)this.owner;
            otLibrary library = updateManager.library;
            ObjectArray downloadedProductIds = library.getDownloadedProductIds();
            Callback onComplete = (Callback)this.payload;
            // When the library has no downloaded products, no request is sent and the callback
            // gets null right away.
            if (downloadedProductIds.length != 0) {
               JsonObjectWrapper json = new JsonObjectWrapper();
               JsonArrayList array = new JsonArrayList();
               Iterator iterator = downloadedProductIds.iterator();
               while(iterator.hasNext()) {
                  long productId = (Long)iterator.next();
                  LibraryProduct doc = library.getDocument(productId);
                  // A product is listed only when its document exists, it is owned or has a valid
                  // license, and its document type is 1, 2 or 7. If none qualify, the request is
                  // still sent with an empty installed_products array.
                  if (doc != null && (doc.ownsProduct() || doc.getLicense().getValidLicense() != null) && (doc.getDocumentType() == 1 || doc.getDocumentType() == 2 || doc.getDocumentType() == 7)) {
                     JsonObjectWrapper item = new JsonObjectWrapper();
                     item.putLongAsString(productId, "product");
                     // Each entry pairs the product id under "product" with the document's build
                     // date under "timestamp".
                     item.putLongAsString(doc.getBuildDate(), "timestamp");
                     array.addObject(item);
                  }
               }

               json.putArray("installed_products", array);
               JsonBody body = JsonBody.fromValue(json);
               String url = UrlBuilder2.buildUrl("www.", "store.example", "/store/br5/app/in-app/xml/product_updates");
               // On this path onComplete is not called here; it is handed to an ActionDispatcher
               // of kind 7 that is passed along with the request.
               updateManager.dispatcher.sendAsync(url, body, 0, new ActionDispatcher(onComplete, 7));
            } else {
               onComplete.invoke(null);
            }
            break;
         }
      }
   }

   /**
    * Finds an index database by name, with owner as the source that opens documents and payload as
    * the publication manifest. It tries four lookups in order, returns the first document found,
    * and returns null when all of them fail.
    */
   @Override
   public Object invoke_4(Object value) {
      Object[] formatArgs = new Object[1];
      String indexName = (String)value;
      formatArgs[0] = indexName;
      // First lookup, a fixed path: the name "strongs" gives "OEBPS/indexes/strongs.sqlite". A
      // store found there is returned without looking at the manifest.
      String indexPath = String.format("OEBPS/indexes/%1$s.sqlite", formatArgs);
      SourceBackedSettings source = (SourceBackedSettings)this.owner;
      DatabaseStore store = source.getDocument(indexPath);
      if (store != null) {
         return store;
      }
      // Second lookup: a manifest item named "otIndex_" plus the index name, with the whole string
      // passed through toLowerCaseText first.
      MutableText textBuilder = new MutableText("otIndex_");
      textBuilder.appendString(indexName);
      textBuilder.toLowerCaseText();
      String itemName = textBuilder.buffer.toString();
      Publication publication = (Publication)this.payload;
      MediaDescriptor indexDescriptor = publication.getItem(itemName);
      if (indexDescriptor == null) {
         // Third lookup: the exact name "otIndex_<name>.sqlite", without the lowercase step.
         indexDescriptor = publication.getItem(String.format("otIndex_%1$s.sqlite", indexName));
      }

      if (indexDescriptor == null) {
         // Fourth lookup: a case-insensitive pattern search for items whose names end in
         // "<name>.sqlite"; the first match wins, and a null or empty result leaves no descriptor.
         ObjectArray matches = publication.findItemsMatching(String.format("(?i)%1$s.sqlite$", indexName));
         if (matches != null && matches.length > 0) {
            indexDescriptor = (MediaDescriptor)matches.elements[(int)0L];
         } else {
            indexDescriptor = null;
         }
      }

      if (indexDescriptor != null) {
         // A descriptor helps only if its path resolves; otherwise null is returned, as it is when
         // getDocument finds nothing at that path.
         String resolvedPath = publication.resolveItemPath(indexDescriptor);
         if (resolvedPath != null) {
            return source.getDocument(resolvedPath);
         }
      }
      return null;
   }

   /**
    * Takes a database connection and a statement used as a cursor. Except for kind 10, each branch
    * steps the statement to its end and adds one item per row to a list held in owner or payload;
    * the connection itself is not used.
    */
   @Override
   public void invoke_3(Object first, Object second) {
      Object payload = this.payload;
      Object owner = this.owner;
      switch (this.kind) {
         // Rows whose second column is null are skipped whole, so the two lists always grow
         // together and stay aligned by index.
         case 7: {
            DatabaseConnection dbConnection = (DatabaseConnection)first;
            MarkerSource cursor = (MarkerSource)second;
            while(true) {
               SqlStatement statement = (SqlStatement)cursor;
               if (!statement.step()) {
                  return;
               }
               // column type 5 is SQLITE_NULL
               if (Sqlite3.sqlite3_column_type(statement.statementHandle, 1) == 5) {
                  continue;
               }
               String name = Sqlite3.sqlite3_column_text16(statement.statementHandle, 0);
               ((ObjectList2)payload).addItem(name);
               String dbName = Sqlite3.sqlite3_column_text16(statement.statementHandle, 1);
               ((ObjectList2)owner).addItem(dbName);
            }
         }
         case 10: {
            // For this kind, first and second are a progress record and a Boolean, not a
            // connection and a cursor. The work goes to otTask.Run as a MultiTaskCallback built
            // from them, the owner syncer, the payload callback and 0.
            ProgressRecord progress = (ProgressRecord)first;
            Boolean flag = (Boolean)second;
            ObjectList2 syncRequestLog = otLibrary.syncRequestLog;
            otTask.Run(new MultiTaskCallback(progress, (StoreInfoSyncer)owner, (Callback)payload, flag, 0));
            return;
         }
         case 14: {
            DatabaseConnection dbConnection = (DatabaseConnection)first;
            MarkerSource cursor = (MarkerSource)second;
            // A null cursor adds nothing; otherwise the resolver in payload turns each row into a
            // verse location, which is appended to owner.
            if (cursor != null) {
               while(((SqlStatement)cursor).step()) {
                  otVerseLocation location = (otVerseLocation)((LocationResolver)payload).invoke_4(cursor);
                  ((ElementList)owner).add(location);
               }
            }
            return;
         }
         case 15: {
            DatabaseConnection dbConnection = (DatabaseConnection)first;
            MarkerSource cursor = (MarkerSource)second;
            // Column 0 of each row is an id that the owner's context resolves with getCueAt; the
            // entry it returns is added to payload.
            ChapterReaderRecord holder = (TableOfContentsRow)owner;
            while(cursor != null) {
               SqlStatement statement = (SqlStatement)cursor;
               if (!statement.step()) {
                  break;
               }

               long tocId = Sqlite3.sqlite3_column_int64(statement.statementHandle, 0);
               TableOfContentsRow tocEntry = holder.context.getCueAt(tocId);
               ((ObjectList2)payload).addItem(tocEntry);
            }
            return;
         }
         // Same loop as kind 15, but the ids are resolved with getHeader on the store held in
         // owner.
         default: {
            DatabaseConnection dbConnection = (DatabaseConnection)first;
            MarkerSource cursor = (MarkerSource)second;
            ManifestItemStore store = (ManifestItemStore)owner;
            while(cursor != null) {
               SqlStatement statement = (SqlStatement)cursor;
               if (!statement.step()) {
                  break;
               }

               long stylesheetId = Sqlite3.sqlite3_column_int64(statement.statementHandle, 0);
               ManifestItem stylesheet = store.context.getHeader(stylesheetId);
               ((ObjectList2)payload).addItem(stylesheet);
            }
            return;
         }
      }
   }

   /**
    * Like invoke_3 but returns what it collects: kind 5 builds related-content items and honours a
    * cancel token, and the default branch builds a filtered list of stylesheet descriptors.
    */
   @Override
   public Object invoke(Object first, Object second) {
      Object payload = this.payload;
      Object owner = this.owner;
      int kind = this.kind;
      DatabaseConnection db = (DatabaseConnection)first;
      MarkerSource cursor = (MarkerSource)second;
      switch (kind) {
         case 5: {
            BookRelatedContentSource source = (BookRelatedContentSource)owner;
            ObjectList2 items = new ObjectList2(IRCContent.class);
            if (cursor != null) {
               // The token is checked before each step, so a cancel stops the read before the
               // statement advances again.
               AtomicBoolean cancelled = ((CancelToken)payload).cancelled;
               while(!cancelled.get() && ((SqlStatement)cursor).step()) {
                  SqlStatement statement = (SqlStatement)cursor;
                  long rowId = Sqlite3.sqlite3_column_int64(statement.statementHandle, 0);
                  LazyValue sharedHolder = VerseRecord.lazyLoader;
                  BookContentItem item = new BookContentItem(rowId, source.database);
                  // Each item gets a LazyValue wrapping an ActionDispatcher of kind 18 that refers
                  // back to the same item.
                  item.htmlProvider = new LazyValue(new ActionDispatcher(item, 18));
                  items.addItem(item);
               }

               // A cancelled read throws away the items collected so far and returns an empty
               // typed array instead of a partial list.
               if (cancelled.get()) {
                  return new ObjectArray(IRCContent.class, 0);
               }
            }

            // With a null cursor this returns an empty list.
            return items.toTypedList();
         }
         default: {
            ManifestItemStore store = (ManifestItemStore)owner;
            ObjectList2 stylesheets = new ObjectList2(MediaDescriptor.class);

            // Payload's acceptStylesheet judges the three path strings in columns 1 to 3; only
            // accepted rows have their column 0 id resolved with getHeader. Unlike kind 5, this
            // returns the ObjectList2 itself and not a typed array.
            while(cursor != null) {
               SqlStatement statement = (SqlStatement)cursor;
               if (!statement.step()) {
                  break;
               }

               long itemId = Sqlite3.sqlite3_column_int64(statement.statementHandle, 0);
               String tempPath = Sqlite3.sqlite3_column_text16(statement.statementHandle, 1);
               String lowerPath = Sqlite3.sqlite3_column_text16(statement.statementHandle, 2);
               String friendlyPath = Sqlite3.sqlite3_column_text16(statement.statementHandle, 3);
               if (((ActionDispatcher)payload).acceptStylesheet(tempPath, lowerPath, friendlyPath)) {
                  stylesheets.addItem(store.context.getHeader(itemId));
               }
            }

            return stylesheets;
         }
      }
   }

   /**
    * Takes one result value, usually an HTTP response or a parsed body, and hands it to the
    * handler that matches the kind.
    */
   @Override
   public void invoke(Object value) {
      switch (this.kind) {
         case 0: {
            ObjectList2 resultList = (ObjectList2)this.payload;
            Integer selection = (Integer)value;
            ((SubscriptionVolumePickerViewModel)this.owner).onLockInResult(resultList, selection);
            return;
         }
         case 9: {
            // The owner response is filled only when a response arrived, but signal() on the
            // payload flag runs in both cases, so a waiter is released even after a failed
            // request.
            HttpResponse response = (HttpResponse)value;
            if (response != null) {
               ((HttpResponse)this.owner).copyFrom(response);
            }
            ((WaitableFlag)this.payload).signal();
            return;
         }
         case 11: {
            JsonObjectWrapper responseJson = (JsonObjectWrapper)value;
            DeviceRegistry registry = (DeviceRegistry)this.owner;
            JsonArrayList messagesArray;
            // A null body and a missing "messages" array both give a count of 0, and the callback
            // then gets an empty array.
            if (responseJson == null) {
               messagesArray = null;
            } else {
               messagesArray = responseJson.getArray("messages");
            }
            int messageCount;
            if (messagesArray == null) {
               messageCount = 0;
            } else {
               messageCount = messagesArray.array.length();
            }
            ObjectArray messages = new ObjectArray(MarkerInterface.class, messageCount);
            // The array has one slot per JSON entry, and an entry for which getObjectAt returns
            // null leaves its slot unset. With three entries whose second is not read, the slots
            // hold a message, nothing, and a message.
            for (int i = 0; i < messageCount; i++) {
               long index = i;
               JsonObjectWrapper messageJson = messagesArray.getObjectAt(index);
               if (messageJson != null) {
                  ReadableMessage message = new ReadableMessage();
                  message.data = messageJson;
                  message.sender = registry;
                  messages.setElement(index, message);
               }
            }
            ((Callback)this.payload).invoke(messages);
            return;
         }
         case 12: {
            DeviceRegistry registry = (DeviceRegistry)this.owner;
            ActionDispatcher onResult = (ActionDispatcher)this.payload;
            HttpResponse response = (HttpResponse)value;
            // onResult is optional; when it is present, it receives whether the response reports
            // success.
            if (onResult != null) {
               onResult.invoke(Boolean.valueOf(response.isSuccess()));
            }

            ReadyGate gate = registry.deviceNotifier;
            // The gate opens after the result is reported. Setting ready and calling notify under
            // gate.lock lets a thread waiting on that lock see ready as true when it resumes;
            // notify wakes only one waiting thread.
            synchronized(gate.lock) {
               gate.ready = true;
               gate.lock.notify();
               return;
            }
         }
         case 16:
            this.updateRecommendedItems(value);
            return;
         case 17: {
            HttpResponse response = (HttpResponse)value;
            RecommendedFeed feed = (RecommendedFeed)this.owner;
            // If the body is missing or is not a JSON object, every field stays null: no session
            // values are logged and the product list is empty.
            JsonObjectWrapper json = ComparableObject.asType(response.getJson(), JsonObjectWrapper.class);
            JsonArrayList recommended;
            if (json == null) {
               recommended = null;
            } else {
               recommended = json.getArray("library_recommended");
            }
            String model;
            if (json == null) {
               model = null;
            } else {
               model = json.getString("model");
            }
            String campaignId;
            if (json == null) {
               campaignId = null;
            } else {
               campaignId = json.getString("campaign_id");
            }
            String audience;
            if (json == null) {
               audience = null;
            } else {
               audience = json.getString("persona");
            }
            String layout;
            if (json == null) {
               layout = null;
            } else {
               layout = json.getString("recommended_layout");
            }

            // Each value the server sent is recorded as session state under its own key; missing
            // values are skipped, not logged as null.
            if (model != null) {
               otSessionStatus.Instance().LogStateForKeyAsString("session_library_recommended_model", model);
            }

            if (campaignId != null) {
               otSessionStatus.Instance().LogStateForKeyAsString("session_library_recommended_campaign_id", campaignId);
            }

            if (audience != null) {
               otSessionStatus.Instance().LogStateForKeyAsString("session_library_recommended_persona", audience);
            }

            if (layout != null) {
               otSessionStatus.Instance().LogStateForKeyAsString("session_library_recommended_layout", layout);
            }

            ObjectList2 productList = new ObjectList2(ProductInfo.class);
            if (recommended != null) {
               for (int i = 0; i < recommended.array.length(); i++) {
                  JsonObjectWrapper productObject = recommended.getObjectAt(i);
                  if (productObject != null) {
                     ProductInfo productInformation = new ProductInfo();
                     productInformation.json = productObject;
                     // only products that are not in the library yet
                     if (feed.library.getDocument(productInformation.GetProductId()) == null) {
                        productList.addItem(productInformation);
                     }
                  }
               }
            }

            // The filtered list goes on to the DispatchingTask held as payload, through its
            // single-value invoke, which routes by that task's own kind; kind 16 is the branch
            // that calls updateRecommendedItems.
            ObjectArray typedList = productList.toTypedList();
            ((DispatchingTask)this.payload).invoke(typedList);
            return;
         }
         case 20: {
            // Syncs fullscreen ads from the response into the local store. onComplete gets TRUE
            // only after the ads array has been processed; a missing context or database, a failed
            // response, or a body without "ads" gives FALSE. A null callback is skipped.
            HttpResponse response = (HttpResponse)value;
            LazyValue storeHolder = StoreManager.instanceHolder;
            StoreManager store = (StoreManager)this.owner;
            ManagedDataContext context = store.GetManagedDataContext();
            FullscreenAdFeedCallback onComplete = (FullscreenAdFeedCallback)this.payload;
            if (context != null && context.database != null) {
               if (response.isSuccess()) {
                  JsonObjectWrapper json = ComparableObject.asType(response.getJson(), JsonObjectWrapper.class);
                  JsonArrayList ads;
                  if (json == null) {
                     ads = null;
                  } else {
                     ads = json.getArray("ads");
                  }
                  if (ads == null) {
                     if (onComplete != null) {
                        onComplete.invoke(Boolean.FALSE);
                     }
                  } else {
                     // All ad and detail writes and the cleanup deletes below run inside one
                     // transaction on the context found at the start. The transaction is closed
                     // only on this branch, after the deletes or when a write throws.
                     context.beginTransaction();
                     try {
                     // adIds gets every ad object's id before its fields are checked, so an ad
                     // that is listed but lacks a url or details still counts as present and
                     // survives the cleanup below. detailIds gets only the details that were saved
                     // or inserted.
                     ElementList adIds = new ElementList();
                     ElementList detailIds = new ElementList();
                     for (int i = 0; i < ads.array.length(); i++) {
                        JsonObjectWrapper adObj = ads.getObjectAt(i);
                        if (adObj != null) {
                           long adId = adObj.getLong("id");
                           String url = adObj.getString("url");
                           JsonArrayList details = adObj.getArray("details");
                           adIds.add(new LongValue(adId));
                           if (adId != 0L && url != null && details != null) {
                              ManagedDataContext adContext = store.GetManagedDataContext();
                              ManagedDataObject ad;
                              // For an ad that already exists, only its url is updated and saved.
                              // Otherwise a new row with the url is inserted under the feed's id,
                              // and ad stays null if that insert fails.
                              if (adContext == null || !adContext.isObjectAvailable(adId, FullscreenAd.TableName(), false)) {
                                 ad = null;
                              } else {
                                 ad = new FullscreenAd(adId, store);
                              }
                              if (ad != null) {
                                 ad.putStringAtColumnNamed("url", new OtString(url));
                                 ad.Save();
                              } else {
                                 ManagedDataContext insertContext = store.GetManagedDataContext();
                                 if (insertContext != null) {
                                    SettingsMap row = new SettingsMap();
                                    row.putText("url", url);
                                    if (insertContext.insertObjectRow(adId, row, FullscreenAd.TableName())) {
                                       ad = new FullscreenAd(adId, store);
                                    } else {
                                       ad = null;
                                    }
                                 } else {
                                    ad = null;
                                 }
                              }
                              for (int j = 0; j < details.array.length(); j++) {
                                 JsonObjectWrapper detailObj = details.getObjectAt(j);
                                 if (detailObj != null) {
                                    long detailId = detailObj.getLong("id");
                                    String locationName = detailObj.getString("location");
                                    int location;
                                    if (locationName != null) {
                                       // Location names match without regard to case: "startup"
                                       // maps to 1 and "store_homepage" to 16. Any other name, or
                                       // a missing one, maps to 0, which rejects the detail below.
                                       if (locationName == "startup"
                                             || StringUtils.equalsIgnoreCase(locationName, "startup")) {
                                          location = 1;
                                       } else if (locationName == "store_homepage"
                                             || StringUtils.equalsIgnoreCase(locationName, "store_homepage")) {
                                          location = 16;
                                       } else {
                                          location = 0;
                                       }
                                    } else {
                                       location = 0;
                                    }
                                    String frequencyName = detailObj.getString("frequency");
                                    String frequency;
                                    // Frequency is normalised to "once" or "daily" without regard
                                    // to case, so "Daily" becomes "daily". Any other value becomes
                                    // null, which rejects the detail.
                                    if (frequencyName != null) {
                                       frequency = "once";
                                       if (frequencyName != "once" && !StringUtils.equalsIgnoreCase(frequencyName, "once")) {
                                          frequency = "daily";
                                          if (frequencyName != "daily"
                                                && !StringUtils.equalsIgnoreCase(frequencyName, "daily")) {
                                             frequency = null;
                                          }
                                       }
                                    } else {
                                       frequency = null;
                                    }
                                    long priority = detailObj.getLong("priority");
                                    String expires = detailObj.getString("expires");
                                    CalendarDate expiryDate;
                                    if (expires != null) {
                                       expiryDate = CalendarDate.parseIso8601(expires);
                                    } else {
                                       expiryDate = null;
                                    }
                                    // A detail is stored only when its id, location, frequency,
                                    // priority and expiry are all present and nonzero; the expiry
                                    // is stored in end_valid_date as Unix seconds.
                                    if (detailId != 0L && location != 0 && frequency != null && priority != 0L && expiryDate != null) {
                                       long endDate = (long) expiryDate.toUnixSeconds();
                                       ManagedDataContext detailContext = store.GetManagedDataContext();
                                       ManagedDataObject detail;
                                       if (detailContext == null) {
                                          detail = null;
                                       } else if (!detailContext.isObjectAvailable(detailId, FullscreenAdDetailsRecord.TableName(), false)) {
                                          detail = null;
                                       } else {
                                          detail = new FullscreenAdDetailsRecord(detailId, store);
                                       }
                                       // An existing detail gets its four fields overwritten. A
                                       // new row also starts with last_shown at 0 and is linked to
                                       // the ad; only new rows are linked, so an existing detail
                                       // keeps whatever ad link it already had.
                                       if (detail != null) {
                                          detail.putInt64AtColumnNamed("location", location);
                                          detail.putStringAtColumnNamed("frequency", new OtString(frequency));
                                          detail.putInt64AtColumnNamed("priority", priority);
                                          detail.putInt64AtColumnNamed("end_valid_date", endDate);
                                          detail.Save();
                                       } else {
                                          ManagedDataContext insertContext = store.GetManagedDataContext();
                                          if (insertContext != null) {
                                             SettingsMap row = new SettingsMap();
                                             row.putId(location, "location");
                                             row.putText("frequency", frequency);
                                             row.putId(priority, "priority");
                                             row.putId(0L, "last_shown");
                                             row.putId(endDate, "end_valid_date");
                                             if (insertContext.insertObjectRow(detailId, row, FullscreenAdDetailsRecord.TableName())) {
                                                detail = new FullscreenAdDetailsRecord(detailId, store);
                                                store.AssociateManagedDataObjects(detail, ad);
                                             } else {
                                                detail = null;
                                             }
                                          } else {
                                             detail = null;
                                          }
                                       }
                                       if (detail != null) {
                                          detailIds.add(new LongValue(detail.GetObjectId()));
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                     ObjectList adIdList = adIds;
                     ObjectList detailIdList = detailIds;
                     // drop ads and details that are no longer in the feed
                     ManagedDataContext cleanupContext = store.GetManagedDataContext();
                     if (cleanupContext != null) {
                        Object[] detailArgs = new Object[3];
                        // The column that ties a detail to its ad is obtained from the mapping
                        // between the two tables through getSortColumnFor. The second delete below
                        // removes details whose value in that column is not one of this feed's ad
                        // ids.
                        String mappingColumn = store.GetMappingTableStringsForTables(FullscreenAd.TableName(), FullscreenAdDetailsRecord.TableName()).getSortColumnFor(FullscreenAd.TableName());
                        Object[] adArgs = new Object[2];
                        OtString adTable = FullscreenAd.TableName();
                        OtString adIdsJoined = adIdList.joinWithSeparator(", ");
                        adArgs[0] = adTable.value;
                        adArgs[1] = adIdsJoined.value;
                        // Example: feed ads 5 and 9, with the joined ids reading "5, 9", give
                        // "DELETE FROM <ad table> WHERE id NOT IN (5, 9)".
                        OtString deleteAds = OtString.format("DELETE FROM %1$s WHERE id NOT IN (%2$s)", adArgs);
                        OtString detailTable = FullscreenAdDetailsRecord.TableName();
                        OtString adIdsForDetails = adIdList.joinWithSeparator(", ");
                        detailArgs[0] = detailTable.value;
                        detailArgs[1] = mappingColumn;
                        detailArgs[2] = adIdsForDetails.value;
                        OtString deleteDetailsByAd = OtString.format("DELETE FROM %1$s WHERE %2$s NOT IN (%3$s)", detailArgs);
                        DatabaseAccessor database = cleanupContext.database;
                        if (database != null) {
                           database.executeSql(deleteAds);
                           database.executeSql(deleteDetailsByAd);
                        }
                     }

                     // This third delete removes any detail whose own id was not kept in this
                     // pass, including details rejected for missing fields even when their ad
                     // remains.
                     ManagedDataContext detailCleanupContext = store.GetManagedDataContext();
                     Object[] detailIdArgs = new Object[2];
                     OtString detailTable = FullscreenAdDetailsRecord.TableName();
                     OtString detailIdsJoined = detailIdList.joinWithSeparator(", ");
                     detailIdArgs[0] = detailTable.value;
                     detailIdArgs[1] = detailIdsJoined.value;
                     OtString deleteDetails = OtString.format("DELETE FROM %1$s WHERE id NOT IN (%2$s)", detailIdArgs);
                     if (detailCleanupContext != null) {
                        DatabaseAccessor database = detailCleanupContext.database;
                        if (database != null) {
                           database.executeSql(deleteDetails);
                        }
                     }

                     } finally {
                        // endTransaction runs whether the loop finishes or throws. TRUE is
                        // reported only after it, so an exception skips the callback.
                        context.endTransaction();
                     }
                     if (onComplete != null) {
                        onComplete.invoke(Boolean.TRUE);
                     }
                  }
               } else if (onComplete != null) {
                  onComplete.invoke(Boolean.FALSE);
               }
            } else if (onComplete != null) {
               onComplete.invoke(Boolean.FALSE);
            }
            return;
         }
         case 21: {
            // Reads the product registration reply as XML. Every product reported with a
            // successful attempt goes into the set passed to the callback.
            HttpResponse response = (HttpResponse)value;
            LazyValue storeHolder = StoreManager.instanceHolder;
            StoreManager store = (StoreManager)this.owner;
            ObjectSet registeredIds = new ObjectSet(new Long[0]);
            DisposableBase httpStream;
            // A null response or a null stream gives no root; onComplete then gets the empty set
            // and no ProductsRegistered notification is posted.
            if (response == null) {
               httpStream = null;
            } else {
               httpStream = response.stream;
            }
            otXmlElement root;
            if (httpStream != null) {
               // On a parse failure the stream is disposed before the exception is rethrown; on
               // success it is disposed right after parsing. The tree is walked only after the
               // stream has been released.
               try {
                  otDomTree domTree = otDomParser.CreateDOMFromStream((SeekableFile)httpStream);
                  if (domTree != null) {
                     root = domTree.GetRootElement();
                  } else {
                     root = null;
                  }
               } catch (Throwable e) {
                  httpStream.Dispose();
                  throw e;
               }
            } else {
               root = null;
            }
            if (httpStream != null) {
               httpStream.Dispose();
            }

            Callback onComplete = (Callback)this.payload;
            if (root == null) {
               onComplete.invoke(registeredIds);
            } else {
               // Expected shape: root, then attempts, then attempt, then productId and status
               // elements. Elements with other tags are ignored at each level, and every attempts
               // block is read.
               Iterator children = root.GetChildren().iterator();
               while (children.hasNext()) {
                  otXmlElement attempts = ComparableObject.asType((otXmlNode)children.next(), otXmlElement.class);
                  if (attempts != null && attempts.IsTagNamed("attempts")) {
                     Iterator attemptNodes = attempts.GetChildren().iterator();
                     while (attemptNodes.hasNext()) {
                        otXmlElement attempt = ComparableObject.asType((otXmlNode)attemptNodes.next(), otXmlElement.class);
                        if (attempt != null && attempt.IsTagNamed("attempt")) {
                           Iterator fields = attempt.GetChildren().iterator();
                           // productId starts at -1 and status at null, so an attempt that lacks
                           // either field, or has an id of 0 or less, is neither logged nor
                           // counted. A repeated field keeps its last value.
                           long productId = -1L;
                           String status = null;
                           while (fields.hasNext()) {
                              otXmlElement field = ComparableObject.asType((otXmlNode)fields.next(), otXmlElement.class);
                              if (field == null) {
                                 continue;
                              }
                              if (field.IsTagNamed("productId")) {
                                 String text = field.GetText();
                                 productId = FormatUtils.parseLeadingLong(new OtString(text).value);
                                 continue;
                              }
                              if (field.IsTagNamed("status")) {
                                 status = field.GetText();
                              }
                           }
                           if (status != null && productId > 0L) {
                              otLogger.Instance()
                                    .LogDebug(String.format("Attempted registration of product #%1$d: %2$s",
                                    Long.valueOf(productId), status));
                              // Only an exact, case-sensitive "success" adds the id; other
                              // statuses are only logged. For example,
                              // <productId>42</productId><status>success</status> adds 42.
                              if (status != "success" && !StringUtils.equals(status, "success")) {
                                 continue;
                              }
                              registeredIds.add(productId);
                           }
                        }
                     }
                  }
               }
               // The callback runs before the notification, and both receive the same set.
               onComplete.invoke(registeredIds);
               otNotificationCenter.Instance().PostNotification(store, "ProductsRegistered", registeredIds);
            }
            return;
         }
         default: {
            // Stores a signed consent receipt: owner is the consent manager and payload the stored
            // request record.
            HttpResponse response = (HttpResponse)value;
            ConsentManager consentManager = (ConsentManager)this.owner;
            DatabaseRecord request = (ConsentReceiptRequest)this.payload;
            // Before the response is read, this collects the service keys the stored request
            // grants that were not already granted. A service in consent.groups[].services[] with
            // consent_granted set is added when it has no consented response, or when that
            // response's ConsentValue is false.
            ObjectSet newlyGranted = new ObjectSet(new String[0]);
            ConsentManager requestManager = ComparableObject.asType(request.mContext, ConsentManager.class);
            String requestContents = request.GetString("RequestContents");
            JsonObjectWrapper requestJson = ComparableObject.asType(requestContents == null ? null : JsonParser.parse(requestContents), JsonObjectWrapper.class);
            JsonObjectWrapper consent;
            if (requestJson == null) {
               consent = null;
            } else {
               consent = requestJson.getObject("consent");
            }
            JsonArrayList groupsArray;
            if (consent == null) {
               groupsArray = null;
            } else {
               groupsArray = consent.getArray("groups");
            }
            if (groupsArray != null) {
               JSONArray groups = groupsArray.array;
               if (groups.length() != 0) {
                  for (int groupIndex = 0; groupIndex < groups.length(); groupIndex++) {
                     JsonObjectWrapper group = groupsArray.getObjectAt(groupIndex);
                     JsonArrayList servicesArray;
                     if (group == null) {
                        servicesArray = null;
                     } else {
                        servicesArray = group.getArray("services");
                     }
                     if (servicesArray != null) {
                        JSONArray services = servicesArray.array;
                        if (services.length() != 0) {
                           for (int serviceIndex = 0; serviceIndex < services.length(); serviceIndex++) {
                              JsonObjectWrapper service = servicesArray.getObjectAt(serviceIndex);
                              if (service != null) {
                                 String serviceId = service.getString("id");
                                 String serviceKey = service.getString("key");
                                 long version = service.getLong("version");
                                 boolean consented = service.isBooleanValue("consent_granted");
                                 // Services are matched by version and id through the manager
                                 // taken from request.mContext, not through owner.
                                 ServiceRecord serviceRecord = requestManager.findService(version, serviceId);
                                 DatabaseRecord recordEntry;
                                 if (serviceRecord == null) {
                                    recordEntry = null;
                                 } else {
                                    recordEntry = serviceRecord.findConsentedResponse();
                                 }
                                 if (consented && (recordEntry == null || !recordEntry.GetBool("ConsentValue"))) {
                                    newlyGranted.add(serviceKey);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }

            boolean success;
            // The response counts only if it reports success, its HMAC over the UTF-8 body matches
            // the hex "signature" header under the manifest key, and its request_id equals this
            // record's id. The body and signature are then stored joined with no separator, with a
            // timestamp, and success becomes whatever Save returns.
            if (response.isSuccess()) {
               String responseText = response.readString();
               String signature = (String)response.headers.values.getValue("signature");
               ByteStore2 sigBytes = ByteStore2.fromHexString(new MutableText(signature));
               // the response is only stored when its signature checks out
               if (new HMACVerification(ConsentManifest.getVerificationKey()).VerifyMessage(otEncoding.Utf8().GetBytes(responseText), sigBytes)) {
                  JsonObjectWrapper responseJson = ComparableObject.asType(JsonParser.parse(responseText), JsonObjectWrapper.class);
                  if (responseJson != null && responseJson.getLong("request_id") == request.GetObjectId()) {
                     request.PutString("ResponseContents", OtString.joinVarargs("", responseText, signature));
                     request.PutString("ResponseDate", CalendarDate.now().formatWith("yyyy-MM-dd HH:mm:ss"));
                     success = request.Save();
                  } else {
                     success = false;
                  }
               } else {
                  success = false;
               }
            } else {
               success = false;
            }

            // The waiter is signalled whatever the outcome, before any follow-up. Only a saved
            // receipt leads to the trust-change notice, and only when something was newly granted,
            // and then to another sendReceipts pass.
            consentManager.receiptWaiter.signal();
            if (success) {
               if (newlyGranted.set.size() > 0) {
                  consentManager.notifyTrustChanged(newlyGranted);
               }

               consentManager.sendReceipts();
            }
            return;
         }
      }
   }

   /**
    * Runs as the critical section: looks up a method on Uploader by name and calls it on owner
    * with payload, passing an Iterable for kind 2 and a Map for other kinds. setAccessible lets
    * the call reach a method that is not public. Any reflective failure, including an exception
    * thrown by the method itself and delivered as InvocationTargetException, is rethrown wrapped
    * in IllegalStateException.
    */
   @Override
   public Object execute() {
      switch (this.kind) {
         case 2:
            try {
                java.lang.reflect.Method section = Uploader.class.getDeclaredMethod("lambda$logAndUpdateState$5", Iterable.class);
                section.setAccessible(true);
                return section.invoke((Uploader) this.owner, (Iterable) this.payload);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
         default:
            try {
                java.lang.reflect.Method section = Uploader.class.getDeclaredMethod("lambda$logAndUpdateState$7", java.util.Map.class);
                section.setAccessible(true);
                return section.invoke((Uploader) this.owner, (HashMap) this.payload);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
      }
   }

   /**
    * Measure policy for a text link range: calls a static TextLinkScope method found by name with
    * owner as the scope, the start and end of the annotated range in payload, and the measure
    * scope, and returns its result. Failures are wrapped the same way as in execute.
    */
   @Override
   public TextRangeLayoutMeasureResult measure(TextRangeLayoutMeasureScope scope) {
      try {
          java.lang.reflect.Method section = TextLinkScope.class.getDeclaredMethod("textRange$lambda$3", TextLinkScope.class, int.class, int.class, TextRangeLayoutMeasureScope.class);
          section.setAccessible(true);
          return (TextRangeLayoutMeasureResult) section.invoke(null, (TextLinkScope) this.owner, ((AnnotatedString.Range) this.payload).getStart(), ((AnnotatedString.Range) this.payload).getEnd(), scope);
      } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
      }
   }
}
