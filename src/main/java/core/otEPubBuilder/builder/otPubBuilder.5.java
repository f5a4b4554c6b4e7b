package core.otEPubBuilder.builder;

import core.otBook.location.otEPubWordLocation;
import core.otEPubBuilder.docBuilder.BuildMessageLog;
import core.otEPubBuilder.docBuilder.InvertedIndexSearchFileBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;
import unnamed.ComparableObject;
import unnamed.AbstractFile;
import unnamed.DisposableHandle2;
import unnamed.TypedMap;
import unnamed.MediaDescriptor2;
import unnamed.IndexedSequence;
import unnamed.SourceBackedSettings;
import unnamed.ItemList;
import unnamed.BookProduct;
import unnamed.SqliteDatabase2;
import unnamed.Book;
import unnamed.BookMetadata;
import unnamed.ObjectList;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.DatabaseStore;
import unnamed.DataStore2;
import unnamed.SqliteRowReader;
import unnamed.Publication;
import unnamed.ByteStore2;
import unnamed.OtString;
import unnamed.FileEntry2;
import unnamed.BufferedEncryptingWriter;
import unnamed.FileDirectory;
import unnamed.MediaDescriptor;

public class otPubBuilder extends ComparableObject
{

	private OtString mCurrentEpubName;

	private BuildMessageLog mDocBuilderBuildMessageLog = null;

	private TypedMap mNewItemsToAddToManifest = new TypedMap(MediaDescriptor.class);

	private otEPubBuilderDelegate mDelegate = null;

	public void EncryptImage(DatabaseStore location, ByteStore2 key) {
		
		// The whole file is read into memory and the file is closed before it is reopened for
		// writing. Opening it write-only first would overwrite the contents before they were read.
		AbstractFile file = AbstractFile.CreateInstance();
		try {
			file.SetFileReference(location);
			ByteStore2 contents = file.FileContents();
	
			file.Close();
			file.Dispose();
	
			file = AbstractFile.CreateInstance();
	
			file.SetFileReference(location);
	
			BufferedEncryptingWriter ew = new BufferedEncryptingWriter(file, key, 3);
			try {
				ew.OpenWriteOnly();
				ew.Write(contents.bytes, contents.length, 0);
			}
			finally {
				ew.Dispose();
			}
		}
		finally {
			if(file != null) {
				file.Dispose();
			}
		}
	}

	/**
	 * Under a minute, the seconds are printed with %f: 1500 gives "1.500000 secs". From a minute
	 * on, it prints minutes and seconds with no zero padding: 125000 gives "2:5".
	 */
	public MutableText FormattedTime(long millisecs) {
		
		double seconds = millisecs / 1000.0;
		if(seconds < 60.0)
			return MutableText.format("%1$f secs", seconds);

		long totalSeconds = millisecs / 1000;
		long minutes = totalSeconds / 60;
		long remainingSeconds = totalSeconds % 60;

		return MutableText.format("%1$d:%2$d", minutes, remainingSeconds);
	}

	public OtString GetCurrentEpubName() {
	
		return mCurrentEpubName;
	}

	public SqliteDatabase2 IndexDatabaseWithName(DataStore2 bookStore, String indexName) {
		
		// Index files always go under OEBPS/indexes/, and each one is recorded for the manifest so
		// the packaged ePub lists it.
		FileDirectory indexDirectory = ((FileDirectory)bookStore).getOrCreateDirectory(3, "OEBPS/indexes/");
		FileEntry2 file = indexDirectory.openFile(2, indexName);
		
		SqliteDatabase2 indexDb = new SqliteDatabase2();

		// The journal mode is set to DELETE so no separate WAL or SHM files are left beside the
		// database in the package. Failing to open or to set the mode both abort the build.
		if((indexDb.Open(file, 2) != 0) || indexDb.executeStatement("PRAGMA journal_mode=DELETE", null) == false) {
			MutableText sb = new MutableText("could not create ");
			sb.appendString(indexName);
			sb.appendFormat(" in %s", indexDirectory.dir.getPath());
			throw new otEPubBuilderException(sb.buffer.toString());
		}
		// For "VerseIndex.sqlite" this gives id "otIndex_VerseIndex.sqlite" and href
		// "/OEBPS/indexes/VerseIndex.sqlite". Entries are keyed by id, so opening the same name
		// twice replaces the earlier manifest entry.
		String identificationStr = String.format("otIndex_%1$s", indexName);
		String propStr = String.format("/%1$s%2$s", "OEBPS/indexes/", indexName);
		MediaDescriptor2 mi = new MediaDescriptor2(identificationStr, propStr, "application/x-sqlite3");
		mNewItemsToAddToManifest.put(identificationStr, mi);

		return indexDb;
	}

