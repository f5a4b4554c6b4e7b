/*
 * Database record for one row of the entities table: an identifier, title, caption and EntityType
 * code. It also builds the related-content sections shown for that entity. GetSections gets the
 * section config for the entity's type and then fills a fixed, ordered list of sections. Most of
 * these sections read through one EntityClassDataProvider, which merges the content of every
 * accessible book by content class. EntityXrefsNode and RelatedEntitiesSection load the
 * cross-reference groups and related entities when first asked and keep the result.
 */
package core.otRelatedContent.entity;

import core.otData.sql.Sqlite3;
import core.otRelatedContent.config.RCUserQueryProvider;
import core.otRelatedContent.config.RelatedContentClass;
import core.otRelatedContent.items.ICrossReferencesLink;
import core.otRelatedContent.items.IRCContent;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCExpiredBook;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.query.IRCContentClassProvider;
import core.otRelatedContent.query.IRCContentSource;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQueryProvider;
import core.otRelatedContent.query.IRCQuerySection;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCContentClassSection;
import core.otRelatedContent.results.RCItemsSection;
import core.otRelatedContent.results.RCNotesQuerySection;
import core.otRelatedContent.results.RCSection;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ArrayIterator;
import unnamed.Book;
import unnamed.CancelToken;
import unnamed.DatabaseConnection;
import unnamed.DatabaseRecord;
import unnamed.DictionaryContent;
import unnamed.EmptyObjectList;
import unnamed.EntityInvoker;
import unnamed.IndexedSequence;
import unnamed.LazyValue;
import unnamed.LibraryDispatcher;
import unnamed.MappingLibrary;
import unnamed.MarkerSource;
import unnamed.ComparableObject;
import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.ObjectSet;
import unnamed.OtString;
import unnamed.PathBuilderUtils;
import unnamed.RegexMatcher;
import unnamed.SqlStatement;
import unnamed.SqliteDataContext;
import unnamed.StringResources;
import unnamed.StringUtil;
import unnamed.TableBuilder;
import unnamed.TextRunIterable;
import unnamed.TypedMap;
import unnamed.WordLookupQuery;

public class RCEntity extends DatabaseRecord implements IRCEntity
{
	public static LazyValue sTableModel = new LazyValue(new LibraryDispatcher(0));
	private static final String TABLE_NAME = "entities";
	public static final String CAPTION_COLUMN_NAME = "caption";
	public static final String ENTITY_TYPE_COLUMN_NAME = "entity_type_id";
	public static final String IDENTIFIER_COLUMN_NAME = "identifier";
	public static final String TITLE_COLUMN_NAME = "title";
	/**
	 * Query provider that GetSections reads for section config. queryRelated also passes it to
	 * each related RCEntity it builds, so those entities share this configuration.
	 */
	private IRCQueryProvider mConfig;

	public RCEntity(DatabaseConnection dcontext)
	{
		// Chains with object id -1 through the next constructor, which adds the
		// RCUserQueryProvider singleton as config.
		this(-1L, dcontext);
	}

	public String GetIdentifier()
	{
		return GetString(IDENTIFIER_COLUMN_NAME);
	}

	public RCEntity(long objId, DatabaseConnection dcontext)
	{
		this(objId, dcontext, RCUserQueryProvider.Instance());
	}

	public static TableBuilder buildTableModel()
	{
		return createTableBuilder();
	}

	/**
	 * Static entry into queryRelated. The reader must be a SqlStatement, because queryRelated
	 * casts it to one.
	 */
	public static ObjectArray loadRelated(RCEntity owner, DatabaseConnection dcontext, MarkerSource reader)
	{
		return owner.queryRelated(dcontext, reader);
	}

	public static RCCrossReferencesGroup loadCrossReferences(RCEntity owner, DatabaseConnection dcontext, Long objId)
	{
		return owner.createCrossReferencesGroup(dcontext, objId);
	}

