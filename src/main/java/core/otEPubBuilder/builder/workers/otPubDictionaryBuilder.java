/*
 * Builds an SQLite dictionary index from dictionary markup. CreateBuilder lays down the schema,
 * and AddDictionaryDataFromDom is then called once per spine item with a tree whose element
 * locations were already set, as otPubDomWriter.WriteToFile does. _addDictionaryData walks that
 * tree; each section or a element with a data-dict attribute gets one locations row and one
 * entries row per listed word, alternate, case or normalized variant and strongs lemma. Each of
 * those rows links to a words row created the first time its text is seen. HasDictionaryData
 * reports whether any entry exists.
 */
package core.otEPubBuilder.builder.workers;

import core.otBook.location.otEPubLocation;
import core.otEPubBuilder.builder.domTransforms.otDomOTPubForm;
import core.otEPubBuilder.builder.otEPubBuilderException;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import lombok.SneakyThrows;

import unnamed.DisposableHandle2;
import unnamed.ItemList;
import unnamed.SettingsMap;
import unnamed.FormatUtils;
import unnamed.PooledSqliteDatabase;
import unnamed.ElementList;
import unnamed.ObjectList;
import unnamed.MutableText;
import unnamed.ComparableObject;
import unnamed.SqliteRowReader;
import unnamed.OtString;
import unnamed.StringUtil;

public class otPubDictionaryBuilder extends ComparableObject {

	private PooledSqliteDatabase mDb;
	public otPubDictionaryBuilder(PooledSqliteDatabase db) {
		
		mDb = db;
	}

	/**
	 * Runs every schema statement in a single transaction. words_index uses NOCASE, but the
	 * builder's own lookups use word = ?, which compares with the column's default binary
	 * collation and so matches exact text only.
	 */
	public static otPubDictionaryBuilder CreateBuilder(PooledSqliteDatabase db) {
		
		db.notificationsEnabled = false;
		db.beginTransaction();
		db.executeScript("CREATE TABLE words(id INTEGER PRIMARY KEY, word VARCHAR, is_alternate INTEGER)");
		db.executeScript("CREATE INDEX words_index ON words(word COLLATE NOCASE)");
		db.executeScript("CREATE TABLE locations(id INTEGER PRIMARY KEY, fileIndex INTEGER, fileOffset INTEGER)");
		db.executeScript("CREATE TABLE entries(id INTEGER PRIMARY KEY, locId INTEGER, wordId INTEGER, spineId VARCHAR, FOREIGN KEY(locId) REFERENCES locations(id), FOREIGN KEY(wordId) REFERENCES words(id))");
		db.executeScript("CREATE INDEX entry_locId_index ON entries(locId)");
		db.executeScript("CREATE INDEX entry_wordId_index ON entries(wordId)");
		
		// dictionary_vw has one row per entry. selector is an attribute selector such as
		// [data-dict-loc-id="7"] for location 7, built only when some non-alternate word has an
		// entry at that location and null otherwise.
		db.executeScript("CREATE VIEW dictionary_vw AS" +
				" SELECT words.word as word, words.word as entryWord, spineId, fileIndex, fileOffset," +
				"     (SELECT '[data-dict-loc-id=\"' || locations.id || '\"]' FROM entries e2 JOIN words w2 ON w2.id = e2.wordId WHERE e2.locId = entries.locId AND w2.is_alternate = 0 GROUP BY e2.locId) as selector," +
				" words.id as wordId, entries.id as entryId" +
				" FROM entries" +
				" JOIN words ON entries.wordId = words.id" +
				" JOIN locations ON entries.locId = locations.id" +
				"");

		// file_io_location packs both numbers into one value with the file index in the high 32
		// bits: file index 2 and offset 100 give 2 × 4294967296 + 100 = 8589934692. Offsets must
		// stay below 2^32 to keep the two parts apart.
		db.executeScript("CREATE VIEW dictionary_index AS" +
				" SELECT (fileIndex << 32) + fileOffset as file_io_location, word, spineId as spine_id" + 
				" FROM entries" +
				" JOIN words ON wordId = words.id" +
				" JOIN locations ON locations.id = locId;" +
				"");
		db.endTransaction();
		
		otPubDictionaryBuilder builder = new otPubDictionaryBuilder(db);
		return builder;
	}

	/**
	 * Wraps the whole walk in one transaction and starts it at the first element named body, found
	 * depth-first, so the tree must contain one.
	 */
	public void AddDictionaryDataFromDom(otPubDomNode node, String spineId) {
		
		mDb.beginTransaction();
		_addDictionaryData(otPubDomNode.GetFirstChildWithName(node, "body"), spineId);
		mDb.endTransaction();
	}

	public void CloseDatabase() {
		if (mDb != null) {
			mDb.Close();
			mDb = null;
		}
	}

	public PooledSqliteDatabase GetDatabase() {
		return mDb;
	}

