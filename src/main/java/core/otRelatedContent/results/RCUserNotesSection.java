/*
 * Lists the user's notes over the section's verse ranges, capped at a given count. LoadData reads
 * annotations from the provider until it is cancelled or has two past the cap. It then either
 * swaps the overflow for an RCMoreItem that reloads this section without a cap, or, when no more
 * than the cap were found, appends an add-note item for the first range's start verse.
 */
package core.otRelatedContent.results;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCAddNoteItem;
import core.otRelatedContent.items.RCAnnotation;

import java.util.ArrayList;

import unnamed.ReadingLocation;
import unnamed.AnnotationManager;
import unnamed.ReaderHandle;
import unnamed.StringResources;
import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.Annotation;
import unnamed.CancelToken;

// Provides a section of the user's notes
public class RCUserNotesSection extends RCSection {

	private ReaderHandle mProvider;

	public RCUserNotesSection(
		ReaderHandle provider,
		ObjectArray verseRanges
	) {
		super(StringResources.localizer.getStringResource("annotations_my_notes"), verseRanges);

		if (provider == null)
			throw new otArgumentNullException("provider");

		mProvider = provider;
	}

	@Override
	public ObjectArray LoadData(
		final int initialSize,
		final CancelToken cancelToken
	) {
		final ObjectList2 itemList = new ObjectList2(IRCItem.class);

		{
			final ObjectArray verseRanges = this.GetVerseRanges();

			final Iterable queryAnnotationsByRanges = ((AnnotationManager) mProvider).queryAnnotationsByRanges(
				1L,
				verseRanges,
				7
			);

			for (final Annotation annotation :
				(Iterable<Annotation>) queryAnnotationsByRanges
			) {
				// Reading stops at initialSize + 2 items, which is enough to tell whether at least
				// two notes remain beyond the cap.
				if (
					cancelToken.cancelled.get()
					|| itemList.items.size() == initialSize + 2
				) break;

				final Object item = new RCAnnotation(
					mProvider,
					annotation.GetObjectId()
				);

				itemList.addItem(item);
			}
		}

		// Cancelled: return nothing
		if (cancelToken.cancelled.get()) {
			return new ObjectArray(IRCItem.class, 0);
		}

		final ArrayList items = itemList.items;

		// One item past the limit was read: replace the overflow with a "more" item
		if (items.size() == initialSize + 2) {
			// With initialSize 5 and seven items read, index 5 becomes the more item and index 6
			// is removed, leaving five notes and the more item. Exactly six items are returned as
			// read, with neither extra item added.
			items.set(
				initialSize,
				new RCMoreItem(this, initialSize)
			);
			itemList.removeAt(initialSize + 1);
		} else if (items.size() <= initialSize) {
			final ObjectArray verseRanges = this.GetVerseRanges();

			// Only the first range is used, and a null anywhere along this conversion chain skips
			// the add-note item.
			final otLocationRange range = verseRanges.length  == 0L ? null : (otLocationRange) verseRanges.elements[0];
			final ReadingLocation location = range == null ? null : ReadingLocation.convertLocation(range.start);
			final otVerseLocation verseLocation = location == null ? null : location.getVerseLocation();

			if (verseLocation != null) {
				final IRCItem rcItem = RCAddNoteItem.Make(verseLocation);
				itemList.addItem(rcItem);
			}
		}

		return itemList.toTypedList();
	}
}
