/*
 * Turns hit offsets stored per section into word bookmarks. fillRecords maps each section's
 * offsets through the offset index to verse references. collectLocations makes one bookmark per
 * section, while groupLocations makes a bookmark list per section and merges overlapping
 * consecutive sections into ChapterContent groups, stopping at a group limit or on cancellation.
 * Both look up bookId in the library first and give a null or empty result when it is unknown.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;

import java.util.ArrayList;

public final class VerseRangeResolver extends ComparableObject {

    public long bookId;
    public VerseOffsetIndex offsetIndex;
    /**
     * Each element is a RangedIntArray holding one section's offsets; a null array counts as zero
     * sections.
     */
    public ObjectArray sections;
    public int pendingCount;
    /**
     * When positive, groupLocations tags its bookmarks with this id and takes its block converter
     * from this book.
     */
    public long altBookId;

    // Builds one WordBookmark per section, taken from the section's first record
    // if fromStart is set and from its last record otherwise.
    public final ElementList collectLocations(boolean fromStart) {
        // An unknown book gives null here, whereas groupLocations returns an empty array in the
        // same case.
        Book docInfo = otLibrary.getInstance().getDocumentInfo(bookId);
        if (docInfo == null) return null;

        boolean isBible = docInfo.hasCategory("bible");

        ElementList result = new ElementList();
        // Sized to the hit total across all sections so that any single section fits; fillRecords
        // reuses the leading entries for each section.
        int total = 0;
        for (int i = 0; i < getSectionCount(); i++)
            total += getSectionLength(i);
        ObjectList2 batch = new ObjectList2(SortableVerseReference.class);
        for (int i = 0; i < total; i++)
            batch.addItem(new SortableVerseReference());

        BlockRepository blockManager = docInfo.getDocumentIndex();
        for (int section = 0; section < getSectionCount(); section++) {
            int sectionLen = getSectionLength(section);
            // An empty section has no record to take a bookmark from.
            if (sectionLen <= 0) continue;
            int idx = fromStart ? 0 : sectionLen - 1;

            fillRecords(section, batch);
            SortableVerseReference ref = (SortableVerseReference) batch.getAt(idx);
            // A negative value means the offsets have not been computed yet, and fillOffsets fills
            // them in.
            if (ref.fallbackPrimary < 0) ref.fillOffsets();
            long blockId = ref.fallbackPrimary;
            if (ref.fallbackSecondary < 0) ref.fillOffsets();
            // Adds the offset within the index entry to the record's base offset, giving the word
            // offset measured from blockId.
            int global = ref.fallbackSecondary + ref.tiebreak;

            SpineBlock block = blockManager.getBlock(blockId);
            boolean crossedBlock = false;
            // Carry the word offset over into the following blocks while it exceeds the block's word count.
            while (block != null && global >= block.GetInt64("search_word_count")) {
                global -= (int) block.GetInt64("search_word_count");
                SpineBlock next = block.findBlockAtOffset(1L);
                blockId = next != null ? next.GetObjectId() : blockId + 1;
                block = next;
                crossedBlock = true;
            }

            WordBookmark bookmark;
            // Only a Bible bookmark that stayed in its block keeps the in-entry offset as
            // resolvedPosition; the other cases record the carried offset as fallbackPosition.
            if (isBible) {
                if (!crossedBlock) {
                    bookmark = new WordBookmark(bookId);
                    bookmark.position = blockId;
                    bookmark.resolvedPosition = ref.tiebreak;
                    bookmark.originalPosition = global;
                    bookmark.setVerseLocation(new otVerseLocation(
                        bookId, ref.book, ref.chapter, 0L, ref.verse));
                } else {
                    bookmark = new WordBookmark(bookId);
                    bookmark.position = blockId;
                    bookmark.fallbackPosition = global;
                    bookmark.originalPosition = global;
                    bookmark.setVerseLocation(new otVerseLocation(
                        bookId, ref.book, ref.chapter, 0L, ref.verse));
                }
            } else {
                bookmark = new WordBookmark(bookId);
                bookmark.position = blockId;
                bookmark.fallbackPosition = global;
                bookmark.originalPosition = global;
                // A non-Bible record gets a verse location only when it names a positive book.
                if (ref.book > 0)
                    bookmark.setVerseLocation(new otVerseLocation(
                        bookId, ref.book, ref.chapter, 0L, ref.verse));
            }
            result.add(bookmark);
        }
        return result;
    }

    // Fills the section's records from the offset index, each with its offset relative to the entry start.
    public final void fillRecords(int sectionIndex, ObjectList2 records) {
        // records must already hold at least count items, because they are read by index and never
        // added.
        int count = getSectionLength(sectionIndex);
        RangedIntArray offsets = (RangedIntArray) sections.elements[sectionIndex];
        for (int i = 0; i < count; i++) {
            int offset = offsets.getIntAt(i);
            SortableVerseReference record = (SortableVerseReference) records.getAt(i);
            VerseOffsetIndex index = offsetIndex;
            int entry = index.findIndex(offset);
            index.fillLocation(entry, record);
            // Example: offset 57 in an entry that starts at 50 stores 7.
            record.tiebreak = offset - index.getStart(entry);
        }
    }

    public final int getSectionLength(int sectionIndex) {
        if (sections == null) return 0;
        // An index past the end gives -2; callers skip lengths of zero or less, so such a section
        // counts as empty.
        return sections.length > sectionIndex
            ? ((RangedIntArray) sections.elements[sectionIndex]).Length()
            : -2;
    }

    public final int getSectionCount() {
        return sections != null ? sections.length : 0;
    }

    /**
     * The number of hits in all sections.
     */
    public final long getHitCount() {
        long count = 0L;
        // The loop stays within the section count, so the -2 sentinel is never added here.
        for (int i = 0; i < getSectionCount(); i++) {
            count += getSectionLength(i);
        }
        return count;
    }

	public final ObjectArray groupLocations(int startSection, int endSection, int maxGroups, CancelToken token) {
		int len;
		
		if(sections == null)
			return new ObjectArray(ChapterContent.class, 0);
		else
		{
			// A negative endSection means through the last section; the bound is inclusive.
			if(endSection < 0)
				len = sections.length - 1;
			else
				len = endSection;
		}
		
		
		ObjectList2 result = new ObjectList2(ChapterContent.class);
		otLibrary library = otLibrary.getInstance();
		Book docInfo = library.getDocumentInfo(bookId);
		if(docInfo == null)
			return new ObjectArray(ChapterContent.class, 0);
		boolean isBible = docInfo.hasCategory("bible");
		ChapterContent current = null;
		ChapterReader source = docInfo.getManager();
		boolean currentIsBible = isBible;
		// If the alternate book is unknown, source becomes null and block ids are left
		// unconverted.
		if(altBookId > 0)
		{
			docInfo = library.getDocumentInfo(altBookId);
			if(docInfo == null)
				source = null;
			else
				source = docInfo.getManager();
		}

		// Reused across sections and only grown, so capacity follows the largest section seen so
		// far.
		ObjectList2 items = new ObjectList2(SortableVerseReference.class);
		ObjectList2 chapterList = new ObjectList2(WordBookmark.class);

		for(; startSection <= len; startSection++)
		{
			if(token.cancelled.get())
				break;
			else if(result.items.size() == maxGroups)
			{
				current = null;
				break;
			}
			else
			{
				
				chapterList.Clear();
				int count = getSectionLength(startSection);

				if(count > 0)
				{
					if(items.items.size() < count)
					{
						for(int s = items.items.size(); s < count; s++)
						{
							items.addItem(new SortableVerseReference());
						}

					}

					fillRecords(startSection, items);
					// Decided from the section's first record: it must have a positive book and
					// chapter, and neither value may pass isSpecialBook.
					boolean care = false;
					if(isBible)
					{
						SortableVerseReference v = (SortableVerseReference)items.getAt(0L);
						if(v.book > 0 && v.chapter > 0)
						{
							care = !VerseLocationBase.isSpecialBook(v.book) && !VerseLocationBase.isSpecialBook(v.chapter);
						}
					}

					WordBookmark saveMark;
					long bookId = altBookId > 0 ? altBookId : this.bookId;
		
					int i = 0;
					for(int len2 = count; i < len2; i++)
					{
						SortableVerseReference refInfo = (SortableVerseReference)items.getAt(i);
						if(refInfo.fallbackPrimary < 0)
							refInfo.fillOffsets();
						long blockId = refInfo.fallbackPrimary;
						if(refInfo.fallbackSecondary < 0)
							refInfo.fillOffsets();
						int end = refInfo.fallbackSecondary + refInfo.tiebreak;
						
						if(source != null)
							blockId = source.getDurationBetween(blockId, this.bookId);
						
						if(care)
						{

							saveMark = new WordBookmark(bookId);
							saveMark.position = blockId;
							saveMark.resolvedPosition = refInfo.tiebreak;
							saveMark.originalPosition = end;
							// Marks bookmarks built on this path; every done flag is reset before
							// returning.
							saveMark.done = true;
							saveMark.setVerseLocation(new otVerseLocation(bookId, refInfo.book, refInfo.chapter, 0L, refInfo.verse));
						}
						else
						{
							saveMark = new WordBookmark(bookId);
							saveMark.position = blockId;
							saveMark.fallbackPosition = end;
							saveMark.originalPosition = end;
							if(refInfo.book > 0)
								saveMark.setVerseLocation(new otVerseLocation(bookId, refInfo.book, refInfo.chapter, 0L, refInfo.verse));
						}

						chapterList.addItem(saveMark);
					}
					
					
					// A section that continues the current group is appended to it instead of starting a new group.
					if(current != null && currentIsBible == care)
					{

						ObjectList2 existing = current.getNotes(false);
						
						// Lists are read in reverse: chapterFirst is the existing group's last
						// bookmark and chapterLast its first, and the same holds for the pair
						// ending in 2 in the new list.
						WordBookmark chapterFirst = existing.items.size() > 0 ? (WordBookmark)existing.getAt(existing.items.size() - 1) : null;
						WordBookmark chapterLast = existing.items.size() > 0 ? (WordBookmark)existing.getAt(0L) : null;
						WordBookmark chapterLast2 = null;
						WordBookmark chapterFirst2 = null;
						boolean skip = false;
						if(chapterList.items.size() > 0)
						{
							chapterFirst2 = (WordBookmark)chapterList.getAt(chapterList.items.size() - 1);
							chapterLast2 = (WordBookmark)chapterList.getAt(0L);
						}
						


						if(chapterFirst2 != null && chapterLast2 != null && chapterFirst != null && chapterLast != null)
						{
							otVerseLocation loc1 = otVerseLocation.copy(chapterLast.verseLocation);

							if(care && loc1 != null && loc1.book < 210 && loc1.chapter < 220 && loc1.verse < 220)
							{
								otVerseLocation ploc1 = otVerseLocation.copy(chapterLast2.verseLocation);
								otVerseLocation loc2 = otVerseLocation.copy(chapterFirst.verseLocation);
								otVerseLocation ploc2 = otVerseLocation.copy(chapterFirst2.verseLocation);
								// On this path, a section counts as a continuation only when its
								// first and last verse locations equal those of the current group.
								if(loc1.IsEqual(ploc1) && loc2.IsEqual(ploc2))
									skip = true;
							}
							else
							{
								chapterLast2.ensureLoaded();
								long firstPosition = chapterLast2.position;
								chapterLast.ensureLoaded();
								if(firstPosition == chapterLast.position)
								{
									chapterLast2.ensureLoaded();
									long firstOffset = chapterLast2.fallbackPosition;
									chapterFirst.ensureLoaded();
									// Same block, and both ends within 20 words. Example: a group
									// spanning 100 to 150 absorbs a section from 160 to 190, since
									// 160 < 170 and 190 > 80.
									if(firstOffset < chapterFirst.fallbackPosition + 20L)
									{
				
										chapterFirst2.ensureLoaded();
										long lastOffset = chapterFirst2.fallbackPosition;
										chapterLast.ensureLoaded();
										if(lastOffset > chapterLast.fallbackPosition - 20L)
											skip = true;
									}
								}
							}
						}

						if(skip)
						{
							// The matched section's bookmarks replace the group's list, and no new
							// group is opened.
							current.setNotes(chapterList);
							continue;
						}
					}

					if(current != null)
					{
						result.addItem(current);
						// The limit is checked right after adding, and current is cleared so the
						// group is not added a second time after the loop.
						if(result.items.size() == maxGroups)
						{
							current = null;
							break;
						}
					}
					
					current = new ChapterContent();
					current.lock = new Object();
					// The new group's timestamp field holds the book id chosen above.
					current.timestamp = bookId;
					current.htmlCache = null;
					current.dirty = false;
					current.notes = new ObjectList2(WordBookmark.class);
					synchronized(current.lock)
					{
						current.notes.Clear();
						current.setNotes(chapterList);
						currentIsBible = care;
					}
				}
				
	
			}
		}
		
		// Closes the last open group, including when the loop stopped on cancellation.
		if(current != null)
			result.addItem(current);		
		
		for (ChapterContent page: (ArrayList<ChapterContent>)result.items)
		{
			ObjectList2 notes = page.getNotes(false);
			for (WordBookmark each2: (ArrayList<WordBookmark>)notes.items)
			{
				each2.done = false;
			}
		}
		
		// Cancellation discards everything built so far and returns an empty array.
		if(token.cancelled.get())
			return new ObjectArray(ChapterContent.class, 0);
		else
			return result.toTypedList();
	}
}