	/**
	 * True only when the count query returns a row whose value is above zero; a null cursor counts
	 * as no data.
	 */
	public boolean HasDictionaryData() {
		boolean hasData = false;
		DisposableHandle2 locCursor = mDb.rawQuery("select count(*) from dictionary_index", null);
		try {
			if (locCursor != null)
				if (((SqliteRowReader)locCursor).hasRow() && (((SqliteRowReader)locCursor).readLong(0) > 0))
					hasData = true;
		} finally {
			if (locCursor != null) locCursor.Dispose();
		}
		return hasData;
	}

	@SneakyThrows
	public void _addDictionaryData(otPubDomNode node, String spineId) {
		otXmlNode domNode = node.GetNode();
		otXmlElement elem = asType(domNode, otXmlElement.class);
		if (elem != null) {
			
			String dataDict = elem.GetAttr("data-dict");
			if (dataDict != null && (elem.IsTagNamed("section") || elem.IsTagNamed("a"))) {
				
				// Build list of entries
				ElementList words = new OtString(dataDict).splitByChar(',').toNodeList();

				// altWords stays null when there is no data-dict_alt attribute, which the
				// isAlternate test checks for. An alternate joins words only when it is not
				// already listed, so a word named in both attributes appears once and is flagged
				// as alternate.
				ObjectList altWords = null;
				String dataDictAlt = elem.GetAttr("data-dict_alt");
				if (dataDictAlt != null) {
					altWords = new OtString(dataDictAlt).splitByChar(',');
					int altCount  = altWords.items.size();

					for (int i = 0; i < altCount; i++) {
						words.addIfAbsent(altWords.getItem(i));
					}
				}

				// Add capitalization and normalization variations (pre-pass)
				ElementList versations = new ElementList();
				// args and args2 are reused for every query and cleared before each use.
				ItemList args = new ItemList();
				ItemList args2 = new ItemList();
				MutableText strongsId = null;
				int len = words.items.size();
				for (int wordIndex = 0; wordIndex < len; wordIndex++) {

					OtString word = (OtString)words.getItem(wordIndex);
					MutableText wordBuf = new MutableText(word);
					wordBuf.trimWhitespace();
					if (wordBuf.buffer.length() == 0) continue;
					
					// Membership is tested on the untrimmed split item. A word's is_alternate flag
					// is fixed by whichever insert created its row, so a word first stored as an
					// alternate stays one.
					boolean isAlternate = (altWords != null) && altWords.containsItem((OtString)words.getItem(wordIndex));
					
					// add original word to database
					args.Clear();
					args.addString(wordBuf.buffer.toString());
					DisposableHandle2 wordIdCursor = null;
					try {
						// The existence check matches the trimmed text exactly, and INSERT OR
						// IGNORE leaves any existing row untouched.
						wordIdCursor = mDb.rawQuery("SELECT id FROM words WHERE word = ?", args);
						if (wordIdCursor == null || !((SqliteRowReader)wordIdCursor).hasRow()) {
							args2.Clear();
							args2.addString(wordBuf.buffer.toString());
							args2.addId(isAlternate ? 1 : 0);
							mDb.executeStatement("INSERT OR IGNORE INTO words (word, is_alternate) VALUES(?, ?)", args2);
						}

					} finally {
						if (wordIdCursor != null) wordIdCursor.Dispose();
					}

					// add reduced-case word to database
					MutableText alt = new MutableText(wordBuf);
					alt.changeCase(true);
					if (StringUtil.needsNormalization(alt))
						alt.normalizeLetters();
					
					// A variant is stored only when it differs from the trimmed word and is not
					// already in the table. It is added to versations either way, so a variant seen
					// earlier gets an entry at this location too.
					if (!alt.equalsWithCase(wordBuf.getText(), true)) {
						args.Clear();
						args.addString(alt.buffer.toString());
						wordIdCursor = null;
						try {
							wordIdCursor = mDb.rawQuery("SELECT id FROM words WHERE word = ?", args);
							if (wordIdCursor == null || !((SqliteRowReader)wordIdCursor).hasRow()) {
								args2.Clear();
								args2.addString(alt.buffer.toString());
								args2.addId(1);
								mDb.executeStatement("INSERT OR IGNORE INTO words (word, is_alternate) VALUES(?, ?)", args2);
							}
						} finally {
							if (wordIdCursor != null) wordIdCursor.Dispose();
						}
						versations.addIfAbsent(alt);
					}

					// Only the first qualifying word is kept. For example, h430 becomes 430 after
					// the g and h removals, is numeric, and becomes strongsId; a plain number
					// qualifies too.
					if (strongsId == null) {
						String tmp = wordBuf.buffer.toString();
						MutableText mids = new MutableText(tmp);
						mids.replaceAll2("g", "", false);
						mids.replaceAll2("h", "", false);
						if (StringUtil.isNumeric(mids))
							strongsId = (new MutableText(wordBuf));
					}
				}
				
				// If strongs, add lemma
				if (strongsId != null) {
					// Passes the trimmed word itself, prefix letters included; an empty result
					// adds nothing.
					String id = otDomOTPubForm.GetLemmaForStrongs(strongsId.buffer.toString());
					
					MutableText lemma = new MutableText(id);
					if (lemma.buffer.length() > 0) {
						lemma.changeCase(true);
						// The lemma is inserted into the table when it is new, and goes into words,
						// and so gets an entry at this location, either way.
						if (!words.containsItem(new OtString(lemma))) {
							args.Clear();
							args.addString(lemma.buffer.toString());
							DisposableHandle2 wordIdCursor = null;
							try {
								wordIdCursor = mDb.rawQuery("SELECT id FROM words WHERE word = ?", args);
								if (wordIdCursor == null || !((SqliteRowReader)wordIdCursor).hasRow()) {
									args2.Clear();
									args2.addString(lemma.buffer.toString());
									args2.addId(1);
									mDb.executeStatement("INSERT OR IGNORE INTO words (word, is_alternate) VALUES(?, ?)", args2);
								}
							} finally {
								if (wordIdCursor != null) wordIdCursor.Dispose();
							}
							// The lemma is appended after the variant pre-pass, so it gets no case
							// or normalized variant of its own.
							words.add(new OtString(lemma));
						}
					}
				}
				
				// Add locations
				otEPubLocation loc = node.GetLocation().getPhysicalLocation();
				SettingsMap locVals = new SettingsMap();
				String sLocId = elem.GetAttr("data-dict-loc-id");
				long locId = FormatUtils.parseLeadingLong(new OtString(sLocId).value);
				// A positive id parsed from data-dict-loc-id becomes the row id, so the selector
				// built by dictionary_vw matches this element's attribute.
				if (locId > 0) locVals.putId(locId, "id");
				locVals.putId(loc.spineItemId, "fileIndex");
				locVals.putId(loc.spineItemOffset, "fileOffset");
				long newLocId = mDb.Insert("locations", locVals);
				// Any difference between the requested and stored id aborts processing. That
				// includes the case where no positive id was parsed and the row got a generated
				// one.
				if (newLocId != locId) {
					throw new otEPubBuilderException(String.format("Error inserting location ID %d (actual %d) for entry on '%s'", locId, newLocId, dataDict));
				}

				// Add entries
				SettingsMap entVals = new SettingsMap();
				// Covers listed words, alternates and the lemma. Each trimmed word that has a
				// words row gets one entry; a word with no row is skipped without notice.
				len = words.items.size();
				for (int wordIndex = 0; wordIndex < len; wordIndex++) {

					OtString word = (OtString)words.getItem(wordIndex);
					MutableText wordStr = new MutableText(word);
					wordStr.trimWhitespace();
					if (wordStr.buffer.length() > 0) {
						args.Clear();
						args.addString(wordStr.buffer.toString());
						DisposableHandle2 wordIdCursor = null;
						try {
							wordIdCursor = mDb.rawQuery("SELECT id FROM words WHERE word = ?", args);
							if (wordIdCursor != null && ((SqliteRowReader)wordIdCursor).hasRow()) {
								long wordId = ((SqliteRowReader)wordIdCursor).readLong(0);
								entVals.Clear();
								entVals.putId(newLocId, "locId");
								entVals.putId(wordId, "wordId");
								entVals.putText("spineId", spineId);
								mDb.Insert("entries", entVals);
								
							}
						} finally {
							if (wordIdCursor != null) wordIdCursor.Dispose();
						}
					}
				}
				// Variants get entries the same way, but a missing row is logged as an error.
				// trimWhitespace here changes the stored variant object itself.
				len = versations.items.size();
				for (int wordIndex = 0; wordIndex < len; wordIndex++) {

					MutableText word = (MutableText)(versations.getItem(wordIndex));
					word.trimWhitespace();
					if (word.buffer.length() > 0) {
						args.Clear();
						args.addString(word.buffer.toString());
						DisposableHandle2 wordIdCursor = null;
						try {
							wordIdCursor = mDb.rawQuery("SELECT id FROM words WHERE word = ?", args);
							if (wordIdCursor != null && ((SqliteRowReader)wordIdCursor).hasRow()) {
								long wordId = ((SqliteRowReader)wordIdCursor).readLong(0);
								entVals.Clear();
								entVals.putId(newLocId, "locId");
								entVals.putId(wordId, "wordId");
								entVals.putText("spineId", spineId);
								mDb.Insert("entries", entVals);
							} else
								otLogger.Instance().LogError("Failed to find word '" + word.buffer.toString() + "'");
						} finally {
							if (wordIdCursor != null) wordIdCursor.Dispose();
						}
					}
				}
			}
			ObjectList children = node.GetChildren();
			int len = (children != null) ? children.items.size() : 0;
			for (int i = 0; i < len; i++)
				_addDictionaryData((otPubDomNode)(children.getItem(i)), spineId);
		}
	}
	
	
}