	/**
	 * If the book has a non-empty resource type, the book's "bible" category alone decides and the
	 * product is not consulted. Otherwise any product resource-type flag equal to "bible",
	 * ignoring case, counts.
	 */
	public boolean IsBible(BookProduct product, Book book) {
			
		if(book != null) {
			BookMetadata bookBook = book.getBook();
			IndexedSequence resourceType = null;
			if(bookBook != null)
				resourceType = bookBook.getResourceType();
			if((resourceType != null) && (resourceType.Length() > 0)) {
				return book.hasCategory("bible");
			}
		}

		if(product != null) {
			ObjectList resourceTypeFlags = product.resourceTypeFlags;
			if(resourceTypeFlags != null) {
				ArrayList<OtString> items = (ArrayList<OtString>)resourceTypeFlags.items;
				for(OtString type : items) {
					if(type.equalsWithCase("bible", false)) {
						return true;
					}	
				}
			}
		}

		return false;
	}

	/**
	 * Rewrites the verse index in canonical order, only when the book's metadata forces canonical
	 * ordering. Tables are copied out, emptied and refilled in sorted order, so the rows are
	 * stored in the new sequence.
	 */
	public void ReorderVerseIndex(DataStore2 bookStore) {
		
		Book book = Book.create(bookStore);
		BookMetadata bookInfo = book.getBook();
		boolean forceCanonical = false;
		if(bookInfo != null)
			forceCanonical = bookInfo.isCanonicalForced();
		if(!forceCanonical)
			return;

		String indexStr = String.format("OEBPS/indexes/%1$s", "VerseIndex.sqlite");
		SourceBackedSettings source = book.source;
		DatabaseStore file = source.getDocument(indexStr);
		// When the usual path is missing, any content item whose path ends in "VerseIndex.sqlite"
		// (ignoring case) is used. Matches are tried from last to first, and the first one that
		// resolves wins.
		if(file == null) {
			Publication docsDocument = book.getContent();
			if(docsDocument != null) {
				String indexRe = Pattern.quote("VerseIndex.sqlite");
				String regEx = String.format("(?i)%1$s$", indexRe);
				ObjectArray match = docsDocument.findItemsMatching(regEx);
				if(match != null) {
					for(long idx = match.length - 1; idx >= 0; idx--) {
						MediaDescriptor mi = (MediaDescriptor)match.elements[(int)idx];
						String itemPath = docsDocument.resolveItemPath(mi);
						if((file = source.getDocument(itemPath)) != null) break;
					}
				}
			}
		}

		if(file != null) {
			SqliteDatabase2 indexDb = new SqliteDatabase2();
			if(indexDb.Open(file, 2) == 0) {
				// reorder the book index
				indexDb.executeScript("CREATE TABLE tmp (file_io_location integer, book integer, block_id integer, word_in_block integer, spine_id varchar)");
				indexDb.executeStatement("INSERT INTO tmp (file_io_location, book, block_id, word_in_block, spine_id) SELECT file_io_location, book, block_id, word_in_block, spine_id FROM book_index", 
								null);
				// The book rows must be reordered before the chapters, because the chapter refill
				// below joins on the new book_index ids.
				indexDb.executeStatement("DELETE FROM book_index", null);
				OtString settrimmedSelect = OtString.format("INSERT INTO book_index (file_io_location, book, block_id, word_in_block, spine_id)                                                    SELECT file_io_location, book, block_id, word_in_block, spine_id FROM tmp ORDER BY %1$s", ForceCanonicalBookSort());
				indexDb.executeStatement(settrimmedSelect.value, 
										  null);
				indexDb.executeScript("DROP TABLE tmp");

				// reorder the chapter index
				indexDb.executeScript("CREATE TABLE tmp (book_id integer, file_io_location integer, book integer, chapter integer, block_id integer, word_in_block integer, spine_id varchar)");
				indexDb.executeStatement("INSERT INTO tmp (book_id, file_io_location, book, chapter, block_id, word_in_block, spine_id) SELECT book_id, file_io_location, book, chapter, block_id, word_in_block, spine_id FROM chapter_index",
								null);
				indexDb.executeStatement("DELETE FROM chapter_index", null);
				// The 'main' spine's chapters come first, then the new book order. The LEFT JOIN
				// leaves book_id NULL for any chapter with no matching book and spine.
				String settrimmedSelect2 = String.format("INSERT INTO chapter_index (book_id, file_io_location, book, chapter, block_id, word_in_block, spine_id)                                            SELECT book_index.id, tmp.file_io_location, tmp.book, tmp.chapter, tmp.block_id, tmp.word_in_block, tmp.spine_id                                            FROM tmp LEFT JOIN book_index ON tmp.book = book_index.book AND tmp.spine_id = book_index.spine_id                                            ORDER BY CASE WHEN tmp.spine_id = 'main' THEN 0 ELSE 1 END, book_index.id, %1$s",
						ForceCanonicalChapterSort());

				// We need to fix up the book_id values while we are at it..
				indexDb.executeStatement(settrimmedSelect2, null);
				indexDb.executeScript("DROP TABLE tmp");

				// Fix up the chapter_id values
				indexDb.executeStatement("UPDATE verse_index SET chapter_id = (SELECT id FROM chapter_index WHERE book = verse_index.book AND chapter = verse_index.chapter AND spine_id = verse_index.spine_id)", null);			

				indexDb.executeStatement("PRAGMA journal_mode=DELETE", null);
				indexDb.Close();
			}
		}
	}