	/**
	 * Maps an EntityType code to a fixed lowercase key. Unknown and any code outside 1 to 5 give
	 * "unknown"; for example, 7 gives "unknown".
	 */
	public static String GetIdentifier(int entityType)
	{
		switch (entityType)
		{
		case EntityType.Person:
			return "person";
		case EntityType.Place:
			return "place";
		case EntityType.Thing:
			return "thing";
		case EntityType.Event:
			return "event";
		case EntityType.Topic:
			return "topic";
		default:
			return "unknown";
		}
	}

	/**
	 * Localized plural label. Unlike GetIdentifier, a code outside 0 to 5 returns null, so a
	 * caller passing 9 must handle null.
	 */
	public static String GetPluralTitle(int entityType)
	{
		switch (entityType)
		{
		case EntityType.Unknown:
			return StringResources.localizer.getStringResource("rg_unknown");
		case EntityType.Person:
			return StringResources.localizer.getStringResource("rg_people");
		case EntityType.Place:
			return StringResources.localizer.getStringResource("rg_places");
		case EntityType.Thing:
			return StringResources.localizer.getStringResource("rg_things");
		case EntityType.Event:
			return StringResources.localizer.getStringResource("rg_events");
		case EntityType.Topic:
			return StringResources.localizer.getStringResource("rg_topics");
		default:
			return null;
		}
	}

	/**
	 * Singular counterpart of GetPluralTitle, with the same rule that a code outside 0 to 5
	 * returns null.
	 */
	public static String GetTitleForType(int entityType)
	{
		switch (entityType)
		{
		case EntityType.Unknown:
			return StringResources.localizer.getStringResource("rg_unknown");
		case EntityType.Person:
			return StringResources.localizer.getStringResource("rg_person");
		case EntityType.Place:
			return StringResources.localizer.getStringResource("rg_place");
		case EntityType.Thing:
			return StringResources.localizer.getStringResource("rg_thing");
		case EntityType.Event:
			return StringResources.localizer.getStringResource("rg_event");
		case EntityType.Topic:
			return StringResources.localizer.getStringResource("rg_topic");
		default:
			return null;
		}
	}

	public static TableBuilder TableModel()
	{
		return (TableBuilder)sTableModel.get();
	}

	public static String TableName()
	{
		return TABLE_NAME;
	}

	private RCCrossReferencesGroup createCrossReferencesGroup(DatabaseConnection dcontext, Long objId)
	{
		// The group is bound to this entity's own mContext, not to the dcontext argument.
		return new RCCrossReferencesGroup(objId, mContext);
	}

	/**
	 * Builds one RCEntity per result row, taking the id from column 0 and sharing this entity's
	 * connection and mConfig. A null reader gives an empty list.
	 */
	private ObjectArray queryRelated(DatabaseConnection dcontext, MarkerSource reader)
	{
		ObjectList2 entities = new ObjectList2(RCEntity.class);
		if (reader == null)
		{
			return entities.toTypedList();
		}
		
		// Each step moves to the next row. The loop ends when step reports no further row.
		while (((SqlStatement)reader).step())
		{
			long entityId = Sqlite3.sqlite3_column_int64(((SqlStatement)reader).statementHandle, 0);
			entities.addItem(new RCEntity(entityId, dcontext, mConfig));
		}

		return entities.toTypedList();
	}

	private static TableBuilder createTableBuilder()
	{
		// Identifier is the lead column. Title and caption are added as string columns, and
		// entity_type_id as the int64 column that Get_EntityType reads.
		TableBuilder builder = PathBuilderUtils.newTableModel(TABLE_NAME, 1, IDENTIFIER_COLUMN_NAME, true, 0);
		builder.addColumn(1, 0, TITLE_COLUMN_NAME);
		builder.addColumn(1, 0, CAPTION_COLUMN_NAME);
		builder.addColumn(2, 0, ENTITY_TYPE_COLUMN_NAME);
		return builder;
	}

	public RCEntity(long objId, DatabaseConnection dcontext, IRCQueryProvider config)
	{
		super(objId, dcontext);
		mConfig = config;
	}

