/*
 * Turns a query string into sorted arrays of RangedIntArray match ranges. resolveText parses the
 * text with ConstraintParser and takes one of two paths. It either hands the terms to
 * resolveNodes, or it pools every term's matching ids, deduplicates them and expands them in one
 * call. resolveNodes looks each term up in the active slot's BlockCompressor and recurses into
 * parenthesized groups. It then either unions the per-term arrays or joins them by proximity,
 * using the active BinarySearchIndex and its VerseOffsetIndex. Every lookup reads the slot named
 * by index, which selectIndex sets from ids, so the slot must be chosen before resolving.
 */
package unnamed;

import core.otFoundation.math.otMath;

/**
 * Resolves search query text to match ranges using the compressor, verse index and search index
 * selected by index; all three arrays and ids are indexed by the same slot.
 */
public final class TextResolver extends ComparableObject {
    public long limit;
    public BlockCompressor[] lexers;
    public VerseOffsetIndex[] scales;
    public BinarySearchIndex[] sessions;
    /**
     * Upper bound of the slot search in selectIndex. If it exceeds ids.length, looking up an id
     * that is not found earlier throws ArrayIndexOutOfBoundsException.
     */
    public int count;
    /**
     * Active slot used by every lookup in lexers, sessions and ids.
     */
    public int index;
    public int[] ids;
    public boolean stopped;

