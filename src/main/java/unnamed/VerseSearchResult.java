/*
 * Presents a verse location as a search result, titled by its display name with a localized
 * go-to-verse subtitle.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public final class VerseSearchResult extends ComparableObject implements LocatedRelatedItem {
	public otVerseLocation verseLocation;

	@Override
	public final ReadingLocation GetLocation() {
		return this.verseLocation;
	}

	@Override
	public final String GetSubtitle() {
		return StringResources.localizer.getStringResource("search_go_to_verse");
	}

	@Override
	public final String GetTitle() {
		return this.verseLocation.getDisplayName(true).value;
	}
}
