/*
 * Immutable search request holding the text, a whole-words flag and a source code.
 */
package unnamed;

import core.otFoundation.exception.otArgumentException;
import core.otFoundation.exception.otArgumentNullException;

public final class SearchQuery extends BaseRecord {
	
	public final String searchString;
	public final boolean wholeWords;
	public final int source;

	public SearchQuery(String searchString, boolean wholeWords, int source) {
		super();
		// An empty string is accepted; only null text and a source of 0 are rejected.
		if (searchString == null) {
			throw new otArgumentNullException("searchString");
		}
		if (source == 0) {
			throw new otArgumentException("source", "Source must be specified");
		}
		this.searchString = searchString;
		this.wholeWords = wholeWords;
		this.source = source;
	}
	
}