	public long CountRelated()
	{
		// Scalar count of related_entities rows whose source_entity_id equals this record's id,
		// bound as the only parameter and unboxed from Long.
		return (Long)mContext.Query("SELECT count(destination_entity_id) FROM related_entities WHERE source_entity_id = ?", new EmptyObjectList(Object.class, new Object[] { GetObjectId() }), SqliteDataContext.ScalarInt64);
	}

	public String GetCaption()
	{
		return GetString(CAPTION_COLUMN_NAME);
	}

	public ObjectArray GetCrossReferences()
	{
		// The third argument is "cross_reference_groups.sort_index", joined with a dot. Each
		// returned row becomes an RCCrossReferencesGroup through an EntityInvoker bound to this
		// entity.
		TextRunIterable rows = mContext.Query(this, RCCrossReferencesGroup.TableName(), OtString.joinVarargs(".", RCCrossReferencesGroup.TableName(), RCCrossReferencesGroup.SORT_INDEX_COLUMN_NAME));
		return mContext.GetEntities(RCCrossReferencesGroup.class, rows, new EntityInvoker(0, this));
	}

	@Override
	public int GetEntityType()
	{
		// Narrows the stored int64 to int. EntityType codes run from 0 to 5, so they fit.
		return (int)Get_EntityType();
	}

	public ObjectArray GetRelated(CancelToken cancel)
	{
		// The cancel token is not passed to the query. RelatedEntitiesSection checks it after this
		// returns.
		return (ObjectArray)mContext.Query("SELECT destination_entity_id FROM related_entities WHERE source_entity_id = ?", new EmptyObjectList(Object.class, new Object[] { GetObjectId() }), new EntityInvoker(1, this));
	}

	@Override
	public ObjectArray GetSections(CancelToken cancel)
	{
		ObjectList2 sections = new ObjectList2(IRCSection.class);

		IRCQuerySection configSection = mConfig.GetSection(GetEntityType());
		// With no section config for this entity type, the result is an empty list rather than
		// null.
		if (configSection == null)
		{
			return sections.toTypedList();
		}

		IndexedSequence books = configSection.GetBooks();
		// All the class-based sections below share this one provider, so they read the same
		// gathered content, held in its single LazyValue.
		EntityClassDataProvider dataProvider = new EntityClassDataProvider(books, this);

		{
			RCContentClassSection articles = dataProvider.MakeSection("Articles", RelatedContentClass.RELATED_CONTENT_CLASS_ARTICLE, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_ARTICLE);
			// Only the articles section turns on store items.
			articles.IncludeStoreItem(true);
			sections.addItem(articles);
		}
		{
			// A single node stands for the entity's cross references. Its own sections are built
			// only when first asked for.
			IRCItem[] items = new IRCItem[] { new EntityXrefsNode(this) };
			sections.addItem(new RCItemsSection(String.format("%1$s:", StringResources.localizer.getStringResource("rg_what_does_the_bible_say_about")), items));
		}
		sections.addItem(dataProvider.MakeSection("Maps", RelatedContentClass.RELATED_CONTENT_CLASS_MAP, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_MAP));
		sections.addItem(dataProvider.MakeSection("Charts", RelatedContentClass.RELATED_CONTENT_CLASS_CHART, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_CHART));
		sections.addItem(dataProvider.MakeSection("Sermons", RelatedContentClass.RELATED_CONTENT_CLASS_SERMON));
		// Commentary merges four codes: commentary and study-bible notes, each with its intro
		// variant.
		sections.addItem(dataProvider.MakeSection("Commentary", RelatedContentClass.RELATED_CONTENT_CLASS_COMMENTARY, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_COMMENTARY, RelatedContentClass.RELATED_CONTENT_CLASS_STUDY_BIBLE_NOTES, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_NOTE));
		sections.addItem(dataProvider.MakeSection("Videos", RelatedContentClass.RELATED_CONTENT_CLASS_VIDEO, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_VIDEO));
		sections.addItem(dataProvider.MakeSection("Images", RelatedContentClass.RELATED_CONTENT_CLASS_IMAGE, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_IMAGE));
		sections.addItem(dataProvider.MakeSection("Timelines", RelatedContentClass.RELATED_CONTENT_CLASS_TIMELINE, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_TIMELINE));
		// Notes and related entities come after the class sections and do not use the data
		// provider.
		sections.addItem(new RCNotesQuerySection(this));
		sections.addItem(new RelatedEntitiesSection(this));

		// Appended last, with an empty title, only when the RCUserQueryProvider singleton reports
		// that store links are shown.
		if (RCUserQueryProvider.Instance().ShowStoreLinks())
		{
			IRCItem[] items = new IRCItem[] { RCStoreItem.Make(this) };
			sections.addItem(new RCItemsSection("", items));
		}

		return sections.toTypedList();
	}

