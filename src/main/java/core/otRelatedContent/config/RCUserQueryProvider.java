/*
 * Keeps a user's related-content configuration in a managed data set and keeps it in step with the
 * library. That configuration is the sections, each section's book entries and content-class
 * links, and string settings. The constructor opens the store and registers for three
 * notifications. Library and book-set events reach HandleChangedDocument, which asks each queried
 * section to check or drop a document. GetSections reads through QuerySections, seeds the default
 * sections with BuildSections when the store is empty, and adds a missing Videos section
 * otherwise. GetLookupSection finds or creates the section linked to class id 17; it and
 * GetSections share one lock, and multi-row writes run between beginTransaction and endTransaction
 * on the managed data context.
 */
package core.otRelatedContent.config;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otRelatedContent.query.IRCQueryProvider;
import core.otRelatedContent.query.IRCQuerySection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

import unnamed.AnnotationSearchHelper;
import unnamed.Book;
import unnamed.BookComponentStore;
import unnamed.Callback;
import unnamed.CollectionComponent;
import unnamed.ComparableObject;
import unnamed.DatabaseAccessor;
import unnamed.DatabaseStore;
import unnamed.DisposableHandle2;
import unnamed.IndexedSequence;
import unnamed.ItemList;
import unnamed.LazyValue;
import unnamed.LibraryChangedEventArgs;
import unnamed.LibraryDispatcher;
import unnamed.LibraryProduct;
import unnamed.LongValue;
import unnamed.ManagedDataContext;
import unnamed.ManagedDataObject;
import unnamed.ManagedDataSet;
import unnamed.ObjectArray;
import unnamed.ObjectList;
import unnamed.ObjectList2;
import unnamed.ObjectSet;
import unnamed.OtString;
import unnamed.ProductFile;
import unnamed.SettingsManager;
import unnamed.SettingsMap;
import unnamed.SortSpec;
import unnamed.SqliteRowReader;
import unnamed.TableBuilder;
import unnamed.TableRegistry;
import unnamed.TableRelation;
import unnamed.TimeRange;
import unnamed.TypedMap;
import unnamed.UserQueryDispatcher;

public class RCUserQueryProvider extends ManagedDataSet implements IRCQueryProvider
{
	/**
	 * Store name; MigrateEncoding and NeedsToMigrateEncoding pass this same name, so they act on
	 * the store this provider opens.
	 */
	private static final String MANAGED_DATA_SET_NAME_WCHAR = "managed_study_guide_config";
	private static final String MANAGED_DATA_SET_NAME_FOR_UI_WCHAR = "Study Guide Config";
	
	/**
	 * Reported by GetExpectedVersion; PrepareDatabaseForFirstUse runs its open_to_first_loc update
	 * only when the stored version is below 3.
	 */
	private static final int CURRENT_VERSION = 3;
	
	/**
	 * Posted after the book-set upgrade remap in HandleNotification and after
	 * HideBibleProjectPromoItem.
	 */
	public static final String RC_CONFIG_CHANGED_NOTIFICATION = "rc_config_changed";
	
	public RCUserQueryProvider()
	{
		this(null);
	}
	
	public RCUserQueryProvider(DatabaseStore databaseStore)
	{
		super(MANAGED_DATA_SET_NAME_WCHAR, MANAGED_DATA_SET_NAME_FOR_UI_WCHAR);
		
		mManagedDataContext = null;
		
		_hasRescannedVideo = false;		
		
		InitContextManager(true, databaseStore, false);
		
		DatabaseAccessor database = null;
		
		// The context may be null after initialization, so the database is read only through this
		// check.
		ManagedDataContext context = GetManagedDataContext();
		if(context != null)
			database = context.database;
		
		if(database != null)
		{
			// Runs on every construction and sets section_type 1 on sections titled Outlines or
			// Introductions, which is the type BuildSections gives both; rows already at 1 are
			// left as they are.
			database.existsByName("UPDATE OR IGNORE study_guide_content_sections SET section_type = 1 WHERE title IN ('Outlines', 'Introductions')");
		}
		
		// Registration comes last, so the three messages handled in HandleNotification arrive only
		// once the store is open.
		otNotificationCenter.Instance().Register(this, "LibraryChangedEvent", "book_set_component_changed", "BookSetUpgradeInfoFetched");		
	}
	
	
	public static RCUserQueryProvider newInstance()
	{
		return RCUserQueryProvider.createDefaultProvider();
	}
	
	/**
	 * These static helpers each build a new object from the given row id and this provider; they
	 * do not look the row up first.
	 */
	public static RCSetting createSetting(RCUserQueryProvider provider, Long objectId)
	{
		return provider.settingFor(objectId);
	}
	
	public static RCSectionConfig createSectionConfig(RCUserQueryProvider provider, Long objectId)
	{
		return provider.sectionConfigFor(objectId);
	}
	
