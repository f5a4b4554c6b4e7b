/*
 * Builds, checks and schedules SQLite migrations for EPUB books: it layers temporary views, or
 * empty temporary tables with the same columns, over the tables of a book's content database so
 * that all callers read one column layout. applyMigrations takes a bit mask, adds the view groups
 * the chosen ones depend on, and runs each create method in a fixed order. getMigratedDatabase
 * reuses a stored "<name>.sqlite" file only when its schema version and build time stamp match the
 * book. Library change events lead to scheduleMigration, which queues at most one migration per
 * book path, guarding the queue, the in-progress set and the callback map with one shared lock.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otData.sql.Sqlite3;
import core.otFoundation.logging.otLogger;

import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Migrates EPUB content databases; getInstance hands out the shared object held by instance, and
 * HandleNotification turns library change events into queued migrations.
 */
public final class EpubDatabaseMigrator extends ComparableObject implements DatabaseMigrator
{
	/**
	 * getInstance casts whatever instance.get() yields to DatabaseMigrator.
	 */
	public static final LazyValue instance = new LazyValue(new SchemaFactory(10));
	
	/**
	 * Created lazily by scheduleMigration under lock, with a throttle of 1, and then reused for
	 * every later migration.
	 */
	public ThrottledTaskRunner migrationQueue;
	
	/**
	 * Guards fileSessions, inProgressFiles and the lazy creation of migrationQueue;
	 * registerCallback and scheduleMigration both hold it.
	 */
	public Object lock;
	
	/**
	 * Maps a file name, or "allFiles" for callbacks not tied to one file, to the list of callbacks
	 * registered for it.
	 */
	public TypedMap fileSessions;
	
	/**
	 * Searched by getMigratedDatabase for a stored migrated database named after the book file.
	 */
	public FileDirectory fileStore;
	
	/**
	 * Used by HandleNotification to look up a Book by the product ids in a library change event.
	 */
	public otLibrary library;
	
	/**
	 * Holds the paths of books already queued, so a second request for the same path is only
	 * logged.
	 */
	public ObjectSet inProgressFiles;

	/**
	 * Returns true only when the book's build time stamp equals the "build_time_stamp" value
	 * stored in the migrated database. The book's stamp comes first from the embedded
	 * OEBPS/content.opf.sqlite, then from the parsed package; if neither yields a value, the
	 * result is false.
	 */
	public static boolean isBuildTimeStampCurrent(
		SourceBackedSettings epub,
		SqliteDataContext db
	)
	{
		// The same single parameter serves both the query on the book's own metadata and the query
		// on the migrated database's metadata.
		EmptyObjectList params = new EmptyObjectList(Object.class, new Object[] { "build_time_stamp" });
		// Zero stands for "not found", so a stored stamp of 0 also sends control to the package
		// fallback.
		long epubBuildTimeStamp = 0;
		DatabaseStore contentDbFile = epub.getDocument("OEBPS/content.opf.sqlite");
		if (contentDbFile != null)
		{
			SqliteDatabase contentDb = new SqliteDatabase();
			contentDb.openFile(contentDbFile, 0x01);
			try
			{
				DisposableHandle2 query = contentDb.prepareStatement("SELECT meta_value FROM metadata WHERE meta_key = ?", params);
				try
				{
					// Only the first matching row is read; if no row matches, the stamp stays 0.
					if (((SqlStatement) query).step())
						epubBuildTimeStamp = Sqlite3.sqlite3_column_int64(((SqlStatement) query).statementHandle, 0);
				}
				finally
				{
					// The statement is disposed before the database that owns it, because the
					// inner finally runs first.
					query.Dispose();
				}
			}
			finally
			{
				contentDb.Dispose();
			}
		}

		// fall back to the build time stamp of the parsed package
		if (epubBuildTimeStamp == 0)
		{
			Publication epubPackage = EpubParser.getPackageOrNull(epub);
			// With no package or no owner there is no stamp to compare, so the database counts as
			// out of date.
			if (epubPackage == null || epubPackage.owner == null)
				return false;

			epubBuildTimeStamp = epubPackage.owner.getBuildTimeStamp();
		}

		LazyValue metadataTable = ProductIdReader.lazyValue;
		// The migrated database's stamp is read from its metadata table as a 64-bit integer, with
		// "key" matched against the same "build_time_stamp" parameter.
		long dbBuildTimeStamp = (long) db.Query("value", "metadata", String.format("%1$s = ?", "key"), params, SqliteDataContext.ScalarInt64);
		return epubBuildTimeStamp == dbBuildTimeStamp;
	}

	public static final DatabaseMigrator getInstance() { return (DatabaseMigrator)instance.get(); }
	