	@Override
	public String GetSubtitle()
	{
		// The subtitle is the caption column.
		return GetCaption();
	}

	@Override
	public String GetTableName()
	{
		return TABLE_NAME;
	}

	@Override
	public String GetTitle()
	{
		return GetString(TITLE_COLUMN_NAME);
	}

	public long Get_EntityType()
	{
		return GetInt64(ENTITY_TYPE_COLUMN_NAME);
	}

	public void SetCaption(String caption)
	{
		PutString(CAPTION_COLUMN_NAME, caption);
	}

	public void SetEntityType(int entityType)
	{
		Set_EntityType((long)entityType);
	}

	public void SetIdentifier(String identifier)
	{
		PutString(IDENTIFIER_COLUMN_NAME, identifier);
	}

	public void SetTitle(String title)
	{
		PutString(TITLE_COLUMN_NAME, title);
	}

	public void Set_EntityType(long entityType)
	{
		PutInt64(ENTITY_TYPE_COLUMN_NAME, entityType);
	}

	/**
	 * Supplies items to RCContentClassSection by content-class code. It merges every accessible
	 * book's content for the entity into one list per code, then returns the lists for the codes a
	 * section requests.
	 */
	public static class EntityClassDataProvider extends ComparableObject implements IRCContentClassProvider
	{
		private RCEntity mEntity;

		private IndexedSequence mBooks;
		private LazyValue mContent;

		public EntityClassDataProvider(IndexedSequence books, RCEntity entity)
		{
			mEntity = entity;
			mBooks = books;
			// Content is produced through a LazyValue, so buildContent does not run in the
			// constructor.
			mContent = new LazyValue(new EntityDispatch(this, 0));
		}

		public static TypedMap createContent(EntityClassDataProvider owner)
		{
			return owner.buildContent();
		}

		/**
		 * Looks up dictionary entries for the entity's title in a book's word index, using several
		 * spellings. The result is empty when the resource is null or has no book structure.
		 */
		private IndexedSequence DictionaryLookup(IRCQueryBook iBook)
		{
			ObjectList2 items = new ObjectList2(IRCItem.class);
			WordLookupQuery bs = null;
			// The cast assumes the resource is a Book whenever it is not null.
			Book book = (Book)iBook.GetResource();
			if (book != null)
			{
				bs = book.getBookStructure();
			}

			if (bs == null)
			{
				return items;
			}

			// A set, so a spelling produced twice, for example when both variants equal the title,
			// is looked up once.
			ObjectSet keys = new ObjectSet(new String[0]);
			String str = mEntity.GetTitle();
			// This variant is also the input for the lemma lookup below.
			String variant = StringUtil.toVariant(str, true);
			// also look up the singular form of a plural title
			if (RegexMatcher.matches(str, "(?<!s)s$"))
			{
				// Drops the last character, so "Prophets" adds "Prophet". "Moss" adds nothing,
				// because its final s follows another s.
				keys.add(new OtString(str).substring(0, str.length() - 1).value);
			}
			keys.add(str);
			keys.add(variant);
			keys.add(StringUtil.toVariant(str, false));
			// Creates the shared MappingLibrary on first use, before its lemmas are read.
			if (MappingLibrary.instance == null)
			{
				MappingLibrary.instance = new MappingLibrary();
			}
			ArrayIterator lemmaIterator = (ArrayIterator)MappingLibrary.instance.lookupLemmas(variant).iterator();
			while (lemmaIterator.hasNext())
			{
				keys.add((String)lemmaIterator.next());
			}
			// Each entry found for any key becomes an item, in the order findByWords returns them.
			ArrayIterator iterator = (ArrayIterator)bs.findByWords(keys).iterator();
			while (iterator.hasNext())
			{
				DictionaryContent entry = (DictionaryContent)iterator.next();
				items.addItem(entry);
			}
			return items;
		}