	public static IRCQuerySection createSection(RCUserQueryProvider provider, Long objectId)
	{
		return provider.sectionFor(objectId);
	}
	
	public static TableRegistry buildDataModel()
	{
		return RCUserQueryProvider.buildDataModelTables();
	}
	
	/**
	 * Builds the schema from two two-way links, sections to book configs and sections to content
	 * types, plus a standalone settings table. For each link, the relation owned by the sections
	 * table is marked linked and the reverse one is not. The two directions point at each other
	 * through parent. Depth 1 is set on the books-to-sections and the sections-to-content-types
	 * relations.
	 */
	private static TableRegistry buildDataModelTables()
	{
		TableRegistry model = new TableRegistry();
		
		TableBuilder sectionsTable = RCSectionConfig.TableModel();
		TableBuilder booksTable = RCBookConfig.TableModel();
		TableBuilder contentTypesTable = RCSectionContentType.TableModel();
		
		TableRelation sectionsToBooksRelation = new TableRelation(sectionsTable);
		TableRelation booksToSectionsRelation = new TableRelation(booksTable);
		
		sectionsToBooksRelation.linked = true;
		sectionsToBooksRelation.relatedTable = booksTable;
		sectionsTable.addRelation(sectionsToBooksRelation);
		
		booksToSectionsRelation.linked = false;
		booksToSectionsRelation.relatedTable = sectionsTable;
		booksToSectionsRelation.depth = 1;
		booksTable.addRelation(booksToSectionsRelation);
		
		booksToSectionsRelation.parent = sectionsToBooksRelation;
		sectionsToBooksRelation.parent = booksToSectionsRelation;
		
		TableRelation sectionsToContentTypesRelation = new TableRelation(sectionsTable);
		TableRelation contentTypesToSectionsRelation = new TableRelation(contentTypesTable);
		
		sectionsToContentTypesRelation.linked = true;
		sectionsToContentTypesRelation.relatedTable = contentTypesTable;
		sectionsToContentTypesRelation.depth = 1;
		sectionsTable.addRelation(sectionsToContentTypesRelation);
		
		contentTypesToSectionsRelation.linked = false;
		contentTypesToSectionsRelation.relatedTable = sectionsTable;
		contentTypesTable.addRelation(contentTypesToSectionsRelation);
		
		contentTypesToSectionsRelation.parent = sectionsToContentTypesRelation;
		sectionsToContentTypesRelation.parent = contentTypesToSectionsRelation;
		
		model.registerTable(booksTable);
		model.registerTable(sectionsTable);
		model.registerTable(contentTypesTable);
		
		model.registerTable(RCSetting.TableModel());
		
		return model;
	}

	private RCSectionConfig sectionConfigFor(Long objectId)
	{
		return new RCSectionConfig(objectId, this);
	}
	
	/**
	 * Same object as sectionConfigFor, returned through the query-section interface.
	 */
	private IRCQuerySection sectionFor(Long objectId)
	{
		return new RCSectionConfig(objectId, this);
	}
	
	private RCSetting settingFor(Long objectId)
	{
		return new RCSetting(objectId, this);
	}

	private static RCUserQueryProvider createDefaultProvider()
	{
		RCUserQueryProvider provider = new RCUserQueryProvider();
		return provider;
	}
	
	
	
	@Override
	public TableRegistry GetDataModel()
	{
		return DataModel();
	}
	
	@Override
	public int GetExpectedVersion()
	{
		return CURRENT_VERSION;
	}
	
	public ObjectArray QuerySections()
	{
		SortSpec join = GetDataModel().findPairFor(RCSectionConfig.TableName(), RCSectionContentType.TableName());
		// The LEFT JOIN keeps sections that have no content-type rows, whose class_id is NULL, and
		// `IS NOT ?` with 17 keeps those as well. A section drops out only when every class id it
		// has is 17. The lookup section created by GetLookupSection has only class 17, so it never
		// appears here. DISTINCT folds a section with several class ids into one row, ordered by
		// sort_order.
		String sql = String.format(
		"        SELECT DISTINCT %1$s.rowid " + 
		"        FROM %1$s LEFT JOIN %2$s ON %1$s.rowid=%3$s " + 
		"        WHERE %4$s IS NOT ? " + 
		"        ORDER BY %5$s", join.primaryKey, join.secondaryKey, 
				join.primarySortColumn, 
				"class_id", "sort_order");
		
		DatabaseAccessor mDA = mManagedDataContext.database;
		
		ObjectList2 list = new ObjectList2(IRCQuerySection.class);
		
		DisposableHandle2 cursor = null;
		// With no database the cursor stays null and an empty list is returned.
		if(mDA != null)
		{
			cursor = mDA.querySingleWithArgs(new OtString(sql), ItemList.fromId(17L));
		}
		try
		{
			while(cursor != null && ((SqliteRowReader)cursor).hasRow())
			{
				long rowIndex = ((SqliteRowReader)cursor).readLong(0);
				RCSectionConfig section = new RCSectionConfig(rowIndex, this);
				list.addItem(section);
			}
		}
		finally
		{
			if(cursor != null)
				cursor.Dispose();
		}
		
		// Only a non-empty result is checked for a missing Videos section. An empty store instead
		// reaches BuildSections through GetSections, which creates Videos with the rest.
		if(list.items.size() > 0)
		{
			AddPotentiallyMissingSections(list);
		}
		
		return list.toTypedList();
	}
	