	/**
	 * Each spine gets its own search file. Spine "main" gives OEBPS/indexes/search_main.otsi with
	 * manifest id "otIndex_searchindex_main". The builder shares this builder's message log.
	 */
	public InvertedIndexSearchFileBuilder SearchIndexFileForSpine(DataStore2 bookStore, OtString spine) {
		
		FileDirectory indexDir = ((FileDirectory)bookStore).getOrCreateDirectory(3, "OEBPS/indexes/");
		FileEntry2 file = indexDir.openFile(2, String.format("search_%1$s.otsi", spine.value));
		InvertedIndexSearchFileBuilder idx = new InvertedIndexSearchFileBuilder(file);
		idx.setBuildMessageLog(mDocBuilderBuildMessageLog);

		String identificationStr = String.format("%1$s%2$s", "otIndex_searchindex_", spine.value);
		String propStr = String.format("/%1$ssearch_%2$s.otsi", "OEBPS/indexes/", spine.value);
		MediaDescriptor2 inf = new MediaDescriptor2(identificationStr, propStr, "application/otsi");
		mNewItemsToAddToManifest.put(identificationStr, inf);

		return idx;
	}

	public void SetDelegate(otEPubBuilderDelegate delegate) {
	
		mDelegate = delegate;
	}

	/**
	 * Checks a reading-template database against this publication and throws
	 * otEPubBuilderException on the first mismatch. Assignments with no title are given one taken
	 * from the table of contents.
	 */
	public void VerifyReadingTemplate(DatabaseStore templateLocation, Publication publication, SqliteDatabase2 verseTagIndex, SqliteDatabase2 verseIndex, SqliteDatabase2 tocIndex) {
		
		SqliteDatabase2 db = new SqliteDatabase2();
		db.Open(templateLocation, 2);
		
		DisposableHandle2 result = db.rawQuery("SELECT product_id FROM reading_templates", null);
		try {
			if(result != null) {
				// Every row must carry the ePub's product id, not just the first row.
				while(((SqliteRowReader)result).hasRow()) {
					long productId = ((SqliteRowReader)result).readLong(0);
					if(productId != ((BookMetadata)publication.owner).GetProductId()) {
						String err = String.format("Product ID %1$d does not match ePub's product ID (%2$d) for template DB %3$s",
									  Long.valueOf(productId),
									  ((BookMetadata)publication.owner).GetProductId(),
									  templateLocation.GetName());
						throw new otEPubBuilderException(err);
					}
				}
			} else {
				throw new otEPubBuilderException(String.format("Failed to get product ID from template DB %1$s",
												 templateLocation.GetName()));
			}
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}
		
		// Each anchor must resolve to a word location in this publication.
		result = db.rawQuery("SELECT id, anchor FROM assignment_locations WHERE anchor IS NOT NULL", null);
		try {
			if(result != null) {
				while(((SqliteRowReader)result).hasRow()) {
					long ntoc = ((SqliteRowReader)result).readLong(0);
					OtString anchor = ((SqliteRowReader)result).readString(1);
					otEPubWordLocation wordLoc = otPubBuilder.WordLocationForAnchor(anchor, publication, verseTagIndex, verseIndex);
					if(wordLoc == null) {
						String err = String.format("Failed to get location for anchor '%1$s' for assignment ID %2$d in template DB %3$s",
									  anchor.value,
									  ntoc,
									  templateLocation.GetName());
						throw new otEPubBuilderException(err);
					}
				}
			} else {
				throw new otEPubBuilderException(String.format("Failed to get anchors from template DB %1$s",
												 templateLocation.GetName()));
			}
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		long templateSessionCount = 0;
		long minorSeq = 0;

		result = db.rawQuery(String.format("SELECT COUNT(*) FROM %1$s", "template_sessions"), null);
		try {
			if(result != null) {
				if(((SqliteRowReader)result).moveToFirst())
					templateSessionCount = ((SqliteRowReader)result).readLong(0);
			} 
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		result = db.rawQuery(String.format("SELECT COUNT(*) FROM %1$s WHERE %2$s IS NOT NULL AND %3$s IS NOT NULL", 
					"template_days", 
					"day_of_month", 
					"month"), null);
		try {
			if(result == null || !((SqliteRowReader)result).hasRow()) {
				String err = String.format("Failed to count reading template days with day/month data");
				throw new otEPubBuilderException(err);
			}
			// This check applies only when some days have a calendar date. The busiest date may
			// hold one assignment, or else exactly as many as there are sessions. For example,
			// with 3 sessions, a date with 2 entries fails.
			if(((SqliteRowReader)result).readLong(0) > 0) {
				DisposableHandle2 result2 = db.rawQuery(String.format("SELECT %1$s, %2$s, COUNT(*) FROM %3$s WHERE %1$s IS NOT NULL AND %2$s IS NOT NULL                                         GROUP BY %1$s, %2$s ORDER BY COUNT(*) DESC LIMIT 1", 
													"month", 
													"day_of_month", 
													"template_days"), null);
				try {
					if(result2 == null || !((SqliteRowReader)result2).hasRow()) {
						String err = String.format("Failed to get max sessions per day count in reading template");
						throw new otEPubBuilderException(err);
					}
					long maxSessions = ((SqliteRowReader)result2).readLong(2);
					if(maxSessions > 1 && (maxSessions != templateSessionCount)) {
						String err = String.format("Max number of template sessions in one day (%1$d) is greater than one and does not match number of template sessions (%2$d)",
									  maxSessions,
									  templateSessionCount);
						throw new otEPubBuilderException(err);
					}
				}
				finally {
					if(result2 != null) {
						result2.Dispose();
					}
				}
			}
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		long maxDay = 0;

		result = db.rawQuery(String.format("SELECT MAX(%1$s), MIN(%1$s) FROM %2$s", 
					"day_number", 
					"template_days"), null);
		try {
			if(result == null || !((SqliteRowReader)result).moveToFirst()) {
				throw new otEPubBuilderException("Failed to get maximum day number from reading template");
			}
			maxDay = ((SqliteRowReader)result).readLong(0);
			minorSeq = ((SqliteRowReader)result).readLong(1);
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		long numberOfDayEntries = 0;

		result = db.rawQuery(String.format("SELECT COUNT(DISTINCT %1$s) FROM %2$s", 
					"day_number", 
					"template_days"), null);
		try {
			if(result == null || !((SqliteRowReader)result).moveToFirst()) {
				throw new otEPubBuilderException("Failed to get number of distinct reading day numbers from reading template");
			}
			numberOfDayEntries = ((SqliteRowReader)result).readLong(0);
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		// Day numbers must run from 1 to the max with no gaps. Days 1,2,4 give 3 distinct values
		// against a max of 4 and fail. Repeated day numbers are allowed.
		if(numberOfDayEntries != (long)maxDay) {
			String err = String.format("Number of reading days (%1$d) does not match max day number (%2$d) in reading template",
						  numberOfDayEntries,
						  maxDay);
			throw new otEPubBuilderException(err);
		}

		if(minorSeq != 1) {
			String err = String.format("Incorrect starting day number (%1$d) in reading template",
						  minorSeq);
			throw new otEPubBuilderException(err);
		}

		// Selects assignments that have an anchored start location but no title.
		String queryStr = String.format("SELECT %1$s.id, %2$s.%3$s FROM %1$s LEFT JOIN %2$s ON %2$s.id = %1$s.%4$s WHERE %2$s.%3$s IS NOT NULL AND %1$s.%5$s IS NULL", 
						  "template_assignments", 
						  "assignment_locations", 
						  "anchor", 
						  "start_location_id", 
						  "title");
		
		// The pending titles are gathered first, so the UPDATEs below run after this query's
		// result has been disposed.
		TypedMap savedTitleActions = new TypedMap(String.class);

		result = db.rawQuery(queryStr, null);
		try {
			if(result != null) {
				while(((SqliteRowReader)result).hasRow()) {
					long ntoc = ((SqliteRowReader)result).readLong(0);
					OtString anchor = ((SqliteRowReader)result).readString(1);
					savedTitleActions.put(ntoc, anchor.value);
				}
			}
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		Iterator it = savedTitleActions.keys().iterator();
		while(it.hasNext()) {
			Long ntoc = (Long)it.next();
			String anchorStr = (String)savedTitleActions.getValue(ntoc);

			otEPubWordLocation wordLoc = otPubBuilder.WordLocationForAnchor(new OtString(anchorStr), publication, verseTagIndex, verseIndex);
			if(wordLoc == null) {
				throw new otEPubBuilderException(String.format("Failed to get location for anchor string '%1$s'",
											  anchorStr));
			}
			// Picks the nearest TOC entry at or before the word: an earlier word in the same
			// block, or any earlier block. MAX(offset, 0) clamps a negative offset to the start of
			// the block. Only entries with file_index >= 0 are considered.
			result = tocIndex.rawQuery(String.format("                                               SELECT title                                                FROM toc_index                                                WHERE ((block_id = %1$d AND word_id <= MAX(%2$d, 0)) OR (block_id < %1$d))                                                AND file_index >= 0                                                ORDER BY block_id DESC, word_id DESC LIMIT 1                                                ", 
											  wordLoc.getObjectId(), 
											  wordLoc.offset), 
											  null);
			try {
				if(result == null || !((SqliteRowReader)result).hasRow()) {
					String err = String.format("Failed to get TOC item for assignment ID %1$d (%2$s)",
								  ntoc,
								  anchorStr);
					throw new otEPubBuilderException(err);
				}
				OtString tocTitle = ((SqliteRowReader)result).readString(0);
				// The title is bound as a parameter rather than formatted into the SQL, so quotes
				// in TOC titles cannot break the statement.
				if(db.executeStatement(String.format("UPDATE %1$s SET %2$s = ? WHERE id = %3$d", "template_assignments", 
											   "title", 
											   ntoc), 
											   ItemList.fromString(tocTitle.value)) == false) {
					String err = String.format("Failed to set title of assignment %1$d (%2$s) to %3$s",
								  ntoc,
								  anchorStr,
								  tocTitle.value);
					throw new otEPubBuilderException(err);
				}
			}
			finally {
				if(result != null) {
					result.Dispose();
				}
			}
		} 

		db.Close();
	}
}