	/**
	 * Exposes the attached "anchor" schema's anchor_index as a temporary "anchors" view, and
	 * builds "anchor_refs" either as a view over anchor_usage or as an empty table with the same
	 * columns.
	 */
	public static void createAnchorViews(ChapterReader epubDb)
	{
		// Older anchor_index tables lack block_id; the literal NULL keeps the view's column list
		// the same, so readers see null block and word ids.
		String anchorBlockId = "NULL";
		String anchorWordId = "NULL";
		if (SqliteDataContext.ColumnExists(epubDb, "anchor_index", "block_id", "anchor"))
		{
			anchorBlockId = "block_id";
			anchorWordId = "word_id";
		}
		
		SqliteDatabaseBackup db = ((SqliteDataContext) epubDb).GetDatabaseHandle();
		try
		{
			LazyValue lookup = AnchorRecord.anchorCache;
			// file_index is shifted by one to give spine_item_id, so file_index 0 becomes spine
			// item 1; IF NOT EXISTS makes a repeated call a no-op.
			db.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s,%4$s, %5$s,%6$s)             AS SELECT rowid, anchor_id, file_index+1,file_offset, %8$s,%9$s             FROM %7$s.anchor_index", "anchors", "anchor", "spine_item_id", "spine_item_offset",
				"block_id", "word_id", "anchor", anchorBlockId, anchorWordId));
			
			LazyValue query = AnchorRefs.FACTORY;
			// The pair gives the name of the anchor_refs column that holds an anchors rowid, so
			// the view and the empty table both use the column name the data model expects.
			SortSpec table = ContentDatabase.DataModel().findOrBuildPair("anchor_refs", "anchors");
			boolean hasAnchorUsage = SqliteDataContext.TableExists(epubDb, "anchor_usage", "anchor");
			if (hasAnchorUsage)
			{
				// Each usage row is joined to the anchor it targets on both anchor id and file
				// index, because the same anchor id may appear in different files.
				db.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s, %4$s)                 AS SELECT anchor_usage.rowid,origin_block_id,origin_word_id,anchor_index.rowid                 FROM %5$s.anchor_usage,%5$s.anchor_index ON target_anchor_id = anchor_id AND target_file_index = file_index", "anchor_refs", "block_id",
										  "word_id", table.primarySortColumn, "anchor"));
			}
			else
			{
				// With no anchor_usage table, an empty table with matching columns lets queries on
				// anchor_refs succeed and return no rows.
				db.database.Execute(String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s INTEGER,%3$s INTEGER, %4$s INTEGER)", "anchor_refs", "block_id", "word_id", table.primarySortColumn));
			}
		}
		finally
		{
			if (db != null)
				db.Dispose();
		}
	}
	
	/**
	 * Creates the "blocks" view over block_index; the packed file_io_location is split into a
	 * spine item id and an offset.
	 */
	public static void createBlockViews(ChapterReader db)
	{
		SqliteDatabaseBackup backup = ((SqliteDataContext) db).GetDatabaseHandle();
		try
		{
			SqlRowFactory cache = SpineBlock.BLOCK_QUERY;
			// The spine item id is the lower 31 bits of the upper 32-bit half plus one, and the
			// offset is the lower 28 bits; for example 0x0000000300000010 gives spine_item_id 4
			// and spine_item_offset 16.
			backup.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s, %4$s,%5$s, %6$s,%7$s)             AS SELECT id, key, dom, (0x7FFFFFFF & ((0x7FFFFFFF00000000 & file_io_location) >> 32))+1,(0x0FFFFFFF & file_io_location), num_words_in_block, num_search_words_in_block             FROM block_index", "blocks", "hash", "dom_path", "spine_item_id", "spine_item_offset", "word_count", "search_word_count"));
		}
		finally
		{
			if (backup != null)
				backup.Dispose();
		}
	}
	
	/**
	 * Creates the dictionary views dict_words, dict_locations and a link view between them whose
	 * name and column names come from the data model pair.
	 */
	public static void createDictionaryViews(ChapterReader db)
	{
		SqliteDatabaseBackup backup = ((SqliteDataContext) db).GetDatabaseHandle();
		try
		{
			LazyValue dictionary = DictionaryWord.holder;
			backup.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT id, word, is_alternate             FROM words", "dict_words", "word", "is_alternate"));
			
			LazyValue entries = DictionaryContent.DATA_MODEL;
			// fileIndex is made one-based to match spine_item_id in the other views, so fileIndex
			// 2 becomes 3.
			backup.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT id, fileIndex+1, fileOffset             FROM locations", "dict_locations", "spine_item_id", "spine_item_offset"));
			
			SortSpec table = ContentDatabase.DataModel().findOrBuildPair("dict_words", "dict_locations");
			// The link view's name and its two columns come from the pair's name,
			// primarySortColumn and secondarySortColumn, so they stay in step with the data model.
			backup.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT id, locId, wordid             FROM entries", table.name, table.primarySortColumn, table.secondarySortColumn));
		}
		finally
		{
			if (backup != null)
				backup.Dispose();
		}
	}
	
	/**
	 * Exposes the lexemes and lexeme_verse_info tables from an attached "lexemes" database as
	 * views; when that database is not attached, it creates empty temporary tables with the same
	 * column names instead.
	 */
	public static void createLexemeViews(ChapterReader db)
	{
		SqliteDatabaseBackup backup = ((SqliteDataContext) db).GetDatabaseHandle();
		try
		{
			String query;
			if (!backup.hasDatabase("lexemes"))
			{
				LazyValue factory = LexemeRecord.factory;
				factory = BaseRecord.DEFAULT_PARSER;
				// The string holds two statements, one for each table, which are run by the single
				// Execute call below.
				query = String.format("             CREATE TEMP TABLE IF NOT EXISTS %1$s (rowid, %2$s, %3$s, %4$s);             CREATE TEMP TABLE IF NOT EXISTS %5$s (rowid, %6$s, %7$s, %8$s);",
					"lexemes", "lemma", "gloss", "location", "lexeme_verse_info", "lexeme", "verse", "subsection");
			}
			else
			{
				LazyValue factory = LexemeRecord.factory;
				factory = BaseRecord.DEFAULT_PARSER;
				// Argument 9 is the name of the attached database, so both views read from
				// lexemes.lexemes and lexemes.lexeme_verse_info.
				query = String.format("            CREATE TEMP VIEW IF NOT EXISTS %1$s (rowid, %2$s, %3$s, %4$s) AS                 SELECT rowid, lemma, gloss, location FROM %9$s.lexemes;                             CREATE TEMP VIEW IF NOT EXISTS %5$s (rowid, %6$s, %7$s, %8$s) AS                 SELECT rowid, lexeme, verse, subsection FROM %9$s.lexeme_verse_info",
					"lexemes", "lemma", "gloss", "location", "lexeme_verse_info", "lexeme", "verse", "subsection", "lexemes");
			}
			backup.Execute(query);
		}
		finally
		{
			if (backup != null)
				backup.Dispose();
		}
	}
	
	/**
	 * Builds the package-level views over the attached "opf" schema: spines, manifest_items,
	 * spine_items, metadata, guide_items and creator_data. The spines and manifest_items objects
	 * are created before the views that join them.
	 */
	public static void createManifestViews(ChapterReader epubDb)
	{
		SqliteDatabaseBackup backup = ((SqliteDataContext) epubDb).GetDatabaseHandle();
		try
		{
			LazyValue info = ComponentTableInfo.factory;
			SqliteDatabase temp = backup.database;
			// spines assigns each distinct spine name an integer id; the UNIQUE constraint on name
			// is what lets the following INSERT OR IGNORE skip duplicates.
			temp.Execute(String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s VARCHAR UNIQUE NOT NULL)", "spines", "name"));
			// A spine_id seen in many spine_items rows, or again on a repeated call, is inserted
			// only once, so each spine keeps the same id.
			temp.Execute(String.format("INSERT OR IGNORE INTO temp.%1$s(%2$s)  /*TODO product_id*/             SELECT spine_id FROM %3$s.spine_items", "spines", "name", "opf"));
			
			LazyValue table = ManifestItem.FACTORY;
			temp.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s, %4$s)  /*TODO product_id*/             AS SELECT rowid,identifier,href,media_type             FROM %5$s.manifest_items", "manifest_items", "identifier", "href", "media_type", "opf"));
			
			// Each spine item is resolved to the manifest_items rowid whose identifier equals its
			// id_ref and to the spines rowid of its spine; an item whose reference matches nothing
			// is left out by the inner joins.
			temp.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s)             AS SELECT si.rowid, %4$s.rowid, %6$s.rowid             FROM %8$s.spine_items AS si               JOIN %4$s ON id_ref=%5$s               JOIN %6$s ON spine_id=%7$s", "spine_items", SpineItem.getDefaultIdentifier(), SpineItem.getDefaultName(), "manifest_items", "identifier", "spines", "name", "opf"));
			
			LazyValue db = ProductIdReader.lazyValue;
			temp.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s)             AS SELECT rowid,meta_key,meta_value             FROM %4$s.metadata", "metadata", "key", "value", "opf"));
			
			// The guide_items view is built only when guide_items exists in opf. Otherwise an
			// empty guide_items table with the same columns is created.
			if (SqliteDataContext.TableExists(epubDb, "guide_items", "opf"))
			{
				db = DefaultKeyedEntity.cacheKey;
				// A guide entry's href is matched to a manifest item, and the view exposes that
				// item's rowid under the spine item identifier column.
				String query = String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s, %4$s)                 AS SELECT gi.rowid, title, type, %5$s.rowid                 FROM %7$s.guide_items AS gi                   JOIN %5$s ON gi.href=%5$s.%6$s", "guide_items", "title", "type", SpineItem.getDefaultIdentifier(), "manifest_items", "href", "opf");
				
				temp.Execute(query);
			}
			else
			{
				db = DefaultKeyedEntity.cacheKey;
				temp.Execute(String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s VARCHAR, %3$s VARCHAR, %4$s INTEGER)", "guide_items", "title", "type", SpineItem.getDefaultIdentifier()));
			}
			
			// Like guide_items, creator_data falls back to an empty table with the same columns
			// when the opf schema lacks it.
			if (SqliteDataContext.TableExists(epubDb, "creator_data", "opf"))
			{
				db = ProtectedBase.holder;
				String query2 = String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s, %4$s) AS                                                                   SELECT id, creator_metadata_id, property, value FROM %5$s.creator_data", "creator_data",
											  "creator_metadata_id", "property", "value", "opf");
				temp.Execute(query2);
			}
			else
			{
				db = ProtectedBase.holder;
				String query2 = String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s INTEGER, %3$s VARCHAR, %4$s VARCHAR)", "creator_data", "creator_metadata_id", "property", "value");
				temp.Execute(query2);
			}
		}
		finally
		{
			if (backup != null)
				backup.Dispose();
		}
	}
	
	/**
	 * Exposes parsings.parsings as a "parsings" view when the "parsings" database is attached, and
	 * otherwise creates an empty table with the same columns.
	 */
	public static void createParsingViews(ChapterReader epubDb)
	{
		SqliteDatabaseBackup backup = ((SqliteDataContext) epubDb).GetDatabaseHandle();
		try
		{
			String query;
			if (!backup.hasDatabase("parsings"))
			{
				LazyValue cache = ParsingRecord.cache;
				query = String.format("             CREATE TEMP TABLE IF NOT EXISTS %1$s (rowid, %2$s, %3$s)", "parsings", "code", "description");
			}
			else
			{
				LazyValue cache = ParsingRecord.cache;
				query = String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s (rowid, %2$s, %3$s) AS              SELECT rowid, code, description FROM parsings.parsings", "parsings", "code", "description");
			}
			backup.Execute(query);
		}
		finally
		{
			if (backup != null)
				backup.Dispose();
		}
	}
	
	/**
	 * Builds the related-content views over the attached "related_content" schema: content
	 * classes, book references, media, verse ranges, entity references, verse links and cross
	 * references, together with one combined list of verse ranges.
	 */
	public static void createRelatedContentViews(ChapterReader bibleDb)
	{
		// Checked before the handle is taken; the result decides both how rc_vlink_refs is built
		// and whether verse links are added to rc_verse_ranges.
		boolean bibleDbHasVerseLinks = SqliteDataContext.TableExists(bibleDb, "verse_link_references", "related_content");
		SqliteDatabaseBackup tempDb = ((SqliteDataContext) bibleDb).GetDatabaseHandle();
		try
		{
			LazyValue contentQuery = RelatedContentRecord.CONTENT_QUERY;
			tempDb.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s)             AS SELECT id,content_class_int_identifier             FROM content_locations", "rc_content", "content_class"));
			
			String blockId = "NULL";
			String wordId = blockId;
			if (SqliteDataContext.ColumnExists(bibleDb, "book_locations", "block_id", "related_content"))
			{
				blockId = "block_id";
				wordId = "word_id";
			}
			
			String subtitle = "NULL";
			if (SqliteDataContext.ColumnExists(bibleDb, "book_locations", "subtitle", "related_content"))
			{
				subtitle = "subtitle";
			}
			
			// Book locations are made one-based, and an end_index or end_offset of -1 becomes
			// NULL, so an open-ended reference has no end; for example end_index 4 becomes 5, and
			// -1 becomes NULL.
			LazyValue query = BookReferenceContent.defaultCache;
			tempDb.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s, %4$s,%5$s, %6$s,%7$s, %8$s,%9$s)             AS SELECT cl.rowid, caption, %12$s, start_index+1,start_offset,                 CASE end_index WHEN -1 THEN NULL ELSE end_index+1 END,                 CASE end_offset WHEN -1 THEN NULL ELSE end_offset END,                 %10$s,%11$s             FROM book_locations as bl                 JOIN content_locations AS cl ON specific_location_id=bl.rowid AND specific_location_table=1", "rc_content_book_refs", 
										  "caption", "subtitle", "start_spine_item_id", "start_spine_item_offset", "end_spine_item_id",
										  "end_spine_item_offset", "block_id", "word_id", blockId, wordId,
										  subtitle));
			
			query = ContentMediaItem.MEDIA_FACTORY;
			// A media or thumbnail URL matches a manifest href either exactly or when it contains
			// the href, since instr returns a non-zero position; a location with no match for both
			// URLs is dropped.
			tempDb.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s,%4$s, %5$s,%6$s)             AS SELECT cl.id,caption, mu.rowid,tu.rowid, book_index+1,book_offset             FROM media_locations                 JOIN content_locations AS cl ON specific_location_id=media_locations.id AND specific_location_table=2                 JOIN opf.manifest_items as mu ON media_url=mu.href OR instr(media_url,mu.href)                 JOIN opf.manifest_items as tu ON thumbnail_url=tu.href OR instr(thumbnail_url,tu.href)", "rc_content_media", "caption", "media_id",
										  "thumbnail_id", "spine_item_id", "spine_item_offset"));
			
			query = VerseRangeReference.tableHolder;
			SortSpec verseRange = ContentDatabase.DataModel().findOrBuildPair("rc_content", "rc_verse_ranges");
			// A range is packed into one integer as start book<<40, chapter<<32, verse<<24, end
			// book<<16, chapter<<8, verse; the fields stay apart only while each is below 256. For
			// example, 1:2:3 to 1:2:5 packs to (1<<40)|(2<<32)|(3<<24)|(1<<16)|(2<<8)|5.
			tempDb.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT c_vr.id,content_locations_id,(start_book<<40)|(start_chapter<<32)|(start_verse<<24)|(end_book<<16)|(end_chapter<<8)|end_verse             FROM content_for_verse_ranges AS c_vr,%4$s.verse_ranges AS vr ON verse_ranges_id=vr.id", verseRange.name, verseRange.primarySortColumn,
									  verseRange.secondarySortColumn, "related_content"));
			
			query = EntityRefRecord.entityRefFactory;
			// Grouping by identifier with min(id) as the rowid gives each distinct entity exactly
			// one row with a stable id.
			tempDb.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s)             AS SELECT min(id), entity_identifier             FROM entity_content_locations             GROUP BY entity_identifier", "rc_entity_refs", "identifier"));
			
			SortSpec entityRef = ContentDatabase.DataModel().findOrBuildPair("rc_content", "rc_entity_refs");
			// Each entity content location is tied to its content row and to the rc_entity_refs
			// rowid of its identifier.
			tempDb.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT id, content_locations_id,%4$s.rowid             FROM entity_content_locations,%4$s ON %5$s=entity_identifier", entityRef.name, entityRef.primarySortColumn,
									  entityRef.secondarySortColumn, "rc_entity_refs", "identifier"));
			
			query = DefaultIndexedEntity.indexKey;
			SortSpec verseRefs = ContentDatabase.DataModel().findOrBuildPair("rc_vlink_refs", "rc_verse_ranges");
			if (bibleDbHasVerseLinks)
			{
				tempDb.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s, %4$s)                 AS SELECT rowid, block_id,word_id, (start_book<<40)|(start_chapter<<32)|(start_verse<<24)|(end_book<<16)|(end_chapter<<8)|end_verse                 FROM verse_link_references", "rc_vlink_refs", "block_id", "word_id", verseRefs.primarySortColumn));
			}
			else
			{
				// Without verse_link_references, an empty table with the same columns stands in
				// for rc_vlink_refs.
				String query3 = String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s INTEGER,%3$s INTEGER, %4$s INTEGER)",
											  "rc_vlink_refs", "block_id", "word_id", verseRefs.primarySortColumn);
				tempDb.database.Execute(query3);
			}
			
			query = CrossReferenceGroup.REFERENCES_FACTORY;
			tempDb.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s)             AS SELECT cl.id,caption             FROM cross_reference_groups as crg               JOIN content_locations AS cl ON specific_location_id=crg.id AND specific_location_table=3", "rc_xref_groups", "caption"));
			
			SortSpec xrefVerseRange = ContentDatabase.DataModel().findOrBuildPair("rc_xref_groups", "rc_verse_ranges");
			// The unary plus on specific_location_table stops SQLite from using an index for that
			// term, while the filter still applies.
			tempDb.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT xref_bl.id, (start_book<<40)|(start_chapter<<32)|(start_verse<<24)|(end_book<<16)|(end_chapter<<8)|end_verse, cl.id             FROM cross_reference_bible_locations AS xref_bl                 JOIN content_locations as cl ON specific_location_id=cross_reference_groups_id AND +specific_location_table=3                 JOIN bible_locations AS bl ON bl.id=bible_locations_id", xrefVerseRange.name, xrefVerseRange.primarySortColumn, xrefVerseRange.secondarySortColumn));

			// Verse links join the union only when their table exists; otherwise the placeholder
			// becomes an empty string.
			String includeLinks = !bibleDbHasVerseLinks ? "" : String.format("UNION SELECT start_book,start_chapter,start_verse, end_book,end_chapter,end_verse FROM %1$s.verse_link_references", "related_content");
			// start and end are each packed as (book<<16)|(chapter<<8)|verse, and the rowid is
			// (start<<24)|end, which gives the same layout as the 48-bit range values above; for
			// example, book 1, chapter 2, verse 3 gives 66051. UNION removes duplicate ranges, so
			// each distinct range has one row.
			tempDb.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s)             AS SELECT (%2$s<<24)|%3$s,%2$s,%3$s             FROM (SELECT (%4$s<<16)|(%5$s<<8)|%6$s as %2$s, (%7$s<<16)|(%8$s<<8)|%9$s as %3$s                   FROM (SELECT %4$s, %5$s, %6$s, %7$s, %8$s, %9$s FROM %10$s.bible_locations                         %11$s                         UNION SELECT %4$s, %5$s, %6$s, %7$s, %8$s, %9$s FROM %10$s.verse_ranges))",
										  "rc_verse_ranges", "start", "end", "start_book", "start_chapter",
										  "start_verse", "end_book", "end_chapter", "end_verse", "related_content",
										  includeLinks));
		}
		finally
		{
			if (tempDb != null)
				tempDb.Dispose();
		}
	}
	
	/**
	 * Builds the table_of_contents view over the attached "toc" schema's toc_index, linked to
	 * anchors, and a "pages" view over page_numbers, or an empty pages table when page_numbers is
	 * absent.
	 */
	public static void createTocViews(ChapterReader epubDb)
	{
		String tocBlockId = String.format("%1$s.block_id", "toc_index");
		String tocWordId = String.format("%1$s.word_id", "toc_index");
		String tocWordCount = String.format("%1$s.word_count", "toc_index");
		// Older toc_index tables lack block_id, word_count or both; a missing column is replaced
		// by the literal NULL, so the view keeps the same columns.
		if (!SqliteDataContext.ColumnExists(epubDb, "toc_index", "block_id", "toc"))
		{
			tocBlockId = "NULL";
			tocWordId = "NULL";
		}
		if (!SqliteDataContext.ColumnExists(epubDb, "toc_index", "word_count", "toc"))
		{
			tocWordCount = "NULL";
		}
		
		SqliteDatabaseBackup backup = ((SqliteDataContext) epubDb).GetDatabaseHandle();
		try
		{
			LazyValue table = AnchorRecord.anchorCache;
			LazyValue cache = TableOfContentsRow.cache;
			SortSpec query = ContentDatabase.DataModel().findOrBuildPair("anchors", "table_of_contents");
			// A parent_id of zero or less becomes NULL, which marks a top-level entry. The LEFT
			// OUTER JOIN keeps entries that have no matching anchor, leaving their anchor rowid
			// null.
			backup.database.Execute(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s, %4$s,%5$s, %6$s,%7$s, %13$s, %8$s) /* Argument 8 has to be at the end because it's a mapping column */             AS SELECT %9$s.rowid, CASE WHEN parent_id <= 0 THEN NULL ELSE parent_id END, title,                     %9$s.file_index+1,%9$s.file_offset,                     %10$s,%11$s,%12$s,                     anchor_index.rowid             FROM %9$s LEFT OUTER JOIN anchor_index ON anchor_id=anchor AND %9$s.file_index=anchor_index.file_index", "table_of_contents", "parent_id",
									  "title", "spine_item_id", "spine_item_offset", "block_id", "word_id",
									  query.primarySortColumn, "toc_index", tocBlockId, tocWordId,
									  tocWordCount, "word_count"));
			
			LazyValue row = AbstractTableRecord.DEFAULT_ROW;
			// The same SortSpec variable is reused here for the anchors-to-pages pair, whose
			// primarySortColumn names the anchor link column in pages.
			query = ContentDatabase.DataModel().findOrBuildPair("anchors", "pages");
			SqliteDatabase temp = backup.database;
			String query2;
			if (SqliteDataContext.TableExists(epubDb, "page_numbers", "toc"))
			{
				// Page rows are matched to anchors on both file_index and anchor_id through USING.
				query2 = String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s) AS               SELECT page_numbers.rowid, page_num, anchor_index.rowid               FROM page_numbers,                 anchor_index USING (file_index, anchor_id)", "pages", "page_number", query.primarySortColumn);
				temp.Execute(query2);
			}
			else
			{
				query2 = String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s INTEGER, %3$s INTEGER)", "pages", "page_number", query.primarySortColumn);
				temp.Execute(query2);
			}
		}
		finally
		{
			if (backup != null)
				backup.Dispose();
		}
	}
	
	/**
	 * Creates the verse chooser views vc_books, vc_chapters and vc_verses, each exposing a decoded
	 * spine location, block id and word position next to its book, chapter and verse fields.
	 */
	public static void createVerseIndexViews(ChapterReader epubDb)
	{
		// The four location column names are joined once with ", " and used by all three views, so
		// their trailing columns line up.
		String args = OtString.joinVarargs(", ", "spine_item_id", "spine_item_offset", "block_id", "word_id");
		SqliteDatabaseBackup backup = ((SqliteDataContext) epubDb).GetDatabaseHandle();
		try
		{
			LazyValue entity = BookRecord.chapterSortKey;
			// The location expression takes spine_item_id from the upper half of file_io_location
			// and the offset from its lower 28 bits, in the same way as the blocks view.
			String query = String.format("        CREATE TEMP VIEW IF NOT EXISTS %1$s (rowid, %2$s, %3$s) AS           SELECT id, book, %4$s           FROM book_index;     ", "vc_books", "book", args, "0x7FFFFFFF & ((0x7FFFFFFF00000000 & file_io_location) >> 32)+1, 0x0FFFFFFF & file_io_location, block_id, word_in_block");
			SqliteDatabase temp = backup.database;
			temp.Execute(query);
			
			entity = VerseChooserChapter.DEFAULT_SORT_ORDER;
			// vc_book_id keeps each chapter's link to its row in book_index.
			query = String.format("        CREATE TEMP VIEW IF NOT EXISTS %1$s (rowid, vc_book_id, %2$s, %3$s, %4$s) AS           SELECT id, book_id, book, chapter, %5$s           FROM chapter_index;     ", "vc_chapters", "book", "chapter", args, "0x7FFFFFFF & ((0x7FFFFFFF00000000 & file_io_location) >> 32)+1, 0x0FFFFFFF & file_io_location, block_id, word_in_block");
			temp.Execute(query);
			
			entity = VerseRecord.lazyLoader;
			// vc_chapter_id keeps each verse's link to its chapter row.
			query = String.format("        CREATE TEMP VIEW IF NOT EXISTS %1$s (rowid, vc_chapter_id, %2$s, %3$s, %4$s, %5$s) AS           SELECT id, chapter_id, book, chapter, verse, %6$s           FROM verse_index;     ", "vc_verses", "book", "chapter", "verse", args, "0x7FFFFFFF & ((0x7FFFFFFF00000000 & file_io_location) >> 32)+1, 0x0FFFFFFF & file_io_location, block_id, word_in_block");
			temp.Execute(query);
		}
		finally
		{
			if (backup != null)
				backup.Dispose();
		}
	}
	
	/**
	 * Adds a callback under the book's file name, or under "allFiles" when file is null, creating
	 * the list the first time a name is seen; duplicate registrations are added again.
	 */
	public final void registerCallback(SourceBackedSettings file, EventHandler callback)
	{
		synchronized (lock)
		{
			String fileName;
			if (file == null)
			{
				fileName = "allFiles";
			}
			else
			{
				fileName = ((FileEntry) file.source).GetName();
			}
			WeakReferenceList callbacks = (WeakReferenceList)fileSessions.getValue(fileName);
			if (callbacks == null)
			{
				callbacks = new WeakReferenceList(EventHandler.class);
				fileSessions.put(fileName, callbacks);
			}
			callbacks.addReference(callback);
		}
	}
	
	/**
	 * Returns the stored "<name>.sqlite" only if it opens, reports schema version 4 and has a
	 * build time stamp equal to the book's. In every other case a new in-memory SQLite file is
	 * returned, so callers always get a store.
	 */
	public final DatabaseStore getMigratedDatabase(SourceBackedSettings file)
	{
		FileEntry2 migratedDbFile = (FileEntry2)
		fileStore.getFile(String.format("%1$s.sqlite", ((FileEntry)file.source).GetName()));
		if (migratedDbFile != null)
		{
			SqliteDataContext db = new SqliteDataContext(migratedDbFile);
			try
			{
				if (db.Open(0x01) && db.GetCurrentVersion() == 4)
				{
					if (isBuildTimeStampCurrent(file, db))
						return migratedDbFile;
				}
			}
			finally
			{
				// The context is disposed even when the file is returned, so the caller receives
				// the file, not an open connection.
				db.Dispose();
			}
		}
		
		return new SqliteMemoryFile();
	}
	
	/**
	 * Queues a migration for a book unless its path is already in progress; a null book is
	 * ignored. The check and the add happen under lock, so two callers cannot queue the same path.
	 */
	public final void scheduleMigration(SourceBackedSettings book)
	{
		if (book == null) return;
		synchronized (lock)
		{
			FileEntry directory = (FileEntry) book.source;
			String bookFileDir = directory.getPath();
			// Paths, not names, decide what counts as a duplicate, so two books with the same file
			// name in different directories are both queued.
			if (!inProgressFiles.set.contains(bookFileDir))
			{
				inProgressFiles.add(bookFileDir);
				if (migrationQueue == null)
					migrationQueue = new ThrottledTaskRunner(1);

				// The task carries this migrator and the book; the runner's throttle of 1 lets
				// only one such task run at a time.
				BookContextMigration ref = new BookContextMigration();
				ref.migrator = this;
				ref.book = book;
				migrationQueue.submit(ref);
			}
			else
			{
				// The log line uses the file name, while the duplicate check uses the full path.
				otLogger.Instance().LogDebug(String.format(
					"Skipping migration of file '%1$s' because it's already in-progress",
					((FileEntry) book.source).GetName()
				));
			}
		}
	}
	
	/**
	 * Applies the view groups chosen by bit flags: 0x01 manifest, 0x02 anchors, 0x04 blocks, 0x08
	 * dictionary, 0x10 related content, 0x20 table of contents, 0x40 verse index, 0x80 lexemes and
	 * 0x100 parsings. If the handle is null, nothing is created.
	 */
	public final void applyMigrations(ChapterReader db, int tableFlags)
	{
		// table of contents views need the anchor views, related content needs the manifest views
		if ((tableFlags & 0x20) == 0x20)
			tableFlags |= 0x02;
		// For example, flags 0x30 become 0x33, so manifest, anchor, related content and table of
		// contents views are all built.
		if ((tableFlags & 0x10) == 0x10)
			tableFlags |= 0x01;
		
		SqliteDatabaseBackup backup = ((SqliteDataContext) db).GetDatabaseHandle();
		if (backup != null)
		{
			try
			{
				// Gets the final flags, including the added dependencies, before any view is
				// created.
				db.canAppend(tableFlags, backup);

				// apply the migrations
				if ((tableFlags & 0x01) == 0x01)
					createManifestViews(db);
				if ((tableFlags & 0x02) == 0x02)
					createAnchorViews(db);
				if ((tableFlags & 0x04) == 0x04)
					createBlockViews(db);
				if ((tableFlags & 0x08) == 0x08)
					createDictionaryViews(db);
				if ((tableFlags & 0x10) == 0x10)
					createRelatedContentViews(db);
				if ((tableFlags & 0x20) == 0x20)
					createTocViews(db);
				if ((tableFlags & 0x40) == 0x40)
					createVerseIndexViews(db);
				if ((tableFlags & 0x100) == 0x100)
					createParsingViews(db);
				if ((tableFlags & 0x80) == 0x80)
					createLexemeViews(db);
			}
			finally
			{
				backup.Dispose();
			}
		}
	}
	
	/**
	 * Reacts only to "LibraryChangedEvent" with LibraryChangedEventArgs; for change types 23 and
	 * 27, it schedules a migration for each listed product whose book and source are known.
	 */
	@Override
	public final void HandleNotification(ComparableObject sender, String action, ComparableObject args)
	{
		if (StringUtils.equals(action, "LibraryChangedEvent"))
		{
			LibraryChangedEventArgs eventArgs = asType(args, LibraryChangedEventArgs.class);
			if (eventArgs != null)
			{
				switch (eventArgs.changeType)
				{
					case 23:
					case 27:
						// The product id set is read as a HashSet of Long; each id is looked up
						// separately, and ids with no book or no source are skipped.
						for (long documentId : (HashSet<Long>) eventArgs.productIds.set)
						{
							Book book = library.getDocumentInfo(documentId);
							if (book == null) continue;
							if (book.source == null) continue;

							// Goes through the same duplicate check, so a book already in progress
							// is only logged.
							scheduleMigration(book.source);
						}
						break;

					default:
						break;
				}
			}
		}
	}
}