	/**
	 * Set by the first GetSections call that finds stored sections, so the video rescan check runs
	 * at most once per instance.
	 */
	private boolean _hasRescannedVideo;
	
	/**
	 * Cached lookup section; SyncClientDatabaseHandleChanged clears it under the lock so the next
	 * call queries the new database.
	 */
	private IRCQuerySection _lookupSection;
	
	private Object _lock = new Object();

	@Override
	public IRCQuerySection GetLookupSection()
	{
		// BuildSections calls this while GetSections already holds _lock; Java monitors are
		// reentrant, so the same thread enters again without blocking.
		synchronized(_lock)
		{
			if(_lookupSection == null)
			{
				// The result is unused; the call still adds a missing Videos section when other
				// sections exist.
				QuerySections();
				
				// Inner join on class_id = 17; only the first matching row becomes the cached
				// lookup section.
				String formatStr = "SELECT %1$s.rowid FROM %1$s, %2$s ON %1$s.rowid=%3$s WHERE %4$s=?";
				
				SortSpec join = GetDataModel().findPairFor(RCSectionConfig.TableName(), RCSectionContentType.TableName());
				String sql = String.format(formatStr, join.primaryKey, join.secondaryKey, 
						join.primarySortColumn, 
						"class_id");
				
				DatabaseAccessor mDA = mManagedDataContext.database;
				
				DisposableHandle2 cursor = null;
				if(mDA != null)
				{
					cursor = mDA.querySingleWithArgs(new OtString(sql), ItemList.fromId(17L));
				}
				try
				{
					if(cursor != null && ((SqliteRowReader)cursor).hasRow())
					{
						long rowIndex = ((SqliteRowReader)cursor).readLong(0);
						_lookupSection = new RCSectionConfig(rowIndex, this);
					}
				}
				finally
				{
					if(cursor != null)
						cursor.Dispose();
				}
				
				if(_lookupSection == null)
				{
					// Type 1, flag 1 (enabled only) and class 17. Sort index 1000 keeps it after
					// the defaults, which BuildSections numbers 0 to 15. Only this new section is
					// then scanned against the library.
					RCSectionConfig lookupSection = AddSection("General Lookup", 1, 1, 17);
					lookupSection.SetSortIndex(1000L);
					lookupSection.Save();
					_lookupSection = lookupSection;
					
					ScanDocuments(new ObjectArray(IRCQuerySection.class, new IRCQuerySection[] { lookupSection }, 1, false));
				}
			}
			
			return _lookupSection;
		}
	}
	
	public RCSetting GetSetting(String identifier)
	{
		// The identifier is embedded in a double-quoted literal, so its quotes are doubled
		String escapedIdentifier = (identifier == null) ? null : identifier.replace("\"", "\"\"");
		// A null identifier is formatted as the text null, so the clause becomes
		// setting_identifier = "null".
		String selectionClause = String.format("%1$s = \"%2$s\"", "setting_identifier", escapedIdentifier);
		
		ObjectArray items = QueryRows(RCSetting.class, RCSetting.TableName().value, selectionClause, null, new UserQueryDispatcher(this, 1));
		
		// Only the first matching row is returned, or null when none match.
		return (items.length > 0) ? (RCSetting)items.elements[0] : null;
	}
	
	@Override
	public IRCQuerySection GetSection(int contentClassId)
	{
		// GetSections may build the default sections before this loop runs, so a first call on an
		// empty store still finds them.
		Iterator iter = GetSections().iterator();
		while(iter.hasNext())
		{
			RCSectionConfig sectionConfig  = ComparableObject.asType((IRCQuerySection)iter.next(), RCSectionConfig.class);
			if(sectionConfig != null && (int)sectionConfig.GetContentType() == contentClassId)
			{
				return sectionConfig;
			}
		}
		
		// Fallback query on the stored column, which can find sections that QuerySections filters
		// out.
		String selectionClause = String.format("%1$s = %2$d", "section_content_type", contentClassId);
		
		ObjectArray items = QueryRows(IRCQuerySection.class, RCSectionConfig.TableName().value, selectionClause, null, new UserQueryDispatcher(this, 2));
		
		if(items.length > 0)
		{
			return (IRCQuerySection)items.elements[0];
		}
		
		return null;
	}
	
