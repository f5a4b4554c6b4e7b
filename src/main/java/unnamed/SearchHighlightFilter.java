/*
 * Builds a short HTML preview of a search result by acting as the node handler for a book's XML
 * parser: it copies the parsed markup into output and wraps hit text in mark tags. buildSnippet
 * sets up the filter and starts either a verse-range walk for Bible text or a word-range walk from
 * the first hit for other books. handleStartElement tracks block, verse and depth state, and
 * handleNodeStart matches the current word against the remaining hits. handleNodeEnd then advances
 * the offsets, consumes matched hits and stops once enough words are out. Each callback stops
 * parsing when the token is cancelled.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import java.util.ArrayList;

public final class SearchHighlightFilter extends ComparableObject implements XmlNodeHandler {

	/**
	 * While this is true, start elements are only stacked in rewriter and nothing is written. It
	 * becomes false at the first matching hit, or from the start on the Bible path.
	 */
	public boolean useRewriter;
	public boolean foundHit;
	public int noPreviewDepth;
	/**
	 * Nesting depth inside elements whose class matches pattern. Text is marked as a hit only at
	 * depth 0.
	 */
	public int hitDepth;
	/**
	 * Index into matches of the hit at the current node, or -1 when there is none.
	 */
	public int hitIndex;
	public int wordCount;
	public int wordLimit;
	public long blockId;
	public long blockOffset;
	public long verseOffset;
	public RegexMatcher pattern;
	public otVerseLocation verseLocation;
	public ObjectStack rewriter;
	public ObjectList2 matches;
	public MutableText output;
	public CancelToken cancelToken;

	@Override
	public final void handleElementText(CancelableParser nodeParser, String bodyText) {
		if (cancelToken.cancelled.get()) {
			nodeParser.CancelParsing();
			return;
		}

		if (hitDepth == 0) {
			foundHit = true;
		}

		if (!useRewriter && noPreviewDepth == 0) {
			int index = hitIndex;
			MutableText sb = output;
			if (index >= 0 && hitDepth == 0) {
				sb.appendFormat("<mark class='searchHit'>%1$s</mark>", bodyText);
			} else {
				sb.appendString(bodyText);
			}
		}
	}

	public static String buildSnippet(ObjectList2 inputHits, CancelToken cancelToken) {
		// Needs at least one hit, and must not have been cancelled.
		if (inputHits == null || inputHits.items.size() == 0 || cancelToken.cancelled.get()) {
			return "";
		}

		ArrayList<WordBookmark> hits = inputHits.items;

		// Get the book from the first hit, and verify it hasn't been cancelled.
		long docId = ((WordBookmark) inputHits.get(0L)).productId;
		Book currentBook = otLibrary.getInstance().getDocumentInfo(docId);
		if (currentBook == null || cancelToken.cancelled.get()) {
			return "";
		}

		boolean isBible = currentBook.hasCategory("bible");
		SearchHighlightFilter filter = new SearchHighlightFilter();
		filter.hitIndex = -1;
		filter.blockId = -1;
		filter.cancelToken = cancelToken;
		filter.matches = new ObjectList2(WordBookmark.class);
		// matches is a separate list, so handleNodeEnd can remove consumed hits without changing
		// the caller's list.
		for (WordBookmark wb : hits) {
			filter.matches.addItem(wb);
		}
		filter.rewriter = new ObjectStack();
		filter.output = new MutableText();

		filter.pattern = new RegexMatcher("\\b(?:footnote|vnum|chapter-num)\\b");
		BaseXmlParser parser = BaseXmlParser.create(currentBook);

		WordBookmark firstHit = (WordBookmark) inputHits.get(0L);
		otVerseLocation firstHitLocation = otVerseLocation.copy(firstHit.verseLocation);
		// A missing or out-of-range verse location forces the non-Bible code path, as does a
		// word block that doesn't match the hit's block.
		if (firstHitLocation == null
				|| firstHitLocation.book >= 210
				|| firstHitLocation.chapter >= 220
				|| firstHitLocation.verse >= 220) {
			isBible = false;
		}
		if (isBible) {
			otEPubWordLocation wordLocation = firstHitLocation.toWordLocation();
			if (wordLocation != null) {
				long blockId = wordLocation.getObjectId();
				firstHit.ensureLoaded();
				long fasterBlockId = firstHit.position;
				if (blockId != fasterBlockId) {
					isBible = false;
				}
			}
		}

		// If this is a Bible, walk only the verses in the verse location and create a snippet around them.
		// Else, create a snippet starting at the exact word location.
		if (isBible) {
			filter.useRewriter = false;
			new VerseRangeParser(firstHitLocation, null).beginBlock(parser, filter);
		} else {
			filter.useRewriter = true;
			filter.wordLimit = 20;

			otEPubWordLocation wordLocation;
			// Unresolved hits are located by their stored position with a zero offset.
			if (firstHit.isResolved()) {
				wordLocation = firstHitLocation.toWordLocation();
			} else {
				firstHit.ensureLoaded();
				wordLocation = otEPubWordLocation.create(docId, firstHit.position, 0L);
			}
			if (wordLocation == null) {
				return "";
			}
			new ContentWordRangeHandler(wordLocation, null).start(parser, filter);
		}

		String resultSnippet = filter.output.buffer.toString();

		// An empty string means there is nothing to show, while null reports a cancellation that
		// arrived during parsing.
		return !cancelToken.cancelled.get() ? resultSnippet : null;
	}

	@Override
	public final void handleNodeStart(BaseXmlParser parser) {
		if (cancelToken.cancelled.get()) {
			parser.CancelParsing();
			return;
		}

		foundHit = false;
		// Reset for each node so that a hit from the previous word never carries over.
		hitIndex = -1;

		// Find the matching search hit.
		for (int i = 0; i < matches.items.size(); i++) {
			WordBookmark hit = (WordBookmark) matches.get(i);
			boolean isEqual = false;
			// Match verse location.
			if (verseLocation != null && hit.isResolved()) {
				otVerseLocation bookmarkLocation = otVerseLocation.copy(hit.verseLocation);
				if (verseLocation.IsEqual(bookmarkLocation)) {
					hit.ensureLoaded();
					if (hit.resolvedPosition == verseOffset) {
						isEqual = true;
					}
				}
			}
			// Match word location.
			if (!isEqual) {
				if (hit.isResolved()) {
					continue;
				}

				hit.ensureLoaded();
				if (hit.position != blockId) {
					continue;
				}

				hit.ensureLoaded();
				if (hit.fallbackPosition != blockOffset) {
					continue;
				}
			}

			// Found a match!
			hitIndex = i;
			break;
		}

		// Once a matching hit is found, write out the start tags of the elements collected so far.
		if (useRewriter && hitIndex >= 0) {
			useRewriter = false;
			ObjectArray rewriterStack = rewriter.toList();

			// Written from the last list entry to the first. useRewriter then stays false, so from
			// here on elements are written directly as they arrive.
			for (int i = rewriterStack.length - 1; i >= 0; i--) {
				otXmlElement e = (otXmlElement) rewriterStack.elements[i];
				e.AppendStartTagString(output);
			}
		}
	}

	@Override
	public final void handleEndElement(CancelableParser nodeParser, otXmlElement element) {
		if (cancelToken.cancelled.get()) {
			nodeParser.CancelParsing();
			return;
		}

		String classes = element.GetAttr("class");
		// Mirrors the increment in handleStartElement, so hitDepth returns to its earlier value
		// when the element closes.
		if (classes != null && pattern.pattern.matcher(classes).find()) {
			hitDepth--;
		}
		if (useRewriter) {
			if (!element.IsTagNamed("img")) {
				rewriter.pop();
			}
		} else if (noPreviewDepth == 0) {
			element.AppendEndTagString(output);
		}
		// The decrement comes after the write check, so the no-preview element's own end tag, seen
		// at depth 1, is not written either.
		if (noPreviewDepth > 0) {
			noPreviewDepth--;
		}
	}

	@Override
	public final void handleNodeName(BaseXmlParser inNodeParser, String nodeName) {
		if (cancelToken.cancelled.get()) {
			inNodeParser.CancelParsing();
			return;
		}

		if (!useRewriter && noPreviewDepth == 0) {
			output.appendString(nodeName);
		}
	}

	@Override
	public final void handleNodeEnd(BaseXmlParser nodeParser) {
		if (cancelToken.cancelled.get()) {
			nodeParser.CancelParsing();
			return;
		}

		// A word whose text fell outside footnote-like elements advances both offsets. If that
		// word matched a hit, the hit is removed so it cannot match again.
		if (foundHit) {
			blockOffset++;
			verseOffset++;
			int index = hitIndex;
			if (index >= 0) {
				matches.removeAt(index);
			}
		}
		// Words found only inside footnote-like elements do not count toward the limit.
		if (hitDepth != 0 && !foundHit) {
			return;
		}

		if (!useRewriter) {
			wordCount++;
		}

		// If we've exceeded the word limit, then cancel parsing. Make sure to finish any hits. Ignored
		// if no limit was specified.
		if (wordLimit > 0) {
			// Parsing stops only after 20 counted words and once every hit has been consumed. For
			// example, with a hit still pending at word 25, parsing continues until that hit is
			// removed.
			if (wordCount >= 20 && matches.items.size() == 0) {
				nodeParser.CancelParsing();
				return;
			}
		}
	}

	@Override
	public final void handleStartElement(CancelableParser nodeParser, otXmlElement node) {
		if (cancelToken.cancelled.get()) {
			nodeParser.CancelParsing();
			return;
		}

		String classes = node.GetAttr("class");
		if (classes != null && pattern.pattern.matcher(classes).find()) {
			hitDepth++;
		}

		String blockIdString = node.GetAttr("data-block_id");
		if (blockIdString != null) {
			// A new block restarts the offset that unresolved hits are compared against; a new
			// verse below does the same for resolved hits.
			blockOffset = 0;
			OtString blockIdStringAsOtString = new OtString(blockIdString);
			blockId = FormatUtils.parseLeadingLong(blockIdStringAsOtString.value);
		}

		String verseIdString = node.GetAttr("data-verse");
		if (verseIdString != null) {
			verseLocation = null;
			verseLocation = otVerseLocation.fromString(new OtString(verseIdString));
			verseOffset = 0;
		}

		if (node.IsTagNamed("a")) {
			node.RemoveAttr("href");
		}
		String noPreviewClass = node.GetAttr("class");
		// Once inside a no-preview element, every nested start also increments the depth, matching
		// the decrement on each end.
		if (noPreviewDepth > 0 || noPreviewClass != null && RegexMatcher.matches(noPreviewClass,
				"\\bno-preview\\b")) {
			noPreviewDepth++;
		}

		if (useRewriter) {
			// img elements are never pushed, matching the skipped pop in handleEndElement so the stack
			// stays balanced.
			if (!node.IsTagNamed("img")) {
				rewriter.push(node);
			}
		} else if (noPreviewDepth == 0) {
			node.AppendStartTagString(output);
		}
	}

	@Override
	public final void handleNodeText(BaseXmlParser inNodeParser, String nodeText) {
		if (cancelToken.cancelled.get()) {
			inNodeParser.CancelParsing();
			return;
		}

		if (!useRewriter && noPreviewDepth == 0) {
			output.appendString(nodeText);
		}
	}
}
