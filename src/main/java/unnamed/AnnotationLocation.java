/*
 * Wraps one row of the annotation_locations table and turns its columns into reading locations. It
 * also keeps the row's stored start and end phrases current. A row can hold a word position
 * (block_hash plus word index) and a verse position (book, chapter, verse). The getters build a
 * word location when a hash is present and set the verse on it, or else return the verse alone.
 * getMatchingLocations spreads one word location over every block that shares the row's hash.
 * refreshPhrases reads the text at the stored word range and writes it back inside a transaction,
 * using the schema that TableModel builds once into the static tableModel.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.logging.otLogger;

import java.util.ArrayList;
import java.util.Iterator;

public final class AnnotationLocation extends ManagedDataObject
{
	/**
	 * Built on the first TableModel call and reused afterwards. TableName, and so every
	 * constructor, goes through it.
	 */
	public static TableBuilder tableModel;
	public final AnnotationManager session;
	/**
	 * Set by the first getBeginLocation call that finds a hash or a positive book_begin. While it
	 * stays null, the columns are read again on each call.
	 */
	public ReadingLocation beginLocationCache;
	/**
	 * When non-null, its value is what GetProductId returns, ahead of both id columns.
	 */
	public LongValue volume;
	
	/**
	 * A null manager passes a null data context to ManagedDataObject and leaves session null. The
	 * TableName call here builds the shared schema on first construction.
	 */
	public AnnotationLocation(long row, AnnotationManager manager)
	{
		super(row, AnnotationLocation.TableName(),
					manager != null ? manager.GetManagedDataContext() : null);
		
		session = manager;
		beginLocationCache = null;
		volume = null;
	}
	public final ReadingLocation getBeginLocation()
	{
		// The word part is built first, then the verse part; with both present, the verse is
		// stored on the word location. Example: block_hash set, word_index_begin 12, book_begin
		// 40, chapter_begin 5, verse_begin 3 gives a word location at offset 12 with verse 40/5/3
		// set on it.
		if(beginLocationCache == null)
		{
			final int bookBegin = (int)super.getInt64AtColumnNamed("book_begin");
			final int chapterBegin = (int)super.getInt64AtColumnNamed("chapter_begin");
			final int verseBegin = (int)super.getInt64AtColumnNamed("verse_begin");

			final OtString blockHash = super.getStringAtColumnNamed("block_hash");
			final long wordBegin = super.getInt64AtColumnNamed("word_index_begin");
			
			// An empty hash counts as absent, the same as null.
			if(blockHash != null && blockHash.value.length() > 0)
			{
				final long productId = GetProductId();
				
				otEPubWordLocation start = new otEPubWordLocation(productId);
				start.offset = wordBegin;
				start.hash = blockHash;
				beginLocationCache = start;
			}
			
			// Only book_begin is tested here, so chapter and verse may be zero, unlike
			// hasVerseBegin, which requires all three to be positive.
			if(bookBegin > 0)
			{
				otVerseLocation beginVerse = new otVerseLocation(bookBegin, chapterBegin, verseBegin);

				if(beginLocationCache == null)
				{
					beginLocationCache = beginVerse;
				}
				else
				{
					beginLocationCache.setVerseLocation(beginVerse);
				}
			}
		}

		return beginLocationCache;
	}
	/**
	 * Follows getBeginLocation using the _end columns, but builds a new object on every call
	 * rather than caching. Returns null when there is no hash and book_end is not positive.
	 */
	public final ReadingLocation getEndLocation()
	{
		final OtString blockHash = super.getStringAtColumnNamed("block_hash");
		final long wordEnd = super.getInt64AtColumnNamed("word_index_end");
		
		otEPubWordLocation start = null;
		
		if(blockHash != null && blockHash.value.length() > 0)
		{
			final long productId = GetProductId();
			start = new otEPubWordLocation(productId);
			start.offset = wordEnd;
			start.hash = blockHash;
		}
				
		final int bookEnd = (int)super.getInt64AtColumnNamed("book_end");
		if(bookEnd > 0)
		{
			final int chapterEnd = (int)super.getInt64AtColumnNamed("chapter_end");
			final int verseEnd = (int)super.getInt64AtColumnNamed("verse_end");

			otVerseLocation endVerse = new otVerseLocation(bookEnd, chapterEnd, verseEnd);
		
			// Without a word part the verse alone is returned; otherwise the verse is set on the
			// word location returned below.
			if(start == null)
			{
				return endVerse;
			}
			else
			{
				start.setVerseLocation(endVerse);
			}
		}
		
		return start;
	}

	/**
	 * True only when book, chapter and verse begin are all positive. A row with book_begin 40 and
	 * verse_begin 0 reports false even though getBeginLocation builds a verse for it.
	 */
	public final boolean hasVerseBegin()
	{
		return super.getInt64AtColumnNamed("book_begin") > 0
				&& super.getInt64AtColumnNamed("chapter_begin") > 0
				&& super.getInt64AtColumnNamed("verse_begin") > 0;
	}
	
	/**
	 * Order of preference: the volume field, then a non-zero set_volume_id, then product_id.
	 * Example: set_volume_id 0 and product_id 77 returns 77.
	 */
	public final long GetProductId()
	{
		if(volume == null)
		{			
			final long placeholderId = super.getInt64AtColumnNamed("set_volume_id");
			if(placeholderId != 0) return placeholderId;
			
			return super.getInt64AtColumnNamed("product_id");
		}
		return volume.value;
	}

	/**
	 * Returns an empty array for a null location. It returns a one-element array holding the given
	 * location when the row has no hash, the location has no word part, there is no document
	 * index, blockCache is off, or at most one block has that hash.
	 */
	public final IndexedSequence getMatchingLocations(ReadingLocation location)
	{
		if(location == null)
		{
			return new ObjectArray(ReadingLocation.class, 0);
		}
		
		final OtString blockHash = super.getStringAtColumnNamed("block_hash");
		otEPubWordLocation word = location.getWordLocation();
		
		if(blockHash == null || blockHash.value.length() == 0 || word == null)
		{
			return new ObjectArray(ReadingLocation.class, new ReadingLocation[] { location }, 1, false);
		}
		else
		{
			final String hash = blockHash.value;
			Book info = otLibrary.getInstance().getDocumentInfo(GetProductId());
			BlockRepository database = info == null ? null : info.getDocumentIndex();
			
			// Lookups by hash happen only when the document index reports its block cache as
			// enabled.
			if(database == null || !(Boolean)database.blockCache.get())
			{
				return new ObjectArray(ReadingLocation.class, new ReadingLocation[] { location }, 1, false);
			}
			else
			{
				SqlRowFactory blockSchema = SpineBlock.BLOCK_QUERY;
				// Produces the clause "hash = ?", with the row's hash bound as the single
				// argument.
				String where = String.format("%1$s = ?", "hash");
				ObjectArray arguments = new ObjectArray(Object.class, new Object[] { hash });
				TextRunIterable result = ((DatabaseConnection)database.database).Query("blocks", where, arguments);
				
				// load every block that shares this hash
				ObjectList2 blocks = new ObjectList2(SpineBlock.class);
				// The query result is read as a list of longs, and each one is passed to getBlock
				// to load that block.
				for(int i = 0; i < ((LongArrayList)result).size; i++)
				{
					blocks.addItem(database.getBlock(((LongArrayList)result).values[i]));
				}
				
				ArrayList matches = blocks.items;
				
				if(matches.size() <= 1)
				{
					return new ObjectArray(ReadingLocation.class, new ReadingLocation[] { location }, 1, false);
				}
				else
				{
					// Each copy keeps the caller's productId and word offset and swaps in only the
					// object id of one block. The same word position is therefore reported in
					// every block that shares the hash.
					ObjectList2 asLocations = new ObjectList2(ReadingLocation.class);
					
					Iterator iterator = matches.iterator();
					while(iterator.hasNext())
					{
						otEPubWordLocation newLocation;
						
						SpineBlock item = (SpineBlock)iterator.next();
						
						newLocation = otEPubWordLocation.create(location.productId,
																item.GetObjectId(),
																word.offset);

						asLocations.addItem(newLocation);
					}
					
					return asLocations;
				}
			}
		}
	}

	//refreshing the start phrase and end phrase of an annotation.
	public static boolean refreshPhrases(long referenceId, boolean updatedAssociatedAnnotation)
	{
		// Works in two passes: the phrases are read from the book before the transaction opens,
		// then the row is checked again and written inside it. volumeId stays -1 if the row is not
		// found in the first pass.
		long volumeId = -1;
		OtString startPhrase = null;
		OtString endPhrase = null;
	
		if(AnnotationManager.getInstance().GetManagedDataContext().isObjectAvailable(referenceId, AnnotationLocation.TableName(), false))
		{
			AnnotationLocation annotationLocation = new AnnotationLocation(referenceId, AnnotationManager.getInstance());
		
			volumeId = annotationLocation.GetProductId();
			otLibrary library = otLibrary.getInstance();
	
			Book info = library.getDocumentInfo(volumeId);
			BlockRepository database = info != null ? info.getDocumentIndex() : null;
			
			// A row without a block_hash has no block to look up.
			final OtString blockHash = annotationLocation.getStringAtColumnNamed("block_hash");
			// With no document index or no stored hash, block stays null, no phrases are read, and
			// both phrases stay null.
			SpineBlock block = database != null && blockHash != null ? database.findBlockByHash(
				blockHash.value) : null;
			
			if(block != null)
			{
				long blockId = block.GetObjectId();
				
				// Both endpoints are placed in the same block and differ only in word index.
				otEPubWordLocation lfBegin = otEPubWordLocation.create(volumeId,
																	blockId,
																	annotationLocation.getInt64AtColumnNamed(
																		"word_index_begin"));
				
				otEPubWordLocation lfEnd = otEPubWordLocation.create(volumeId,
																	blockId,
																	annotationLocation.getInt64AtColumnNamed(
																							"word_index_end"));

				startPhrase = LocationText.create(volumeId, lfBegin).getText();
				endPhrase = LocationText.create(volumeId, lfEnd).getText();
			}
		}
		
		boolean result = false;

		// Everything up to endTransaction runs inside one transaction on the annotation data
		// context.
		AnnotationManager.getInstance().GetManagedDataContext().beginTransaction();
		
		// Existence is checked again inside the transaction, so the write happens only if the row
		// exists at that point.
		if(AnnotationManager.getInstance().GetManagedDataContext().isObjectAvailable(referenceId, AnnotationLocation.TableName(), false))
		{
			AnnotationLocation annotationLocation = new AnnotationLocation(referenceId, AnnotationManager.getInstance());

			// Both phrases must have been read. Each is cut by truncatePhrase before storing, and
			// result becomes whatever Save returns.
			if(startPhrase != null && endPhrase != null)
			{
				annotationLocation.putStringAtColumnNamed("start_phrase", truncatePhrase(startPhrase));
				annotationLocation.putStringAtColumnNamed("end_phrase", truncatePhrase(endPhrase));
				result = annotationLocation.Save();
			}
			
			// When no phrases were saved, the row is stamped with the product's build timestamp in
			// both product_timestamp and invalid_recovery. result stays false, so the caller still
			// sees failure.
			if(!result)
			{
				LibraryProduct product = otLibrary.getInstance().getDocument(volumeId);
				if(product != null)
				{
					annotationLocation.putInt64AtColumnNamed("product_timestamp", product.getBuildTimestamp());
					annotationLocation.putInt64AtColumnNamed("invalid_recovery", product.getBuildTimestamp());
					annotationLocation.Save();
				}
			}
			
			// Only the first associated Annotation, if any, has its location summary refreshed.
			if(updatedAssociatedAnnotation)
			{
				Annotation annotation = null;
				AnnotationManager session = annotationLocation.session;
				ElementList annotations = session.GetAssociatedObjectIds(annotationLocation, Annotation.TableName(), 0);
				if(annotations != null && annotations.items.size() > 0)
				{
					LongValue annotationObject = (LongValue)annotations.getItem(0);
					annotation = new Annotation(annotationObject.value, session);
				}
			
				if(annotation != null) annotation.updateLocationSummary();
			}
		}
		
		// True only when both phrases were written and that Save succeeded.
		AnnotationManager.getInstance().GetManagedDataContext().endTransaction();
		return result;
	}
	/**
	 * Phrases of up to 127 characters come back unchanged as the same object. Longer ones are
	 * split on spaces, and the first word is always kept. Each later word is appended with a space
	 * only if the result stays under 127. Example: at 120 characters, the word "ab" gives
	 * 120+1+2=123 and is kept, while a 7-letter word would give 128 and be left out.
	 */
	public static OtString truncatePhrase(OtString phrase)
	{
		//phrases longer than 127 characters are cut back to whole words.
		final String value = phrase.value;
		if(value.length() <= 127) return phrase;
		final int n = value.length();
		otLogger.Instance().LogInfo(OtString.format("Phrase too long: %s", value));

		MutableText string = new MutableText();
		ObjectList components = phrase.splitByChar((char)32);
		
		int m = components.items.size();

		for(int i = 0; i < m; i++)
		{
			OtString token = (OtString)components.getItem(i);			
			if(i == 0)
			{
				string.appendOTString(token);
			}
			else
			{
				int j = string.buffer.length() + 1 + token.value.length();

				if(j < 127)
					string.appendFormat(" %s", token.value);
			}
		}

		// Logs the original and new lengths, then the new text.
		otLogger.Instance().LogInfo(OtString.format("Truncated phrase from length: %d to length: %d", Integer.valueOf(n), Integer.valueOf(string.buffer.length())));
		otLogger.Instance().LogInfo(OtString.format("Phrase is now: %s", string.buffer.toString()));


		return new OtString(string);
	}

	/**
	 * Built once and cached in tableModel. Each attachSqlColumn call returns the column object
	 * that the following lines fill in, so each block configures the next column. The last column
	 * is added with addColumn directly.
	 */
	public static TableBuilder TableModel()
	{
		if(tableModel == null)
		{
			tableModel = new TableBuilder("annotation_locations", true);

			SqlColumn column = new SqlColumn();
			column.columnName = "book_begin";
			column.indexed = true;
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "chapter_begin";
			column.indexed = true;
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "verse_begin";
			column.indexed = true;
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "book_end";
			column.indexed = true;
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "chapter_end";
			column.indexed = true;
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "verse_end";
			column.indexed = true;
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "versification";
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "product_id";
			column.indexed = true;
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "product_timestamp";
			column.indexed = true;
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "block_hash";
			column.indexed = true;
			column.sqlType = 1;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "word_index_begin";
			column.indexed = true;
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "word_index_end";
			column.indexed = true;
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			// location_index is the one column here given a default value, 0.
			column.columnName = "location_index";
			column.setLongValue(0L);
			column.indexed = false;
			column.sqlType = 2;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "start_phrase";
			column.sqlType = 1;
			column.indexed = false;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "end_phrase";
			column.sqlType = 1;
			column.indexed = false;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			column.columnName = "total_word_span";
			column.sqlType = 2;
			column.indexed = false;
			column.nullable = true;
			column.unique = false;
			column = PathBuilderUtils.attachSqlColumn(tableModel, column);
			// invalid_recovery and product_timestamp are the columns refreshPhrases stamps when
			// phrases cannot be saved.
			column.columnName = "invalid_recovery";
			column.sqlType = 2;
			column.indexed = false;
			column.nullable = true;
			column.unique = false;
			tableModel.addColumn(column);

			tableModel.runInLevel(2, new TableDefinitionFactory(0x0));
		}

		return tableModel;
	}
	/**
	 * Calling this builds the schema if it is not built yet.
	 */
	public static OtString TableName()
	{
		return TableModel().GetTableName();
	}

}