	@Override
	public ObjectArray GetSections()
	{
		synchronized(_lock)
		{
			ObjectArray sections = QuerySections();
			
			if(sections.length <= 0)
			{
				// BuildSections returns a fresh QuerySections result, so the caller gets the same
				// shape as on the stored path.
				sections = BuildSections();
			}
			else if(_hasRescannedVideo == false)
			{
				RescanVideoSectionIfNecessary();
				_hasRescannedVideo = true;
			}
			
			return sections;
		}
	}
	
	public void RescanSections()
	{
		// QuerySections leaves out the lookup section, so this rescan does not cover it.
		ObjectArray sections = QuerySections();
		ScanDocuments(sections);
	}
	
	public void HandleLibraryChange(
		otLibrary sender,
		LibraryChangedEventArgs args)
	{
		// Null args are ignored, and a null sender is replaced by the library singleton.
		if (args != null)
		{
			if (sender == null)
			{
				sender = otLibrary.getInstance();
			}

			ObjectSet libIds = args.productIds;
			
			switch (args.changeType)
			{
				// Change type 11 removes each listed id from every section, with no document
				// lookup needed.
				case 11:
				{
					for(Long docID : (HashSet<Long>)libIds.set)
					{
						HandleChangedDocument(docID, false); 
					}
				}
				break;

				// Events 23 and 27 add documents. A null document or one with no content source
				// is skipped, and the ids after it in the set are still processed.
				case 23:
				case 27:
				{
					for(Long docID : (HashSet<Long>)libIds.set)
					{
						ManagedDataObject doc = sender.getDocument(docID);

						if (doc == null)
						{
							continue;
						}
						
						// A second lookup, by the found document's own object id, gets the product
						// form that AnnotationSearchHelper needs.
						LibraryProduct localDoc = sender.getDocument(doc.GetObjectId());
						AnnotationSearchHelper searchHelper = localDoc == null ? null : new AnnotationSearchHelper(localDoc);
						
						if (searchHelper != null && searchHelper.getContentSource() != null)
						{
							HandleChangedDocument(docID, true);
						}
						else
						{
							continue;
						}
					}
				}
				break;
			}
		}
	}
	