		/**
		 * Walks the books in configured order. For each usable book it groups that book's content
		 * by class, adds dictionary matches to the article class, and then merges the groups into
		 * the shared map, so within a class, items from earlier books come first.
		 */
		private TypedMap buildContent()
		{
			TypedMap classes = new TypedMap(ObjectList2.class);
			Iterator iterator = mBooks.iterator();
			while (iterator.hasNext())
			{
				IRCQueryBook cbook = (IRCQueryBook)iterator.next();
				IRCContentSource source = cbook.GetContentSource();
				// A book with no content source adds nothing, not even dictionary matches.
				if (source == null)
				{
					continue;
				}
				
				int accessLevel = cbook.AccessLevel();
				// books without access are skipped
				if (accessLevel == 0)
				{
					continue;
				}
				
				// Per-book grouping, so that an expired book can be shown as one placeholder per
				// class carrying that book's count.
				TypedMap clsToItems = new TypedMap(ObjectList2.class);
				ArrayIterator innerIterator = (ArrayIterator)source.GetContent(mEntity).iterator();
				while (innerIterator.hasNext())
				{
					IRCContent content = (IRCContent)innerIterator.next();
					int classValue = content.GetContentClass();
					ObjectList2 imported = (ObjectList2)clsToItems.getValue(classValue);
					if (imported == null)
					{
						Integer key = classValue;
						imported = new ObjectList2(IRCItem.class);
						clsToItems.put(key, imported);
					}
					imported.addItem(content);
				}

				// An article list is always created, even when the source returned no articles, so
				// dictionary matches have a place to go. With no matches at all, an expired book
				// still adds an article placeholder with count 0.
				ObjectList2 articles = (ObjectList2)clsToItems.getValue(RelatedContentClass.RELATED_CONTENT_CLASS_ARTICLE);
				if (articles == null)
				{
					articles = new ObjectList2(IRCItem.class);
					clsToItems.put(RelatedContentClass.RELATED_CONTENT_CLASS_ARTICLE, articles);
				}
				// Dictionary lookup runs for every book that passes the checks above, including
				// expired ones.
				Iterator dictionaryIterator = this.DictionaryLookup(cbook).iterator();
				while (dictionaryIterator.hasNext())
				{
					IRCItem dictionaryItem = (IRCItem)dictionaryIterator.next();
					articles.addItem(dictionaryItem);
				}

				// Reuses innerIterator, now over the class keys of this book.
				innerIterator = (ArrayIterator)clsToItems.keys().iterator();

				while (innerIterator.hasNext())
				{
					Integer cls = (Integer)innerIterator.next();
					ObjectList2 target = (ObjectList2)classes.getValue(cls);
					if (target == null)
					{
						target = new ObjectList2(IRCItem.class);
						classes.put(cls, target);
					}

					ObjectList2 classItems = (ObjectList2)clsToItems.getValue(cls);

					// an expired book shows a placeholder with the item count instead of its items
					if (accessLevel == 1)
					{
						// For example, an expired book with 3 maps and 2 articles adds two
						// RCExpiredBook items, with counts 3 and 2, in place of the five items.
						target.addItem(new RCExpiredBook(cbook.GetDocument(), classItems.items.size()));
					}
					else
					{
						// Any access level other than 0 and 1 copies the book's items into the
						// merged list in order.
						for (IRCItem item : (ArrayList<IRCItem>)classItems.items)
						{
							target.addItem(item);
						}
					}

				}
			}
			return classes;
		}