    /**
     * Returns null in several cases: a single term matches nothing, the syncer has already failed,
     * a nested group's parser reports empty, or there are zero terms. Zero terms enter the
     * multi-term branch with no results and return null, unless parseState is non-zero, in which
     * case an empty union comes back.
     */
    public final ObjectArray resolveNodes(StoreInfoSyncer syncer, ConstraintParser parser, boolean ignoreCase, int updateFlags) {
        ObjectList terms = parser.terms;
        if (terms.items.size() == 1) {
            OtString term = (OtString) terms.getItem(0L);
            MutableText text = new MutableText(term);
            // A term counts as a group only if it starts with '(' and ends with ')' and is at
            // least two characters long. For example, "(a b)" qualifies, while "(a" is looked up
            // as plain text.
            if (text.charAtIndex(0) == '(' && text.buffer.length() >= 2 && text.charAtIndex(text.buffer.length() - 1) == ')') {
                // A single parenthesized term is resolved as a query of its own
                text.keepSubstring(1, text.buffer.length() - 2);
                String inner = text.buffer.toString();
                // Passing true sends the inner text back through resolveNodes with a fresh parser,
                // so nested groups recurse.
                return resolveText(new StoreInfoSyncer(inner), true, ignoreCase, updateFlags);
            }
            OtString plainTerm = new OtString(text);
            BlockCompressor[] compressorArr = this.lexers;
            int index = this.index;
            BlockCompressor compressor = compressorArr[index];
            // matchPattern gives the ids the term matches in the active slot, or null. Only a
            // non-null result is expanded and converted to search keys, so an unmatched single
            // term falls through to the final return null.
            IntArray matchPattern = compressor.matchPattern(ids[index], plainTerm);
            IntArray expanded;
            if (matchPattern != null) {
                expanded = compressor.expandIds(matchPattern, true, true);
            } else {
                expanded = null;
            }
            if (expanded != null) {
                return BinarySearchIndex.toSearchKeys(expanded);
            }
        } else {
            // A syncer that has already failed skips the loop entirely and the method returns null
            // below.
            boolean failed = syncer.failed;
            int size = terms.items.size();
            // One slot per term, each holding that term's ObjectArray of RangedIntArray ranges.
            ObjectArray results = new ObjectArray(ObjectArray.class, size);
            int termIndex = 0;
            while (termIndex < size && !failed) {
                long position = termIndex;
                OtString term = (OtString) terms.getItem(position);
                String value;
                ObjectArray termResult;
                // The length check reuses the value assigned inside the condition. The text "()"
                // passes it and yields an empty inner string.
                if (term.charAtIndex(0) == '(' && (value = term.value).length() >= 2 && term.charAtIndex(value.length() - 1) == ')') {
                    String inner = term.substring(1, value.length() - 1).value;
                    StoreInfoSyncer innerSyncer = new StoreInfoSyncer(inner);
                    ConstraintParser innerParser = new ConstraintParser(inner, ignoreCase);
                    termResult = resolveNodes(innerSyncer, innerParser, ignoreCase, updateFlags);
                    // An empty inner group marks the whole query as failed, which ends the loop
                    // and makes the method return null.
                    failed = innerParser.empty;
                } else {
                    BlockCompressor[] compressorArr = this.lexers;
                    int index = this.index;
                    BlockCompressor compressor = compressorArr[index];
                    IntArray matchPattern = compressor.matchPattern(ids[index], term);
                    IntArray expanded;
                    if (matchPattern != null) {
                        expanded = compressor.expandIds(matchPattern, true, true);
                    } else {
                        expanded = null;
                    }
                    if (expanded != null) {
                        termResult = BinarySearchIndex.toSearchKeys(expanded);
                    } else {
                        termResult = null;
                    }
                }
                // A term without matches becomes an empty array rather than null, so the combining
                // code can read lengths without null checks. In proximity mode an empty term ends
                // up swapped into the probe side, which makes the combined result empty.
                if (termResult == null) {
                    termResult = new ObjectArray(RangedIntArray.class, 0);
                }
                results.setElement(position, termResult);
                // Once failed, this slot and every later one are cleared, and the loop stops
                // because its condition tests failed.
                if (failed) {
                    for (int k = termIndex; k < size; k++) {
                        results.setElement(k, null);
                    }
                }
                termIndex++;
            }
            System.gc();
            if (!failed) {
                int parseState = parser.parseState;
                int count = results.length;
                Object[] elements = results.elements;
                if (parseState != 0) {
                    // Union of all term results
                    BinarySearchIndex index = this.sessions[this.index];
                    int total = 0;
                    for (int k = 0; k < count; k++) {
                        // total is the exact number of ranges, so the copies below fill the merged
                        // array completely. For example, parts of 3 and 5 ranges give a total of
                        // 8, copied at offsets 0 and 3.
                        total += ((ObjectArray) elements[k]).length;
                    }
                    ObjectArray merged = new ObjectArray(RangedIntArray.class, total);
                    Object[] mergedElements = merged.elements;
                    int offset = 0;
                    for (int k = 0; k < count; k++) {
                        ObjectArray part = (ObjectArray) elements[k];
                        int partLength = part.length;
                        System.arraycopy(part.elements, 0, mergedElements, offset, partLength);
                        offset += partLength;
                    }
                    ObjectComparator comparator = index.comparator;
                    // Ranges found by several terms are all kept; the sort only orders them with
                    // the session comparator.
                    Sorter.introSortObjects(mergedElements, 0, merged.length, comparator);
                    return merged;
                }
                BinarySearchIndex index = this.sessions[this.index];
                // With zero terms the method returns null.
                if (count > 0) {
                    ObjectArray ordered = new ObjectArray(ObjectArray.class, count);
                    boolean[] fromLeft = new boolean[count];
                    ObjectArray sorted = new ObjectArray(ObjectArray.class, count);
                    int sortedLength = sorted.length;
                    int min = Math.min(sortedLength, count);
                    Object[] sortedElements = sorted.elements;
                    System.arraycopy(elements, 0, sortedElements, 0, min);
                    Sorter.introSortObjects(sortedElements, 0, sortedLength, new SortKeyComparator());
                    boolean optional = parser.optional;
                    Object[] orderedElements = ordered.elements;
                    if (optional) {
                        // Start at the smallest result and grow outwards, taking the smaller neighbour first
                        int left = 0;
                        for (int k = 0; k < count; k++) {
                            // Identity comparison finds where the first sorted result sits in the
                            // original term order. If the same array object appears twice, the
                            // last position wins.
                            if (elements[k] == sortedElements[0]) {
                                left = k;
                            }
                        }
                        int right = left + 1;
                        int pos = 0;
                        // For example, term lengths [4,1,3] with the start at 1 give left=1 and
                        // right=2. Step one takes index 1 (1 <= 3) and step two takes index 2 (4 >
                        // 3). Step three takes index 0 because right has reached count. The order
                        // is 1,2,0 with fromLeft [true,false,true].
                        do {
                            if (left >= 0 && (right >= count || ((ObjectArray) elements[left]).length <= ((ObjectArray) elements[right]).length)) {
                                ordered.setElement(pos, (ObjectArray) elements[left]);
                                fromLeft[pos] = true;
                                left--;
                            } else {
                                ordered.setElement(pos, (ObjectArray) elements[right]);
                                fromLeft[pos] = false;
                                right++;
                            }
                            pos++;
                        } while (left >= 0 || right < count);
                    } else {
                        // Without the optional flag, terms are joined in sorted order and each new
                        // term is treated as coming from the right.
                        System.arraycopy(sortedElements, 0, orderedElements, 0, Math.min(ordered.length, sortedLength));
                        for (int k = 0; k < count; k++) {
                            fromLeft[k] = false;
                        }
                    }
                    // target holds the running result, seeded with the first ordered term. Each
                    // round joins it with the next term and replaces it.
                    ObjectArray target = (ObjectArray) orderedElements[0];
                    for (int t = 1; t < count; t++) {
                        boolean leftSide = fromLeft[t];
                        ObjectArray probe;
                        // A left-side term becomes the probe against the running result; otherwise
                        // the running result probes the new term.
                        if (leftSide) {
                            probe = (ObjectArray) orderedElements[t];
                        } else {
                            probe = target;
                        }
                        if (!leftSide) {
                            target = (ObjectArray) orderedElements[t];
                        }
                        // After the swap the probe is never longer than the target. Equal lengths
                        // also count as swapped, which in optional mode flips the search from
                        // after the range to before it.
                        boolean swapped = probe.length >= target.length;
                        if (swapped) {
                            ObjectArray tmp = probe;
                            probe = target;
                            target = tmp;
                        }
                        ObjectList2 combined = new ObjectList2(RangedIntArray.class);
                        for (int r = 0; r < probe.length; r++) {
                            RangedIntArray range = (RangedIntArray) probe.elements[r];
                            IntValue low = new IntValue();
                            IntValue high = new IntValue();
                            IntValue anchor = new IntValue();
                            int first = range.getIntAt(0);
                            int last = range.getIntAt(range.Length() - 1);
                            int distance = parser.maxCount;
                            int unit = parser.minCount;
                            VerseOffsetIndex verses = index.source;
                            int lowBound;
                            int highBound;
                            int anchorPos;
                            if (optional && !swapped) {
                                // Look for a match after this range
                                last++;
                                // Example with unit 0, first=10, last=12 and distance 5: last
                                // becomes 13, so the window is 13 to 15. With unit 1 the upper
                                // bound is the end of the verse lying distance verses beyond the
                                // one holding the new last.
                                highBound = unit == 1 ? verses.getEnd(verses.findIndex(last) + distance) : first + distance;
                                lowBound = last;
                                anchorPos = last;
                            } else if (!optional) {
                                if (unit == 1) {
                                    int firstVerse = verses.findIndex(first);
                                    int lastVerse = verses.findIndex(last);
                                    lowBound = verses.getStart(lastVerse - distance);
                                    highBound = verses.getEnd(firstVerse + distance);
                                    SortableVerseReference location = new SortableVerseReference();
                                    verses.fillLocation(firstVerse, location);
                                    if (location.book == 0 || location.chapter == 0 || VerseLocationBase.isSpecialBook(location.book) || VerseLocationBase.isSpecialBook(location.chapter)) {
                                        // Outside regular verses, stay within 20 positions of the range
                                        lowBound = otMath.max(lowBound, last - 20);
                                        highBound = otMath.min(highBound, first + 20);
                                    }
                                } else {
                                    lowBound = last - distance;
                                    highBound = first + distance;
                                }
                                anchorPos = -2;
                            } else {
                                // Look for a match before this range
                                first--;
                                // Example with unit 0, first=10, last=12 and distance 5: first
                                // becomes 9, so the window is 7 to 9.
                                lowBound = unit == 1 ? verses.getStart(verses.findIndex(last) - distance) : last - distance;
                                highBound = first;
                                anchorPos = last;
                            }
                            low.setNumber(lowBound);
                            high.setNumber(highBound);
                            anchor.setNumber(anchorPos);
                            ObjectList2 matched = null;
                            // An inverted window yields no candidates for this range, so matched
                            // stays null.
                            if (low.number <= high.number) {
                                int from = index.findFirstMatch(low.number, target);
                                int to = index.findFirstMatch(high.number, target);
                                if (to >= from) {
                                    matched = new ObjectList2(RangedIntArray.class);
                                    // The scan covers target positions from..to inclusive, capped
                                    // at target.length. Each candidate is then checked against the
                                    // window, the adjacency rule and overlap.
                                    for (; from <= to && from < target.length; from++) {
                                        RangedIntArray candidate = (RangedIntArray) target.elements[from];
                                        int candidateLast = candidate.getIntAt(candidate.Length() - 1);
                                        if (candidateLast > high.number) {
                                            continue;
                                        }
                                        // With unit 2, a candidate is kept only if its last
                                        // position lies exactly its own length away from the
                                        // anchor on either side. For example, anchor 13 with a
                                        // two-position candidate ending at 15 passes.
                                        if (unit == 2 && anchor.number - candidateLast != candidate.Length() && candidateLast - anchor.number != candidate.Length()) {
                                            continue;
                                        }
                                        boolean overlaps = false;
                                        // Any shared position between candidate and range rejects
                                        // the candidate; every pair of positions is compared.
                                        for (int m = 0; !overlaps && m < candidate.Length(); m++) {
                                            for (int n = 0; !overlaps && n < range.Length(); n++) {
                                                overlaps = candidate.getIntAt(m) == range.getIntAt(n);
                                            }
                                        }
                                        if (overlaps) {
                                            continue;
                                        }
                                        // The candidate's positions come first and the range's
                                        // follow, then the whole list is sorted with index.pool.
                                        // For example, a candidate of two positions joined to a
                                        // range of three gives one five-position entry.
                                        IntArray intArray = new IntArray(candidate.Length() + range.Length());
                                        ComparableObject.arrcpy(intArray.values, candidate.toIntArray(), candidate.Length());
                                        ComparableObject.arrcpy(intArray.values, candidate.Length(), range.toIntArray(), 0, range.Length());
                                        IntComparator intComparator = index.pool;
                                        Sorter.introSortInts(intArray.values, 0, intArray.length, intComparator);
                                        matched.addItem(intArray);
                                    }
                                }
                            }
                            if (matched != null) {
                                int matchCount = matched.items.size();
                                for (int k = 0; k < matchCount; k++) {
                                    combined.addItem((RangedIntArray) matched.get(k));
                                }
                            }
                        }
                        // A probe range with no match in the window drops out of the result. The
                        // re-sorted combinations become the running result for the next term.
                        target = combined.toTypedList();
                        ObjectComparator comparator = index.comparator;
                        Sorter.introSortObjects(target.elements, 0, target.length, comparator);
                    }
                    // With a single term the loop never runs, and that term's array is returned
                    // unchanged.
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * ignoreCaseInWildcard chooses between the structured path through resolveNodes and a flat
     * path that pools ids from all terms. The syncer's target must be a MutableText, because it is
     * cast directly.
     */
    public final ObjectArray resolveText(StoreInfoSyncer syncer, boolean ignoreCaseInWildcard, boolean ignoreCase, int updateFlags) {
        String query = ((MutableText) syncer.target).buffer.toString();
        ConstraintParser parser = new ConstraintParser(query, ignoreCase);
        ObjectArray result;
        if (ignoreCaseInWildcard) {
            result = resolveNodes(syncer, parser, ignoreCase, updateFlags);
        } else {
            ObjectList terms = parser.terms;
            // A failed syncer, or a parse that produced no terms, returns null.
            if (!syncer.failed && terms != null && terms.items.size() > 0) {
                ObjectList2 ids = new ObjectList2(Integer.class);
                int size = terms.items.size();
                for (int t = 0; t < size; t++) {
                    BlockCompressor compressor = this.lexers[index];
                    OtString term = (OtString) terms.getItem(t);
                    // A term whose pattern matches nothing contributes no ids.
                    IntArray matches = compressor.matchPattern(this.ids[index], term);
                    if (matches != null) {
                        int[] values = matches.values;
                        for (int k = 0; k < matches.length; k++) {
                            ids.addItem(values[k]);
                        }
                    }
                }
                IntArray allIds = new IntArray(ids);
                int idCount = allIds.length;
                // Lists of fewer than three ids keep their term order. A pair still needs no sort
                // for the duplicate pass, because its two entries are adjacent.
                if (idCount >= 3) {
                    IntBinaryOperation comparator;
                    // updateFlags 3 orders ids with a StringRotationComparator over the active
                    // compressor's header; any other value uses IntComparator.
                    if (updateFlags == 3) {
                        DailyReadingNode header = this.lexers[index].header;
                        StringRotationComparator headerComparator = new StringRotationComparator();
                        comparator = headerComparator;
                        headerComparator.source = header;
                        headerComparator.pivotChars = "@%";
                    } else {
                        comparator = new IntComparator();
                    }
                    int length = allIds.length;
                    Sorter.introSortInts(allIds.values, 0, length, comparator);
                }
                // Mark adjacent duplicates with -10000
                for (int k = idCount - 1; k >= 1; k--) {
                    int[] values = allIds.values;
                    // The walk runs backwards so that each comparison sees an earlier value that
                    // has not been marked yet. For example, [4,4,4,7] becomes [4,-10000,-10000,7].
                    // A forward walk would compare the third 4 with -10000 and leave it in place.
                    if (values[k] == values[k - 1]) {
                        values[k] = -10000;
                    }
                }
                // The whole marked list is expanded in one call. This path passes false for both
                // flags, where resolveNodes passes true.
                result = BinarySearchIndex.toSearchKeys(this.lexers[index].expandIds(allIds, false, false));
            } else {
                result = null;
            }
        }
        System.gc();
        return result;
    }

    /**
     * Switches the active slot to the one whose id matches. An unknown id, or ids being null,
     * leaves index unchanged.
     */
    public final void selectIndex(int id) {
        int[] ids = this.ids;
        if (ids != null) {
            boolean found = false;
            // The loop stops at the first match, so when ids holds duplicates the lowest slot
            // wins.
            for (int i = 0; !found && i < this.count; i++) {
                if (this.ids[i] == id) {
                    this.index = i;
                    found = true;
                }
            }
        }
    }
}