	@Override
	public void HandleNotification(
		ComparableObject notificationObject,
		String messageID, 
		ComparableObject userInfoObj)
	{
		// StringUtils.equals is null-safe, so a null message id matches no branch and is ignored.
		if(StringUtils.equals(messageID, "LibraryChangedEvent"))
		{
			LibraryChangedEventArgs args = ComparableObject.asType(userInfoObj, LibraryChangedEventArgs.class );
			otLibrary libObj = ComparableObject.asType(notificationObject, otLibrary.class );
			HandleLibraryChange(libObj, args);
		}
		else if(StringUtils.equals(messageID, "book_set_component_changed"))
		{
			// The book-set id comes from the range's startPosition. When any lookup in this chain
			// fails, componentCount stays -1 and neither branch below runs.
			TimeRange progressRange = ComparableObject.asType(userInfoObj, TimeRange.class);
			Book bookSet = (progressRange == null) ? null : otLibrary.getInstance().getDocumentInfo(progressRange.startPosition);
			BookComponentStore bookSetManager = (bookSet == null) ? null : ComparableObject.asType(bookSet.getManager(), BookComponentStore.class);
			int componentCount = (bookSetManager != null) ? bookSetManager.countComponents() : -1;
			
			// A set with no components and currentPosition above 0 is removed from sections. A set
			// with components and endPosition above 0 is checked as an added document.
			if(componentCount == 0 && progressRange.currentPosition > 0)
			{
				HandleChangedDocument(progressRange.startPosition, false);
			}
			else if(componentCount > 0 && progressRange.endPosition > 0)
			{
				HandleChangedDocument(progressRange.startPosition, true);
			}
		}
		else if(StringUtils.equals(messageID, "BookSetUpgradeInfoFetched"))
		{
			// Maps each replacing product id to the product ids it replaces. Book sets map to
			// their role-1 components; in the second query an upgrade target maps to the products
			// naming it.
			TypedMap componentToProductMap = new TypedMap(ObjectList2.class);
			{
				String formatStr = "SELECT %1$s, %2$s FROM %3$s WHERE %4$s = %5$d";
				String sql = String.format(formatStr, "collection_product_id", "component_product_id", CollectionComponent.TableName().value, "role", 1);
				
				SqliteRowReader cursor = otLibrary.getInstance().GetManagedDataContext().database.querySingleByName(sql);
				try
				{
					while(cursor != null && cursor.hasRow())
					{
						long bookSetProductID = cursor.readLong(0);
						long componentProductID = cursor.readLong(1);
						ObjectList2 componentList = (ObjectList2)componentToProductMap.getValue(bookSetProductID);
						if(componentList == null)
						{
							componentList = new ObjectList2(Long.class);
							componentToProductMap.put(bookSetProductID, componentList);
						}
						componentList.addItem(componentProductID);
					}
				}
				finally
				{
					if(cursor != null)
						cursor.Dispose();
				}
			}
			
			{
				// Only upgrade ids above 0 that point at an existing product row are used, so
				// dangling or empty links are skipped.
				String formatStr = "SELECT id, %1$s FROM %2$s WHERE IFNULL(%1$s, 0) > 0 AND %1$s IN (SELECT id FROM %2$s)";
				String sql = String.format(formatStr, "book_set_upgrade_id", LibraryProduct.TableName().value);
				
				SqliteRowReader cursor = otLibrary.getInstance().GetManagedDataContext().database.querySingleByName(sql);
				try
				{
					while(cursor != null && cursor.hasRow())
					{
						long componentProductID = cursor.readLong(0);
						long componentID = cursor.readLong(1);
						ObjectList2 productList = (ObjectList2)componentToProductMap.getValue(componentID);
						if(productList == null)
						{
							productList = new ObjectList2(Long.class);
							componentToProductMap.put(componentID, productList);
						}
						productList.addItem(componentProductID);
					}
				}
				finally
				{
					if(cursor != null)
						cursor.Dispose();
				}
			}
			
			// For each section and each replacing product, the earliest old entry carries its sort
			// index and enabled flag over to the new entry, and the old products are removed. For
			// example, if a section holds component 502 at sort 4, disabled, then book set 500
			// gets sort 4, disabled, and 501 and 502 are removed.
			SortSpec relation = DataModel().findPairFor(RCSectionConfig.TableName(), RCBookConfig.TableName());
			Iterator sectionIter = GetSections().iterator();
			while(sectionIter.hasNext())
			{
				RCSectionConfig sectionConfig = ComparableObject.asType((IRCQuerySection)sectionIter.next(), RCSectionConfig.class);

				if(sectionConfig == null)
					continue;
				
				long sectionID = sectionConfig.GetObjectId();
				
				// One transaction per section, which covers every product remapped within it.
				GetManagedDataContext().beginTransaction();
				
				Iterator productIter = componentToProductMap.keys().iterator();
				while(productIter.hasNext())
				{
					Long productID = (Long)productIter.next();
					IndexedSequence syncProductIDs = (IndexedSequence)componentToProductMap.getValue(productID);
					// ORDER BY sort_index ASC makes the first row the old entry that sat highest
					// in the section.
					String sql = String.format("SELECT id FROM %1$s WHERE %2$s = %3$d AND %4$s IN (%5$s) ORDER BY %6$s ASC", RCBookConfig.TableName().value, relation.primarySortColumn, sectionID, "product_id", OtString.joinLongs(syncProductIDs), "sort_index");
					
					long rowIndex = -1;
					
					SqliteRowReader cursor = GetManagedDataContext().database.querySingleByName(sql);
					try
					{
						if(cursor != null && cursor.hasRow())
						{
							rowIndex = cursor.readLong(0);
						}
					}
					finally
					{
						if(cursor != null)
							cursor.Dispose();
					}
					
					// rowIndex stays -1 when the section holds none of the old products, and then
					// nothing in it changes.
					if(rowIndex > 0)
					{
						RCBookConfig oldBookConfig = new RCBookConfig(rowIndex, this);
						RCBookConfig newBookConfig = sectionConfig.GetDocument(productID);
						
						if(newBookConfig == null)
						{
							// When the section has no entry for the replacing product yet, one is
							// created, linked to the section, and given the product id.
							long newRowIndex = GetManagedDataContext().createObject(RCBookConfig.TableName(), null);
							
							if(newRowIndex > 0)
							{
								newBookConfig = new RCBookConfig(newRowIndex, this);
								GetManagedDataContext().associateObjects(newBookConfig, sectionConfig);
								newBookConfig.SetProductId(productID);
							}
						}
						
						if(newBookConfig != null)
						{
							newBookConfig.SetSortIndex(oldBookConfig.GetSortIndex());
							newBookConfig.SetEnabled(oldBookConfig.IsEnabled());
							newBookConfig.Save();
						}
						
						Iterator componentIter = syncProductIDs.iterator();
						while(componentIter.hasNext())
						{
							sectionConfig.RemoveDocument((Long)componentIter.next());
						}
					}
				}
				
				GetManagedDataContext().endTransaction();
			}

			// A single notification is posted after all sections are processed, not one per
			// section.
			otNotificationCenter.Instance().PostNotification(this, RC_CONFIG_CHANGED_NOTIFICATION);
		}
	}
	
