/*
 * One object serves as several callbacks, and the id fixed at construction chooses what each entry
 * point returns. The no-argument invoke_2 yields app data, named storage folders, table models for
 * Books, Chapters, Verses and other tables, or for id 25 a registry that registers and links them.
 * The two-argument invoke builds records from a row id and a connection, or steps a statement for
 * ids 18 and 22. invoke_4 tests a product's book set kind, and the one-argument invoke adds a
 * column to a table model.
 */
package unnamed;

import core.otFoundation.application.android.IoC;

public final class TableDefinitionFactory implements Callback, UnaryFunction, ValueSupplier, BiFunction2
{
	// Selects which value, table definition or entity this instance produces
	public final int id;

	public TableDefinitionFactory(final int id)
	{
		this.id = id;
	}

	@Override
	public Object invoke_2()
	{
		switch(this.id)
		{
			case 2:
				return IoC.Graph().getApplicationData();
			case 3:
				// Ids 3 to 9 each ask a folder for a named subfolder; 4 starts from the book data
				// folder and 8 from the temporary folder instead of the local one.
				return ((FileDirectory) AppServices.getAppData().GetLocalFolder()).getOrCreateDirectory(3, "libraries");
			case 4:
				return ((FileDirectory) AppServices.getBookData()).getOrCreateDirectory(3, "common");
			case 5:
				return ((FileDirectory) AppServices.getAppData().GetLocalFolder()).getOrCreateDirectory(3, "managed_data");
			case 6:
				return ((FileDirectory) AppServices.getAppData().GetLocalFolder()).getOrCreateDirectory(3, "readingplans");
			case 7:
				return ((FileDirectory) AppServices.getAppData().GetLocalFolder()).getOrCreateDirectory(3, "config");
			case 8:
				return ((FileDirectory) AppServices.getAppData().GetTemporaryFolder()).getOrCreateDirectory(3, "Logs");
			case 9:
				return ((FileDirectory) AppServices.getAppData().GetLocalFolder()).getOrCreateDirectory(3, "analytics");
			case 10:
			{
				final TableBuilder table = PathBuilderUtils.newTableModel("audio_annotations", 2, "product_id", true, 0);
				table.addColumn(1, 0, "title");
				table.addColumn(1, 0, "content");
				table.addColumn(2, 0, "created_date");
				table.addColumn(2, 0, "modified_date");
				table.addColumn(2, 0, "deleted_date");
				table.addColumn(2, 0, "annotation_type");
				table.addColumn(2, 0, "icon");
				return table;
			}
			case 11:
				return PathBuilderUtils.newTableModel("Authors", 1, "Name", true, 0);
			case 12:
			{
				final TableBuilder bookTable =
						PathBuilderUtils.newTableModel("Books", 2, "Number", true, 0);
				bookTable.addColumn(1, 0, "Name");
				bookTable.addColumn(1, 0, "ShortName");
				bookTable.addColumn(2, 0, "SortIndex");
				return bookTable;
			}
			case 14:
			{
				final TableBuilder chapterModel =
						PathBuilderUtils.newTableModel("Chapters", 2, "Number", true, 0);
				chapterModel.addColumn(2, 0, "SortIndex");
				return chapterModel;
			}
			case 16:
			{
				final TableBuilder tableBuilder = PathBuilderUtils.newTableModel("Verses", 2, "Reference", true, 0);
				tableBuilder.addColumn(2, 0, "Start");
				tableBuilder.addColumn(2, 0, "Duration");
				tableBuilder.addColumn(2, 0, "SortIndex");
				return tableBuilder;
			}
			case 20:
			{
				final TableBuilder clipTable = PathBuilderUtils.newTableModel("audio_clips", 2, "start_time", true, 0);
				clipTable.addColumn(2, 0, "end_time");
				return clipTable;
			}
			case 25:
			{
				final TableRegistry registry = new TableRegistry();
				// Tables with no parent link (authors, metadata, narrators, timed positions) are
				// registered first.
				registry.registerTable((TableBuilder) AudioAuthorRecord.schema.get());
				registry.registerTable((TableBuilder) MetadataRecord.CREATOR.get());
				registry.registerTable((TableBuilder) NarratorRecord.factory.get());
				registry.registerTable((TableBuilder) TimedPosition.tableModelSupplier.get());
				final TableBuilder books = (TableBuilder) BibleBookRecord.factory.get();
				final TableBuilder chapters = (TableBuilder) ChapterRecord.CHAPTER_FACTORY.get();
				final TableBuilder verses = (TableBuilder) AudioVerseRecord.cache.get();
				registry.registerTable(books);
				// Chapters are linked to books, and verses to chapters, before each is registered,
				// forming the Books, Chapters and Verses chain that BibleVerseStore looks up with
				// findOrBuildPair.
				chapters.linkDefault(books);
				registry.registerTable(chapters);
				verses.linkDefault(chapters);
				registry.registerTable(verses);
				// Tracks are linked to authors and narrators, timed positions and verses are
				// linked to tracks, and only then are tracks registered.
				final TableBuilder tracks = (TableBuilder) TracksTable.factory.get();
				tracks.linkWithOptions((TableBuilder) AudioAuthorRecord.schema.get(), 0, false, 0);
				tracks.linkWithOptions((TableBuilder) NarratorRecord.factory.get(), 0, false, 0);
				((TableBuilder) TimedPosition.tableModelSupplier.get()).linkDefault(tracks);
				verses.linkDefault(tracks);
				registry.registerTable(tracks);
				return registry;
			}
			case 27:
			{
				final TableBuilder metadataTable = PathBuilderUtils.newTableModel("Metadata", 1, "Key", true, 0);
				metadataTable.addColumn(1, 0, "Value");
				return metadataTable;
			}
			default:
				// Every id without its own case in this method yields the Narrators model.
				return PathBuilderUtils.newTableModel("Narrators", 1, "Name", true, 0);
		}
	}