		@Override
		public ObjectArray GetContent(ObjectArray classes)
		{
			// The first call triggers the shared build, and later calls reuse the same map.
			TypedMap classMap = (TypedMap)mContent.get();
			ObjectList2 items = new ObjectList2(IRCItem.class);
			ArrayIterator iterator = (ArrayIterator)classes.iterator();
			while (iterator.hasNext())
			{
				Integer cls = (Integer)iterator.next();
				ObjectList2 imported = (ObjectList2)classMap.getValue(cls);

				// Requested codes with no content are skipped. The order of the requested codes
				// sets the output order, so [8, 108] gives articles first, then intro articles.
				if (imported == null)
				{
					continue;
				}

				for (IRCItem item : (ArrayList<IRCItem>)imported.items)
				{
					items.addItem(item);
				}
			}

			return items.toTypedList();
		}

		/**
		 * The varargs codes pass straight to the section, which hands them back to GetContent.
		 */
		public RCContentClassSection MakeSection(String title, int... cls)
		{
			return new RCContentClassSection(this, title, cls);
		}
	}

	/**
	 * Item shown under "what does the Bible say about" in place of the entity. It takes its title
	 * and type from the entity and has a null subtitle. Its sections hold a single "Cross
	 * References" section listing the entity's cross-reference groups.
	 */
	public static class EntityXrefsNode extends ComparableObject implements IRCEntity, ICrossReferencesLink
	{
		private RCEntity _entity;
		private LazyValue _sections;

		public EntityXrefsNode(RCEntity entty)
		{
			_entity = entty;
			// Sections are held in a LazyValue, and GetSections returns its value.
			_sections = new LazyValue(new EntityDispatch(this, 1));
		}

		public static ObjectArray createSections(EntityXrefsNode owner)
		{
			return owner.buildSections();
		}

		private ObjectArray buildSections()
		{
			// A one-slot array for the single cross-references section, filled at index 0 below.
			ObjectArray sections = new ObjectArray(IRCSection.class, 1);
			RCItemsSection itemsSection = new RCItemsSection("Cross References");
			ArrayIterator iterator = (ArrayIterator)_entity.GetCrossReferences().iterator();
			while (iterator.hasNext())
			{
				RCCrossReferencesGroup xrefsGroup = (RCCrossReferencesGroup)iterator.next();
				itemsSection.Append(xrefsGroup);
			}
			sections.setElement(0L, itemsSection);
			return sections;
		}

		@Override
		public int GetEntityType()
		{
			return _entity.GetEntityType();
		}

		@Override
		public ObjectArray GetSections(CancelToken cancel)
		{
			return (ObjectArray)_sections.get();
		}

		@Override
		public String GetSubtitle()
		{
			return null;
		}

		@Override
		public String GetTitle()
		{
			return _entity.GetTitle();
		}
	}

	/**
	 * "See also" section listing the entities related to this one, loaded once under a lock and
	 * reused afterwards.
	 */
	public static class RelatedEntitiesSection extends RCSection
	{
		private Object _lock;

		private RCEntity _entity;
		private ObjectArray _related;

		public RelatedEntitiesSection(RCEntity entty)
		{
			super(StringResources.localizer.getStringResource("rg_see_also"), null);
			_lock = new Object();
			_entity = entty;
			_related = null;
		}

		@Override
		public ObjectArray LoadData(int resultIndex, CancelToken cancel)
		{
			// The lock makes concurrent callers wait, so the related query runs once per section.
			// resultIndex does not affect the result.
			synchronized (_lock)
			{
				if (_related == null)
				{
					ObjectList2 entities = new ObjectList2(IRCItem.class);
					ObjectArray data = _entity.GetRelated(cancel);
					// On cancel it returns null and leaves _related unset, so the next call runs
					// the query again.
					if (cancel.cancelled.get())
					{
						return null;
					}

					ArrayIterator iterator = (ArrayIterator)data.iterator();
					while (iterator.hasNext())
					{
						RCEntity entity = (RCEntity)iterator.next();
						entities.addItem(entity);
					}

					_related = entities.toTypedList();
				}
			}
			// Read outside the lock. After a load that was not cancelled it is no longer null.
			return _related;
		}
	}
}
