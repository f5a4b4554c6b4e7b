/*
 * Applies one change to a book set's SQLite database: it can delete a product, merge a new
 * product's content from the comp_db schema into main, and rename a component volume, then returns
 * a Boolean saying whether every step that ran succeeded. invoke_4 runs these phases in that
 * order. The merge runs only when the deletion succeeded or was not requested, and the rename runs
 * only when everything before it succeeded. During the merge, each copied row's id is OR'd with
 * the component order shifted left by 54 bits, while component_product_id and component_rowid keep
 * the product and the source id. A failed SQL statement is recorded in a flag rather than stopping
 * the run, and failures are reported through otLogger under "Book Sets".
 */
package unnamed;

import core.otFoundation.logging.otLogger;

/**
 * Holds the arguments for one update; every field is final and set once by the constructor, and
 * invoke_4 only reads them.
 */
public final class BookSetProductUpdater
implements UnaryFunction
{
	public final BookSetManager bookSets;
	/**
	 * Describes the product to drop: an id above zero selects it for removal, and after success a
	 * positive timestamp with a non-null title selects a components row whose volume_name becomes
	 * that title.
	 */
	public final ItemLink productRemoval;
	/**
	 * Appears only in log messages.
	 */
	public final long bookSetId;
	/**
	 * Gates the merge: when not positive, no content is added and the result is the removal
	 * outcome alone.
	 */
	public final long productOrder;
	/**
	 * Source of the new components row; its order, not productOrder, is the value shifted into the
	 * ids of copied rows.
	 */
	public final ComponentEntry productEntry;
	/**
	 * When true and the merge succeeded, BookSetManager.forceCanonicalOrder runs on the same
	 * backup afterwards.
	 */
	public final boolean forceCanonicalOrder;

	public BookSetProductUpdater(BookSetManager bookSets, ItemLink productRemoval, long bookSetId, long productOrder,
		ComponentEntry productEntry, boolean forceCanonicalOrder)
	{
		this.bookSets = bookSets;
		this.productRemoval = productRemoval;
		this.bookSetId = bookSetId;
		this.productOrder = productOrder;
		this.productEntry = productEntry;
		this.forceCanonicalOrder = forceCanonicalOrder;
	}

	@Override
	public final Object invoke_4(Object object)
	{
		// The argument must be a SqliteDatabaseBackup; anything else throws ClassCastException
		// before any SQL runs.
		SqliteDatabaseBackup backup = (SqliteDatabaseBackup) object;
		ItemLink removal = this.productRemoval;
		long productId = removal.id;
		long setId = this.bookSetId;
		boolean match;

		// A non-positive id means there is nothing to remove, so match is set true and the add
		// phase can still run.
		if (productId > 0)
		{
			match = BookSetManager.removeProduct(backup, productId);

			// A failed removal is only logged here, but match stays false, so the whole add phase
			// below is skipped and the method returns false.
			if (!match)
			{
				otLogger.Instance().LogError(String.format("Failed to remove product ID %d from book set %d", Long.valueOf(
						removal.id), Long.valueOf(setId)), "Book Sets");
			}
		}
		else
		{
			match = true;
		}

		boolean result;

		if ((this.productOrder > 0) && match)
		{
			ComponentEntry entry = this.productEntry;
			long id = entry.productId;
			int order = entry.order;
			long timestamp1 = entry.timestamp;

			otLogger.Instance().LogInfo(String.format("Adding product %d order %d timestamp %d", Long.valueOf(id),
					Integer.valueOf(order), Long.valueOf(timestamp1)), "Book Sets");

			// Start time in seconds, used only for the elapsed-time log after the last copy.
			double timestamp = new CalendarDate().toUnixSeconds();
			// Rows copied from the attached component database get the component order in the high bits of their ids
			String orderExpr = String.format("%1$d << 54", new Object[] {
				Integer.valueOf(order)
			});
			// The component's defaultVolume flag sets the default_volume literal written here and
			// also picks which verse-merging branches run further down.
			boolean active = entry.defaultVolume;
			// active is always written as 1; only volume_name is bound as a parameter, while the
			// numbers and the true/false literal are formatted into the SQL text.
			String insertComponent = String.format("insert into %1$s (%2$s, %3$s, %4$s, %5$s, %6$s, %7$s) values (%8$d, %9$d, %10$d, 1, ?, %11$s)", new Object[] {
				"components",
				"product_id",
				"component_order",
				"product_timestamp",
				"active",
				"volume_name",
				"default_volume",
				Long.valueOf(id),
				Integer.valueOf(order),
				Long.valueOf(timestamp1),
				active ? "true" : "false"
			});
			SqliteDatabase database = backup.database;

			// Its outcome is kept apart from complete and joins the result only at the end; the
			// statements after it still run if it fails.
			boolean inserted = database.executeParameterized(insertComponent, new EmptyObjectList(Object.class, new Object[] {
				entry.volumeName
			}));

			// With order 3 the prefix is 3 << 54 = 54043195528445952, so comp_db id 17 becomes
			// 54043195528445969 while component_rowid keeps 17. OR equals addition only while
			// source ids stay below 2^54, and the order must stay below 512 for the result to fit
			// below the sign bit of SQLite's 64-bit integers.
			boolean complete = database.Execute(String.format("insert into %1$s (id, %8$s, %9$s, %2$s, %3$s, %4$s)                               select %5$s | id, %6$d, id, %2$s, %3$s, %4$s from %7$s.%1$s", new Object[] {
				"manifest_items",
				"identifier",
				"href",
				"media_type",
				orderExpr,
				Long.valueOf(id),
				"comp_db",
				"component_product_id",
				"component_rowid"
			}));

			// Spines are merged by name: only names missing from main are added, and no id is
			// supplied, so they are not shifted; spine_items below finds them by name.
			complete &= database.Execute(String.format("insert into %1$s (%2$s)                                 select %2$s from %3$s.%1$s where not exists (select id from %1$s where %2$s = %3$s.%1$s.%2$s)", new Object[] {
				"spines",
				"name",
				"comp_db"
			}));

			String spineIdExpr = SpineItem.getDefaultIdentifier();
			String lineRefExpr = SpineItem.getDefaultName();

			// Each spine item's spine reference is translated by name: the comp_db spine is joined
			// to the main spine with the same name, which the previous statement added unless it
			// failed, and main's id is stored.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s)                                 select %6$s | %7$s.%1$s.id, %8$d, %7$s.%1$s.id,                                 %6$s | %7$s.%1$s.%4$s, main.%9$s.id                                 from %7$s.%1$s left join %7$s.%9$s on %7$s.%9$s.id = %7$s.%1$s.%5$s                                 left join main.%9$s on main.%9$s.%10$s = %7$s.%9$s.%10$s", new Object[] {
				"spine_items",
				"component_product_id",
				"component_rowid",
				spineIdExpr,
				lineRefExpr,
				orderExpr,
				"comp_db",
				Long.valueOf(id),
				"spines",
				"name"
			}));

			// Hashes, dom paths and word counts are copied as they are; only id and spine_item_id
			// are shifted, so blocks keep pointing at the spine items copied above.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s)                                 select %10$s | %11$s.%1$s.id, %12$d, %11$s.%1$s.id, %11$s.%1$s.%4$s, %11$s.%1$s.%5$s,                                 %11$s.%1$s.%6$s, %11$s.%1$s.%7$s, %10$s | %11$s.%1$s.%8$s, %11$s.%1$s.%9$s                                 from %11$s.%1$s", new Object[] {
				"blocks",
				"component_product_id",
				"component_rowid",
				"hash",
				"dom_path",
				"word_count",
				"search_word_count",
				"spine_item_id",
				"spine_item_offset",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			// The spine item and block references are shifted with the same prefix, which keeps
			// them inside this component; anchor text, offsets and word ids are copied unchanged.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s)                                 select %9$s | %10$s.%1$s.id, %11$d, %10$s.%1$s.id, %10$s.%1$s.%4$s, %9$s | %10$s.%1$s.%5$s,                                 %10$s.%1$s.%6$s, %9$s | %10$s.%1$s.%7$s, %10$s.%1$s.%8$s                                 from %10$s.%1$s", new Object[] {
				"anchors",
				"component_product_id",
				"component_rowid",
				"anchor",
				"spine_item_id",
				"spine_item_offset",
				"block_id",
				"word_id",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			// The column of anchor_refs that points at anchors comes from the data-model pair for
			// the two tables, and it is shifted like block_id.
			TableRegistry model = ContentDatabase.DataModel();

			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s)                                 select %7$s | %8$s.%1$s.id, %9$d, %8$s.%1$s.id, %7$s | %8$s.%1$s.%4$s,                                 %8$s.%1$s.%5$s, %7$s | %8$s.%1$s.%6$s                                 from %8$s.%1$s", new Object[] {
				"anchor_refs",
				"component_product_id",
				"component_rowid",
				"block_id",
				"word_id",
				model.findOrBuildPair("anchor_refs", "anchors").primarySortColumn,
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			// dict_locations shifts only its spine item reference; the offset is copied unchanged.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s)                                 select %6$s | %7$s.%1$s.id, %8$d, %7$s.%1$s.id, %6$s | %7$s.%1$s.%4$s, %7$s.%1$s.%5$s                                 from %7$s.%1$s", new Object[] {
				"dict_locations",
				"component_product_id",
				"component_rowid",
				"spine_item_id",
				"spine_item_offset",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			// dict_words copies the word and the is_alternate flag unchanged; only id is shifted.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s)                                 select %6$s | %7$s.%1$s.id, %8$d, %7$s.%1$s.id, %7$s.%1$s.%4$s, %7$s.%1$s.%5$s                                 from %7$s.%1$s", new Object[] {
				"dict_words",
				"component_product_id",
				"component_rowid",
				"word",
				"is_alternate",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			// The dict_words/dict_locations pair names a link table with two reference columns;
			// both are shifted, and no product columns are written for it.
			TableRegistry model1 = ContentDatabase.DataModel();
			SortSpec spec = model1.findOrBuildPair("dict_words", "dict_locations");

			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s)                                 select %4$s | %5$s.%1$s.id, %4$s | %5$s.%1$s.%2$s,                                 %4$s | %5$s.%1$s.%3$s                                from %5$s.%1$s", new Object[] {
				spec.name,
				spec.primarySortColumn,
				spec.secondarySortColumn,
				orderExpr,
				"comp_db"
			}));

			// guide_items shifts the spine item column named by SpineItem.getDefaultIdentifier(),
			// the same column that was shifted on spine_items.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s)                                 select %7$s | %8$s.%1$s.id, %9$d, %8$s.%1$s.id, %8$s.%1$s.%4$s, %8$s.%1$s.%5$s, %7$s | %8$s.%1$s.%6$s                                 from %8$s.%1$s", new Object[] {
				"guide_items",
				"component_product_id",
				"component_rowid",
				"title",
				"type",
				SpineItem.getDefaultIdentifier(),
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			// lexemes copies lemma, gloss and location unchanged; only id is shifted.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s)                                 select %7$s | %8$s.%1$s.id, %9$d, %8$s.%1$s.id, %8$s.%1$s.%4$s, %8$s.%1$s.%5$s, %8$s.%1$s.%6$s                                 from %8$s.%1$s", new Object[] {
				"lexemes",
				"component_product_id",
				"component_rowid",
				"lemma",
				"gloss",
				"location",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			// lexeme_verse_info shifts its lexeme reference, so it points at the lexemes rows
			// copied just above.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s)                                 select %7$s | %8$s.%1$s.id, %9$d, %8$s.%1$s.id, %7$s | %8$s.%1$s.%4$s, %8$s.%1$s.%5$s, %8$s.%1$s.%6$s                                 from %8$s.%1$s", new Object[] {
				"lexeme_verse_info",
				"component_product_id",
				"component_rowid",
				"lexeme",
				"verse",
				"subsection",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s)                                 select %6$s | %7$s.%1$s.id, %8$d, %7$s.%1$s.id, %7$s.%1$s.%4$s, %7$s.%1$s.%5$s                                 from %7$s.%1$s", new Object[] {
				"parsings",
				"component_product_id",
				"component_rowid",
				"code",
				"description",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			// table_of_contents takes its anchor reference column from the
			// anchors/table_of_contents pair.
			TableRegistry model2 = ContentDatabase.DataModel();
			String anchorColumn = model2.findOrBuildPair("anchors", "table_of_contents").primarySortColumn;

			// A null parent_id stays null instead of being shifted, while a present one is
			// shifted, so each entry keeps its parent within this component.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s)                                 select %12$s | %13$s.%1$s.id, %14$d, %13$s.%1$s.id, case when %13$s.%1$s.%4$s is null then null else %12$s | %13$s.%1$s.%4$s end,                                 %13$s.%1$s.%5$s, %12$s | %13$s.%1$s.%6$s, %13$s.%1$s.%7$s, %12$s | %13$s.%1$s.%8$s, %13$s.%1$s.%9$s,                                 %13$s.%1$s.%10$s, %12$s | %13$s.%1$s.%11$s                                 from %13$s.%1$s", new Object[] {
				"table_of_contents",
				"component_product_id",
				"component_rowid",
				"parent_id",
				"title",
				"spine_item_id",
				"spine_item_offset",
				"block_id",
				"word_id",
				"word_count",
				anchorColumn,
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			if (active)
			{
				// Verses of non-default volumes that this component also covers are dropped
				complete &= database.Execute(String.format("delete from %1$s where %2$s in (select %2$s from %3$s.%4$s)                                     and (select %5$s from %6$s where %7$s = %1$s.%8$s) = 0", new Object[] {
					"vc_verses",
					"book",
					"comp_db",
					"vc_books",
					"default_volume",
					"components",
					"product_id",
					"component_product_id"
				}));

				// Orphans are pruned in order: chapters without remaining verses first, then books
				// without remaining chapters, so books emptied by the chapter pass are also
				// removed.
				complete &= database.Execute(String.format("delete from %1$s where id not in (select %2$s from %3$s)", new Object[] {
					"vc_chapters",
					"vc_chapter_id",
					"vc_verses"
				})) & database.Execute(String.format("delete from %1$s where id not in (select %2$s from %3$s)", new Object[] {
					"vc_books",
					"vc_book_id",
					"vc_chapters"
				}));
			}

			// tmp_existing_books lists the book/chapter pairs this component must not add; it
			// stays empty for a default volume, so nothing is filtered then, and it is dropped at
			// the end of the verse statements below.
			complete &= database.Execute(String.format("create table %1$s (%2$s integer, %3$s integer)", new Object[] {
				"tmp_existing_books",
				"book",
				"chapter"
			}));

			if (!active)
			{
				// For a non-default volume it is filled with every book and chapter that already
				// has verses from a default-volume component, and the book, chapter and verse
				// inserts below skip those pairs.
				complete &= database.Execute(String.format("insert into %1$s (%2$s, %3$s)                                     select distinct %4$s, %5$s from %6$s                                     left join %7$s on %7$s.%8$s = %6$s.%9$s                                     where %7$s.%10$s = 1", new Object[] {
					"tmp_existing_books",
					"book",
					"chapter",
					"book",
					"chapter",
					"vc_verses",
					"components",
					"product_id",
					"component_product_id",
					"default_volume"
				}));
			}

			// A book is added only if it is neither listed in tmp_existing_books nor already in
			// main; spine_item_id and block_id are shifted, offsets and word ids are not.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s)                                 select %7$s | %8$s.%1$s.id, %8$s.%1$s.%2$s,                                 %7$s | %8$s.%1$s.%3$s, %8$s.%1$s.%4$s, %7$s | %8$s.%1$s.%5$s, %8$s.%1$s.%6$s                                 from %8$s.%1$s                                 where %8$s.%1$s.%2$s not in (select %9$s from %10$s)                                 and %8$s.%1$s.%2$s not in (select %2$s from %1$s)", new Object[] {
				"vc_books",
				"book",
				"spine_item_id",
				"spine_item_offset",
				"block_id",
				"word_id",
				orderExpr,
				"comp_db",
				"book",
				"tmp_existing_books"
			}));

			// A chapter's vc_book_id comes from joining main vc_books on the shifted comp_db book
			// id. When that book was skipped above, the join yields null, and the update that
			// follows fills it with the main vc_books row for the same book whose spine item
			// belongs to a spine with the same name. Chapters that already exist or are blocked
			// are not inserted.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s)                                 select %9$s | %10$s.%1$s.id, %10$s.%1$s.%2$s, %10$s.%1$s.%3$s,                                 %9$s | %10$s.%1$s.%4$s, %10$s.%1$s.%5$s, %9$s | %10$s.%1$s.%6$s, %10$s.%1$s.%7$s, %11$s.id                                 from %10$s.%1$s                                 left join %11$s on %11$s.id = %9$s | %1$s.%8$s                                 where not exists (select id from %1$s where %2$s = %10$s.%1$s.%2$s and %3$s = %10$s.%1$s.%3$s)                                 and not exists (select rowid from %12$s where %13$s = %10$s.%1$s.%2$s and %14$s = %10$s.%1$s.%3$s)", new Object[] {
				"vc_chapters",
				"book",
				"chapter",
				"spine_item_id",
				"spine_item_offset",
				"block_id",
				"word_id",
				"vc_book_id",
				orderExpr,
				"comp_db",
				"vc_books",
				"tmp_existing_books",
				"book",
				"chapter"
			})) & database.Execute(String.format("update %1$s set %2$s =                                 (select id from %3$s where %4$s = %1$s.%4$s and                                 (select %5$s from %6$s left join %7$s on %7$s.id = %6$s.%8$s where %6$s.id = %3$s.%9$s) =                                 (select %5$s from %6$s left join %7$s on %7$s.id = %6$s.%8$s where %6$s.id = %1$s.%9$s))                                where %2$s is null", new Object[] {
				"vc_chapters",
				"vc_book_id",
				"vc_books",
				"book",
				"name",
				"spine_items",
				"spines",
				SpineItem.getDefaultName(),
				"spine_item_id"
			}));

			// Verses follow the same pattern: the shifted vc_chapter_id is looked up in main, and
			// a null left by a skipped chapter is filled by matching book, chapter and spine name.
			// The temporary table is dropped only after the verse insert has used it as a filter.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s)                                 select %12$s | %13$s.%1$s.id, %14$d, %13$s.%1$s.id, %13$s.%1$s.%4$s, %13$s.%1$s.%5$s, %13$s.%1$s.%6$s,                                 %12$s | %13$s.%1$s.%7$s, %13$s.%1$s.%8$s, %12$s | %13$s.%1$s.%9$s, %13$s.%1$s.%10$s, %15$s.id                                 from %13$s.%1$s                                 left join %15$s on %15$s.id = %12$s | %13$s.%1$s.%11$s                                 where not exists (select rowid from %16$s where %17$s = %13$s.%1$s.%4$s and %18$s = %13$s.%1$s.%5$s)", new Object[] {
				"vc_verses",
				"component_product_id",
				"component_rowid",
				"book",
				"chapter",
				"verse",
				"spine_item_id",
				"spine_item_offset",
				"block_id",
				"word_id",
				"vc_chapter_id",
				orderExpr,
				"comp_db",
				Long.valueOf(id),
				"vc_chapters",
				"tmp_existing_books",
				"book",
				"chapter"
			})) & database.Execute(String.format("update %1$s set %2$s =                                 (select id from %3$s where %4$s = %1$s.%4$s and %5$s = %1$s.%5$s and                                 (select %6$s from %7$s left join %8$s on %7$s.%9$s = %8$s.id where %7$s.id = %3$s.%10$s) =                                 (select %6$s from %7$s left join %8$s on %7$s.%9$s = %8$s.id where %7$s.id = %1$s.%10$s))                                 where %2$s is null", new Object[] {
				"vc_verses",
				"vc_chapter_id",
				"vc_chapters",
				"book",
				"chapter",
				"name",
				"spine_items",
				"spines",
				SpineItem.getDefaultName(),
				"spine_item_id"
			})) & database.Execute(String.format("drop table %1$s", new Object[] {
				"tmp_existing_books"
			}));

			// component_books records each distinct book and chapter of comp_db's chapters under
			// the product id, including pairs that the filters above kept out of vc_chapters.
			complete &= database.Execute(String.format("insert into %1$s (%2$s, %3$s, %4$s) select distinct %5$d, %6$s, %7$s from %8$s.%9$s", new Object[] {
				"component_books",
				"component_product_id",
				"book",
				"chapter",
				Long.valueOf(id),
				"book",
				"chapter",
				"comp_db",
				"vc_chapters"
			}));

			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s)                                 select %5$s | %6$s.%1$s.id, %7$d, %6$s.%1$s.id, %6$s.%1$s.%4$s                                 from %6$s.%1$s", new Object[] {
				"rc_content",
				"component_product_id",
				"component_rowid",
				"content_class",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s)                                 select %12$s | %13$s.%1$s.id, %14$d, %13$s.%1$s.id, %13$s.%1$s.%4$s, %13$s.%1$s.%5$s, %12$s | %13$s.%1$s.%6$s,                                 %13$s.%1$s.%7$s, %12$s | %13$s.%1$s.%8$s, %13$s.%1$s.%9$s, %12$s | %13$s.%1$s.%10$s, %13$s.%1$s.%11$s                                 from %13$s.%1$s", new Object[] {
				"rc_content_book_refs",
				"component_product_id",
				"component_rowid",
				"caption",
				"subtitle",
				"start_spine_item_id",
				"start_spine_item_offset",
				"end_spine_item_id",
				"end_spine_item_offset",
				"block_id",
				"word_id",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s)                                 select %9$s | %10$s.%1$s.id, %11$d, %10$s.%1$s.id, %10$s.%1$s.%4$s, %9$s | %10$s.%1$s.%5$s, %9$s | %10$s.%1$s.%6$s, %9$s | %10$s.%1$s.%7$s,                                 %10$s.%1$s.%8$s                                 from %10$s.%1$s", new Object[] {
				"rc_content_media",
				"component_product_id",
				"component_rowid",
				"caption",
				"media_id",
				"thumbnail_id",
				"spine_item_id",
				"spine_item_offset",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			// Entity references are deduplicated by identifier: only identifiers missing from main
			// are copied, with shifted ids, so existing identifiers keep their current main id.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s)                                 select %3$s | %4$s.%1$s.id, %4$s.%1$s.%2$s                                 from %4$s.%1$s                                 where not exists (select id from %1$s where %2$s = %4$s.%1$s.%2$s)", new Object[] {
				"rc_entity_refs",
				"identifier",
				orderExpr,
				"comp_db"
			}));

			// rc_verse_ranges is keyed by rowid rather than id; the mapping table below records
			// its product and original rowid.
			complete &= database.Execute(String.format("insert into %1$s (rowid, %2$s, %3$s)                                 select %4$s | %5$s.%1$s.rowid, %5$s.%1$s.%2$s, %5$s.%1$s.%3$s                                 from %5$s.%1$s", new Object[] {
				"rc_verse_ranges",
				"start",
				"end",
				orderExpr,
				"comp_db"
			}));

			// The mapping row's rowid is the shifted range rowid, component_product_id is the
			// product id, and component_rowid is the source rowid.
			complete &= database.Execute(String.format("insert into %1$s (rowid, %2$s, %3$s)                                 select %4$s | %5$s.%6$s.rowid, %7$d, %5$s.%6$s.rowid                                 FROM %5$s.%6$s", new Object[] {
				"rc_verse_range_mapping",
				"component_product_id",
				"component_rowid",
				orderExpr,
				"comp_db",
				"rc_verse_ranges",
				Long.valueOf(id)
			}));

			// Identifiers already present were not copied, so this link's entity column cannot
			// simply be shifted; the existing identifier join resolves it, and only the id and
			// content column are shifted.
			SortSpec spec1 = ContentDatabase.DataModel().findOrBuildPair("rc_content", "rc_entity_refs");

			// Entity references point at the main database's rows with the same identifier
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s)                                 select %4$s | %5$s.%1$s.id, %4$s | %5$s.%1$s.%2$s, main.%6$s.id                                 from %5$s.%1$s                                 left join %5$s.%6$s on %5$s.%6$s.id = %5$s.%1$s.%3$s                                 left join main.%6$s on main.%6$s.%7$s = %5$s.%6$s.%7$s", new Object[] {
				spec1.name,
				spec1.primarySortColumn,
				spec1.secondarySortColumn,
				orderExpr,
				"comp_db",
				"rc_entity_refs",
				"identifier"
			}));

			SortSpec spec2 = ContentDatabase.DataModel().findOrBuildPair("rc_content", "rc_verse_ranges");

			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s)                                 select %4$s | %5$s.%1$s.id, %4$s | %5$s.%1$s.%2$s, %4$s | %5$s.%1$s.%3$s                                 from %5$s.%1$s", new Object[] {
				spec2.name,
				spec2.primarySortColumn,
				spec2.secondarySortColumn,
				orderExpr,
				"comp_db"
			}));

			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s)                                 select %5$s | %6$s.%1$s.id, %7$d, %6$s.%1$s.id, %6$s.%1$s.%4$s                                 from %6$s.%1$s", new Object[] {
				"rc_xref_groups",
				"component_product_id",
				"component_rowid",
				"caption",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			TableRegistry model3 = ContentDatabase.DataModel();
			// rc_vlink_refs takes its verse-range reference column from the pair with
			// rc_verse_ranges, and that column is shifted like block_id.
			String rangeColumn = model3.findOrBuildPair("rc_vlink_refs", "rc_verse_ranges").primarySortColumn;

			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s)                                 select %7$s | %8$s.%1$s.id, %9$d, %8$s.%1$s.id, %7$s | %8$s.%1$s.%4$s, %8$s.%1$s.%5$s, %7$s | %8$s.%1$s.%6$s                                 from %8$s.%1$s", new Object[] {
				"rc_vlink_refs",
				"component_product_id",
				"component_rowid",
				"block_id",
				"word_id",
				rangeColumn,
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			SortSpec spec3 = ContentDatabase.DataModel().findOrBuildPair("rc_xref_groups", "rc_verse_ranges");

			// The link between cross-reference groups and verse ranges shifts both reference
			// columns, matching the shifted ids copied above.
			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s)                                 select %4$s | %5$s.%1$s.id, %4$s | %5$s.%1$s.%2$s, %4$s | %5$s.%1$s.%3$s                                 from %5$s.%1$s", new Object[] {
				spec3.name,
				spec3.primarySortColumn,
				spec3.secondarySortColumn,
				orderExpr,
				"comp_db"
			}));

			TableRegistry model4 = ContentDatabase.DataModel();
			// pages takes its anchor reference column from the anchors/pages pair; the page number
			// is copied unchanged.
			String pageAnchorColumn = model4.findOrBuildPair("anchors", "pages").primarySortColumn;

			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s)                                 select %6$s | %7$s.%1$s.id, %8$d, %7$s.%1$s.id, %7$s.%1$s.%4$s, %6$s | %7$s.%1$s.%5$s                                 from %7$s.%1$s", new Object[] {
				"pages",
				"component_product_id",
				"component_rowid",
				"page_number",
				pageAnchorColumn,
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			complete &= database.Execute(String.format("insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s)                                 select %7$s | %8$s.%1$s.id, %9$d, %8$s.%1$s.id, %8$s.%1$s.%4$s, %8$s.%1$s.%5$s, %8$s.%1$s.%6$s                                 from %8$s.%1$s", new Object[] {
				"creator_data",
				"component_product_id",
				"component_rowid",
				"creator_metadata_id",
				"property",
				"value",
				orderExpr,
				"comp_db",
				Long.valueOf(id)
			}));

			// Only resource_type metadata values that main lacks are added. Written as this &
			// complete, so the statement still runs after earlier failures.
			complete = database.Execute(String.format("insert into %1$s (%2$s, %3$s)                                 select %2$s, %3$s from %4$s.%1$s where %2$s = '%5$s' and %3$s not in (select %3$s from %1$s where key = '%5$s')", new Object[] {
				"metadata",
				"key",
				"value",
				"comp_db",
				"resource_type"
			})) & complete;

			// Logs the seconds since the merge started, formatted to two decimals, for example
			// 1.234 prints as 1.23.
			Object[] elapsedArgs = new Object[2];
			double now = new CalendarDate().toUnixSeconds();
			otLogger l = otLogger.Instance();

			elapsedArgs[0] = Long.valueOf(id);
			elapsedArgs[1] = Double.valueOf(now - timestamp);
			l.LogInfo(String.format("Adding product %d took %.2f seconds", elapsedArgs), "Book Sets");

			// The add succeeds only if the removal, the components insert and every copy statement
			// all reported success.
			result = match & complete & inserted;

			id = entry.productId;

			if (!result)
			{
				otLogger.Instance().LogError(String.format(
					"Failed to add product ID %d order %d timestamp %d to book set %d", new Object[] {
					Long.valueOf(id),
					Integer.valueOf(order),
					Long.valueOf(timestamp1),
					Long.valueOf(setId)
				}), "Book Sets");
			}

			// Canonical ordering runs only after a fully successful merge, and its failure makes
			// the result false.
			if (forceCanonicalOrder && result)
			{
				result &= BookSetManager.forceCanonicalOrder(backup);

				if (!result)
				{
					otLogger.Instance().LogError(String.format(
						"Failed to force canonical order on product ID %d in book set ID %d",
							new Object[] {Long.valueOf(id), Long.valueOf(setId)}), "Book Sets");
				}
			}
		}
		else
		{
			// Without an add phase, the result is just the removal outcome, which is true when
			// nothing was removed.
			result = match;
		}

		// The rename runs after a successful removal and merge, or after a successful removal
		// alone when nothing was added.
		if (result)
		{
			// The removal link's timestamp field serves as the product_id of the components row to
			// rename; with no positive value or no title, the rename is skipped and the result is
			// unchanged.
			long componentProductId = removal.timestamp;

			if ((componentProductId > 0) && (removal.title != null))
			{
				String query = String.format("update %1$s set %2$s = ? where %3$s = %4$d", new Object[] {
					"components",
					"volume_name",
					"product_id",
					Long.valueOf(componentProductId)
				});
				Object[] params = new Object[1];

				params[0] = removal.title;

				SqliteDatabase sqliteDatabase = backup.database;

				// The title is bound as a parameter while the product id is formatted into the
				// text; a failed update turns the result false.
				boolean updated = sqliteDatabase.executeParameterized(query, new EmptyObjectList(Object.class, params));

				result &= updated;
			}
		}

		// Boxed for the UnaryFunction caller; false means at least one executed step reported
		// failure.
		return Boolean.valueOf(result);
	}
}
