/*
 * Manages persisted search settings: search filters with their book ranges, the user-defined order
 * of those filters, and the search history for each product. DataModel builds a registry of four
 * tables (history, book ranges, filters and option sets), and GetDataModel hands that registry to
 * the base class. InitContextManager seeds built-in filters at fixed row ids, a hidden book filter
 * and the default option set at row 0, which loadDefaultOptions and addSearchHistory then read.
 * Filter order lives in the user_priority column, and createFilter, deleteFilter and
 * addSearchHistory reorder filters through moveFilterPriority. For a database below version 2,
 * performUpgradePreDataManager saves the old history rows into pendingRows and
 * performUpgradePostDataManager writes them back, so the pre step must run before the post step.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

/**
 * Most methods do nothing or return null while mManagedDataContext is null. moveFilterPriority and
 * deleteFilter use the context without that check, so they need an initialised context.
 */
public class SearchOptions extends ManagedDataSet {
   /**
    * Holds the rows read from the old history table by performUpgradePreDataManager until
    * performUpgradePostDataManager re-inserts them. It is null when there is nothing to carry over
    * and is set back to null after the write-back, so the rows are inserted at most once.
    */
   public ObjectArray pendingRows = null;

   // the search text these options were built for
   public String text = null;

   public static final Cache sharedInstance = new Cache(new TableFactory2(12));

   /**
    * Set by the first DataModel call and returned unchanged by every later call, so all instances
    * share one registry object.
    */
   public static TableRegistry dataModel = null;

   /**
    * Builds the registry only while dataModel is null. GetDataModel forwards here, so the first
    * call from either path decides the shape that every instance later sees.
    */
   public static TableRegistry DataModel() {
      if(dataModel == null) {
         dataModel = new TableRegistry();
         TableBuilder searchEventTable = SearchEventRecord.TableModel();
         TableBuilder searchRangeTable = MultiTableRecord.getSearchRangeFilters();
         TableBuilder searchFilterTable = SearchFilter.TableModel();
         TableBuilder searchOptionsTable = SearchOptionsSet.TableModel();
         // The filter and range tables are joined by two relations, one owned by each table. Each
         // relation names the other as its parent and the opposite table as its relatedTable, and
         // only the side owned by the filter table is marked linked.
         TableRelation filterToRange = new TableRelation(searchFilterTable);
         TableRelation rangeToFilter = new TableRelation(searchRangeTable);
         filterToRange.linked = true;
         rangeToFilter.linked = false;
         filterToRange.parent = rangeToFilter;
         rangeToFilter.parent = filterToRange;
         filterToRange.relatedTable = searchRangeTable;
         rangeToFilter.relatedTable = searchFilterTable;
         // The depths are 2 on the filter-to-range side and 1 on the range-to-filter side. The
         // options pair below uses 0 on the options side and 1 on the filter side.
         filterToRange.depth = 2;
         rangeToFilter.depth = 1;
         searchFilterTable.addRelation(filterToRange);
         searchRangeTable.addRelation(rangeToFilter);
         // Same pairing for option sets and filters: the filter side is again the linked one, so
         // the filter table ends up carrying two linked relations, one to ranges and one to option
         // sets.
         TableRelation optionsToFilter = new TableRelation(searchOptionsTable);
         TableRelation filterToOptions = new TableRelation(searchFilterTable);
         optionsToFilter.linked = false;
         filterToOptions.linked = true;
         optionsToFilter.parent = filterToOptions;
         filterToOptions.parent = optionsToFilter;
         optionsToFilter.relatedTable = searchFilterTable;
         filterToOptions.relatedTable = searchOptionsTable;
         optionsToFilter.depth = 0;
         filterToOptions.depth = 1;
         searchOptionsTable.addRelation(optionsToFilter);
         searchFilterTable.addRelation(filterToOptions);
         // The history table is registered with no relation. It reaches filters only through its
         // filter_id column, which deleteFilter and addSearchHistory query and write directly.
         dataModel.registerTable(searchEventTable);
         dataModel.registerTable(searchRangeTable);
         dataModel.registerTable(searchFilterTable);
         dataModel.registerTable(searchOptionsTable);
      }

      return dataModel;
   }

   /**
    * Starts with no data context and no pending upgrade rows. Until a context is in place, every
    * context-guarded method returns null or skips its work.
    */
   public SearchOptions() {
      super("managed_search_options", "Search Options");
      this.mManagedDataContext = null;
      this.pendingRows = null;
   }

   /**
    * Returns the object held by sharedInstance, cast to SearchOptions. A cached value of any other
    * type would fail the cast with a ClassCastException.
    */
   public static SearchOptions getInstance() {
      return (SearchOptions)sharedInstance.get();
   }