	public void HandleChangedDocument(long documentId, boolean isAdded)
	{
		// Sections are read straight from the table rather than through QuerySections, so the
		// lookup section is included too.
		ObjectArray sectionConfigs = QueryRows(RCSectionConfig.class, RCSectionConfig.TableName().value, null, null, new UserQueryDispatcher(this, 0));
		
		Iterator iter = sectionConfigs.iterator();
		while(iter.hasNext())
		{
			RCSectionConfig sectionConfig = (RCSectionConfig)iter.next();
			if(isAdded)
			{
				// For additions, a document the library cannot return is skipped; removal works
				// from the id alone.
				LibraryProduct document = otLibrary.getInstance().getDocument(documentId);
				if (document != null)
				{
					sectionConfig.CheckDocument(document);
				}
			}
			else
			{
				sectionConfig.RemoveDocument(documentId);
			}
		}
	}
	
	public void ScanDocuments(IndexedSequence sections)
	{
		// A null sequence does nothing, and entries that are not RCSectionConfig are skipped in
		// the loop below.
		if(sections == null)
			return;
		
		ObjectList docList = otLibrary.getInstance().getSortedDocuments();
		
		// Every document in library sort order is checked against every given section inside one
		// transaction.
		mManagedDataContext.beginTransaction();
		
		for(LibraryProduct document : (ArrayList<LibraryProduct>)docList.items)
		{
			Iterator iter = sections.iterator();
			while(iter.hasNext())
			{
				RCSectionConfig implSection = ComparableObject.asType((IRCQuerySection)iter.next(), RCSectionConfig.class );
				
				if(implSection != null)
				{
					implSection.CheckDocument(document);
				}
			}
		}
		
		mManagedDataContext.endTransaction();
	}
	
	public void RescanVideoSectionIfNecessary()
	{
		ObjectArray sections = QuerySections();
		IRCQuerySection section = null;
		
		{
			if(sections != null)
			{
				Iterator iter = sections.iterator();
				while(iter.hasNext())
				{
					IRCQuerySection curSection = (IRCQuerySection)iter.next();
					RCSectionConfig sectionConfig  = ComparableObject.asType(curSection, RCSectionConfig.class);
					if(sectionConfig == null)
						continue;
					
					OtString sectionTitle = sectionConfig.Get_Title();
					// The first section titled Videos is used; later ones are not looked at.
					if(sectionTitle != null && sectionTitle.equalsWithCase("Videos", true))
					{
						section = curSection;
						break;
					}
				}
			}
		}
		
		IndexedSequence books = null;
		
		if(section != null)
			books = section.GetBooks();
		
		// A rescan happens only when that section exists, returns a non-null book list, and the
		// list is empty.
		if(books != null && books.Length() == 0)
		{
			long videoCount = 0;
			
			String formatStr = "SELECT COUNT(*) FROM %1$s WHERE %2$s = %3$d";
			// Counts library files of file_type 7; the Videos section is scanned only when the
			// count is above 0.
			String sql = String.format(formatStr, ProductFile.TableName().value, "file_type", 7);
			
			SqliteRowReader cursor = otLibrary.getInstance().GetManagedDataContext().database.querySingleByName(sql);
			try
			{
				if(cursor != null && cursor.hasRow())
				{
					videoCount = cursor.readLong(0);
				}
			}
			finally
			{
				if(cursor != null)
					cursor.Dispose();
			}
			
			if(videoCount > 0)
			{
				ScanDocuments(new ObjectArray(IRCQuerySection.class, new IRCQuerySection[] { section }, 1, false));
			}
		}
	}
	
	public RCSetting PutSetting(String identifier, String value)
	{
		mManagedDataContext.beginTransaction();
		
		RCSetting setting = null;
		
		// The lookup runs inside the transaction, so the choice between update and insert is made
		// against the same transaction.
		setting = GetSetting(identifier);
		
		if(setting != null)
		{
			setting.SetSettingValueAsString(value);
			setting.Save();
		}
		else
		{
			// The new row id comes from LongValue.nextId. When the insert fails, setting stays
			// null and null is returned.
			long rowIndex = LongValue.nextId();
			SettingsMap map = new SettingsMap();
			
			map.putText("setting_identifier", identifier);
			map.putText("setting_value", value);
			
			if(mManagedDataContext.insertObjectRow(rowIndex, map, RCSetting.TableName()) == true)
			{
				setting = new RCSetting(rowIndex, this);
			}
		}
		
		mManagedDataContext.endTransaction();
		
		return setting;
	}	
	
