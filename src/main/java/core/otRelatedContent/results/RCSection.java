/*
 * Base for related-content sections: it holds a title and verse ranges, and routes the unlimited
 * LoadData to the limited form that subclasses implement.
 */
package core.otRelatedContent.results;

import core.otBook.util.otLocationRange;
import core.otRelatedContent.config.RCUserQueryProvider;

import unnamed.ObjectArray;
import unnamed.ComparableObject;
import unnamed.CancelToken;

public abstract class RCSection extends ComparableObject implements IRCSection {

	private String mTitle;
	private ObjectArray mVerseRanges;

	@Override
	public ObjectArray LoadData(CancelToken cancelToken) {
		// A limit of one billion works as no practical limit.
		return this.LoadData(1000000000, cancelToken);
	}

	public RCSection(String title, ObjectArray verseRanges) {

		mTitle = title;

		// A null argument becomes an empty array, so GetVerseRanges never returns null.
		if (verseRanges != null)
			mVerseRanges = verseRanges;
		else
			mVerseRanges = new ObjectArray(otLocationRange.class, 0);
	}

	@Override
	public String GetTitle () {
		return mTitle;
	}

	public ObjectArray GetVerseRanges() {
		return mVerseRanges;
	}

	@Override
	public abstract ObjectArray LoadData(int itemLimit, CancelToken cancelToken);

	public boolean ShowStoreLinks() {
		return RCUserQueryProvider.Instance().ShowStoreLinks();
	}
}