   /**
    * Stores a range whose start_book and end_book are both bookNumber, so each call covers exactly
    * one book; for example, 19 gives a range from 19 to 19. The range is linked to parentFilter
    * only when createObject returns a positive row id. SearchRangesChanged is posted whenever a
    * context exists, even if creation failed.
    */
   public final void addBookRange(SearchFilter parentFilter, int bookNumber) {
      if(this.mManagedDataContext != null) {
         SettingsMap userData = new SettingsMap();
         userData.putId((long)bookNumber, "start_book");
         userData.putId((long)bookNumber, "end_book");
         long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), userData);
         if(idRow > 0L) {
            MultiTableRecord newBookFilter = new MultiTableRecord(idRow, this);
            this.mManagedDataContext.associateObjects(parentFilter, newBookFilter);
         }

         otNotificationCenter.Instance().PostNotification(this, "SearchRangesChanged");
      }

   }

   /**
    * Removes the range through the context's delete rules. Unlike addBookRange, it posts
    * SearchRangesChanged even when there is no context and nothing was removed.
    */
   public final void deleteBookRange(MultiTableRecord bookFilter) {
      if(this.mManagedDataContext != null) {
         this.mManagedDataContext.applyDeleteRules(bookFilter);
      }

      otNotificationCenter.Instance().PostNotification(this, "SearchRangesChanged");
   }

   /**
    * Selects the history iuids whose product_id equals ownerId, newest timestamp first, and loads
    * only the first. It returns null when there is no context, no matching row, or the row is no
    * longer available to loadSearchHistory. Hidden entries are not excluded, so a hidden latest
    * entry is still returned; addSearchHistory relies on this to hide or unhide it.
    */
   public final SearchEventRecord findLatestHistory(long ownerId) {
      SearchEventRecord historyItem = null;
      if(this.mManagedDataContext != null) {
         SelectQuery query = new SelectQuery();
         query.setTableName(SearchEventRecord.TableName());
         MutableText thisWhereClause = new MutableText();
         thisWhereClause.appendString("product_id");
         thisWhereClause.appendString(" = ?");
         ItemList parameters = PathBuilderUtils.newLongValue(ownerId);
         WhereClause w = new WhereClause(thisWhereClause, parameters);
         query.whereClause = w;
         query.setOrderTerms(String.format("%1$s DESC", "timestamp"));
         ObjectList searchItems = this.mManagedDataContext.queryIuids(query, false);
         if(searchItems.items.size() > 0) {
            // Index 0 is the newest entry because of the descending timestamp order set above.
            long iuid = ComparableObject.asType(searchItems.getItem(0L), LongValue.class).value;
            SearchEventRecord sequelResult = this.loadSearchHistory(iuid);
            if(sequelResult != null) {
               historyItem = sequelResult;
            }
         }
      }

      return historyItem;
   }

   /**
    * Returns the filter whose title matches exactly, or null if there is none or no context.
    */
   public final SearchFilter findByTitle(MutableText title) {
      SearchFilter filter = null;
      if(this.mManagedDataContext != null) {
         SelectQuery query = new SelectQuery();
         query.setTableName(SearchFilter.TableName());
         MutableText thisWhereClause = new MutableText();
         thisWhereClause.appendString("filter_title");
         thisWhereClause.appendString(" = ?");
         ItemList parameters = new ItemList();
         parameters.addString(title.buffer.toString());
         query.whereClause = new WhereClause(thisWhereClause, parameters);
         ObjectList filters = this.mManagedDataContext.queryIuids(query, false);
         if(filters.items.size() > 0) {
            // No order terms are set on this query. When several filters share the title,
            // whichever iuid the query returns first is the one loaded.
            filter = this.loadFilter(ComparableObject.asType(filters.getItem(0L), LongValue.class).value);
         }
      }

      return filter;
   }

   /**
    * Wraps iuid in a SearchFilter only after the context confirms that the row exists in the
    * filter table. It returns null otherwise, or when there is no context. findByTitle and
    * moveFilterPriority load their filters through here.
    */
   public final SearchFilter loadFilter(long iuid) {
      SearchFilter booksFilter = null;
      if(this.mManagedDataContext != null) {
         if(this.mManagedDataContext.isObjectAvailable(iuid, SearchFilter.TableName(), false)) {
            booksFilter = new SearchFilter(iuid, this);
         }
      }

      return booksFilter;
   }

   /**
    * Same existence check as loadFilter, made against the book range table instead of the filter
    * table.
    */
   public final MultiTableRecord loadBookRange(long iuid) {
      MultiTableRecord bookFilter = null;
      if(this.mManagedDataContext != null) {
         if(this.mManagedDataContext.isObjectAvailable(iuid, MultiTableRecord.getSearchRangeTableName(), false)) {
            bookFilter = new MultiTableRecord(iuid, this);
         }
      }

      return bookFilter;
   }

   /**
    * Always reads row 0 of the option-set table, the row InitContextManager seeds with the
    * localized default title. The returned set gets this object as its dataContext, and
    * addSearchHistory takes its sort, database type and filter from it.
    */
   public final SearchOptionsSet loadDefaultOptions() {
      SearchOptionsSet searchOptions = null;
      if(this.mManagedDataContext != null && this.mManagedDataContext.isObjectAvailable(0L, SearchOptionsSet.TableName(), false)) {
         searchOptions = new SearchOptionsSet(0L, SearchOptionsSet.TableName(), this.GetManagedDataContext());
         searchOptions.dataContext = this;
      }

      return searchOptions;
   }

   /**
    * Builds the record on the shared managed context and points its searchOptions back at this
    * object. It returns null when there is no context or no such row.
    */
   public final SearchEventRecord loadSearchHistory(long recordIuid) {
      SearchEventRecord searchEvent = null;
      if(this.mManagedDataContext != null && this.mManagedDataContext.isObjectAvailable(recordIuid, SearchEventRecord.TableName(), false)) {
         searchEvent = new SearchEventRecord(recordIuid, SearchEventRecord.TableName(), this.GetManagedDataContext());
         searchEvent.searchOptions = this;
      }

      return searchEvent;
   }

   /**
    * Moves the filter at startPriority to endPriority and shifts the filters between them by one
    * step, so the priorities stay gapless. Moving down from 2 to 5 gives rangeStart 3 and rangeEnd
    * 5: filters 3, 4 and 5 become 2, 3 and 4, and the dragged filter takes 5. Moving up from 5 to
    * 2 gives the range 2 to 4: those filters become 3, 4 and 5, and the dragged filter takes 2.
    * Equal arguments change nothing and post no notification.
    */
   public final void moveFilterPriority(long startPriority, long endPriority) {
      if(startPriority != endPriority) {
         // True for a move towards higher numbers. In that case each shifted filter has its
         // priority lowered by one, to fill the slot the dragged filter left.
         boolean exchangePriority = true;
         SearchFilter draggedObject = null;
         SelectQuery iuQuery = new SelectQuery();
         iuQuery.setTableName(SearchFilter.TableName());
         MutableText thisWhereClause = new MutableText();
         thisWhereClause.appendString("user_priority");
         thisWhereClause.appendString(" = ?");
         // Parks the dragged filter at 1000000 so it sits outside the block that gets shifted. Its
         // old value, startPriority, is outside both query ranges below, so it is never shifted
         // twice. If no filter has startPriority, nothing moves.
         ItemList sParams = PathBuilderUtils.newLongValue(startPriority);
         WhereClause draggedClause = new WhereClause(thisWhereClause, sParams);
         iuQuery.whereClause = draggedClause;
         ObjectList iuids = this.mManagedDataContext.queryIuids(iuQuery, false);
         if(iuids.items.size() > 0) {
            // If several filters share startPriority, only the first iuid returned is moved.
            draggedObject = this.loadFilter(ComparableObject.asType(iuids.getItem(0L), LongValue.class).value);
         }

         if(draggedObject == null) {
            return;
         }

         draggedObject.setUserPriority(1000000L);
         // These starting values serve the downward case. rangeEnd is replaced in both branches
         // below, and rangeStart keeps startPriority + 1 only when startPriority is below
         // endPriority.
         long rangeStart = startPriority + 1L;
         long rangeEnd = startPriority - 1L;
         if(startPriority > endPriority) {
            exchangePriority = false;
            rangeStart = endPriority;
            rangeEnd = startPriority - 1L;
         } else {
            rangeEnd = endPriority;
         }

         iuQuery = new SelectQuery();
         iuQuery.setTableName(SearchFilter.TableName());
         WhereClause whereClause = new WhereClause();
         // Both bounds are inclusive. Callers in this class pass only 1 or 1000000 as endPriority,
         // so the large negative priority of hidden filters falls inside the range only when
         // startPriority is itself that negative value.
         whereClause.addParamCondition("user_priority", rangeStart, " >= ");
         whereClause.addParamCondition("user_priority", rangeEnd, " <= ");
         iuQuery.whereClause = whereClause;
         // Ascending order rewrites rows from the lowest priority to the highest, and each row is
         // saved as soon as its value changes.
         iuQuery.setOrderTerms("user_priority");
         iuids = this.mManagedDataContext.queryIuids(iuQuery, false);

         // Shift every filter between the old and the new position by one step
         for(int i = 0; i < iuids.items.size(); ++i) {
            SearchFilter searchFilter = this.loadFilter(ComparableObject.asType(iuids.getItem((long)i), LongValue.class).value);
            if(searchFilter != null) {
               if(exchangePriority) {
                  searchFilter.setUserPriority(searchFilter.getInt64AtColumnNamed("user_priority") - 1L);
               } else {
                  searchFilter.setUserPriority(searchFilter.getInt64AtColumnNamed("user_priority") + 1L);
               }

               searchFilter.Save();
            }
         }

         // Saved only after every shifted filter has been written, so endPriority is free by the
         // time the dragged filter takes it.
         draggedObject.setUserPriority(endPriority);
         draggedObject.Save();
         otNotificationCenter.Instance().PostNotification(this, "SearchRangesChanged");
      }

   }

   /**
    * Records a search for productId in the history table, or refreshes the latest entry for that
    * product instead of adding a duplicate. Sort, database type and filter come from the default
    * option set in row 0. When that row is missing, the checks inside the block are skipped and a
    * bare record is created with only the strings, timestamp and product_id, even for a productId
    * below 1.
    */
   public final void addSearchHistory(OtString searchString, OtString displayString, double timestamp, long productId) {
      if(this.mManagedDataContext != null) {
         SearchOptionsSet defaultOptions = this.loadDefaultOptions();
         if(defaultOptions != null) {
            // currentFilter may be null. Below, a null filter is matched against a stored
            // filter_id of 0 when comparing with the latest entry.
            SearchFilter currentFilter = defaultOptions.loadByRowId();
            SearchEventRecord lastItem = this.findLatestHistory(productId);
            // An empty search hides the latest entry instead of recording a new one
            if((searchString.value.length() == 0 || displayString.value.length() == 0) && lastItem != null) {
               lastItem.putInt64AtColumnNamed("hidden", 1L);
               lastItem.Save();
               return;
            }

            // Also reached by an empty search when the product has no history yet. With a
            // productId of 1 or more, such a search goes on to be recorded.
            if(productId < 1L) {
               return;
            }

            // The same search as the latest entry only refreshes that entry
            if(lastItem != null && searchString.IsEqual(lastItem.getStringAtColumnNamed("search_string"))
                  && displayString.IsEqual(lastItem.getStringAtColumnNamed("display_string"))
                  && lastItem.getInt64AtColumnNamed("sort") == defaultOptions.getInt64AtColumnNamed("sort")
                  && lastItem.getInt64AtColumnNamed("database_type") == defaultOptions.getInt64AtColumnNamed("database_type")
                  && (currentFilter == null && lastItem.getInt64AtColumnNamed("filter_id") == 0L
                  || currentFilter != null && currentFilter.IsEqual(lastItem.findFilter()))) {
               // Setting hidden back to 0 restores an entry that an earlier empty search had
               // hidden, and the new timestamp keeps it as the latest for findLatestHistory.
               lastItem.putDoubleAtColumnNamed("timestamp", timestamp);
               lastItem.putInt64AtColumnNamed("hidden", 0L);
               lastItem.Save();
               return;
            }
         }

         // Every new record carries both strings, the timestamp and product_id. sort,
         // database_type and filter_id are added only when the default option set exists.
         SettingsMap userData = new SettingsMap();
         userData.putValue("search_string", searchString);
         userData.putValue("display_string", displayString);
         userData.put("timestamp", new DoubleValue(timestamp));
         userData.putId(productId, "product_id");
         if(defaultOptions != null) {
            userData.putId(defaultOptions.getInt64AtColumnNamed("sort"), "sort");
            userData.putId(defaultOptions.getInt64AtColumnNamed("database_type"), "database_type");
            SearchFilter currentFilter = defaultOptions.loadByRowId();
            if(currentFilter != null) {
               if(currentFilter.getInt64AtColumnNamed("user_priority") < 0L) {
                  // A hidden filter is copied so the history entry keeps its own range
                  SearchFilter filterCopy = this.createFilter(null, currentFilter.getBookNumbers());
                  // createFilter returns null when the hidden filter has no book numbers. In that
                  // case the entry is stored without a filter_id and later compares as having no
                  // filter.
                  if(filterCopy != null) {
                     // createFilter has put the copy at priority 1. Moving it to 1000000 lowers
                     // every filter from 2 up by one, and the negative value then hides it, so the
                     // visible order ends as it was before the copy. The copy's title is the
                     // default book filter label, because no label is passed.
                     this.moveFilterPriority(filterCopy.getInt64AtColumnNamed("user_priority"), 1000000L);
                     filterCopy.setUserPriority(-1879048192L);
                     filterCopy.Save();
                     userData.putId(filterCopy.GetObjectId(), "filter_id");
                  }
               } else {
                  // A visible filter is shared by reference. The history entry stores only its id,
                  // which is why deleteFilter keeps filters that history records still name.
                  userData.putId(currentFilter.GetObjectId(), "filter_id");
               }
            }
         }

         this.mManagedDataContext.createObject(SearchEventRecord.TableName(), userData);
      }
   }

   @Override
   public final TableRegistry GetDataModel() {
      return DataModel();
   }

   @Override
   public final int GetExpectedVersion() {
      return 2;
   }

   /**
    * Creates a filter only when label is non-empty or bookNumbers has items; otherwise it returns
    * null and posts nothing. The title is label, or the shared book filter label when label is
    * null, so a non-null empty label with book numbers gives an empty title. Each number adds a
    * single-book range. The filter then moves from the parking priority 1000000 to 1, raising
    * every filter at 1 to 999999 by one. SearchRangesChanged is posted even when the context is
    * null or the insert fails.
    */
   public final SearchFilter createFilter(MutableText label, ObjectList bookNumbers) {
      SearchFilter newFilter = null;
      if(label != null && label.buffer.length() != 0 || bookNumbers != null && bookNumbers.items.size() != 0) {
         if(this.mManagedDataContext != null) {
            SettingsMap userData = new SettingsMap();
            if(label != null) {
               userData.putText("filter_title", label.buffer.toString());
            } else {
               userData.putText("filter_title", SearchFilter.bookFilterLabel);
            }

            // 1000000 is the parking value that moveFilterPriority is then asked to move from. It
            // lies above the priorities that filters at 1 to 999999 use, so the shift leaves the
            // new filter out.
            userData.putId(1000000L, "user_priority");
            long newFilterId = this.mManagedDataContext.createObject(SearchFilter.TableName(), userData);
            if(newFilterId > 0L) {
               newFilter = new SearchFilter(newFilterId, this);
               if(bookNumbers != null) {
                  for(int i = 0; i < bookNumbers.items.size(); ++i) {
                     // Items must be IntValue instances; any other type fails this cast.
                     int j = ((IntValue)bookNumbers.getItem((long)i)).number;
                     this.addBookRange(newFilter, j);
                  }
               }

               this.moveFilterPriority(1000000L, 1L);
            }
         }

         otNotificationCenter.Instance().PostNotification(this, "SearchRangesChanged");
      }

      return newFilter;
   }

   /**
    * First moves the filter to 1000000, which lowers by one every filter above its old priority;
    * for example, deleting priority 3 of 5 turns 4 and 5 into 3 and 4. If any history record then
    * names the filter in filter_id, it is hidden at the negative priority used for hidden filters
    * instead of being removed, so that history entry still resolves to a filter.
    */
   public final void deleteFilter(SearchFilter filter) {
      ObjectList searchEventIuids = null;
      this.moveFilterPriority(filter.getInt64AtColumnNamed("user_priority"), 1000000L);
      SelectQuery iuQuery = new SelectQuery();
      iuQuery.setTableName(SearchEventRecord.TableName());
      WhereClause whereClause = new WhereClause();
      whereClause.addEqualsCondition(filter.GetObjectId(), "filter_id");
      iuQuery.whereClause = whereClause;
      searchEventIuids = this.mManagedDataContext.queryIuids(iuQuery, false);
      // A filter still used by the search history is hidden instead of deleted
      if(searchEventIuids.items.size() > 0) {
         filter.setUserPriority(-1879048192L);
         filter.Save();
      } else {
         this.mManagedDataContext.applyDeleteRules(filter);
      }

      otNotificationCenter.Instance().PostNotification(this, "SearchRangesChanged");
   }

   @Override
   public final boolean InitContextManager(boolean isStartup, boolean preferPresent) {
      // Starts as failed, so a failing base call returns false without seeding anything.
      boolean resultFailed = true;
      boolean hadFailure = false;
      if(super.InitContextManager(false, preferPresent)) {
         // Seed the built-in book range filters; after a failure no further ranges are linked
         if(!this.mManagedDataContext.isObjectAvailable(1L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangeOldTestament);
            userData.putId(1L, "user_priority");
            // insertObjectRow takes a fixed id, so the filter's row id equals its user_priority.
            // The availability check at the top of each block tests that same id.
            if(this.mManagedDataContext.insertObjectRow(1L, userData, SearchFilter.TableName())) {
               SearchFilter oldTestamentFilter = new SearchFilter(1L, this);
               // Each range is first created and then linked in a separate step. A range whose
               // creation fails sets hadFailure without stopping the remaining ranges of this
               // filter.
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(1L, "start_book");
               bookFilterSettings.putId(39L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(oldTestamentFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               // A filter can own several ranges, and this one gets two. The same pattern repeats
               // for every block below, with one range per pair of numbers.
               SettingsMap bookFilterSettings2 = PathBuilderUtils.newLongStringValue(67L, "start_book");
               bookFilterSettings2.putId(93L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings2);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(oldTestamentFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         // Same pattern as the first block for row and priority 2, with a single range.
         if(!this.mManagedDataContext.isObjectAvailable(2L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangeNewTestament);
            userData.putId(2L, "user_priority");
            if(this.mManagedDataContext.insertObjectRow(2L, userData, SearchFilter.TableName())) {
               SearchFilter ntFilter = new SearchFilter(2L, this);
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(40L, "start_book");
               bookFilterSettings.putId(66L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(ntFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         if(!this.mManagedDataContext.isObjectAvailable(3L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangeLaw);
            userData.putId(3L, "user_priority");
            if(this.mManagedDataContext.insertObjectRow(3L, userData, SearchFilter.TableName())) {
               SearchFilter lawFilter = new SearchFilter(3L, this);
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(1L, "start_book");
               bookFilterSettings.putId(5L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(lawFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         // This filter is linked to six separate ranges, each built and linked in turn. A range
         // with equal start and end, such as 91 to 91, covers a single book.
         if(!this.mManagedDataContext.isObjectAvailable(4L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangeHistory);
            userData.putId(4L, "user_priority");
            if(this.mManagedDataContext.insertObjectRow(4L, userData, SearchFilter.TableName())) {
               SearchFilter historyFilter = new SearchFilter(4L, this);
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(6L, "start_book");
               bookFilterSettings.putId(17L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(historyFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               bookFilterSettings = PathBuilderUtils.newLongStringValue(67L, "start_book");
               bookFilterSettings.putId(68L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(historyFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               bookFilterSettings = PathBuilderUtils.newLongStringValue(77L, "start_book");
               bookFilterSettings.putId(79L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(historyFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               bookFilterSettings = PathBuilderUtils.newLongStringValue(82L, "start_book");
               bookFilterSettings.putId(84L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(historyFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               bookFilterSettings = PathBuilderUtils.newLongStringValue(88L, "start_book");
               bookFilterSettings.putId(89L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(historyFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               bookFilterSettings = PathBuilderUtils.newLongStringValue(91L, "start_book");
               bookFilterSettings.putId(91L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(historyFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         if(!this.mManagedDataContext.isObjectAvailable(5L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangePsalms);
            userData.putId(5L, "user_priority");
            if(this.mManagedDataContext.insertObjectRow(5L, userData, SearchFilter.TableName())) {
               SearchFilter psalmsFilter = new SearchFilter(5L, this);
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(19L, "start_book");
               bookFilterSettings.putId(19L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(psalmsFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         // Three ranges for row 6, built the same way. An insert failure for the filter row itself
         // skips all three ranges and sets hadFailure.
         if(!this.mManagedDataContext.isObjectAvailable(6L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangeWisdomInclPsalms);
            userData.putId(6L, "user_priority");
            if(this.mManagedDataContext.insertObjectRow(6L, userData, SearchFilter.TableName())) {
               SearchFilter wisdomFilter = new SearchFilter(6L, this);
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(18L, "start_book");
               bookFilterSettings.putId(22L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(wisdomFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               SettingsMap bookFilterSettings2 = PathBuilderUtils.newLongStringValue(70L, "start_book");
               bookFilterSettings2.putId(71L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings2);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(wisdomFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               bookFilterSettings = PathBuilderUtils.newLongStringValue(86L, "start_book");
               bookFilterSettings.putId(87L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(wisdomFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         if(!this.mManagedDataContext.isObjectAvailable(7L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangeProphets);
            userData.putId(7L, "user_priority");
            if(this.mManagedDataContext.insertObjectRow(7L, userData, SearchFilter.TableName())) {
               SearchFilter prophetsFilter = new SearchFilter(7L, this);
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(23L, "start_book");
               bookFilterSettings.putId(39L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(prophetsFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               bookFilterSettings = PathBuilderUtils.newLongStringValue(72L, "start_book");
               bookFilterSettings.putId(73L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(prophetsFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               bookFilterSettings = PathBuilderUtils.newLongStringValue(75L, "start_book");
               bookFilterSettings.putId(76L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(prophetsFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               bookFilterSettings = PathBuilderUtils.newLongStringValue(90L, "start_book");
               bookFilterSettings.putId(90L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(prophetsFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }

               bookFilterSettings = PathBuilderUtils.newLongStringValue(92L, "start_book");
               bookFilterSettings.putId(93L, "end_book");
               idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(prophetsFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         // The blocks for rows 8 to 12 each create one range and otherwise follow the same steps
         // and failure rules as the blocks above.
         if(!this.mManagedDataContext.isObjectAvailable(8L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangeGospels);
            userData.putId(8L, "user_priority");
            if(this.mManagedDataContext.insertObjectRow(8L, userData, SearchFilter.TableName())) {
               SearchFilter gospelsFilter = new SearchFilter(8L, this);
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(40L, "start_book");
               bookFilterSettings.putId(43L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(gospelsFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         if(!this.mManagedDataContext.isObjectAvailable(9L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangeActs);
            userData.putId(9L, "user_priority");
            if(this.mManagedDataContext.insertObjectRow(9L, userData, SearchFilter.TableName())) {
               SearchFilter actsFilter = new SearchFilter(9L, this);
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(44L, "start_book");
               bookFilterSettings.putId(44L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(actsFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         if(!this.mManagedDataContext.isObjectAvailable(10L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangeAllEpistles);
            userData.putId(10L, "user_priority");
            if(this.mManagedDataContext.insertObjectRow(10L, userData, SearchFilter.TableName())) {
               SearchFilter lettersFilter = new SearchFilter(10L, this);
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(45L, "start_book");
               bookFilterSettings.putId(65L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(lettersFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         if(!this.mManagedDataContext.isObjectAvailable(11L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangePaulineEpistles);
            userData.putId(11L, "user_priority");
            if(this.mManagedDataContext.insertObjectRow(11L, userData, SearchFilter.TableName())) {
               SearchFilter paulineFilter = new SearchFilter(11L, this);
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(45L, "start_book");
               bookFilterSettings.putId(57L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(paulineFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         if(!this.mManagedDataContext.isObjectAvailable(12L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.rangeRevelation);
            userData.putId(12L, "user_priority");
            if(this.mManagedDataContext.insertObjectRow(12L, userData, SearchFilter.TableName())) {
               SearchFilter revelationFilter = new SearchFilter(12L, this);
               SettingsMap bookFilterSettings = PathBuilderUtils.newLongStringValue(66L, "start_book");
               bookFilterSettings.putId(66L, "end_book");
               long idRow = this.mManagedDataContext.createObject(MultiTableRecord.getSearchRangeTableName(), bookFilterSettings);
               if(idRow > 0L) {
                  MultiTableRecord booksFilter = new MultiTableRecord(idRow, this);
                  boolean associateResult = !hadFailure && this.mManagedDataContext.associateObjects(revelationFilter, booksFilter);
                  if(!associateResult) {
                     hadFailure = true;
                  }
               } else {
                  hadFailure = true;
               }
            } else {
               hadFailure = true;
            }
         }

         // Removes any filter stored at row id -1 through the delete rules. No block in this
         // method creates a filter at that id again.
         if(this.mManagedDataContext.isObjectAvailable(-1L, SearchFilter.TableName(), false)) {
            SearchFilter bookRangeFilter = new SearchFilter(-1L, this);
            this.mManagedDataContext.applyDeleteRules(bookRangeFilter);
         }

         // The hidden book filter uses -1879048192 as both its row id and its user_priority. This
         // is the same value that deleteFilter and addSearchHistory give to filters they hide.
         if(!this.mManagedDataContext.isObjectAvailable(-1879048192L, SearchFilter.TableName(), false)) {
            SettingsMap userData = new SettingsMap();
            userData.putText("filter_title", SearchFilter.bookFilterLabel);
            userData.putId(-1879048192L, "user_priority");
            if(!this.mManagedDataContext.insertObjectRow(-1879048192L, userData, SearchFilter.TableName())) {
               hadFailure = true;
            }
         }

         // Option set row 0 is the row that loadDefaultOptions reads. Its title comes from the
         // string resource search_my_default_options.
         if(!this.mManagedDataContext.isObjectAvailable(0L, SearchOptionsSet.TableName(), false)) {
            SettingsMap optionSetData = new SettingsMap();
            String searchMyDefaultOptions = StringResources.localizer.getStringResource("search_my_default_options");
            optionSetData.putText("title", searchMyDefaultOptions);
            if(!this.mManagedDataContext.insertObjectRow(0L, optionSetData, SearchOptionsSet.TableName())) {
               hadFailure = true;
            }
         }

         // Equivalent to resultFailed = hadFailure, so any single failed insert, creation or link
         // makes the method return false.
         resultFailed = hadFailure != false;
      }

      return !resultFailed;
   }

   @Override
   public final boolean performUpgradePostDataManager() {
      if(this.pendingRows != null) {
         this.mManagedDataContext.database.beginTransaction();

         // Re-insert the rows saved from the old history table
         for(int n = 0; n < this.pendingRows.length; ++n) {
            IndexedItemList row = (IndexedItemList)this.pendingRows.elements[n];
            if(row != null) {
               // Column 0 holds the old row id, which is reused as the new row id. Rows whose id
               // is missing or not positive are skipped after their columns are gathered.
               DynamicValue idValue = row.getItem(0);
               long pidObj = 0L;
               if(idValue != null) {
                  pidObj = idValue.getLong();
               }

               SettingsMap settingsMap = new SettingsMap();
               int size = row.keys.items.size();

               // Starts at 1 to leave out the id column. Each remaining item supplies the column
               // name through its label and the value as a string.
               for(int ix = 1; ix < size; ++ix) {
                  String strKey = null;
                  DynamicValue keyName = row.getItem(ix);
                  if(keyName != null) {
                     strKey = keyName.label;
                  }

                  OtString label = strKey == null?null:new OtString(strKey);
                  String valueStr = null;
                  DynamicValue dataItem = row.getItem(ix);
                  if(dataItem != null) {
                     valueStr = dataItem.getString();
                  }

                  // The old doc_id column is renamed to product_id. Its numeric code is converted
                  // by CodeIdTable.idForCode and stored as a decimal string; for example, a code
                  // mapping to 42 is written as "42".
                  if(label.equalsWithCase("doc_id", true)) {
                     label = new OtString("product_id");
                     dataItem = row.getItem(ix);
                     long code = 0L;
                     if(dataItem != null) {
                        code = dataItem.getLong();
                     }

                     long idLookup = CodeIdTable.idForCode(code);
                     valueStr = String.format("%1$d", new Object[]{Long.valueOf(idLookup)});
                  }

                  // Columns with an empty name or no value are left out of the new row, so the new
                  // table's defaults apply to them.
                  if(label.value.length() > 0 && valueStr != null) {
                     settingsMap.putText(label.value, valueStr);
                  }
               }

               if(pidObj > 0L) {
                  // Inserting with the old id keeps each history record at the same row id across
                  // the upgrade.
                  this.mManagedDataContext.insertObjectRow(pidObj, settingsMap, SearchEventRecord.TableName());
               }
            }
         }

         this.mManagedDataContext.database.commitTransaction();
         this.pendingRows = null;
      }

      return true;
   }

   @Override
   public final boolean performUpgradePreDataManager() {
      if(this.GetCurrentDatabaseVersion() < 2) {
         OtString sel1 = OtString.format("SELECT * FROM %1$s", SearchEventRecord.TableName().value);
         OtString del1 = OtString.format("DELETE FROM %1$s WHERE %2$s = \'%3$s\'", "__1_dirty_items__", "referring_table", SearchEventRecord.TableName().value);
         OtString del2 = OtString.format("DROP TABLE IF EXISTS %1$s", SearchEventRecord.TableName().value);
         this.mManagedDataContext.database.beginTransaction();
         // Checks sqlite_master first, so SELECT * never runs against a missing table. When the
         // table is absent, pendingRows keeps its current value.
         SqliteRowReader sel1Reader = this.mManagedDataContext.database.executeQuery(OtString.format("SELECT * FROM sqlite_master WHERE name = \'%1$s\'", SearchEventRecord.TableName().value));
         if(sel1Reader != null) {
            try {
               // Keep the old history rows so they can be re-inserted after the upgrade
               if(sel1Reader.hasValidRow()) {
                  SqliteRowReader oldTable = this.mManagedDataContext.database.executeQuery(sel1);
                  try {
                     this.pendingRows = null;
                     ObjectList2 intermediateRows = new ObjectList2(IndexedItemList.class);
                     // hasValidRow guards the empty-table case. Rows are then read one by one
                     // until hasRow returns false.
                     if(oldTable.hasValidRow()) {
                        do {
                           IndexedItemList rowData = oldTable.readRow();
                           intermediateRows.addItem(rowData);
                        } while(oldTable.hasRow());
                     }

                     // Assigned only after all rows are read. pendingRows was cleared just before,
                     // so an exception while reading leaves it null and nothing is re-inserted
                     // later.
                     this.pendingRows = intermediateRows.toTypedList();
                  } finally {
                     if(oldTable != null) {
                        oldTable.Dispose();
                     }
                  }
               }
            } finally {
               sel1Reader.Dispose();
            }
         }

         // The drop and the cleanup run whether or not the table existed, because DROP TABLE IF
         // EXISTS does not fail on a missing table.
         this.mManagedDataContext.database.executeUpdate(del2);
         this.mManagedDataContext.database.executeUpdate(del1);
         this.mManagedDataContext.database.commitTransaction();
         DatabaseAccessor database = this.mManagedDataContext.database;
         synchronized(database.tableLock) {
            database.knownTables.Clear();
         }
      }

      return true;
   }
}