	public ObjectArray BuildSections()
	{
		mManagedDataContext.beginTransaction();
		
		ObjectList2 sectionList = new ObjectList2(IRCQuerySection.class);
		
			// Arguments are title, section type, flag bits, then class ids. Flags 0 leave Content
			// disabled, with eleven class links.
			sectionList.addItem(AddSection("Content", 3, 0, 
					8, 12, 6, 2, 10, 9, 5, 7, 107, 1, 13));
		
			sectionList.addItem(AddSection("Related Verses", 1, 5, 
					10));
		
			sectionList.addItem(AddSection("Commentaries", 1, 1, 
					2, 1));
		
			sectionList.addItem(AddSection("Bibles", 1, 3,
					14));
			
		{
			RCSectionConfig videoContentSection = AddSection("Videos", 3, 1, 
					13, 113);
			
			videoContentSection.Save();
			
			sectionList.addItem(videoContentSection);
		}
		
		// Flags 17 = 1 + 16, so People is enabled with content type 1 and has no class rows.
		// Likewise 33 gives Places type 2, and 257 gives Topics type 5.
		sectionList.addItem(AddSection("People", 2, 17));
	
		sectionList.addItem(AddSection("Places", 2, 33));
	
		sectionList.addItem(AddSection("Topics", 2, 257));
	
		sectionList.addItem(AddSection("Maps", 3, 1, 
				7, 107));
	
		sectionList.addItem(AddSection("Charts", 3, 1, 
				6, 106));
	
		sectionList.addItem(AddSection("Images", 3, 1, 
				5, 105));
	
		sectionList.addItem(AddSection("Sermons", 3, 1, 
				16));

		sectionList.addItem(AddSection("Outlines", 1, 1, 
				3, 103, 4));


		sectionList.addItem(AddSection("Introductions", 1, 1, 
			108, 106, 102, 105, 107, 101, 111, 103, 113, 18));

		sectionList.addItem(AddSection("My Notes", 4, 1));

		sectionList.addItem(AddSection("Tags", 5, 1));
		
		// Sort indexes follow list order, 0 to 15, and are saved before the lookup section joins
		// the list, so the lookup section keeps its 1000.
		for(int sectionIndex = 0, sectionCount = sectionList.items.size(); sectionIndex < sectionCount; ++sectionIndex)
		{
			RCSectionConfig section = (RCSectionConfig)sectionList.get(sectionIndex);
			
			section.SetSortIndex(sectionIndex);
			section.Save();
		}
		
		// The lookup section goes into the list here only so that ScanDocuments below checks it
		// along with the defaults.
		sectionList.addItem(GetLookupSection());
		
		ScanDocuments(sectionList);
		
		mManagedDataContext.endTransaction();
		
		// Re-reads from the store, so the lookup section is left out of the returned sections.
		return QuerySections();
	}
	
	public void AddPotentiallyMissingSections(ObjectList2 sections)
	{
		if(!ContainsSection(sections, "Videos"))
		{
			mManagedDataContext.beginTransaction();
			
			RCSectionConfig videosSection = AddSection("Videos", 3, 1, 
					13, 113);
		
			videosSection.Save();
			
			// The videos section goes right after the Bibles section
			int bibleSectionIndex = -1;
			for(int i = 0, li = sections.items.size(); i < li; ++i)
			{
				RCSectionConfig bibleSection = (RCSectionConfig)sections.get(i);
				// For example, with Bibles at index 3, Videos is inserted at 4 and the sections
				// after it move down one place.
				if(bibleSection.Get_Title().value == "Bibles" || StringUtils.equalsIgnoreCase(bibleSection.Get_Title().value, "Bibles"))
				{
					bibleSectionIndex = i + 1;
					break;
				}
			}
			
			ArrayList localSections = sections.items;
			// When there is no Bibles section, or Bibles is last, Videos is appended instead.
			if(bibleSectionIndex != -1 && bibleSectionIndex < localSections.size())
			{
				sections.insertAt(bibleSectionIndex, videosSection);
			}
			else
			{
				sections.addItem(videosSection);
			}
			
			// Every section in the list is renumbered from 0 and saved, so stored sort indexes
			// match the new order.
			for(int i = 0, li = localSections.size(); i < li; ++i)
			{
				RCSectionConfig section = (RCSectionConfig)sections.get(i);
				section.SetSortIndex(i);
				section.Save();
			}
			
			ScanDocuments(new ObjectArray(IRCQuerySection.class, new IRCQuerySection[] { videosSection }, 1, false));
			mManagedDataContext.endTransaction();
		}
	}
	