	@Override
	public Object invoke(final Object a, final Object b)
	{
		switch(this.id)
		{
			case 13:
				// Argument order depends on id: 13, 15, 19, 23, 24 and 26 take the connection
				// first and the row id second, while 17, 21 and the default take the row id first.
				return new ChapterRecord((Long) b, (DatabaseConnection) a);
			case 15:
				return new AudioVerseRecord((Long) b, (DatabaseConnection) a);
			case 17:
				return new AudioVerseRecord((Long) a, (DatabaseConnection) b);
			case 18:
			{
				final MarkerSource cursor = (MarkerSource) b;
				// Ids 18 and 22 treat the second argument as a statement and return whether
				// stepping it succeeds, or false for null; BibleVerseStore.containsLocation uses
				// 18 as an existence test.
				return cursor != null && ((SqlStatement) cursor).step();
			}
			case 19:
				return new BibleBookRecord((Long) b, (DatabaseConnection) a);
			case 21:
				return new TracksTable((Long) a, (DatabaseConnection) b);
			case 22:
			{
				final MarkerSource cursor = (MarkerSource) b;
				return cursor != null && ((SqlStatement) cursor).step();
			}
			case 23:
				return new NarratorRecord((Long) b, (DatabaseConnection) a);
			case 24:
				return new TracksTable((Long) b, (DatabaseConnection) a);
			case 26:
				return new AudioAuthorRecord((Long) b, (DatabaseConnection) a);
			default:
				return new MetadataRecord((Long) a, (DatabaseConnection) b);
		}
	}

	@Override
	public Object invoke_4(final Object a)
	{
		// True only when the product's book set kind equals 8.
		return ((LibraryProduct) a).getBookSetKind() == 8;
	}

	@Override
	public void invoke(final Object table)
	{
		// The argument is the table model whose level this runs in.
		((TableBuilder) table).addColumn(2, 0, "set_volume_id");
	}
}