	public boolean ContainsSection(ObjectList2 sections, String title)
	{
		for(int i = 0, li = sections.items.size(); i < li; ++i)
		{
			RCSectionConfig section = (RCSectionConfig)sections.get(i);
			// Null entries count as no match; titles compare ignoring case.
			String sectionTitle = section == null ? null : section.Get_Title().value;
			if(sectionTitle != null && (sectionTitle == title || StringUtils.equalsIgnoreCase(sectionTitle, title)))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public RCSectionConfig AddSection(String title, int sectionType, int flags, int... contentClasses)
	{
		ManagedDataContext context = mManagedDataContext;
		// Returns null with no context or when row creation fails, so callers get no section in
		// either case.
		if(context == null)
			return null;
		
		long rowIndex = context.createObject(RCSectionConfig.TableName(), null);
		
		if(rowIndex <= 0)
			return null;

		RCSectionConfig section = new RCSectionConfig(rowIndex, this);
		
		// Flag bits: 1 enabled, 2 open to first location, 4 group by, 16..256 content type 1..5
		section.SetSectionType(sectionType);
		section.SetTitle(title);
		section.SetEnabled((flags & 1) == 1);
		section.SetOpenBookToFirstLocation((flags & 2) == 2);
		section.SetGroupBy((flags & 4) == 4 ? 1 : 0);
		
		// When several content-type bits are set, the highest one wins, because its SetContentType
		// call runs last; for example, flags 48 give type 2.
		if((flags & 16) == 16)
			section.SetContentType(1L);
		
		if((flags & 32) == 32)
			section.SetContentType(2L);
		
		if((flags & 64) == 64)
			section.SetContentType(3L);
		
		if((flags & 128) == 128)
			section.SetContentType(4L);
		
		if((flags & 256) == 256)
			section.SetContentType(5L);
		
		for(int contentClass : contentClasses)
		{
			long contentTypeRowIndex = mManagedDataContext.createObject(RCSectionContentType.TableName(), null);
			
			// A class id whose row cannot be created is skipped, and the section is still saved
			// without it.
			if(contentTypeRowIndex <= 0)
				continue;
			
			RCSectionContentType sectionContentType = new RCSectionContentType(contentTypeRowIndex, this);
			sectionContentType.SetClassId(contentClass);
			sectionContentType.Save();
			
			mManagedDataContext.associateObjects(section, sectionContentType);
		}
		
		section.Save();
		
		return section;
	}
	
	public boolean ShouldShowBibleProjectPromoItem()
	{
		// The stored flag defaults to false, so the item shows until HideBibleProjectPromoItem
		// saves true.
		return !SettingsManager.getInstance().readBool(1372, false);
	}
	
	public void HideBibleProjectPromoItem()
	{
		SettingsManager.getInstance().saveBool(1372, true, true);
		
		// Observers of the config-change message are told after the flag is saved.
		otNotificationCenter.Instance().PostNotification(this, RC_CONFIG_CHANGED_NOTIFICATION);
	}
	
	public boolean ShowStoreLinks()
	{
		// Boolean setting 1296, read with a default of false.
		return SettingsManager.getInstance().readBool(1296, false);
	}
	
	@Override
	public void SyncClientDatabaseHandleChanged()
	{
		synchronized(_lock)
		{
			// The cached lookup section belongs to the old database handle, so it is cleared
			// before the store is prepared again.
			_lookupSection = null;
		}

		PrepareDatabaseForFirstUse();
		
		super.SyncClientDatabaseHandleChanged();
	}

	@Override
	public boolean PrepareDatabaseForFirstUse()
	{
		boolean success = super.PrepareDatabaseForFirstUse();
		
		if(success)
		{
			int currentDatabaseVersion = GetCurrentDatabaseVersion();
			
			// For stores below version 3, open_to_first_loc is cleared on every section that has
			// no content-type row with class id 14. In the defaults only Bibles, with flags 3 and
			// class 14, keeps it. The returned success is that of the update.
			if(currentDatabaseVersion < 3)
			{
				SortSpec rel = DataModel().findPairFor(RCSectionConfig.TableName(), RCSectionContentType.TableName());
				String template = "UPDATE %1$s SET %2$s = 0 WHERE %2$s = 1 AND NOT EXISTS (SELECT id FROM %3$s WHERE %4$s = %5$d AND %6$s = %1$s.rowid)";
				
				String sql = String.format(template, 
						RCSectionConfig.TableName().value, 
						"open_to_first_loc", 
						RCSectionContentType.TableName().value, 
						"class_id", 
						14, 
						rel.primarySortColumn);				   
				success = GetManagedDataContext().database.existsByName(sql);
			}
		}
		
		return success;
	}
	
	public static boolean MigrateEncoding(Callback callback)
	{
		return ManagedDataSet.MigrateEncoding(MANAGED_DATA_SET_NAME_WCHAR, callback);
	}
	
	static public boolean NeedsToMigrateEncoding()
	{
		return ManagedDataSet.NeedsToMigrateEncoding(MANAGED_DATA_SET_NAME_WCHAR);
	}
	
	/**
	 * The table registry is built once on first use and then shared by all instances.
	 */
	static LazyValue sDataModel = new LazyValue(new LibraryDispatcher(10));
	
	public static TableRegistry DataModel()
	{
		return (TableRegistry)sDataModel.get();
	}
	
	/**
	 * A single shared provider, created lazily on the first Instance call.
	 */
	static LazyValue mInstance = new LazyValue(new LibraryDispatcher(11));

	public static RCUserQueryProvider Instance()
	{
		return (RCUserQueryProvider)mInstance.get();
	}
}
