/*
 * Keeps store information for library products in step with the store and rewrites query text so
 * that its grouping is written out in full. syncStoreInfoSet selects product ids whose stored
 * store info is flagged or too old and hands them to a background task. fetchStoreInfo sends those
 * ids in batches through fetchStoreInfoBatch and gathers the JSON product records. applyStoreInfo,
 * called on an instance that holds the library, writes the records into the library tables inside
 * one transaction and can then move sort entries for book-set upgrades. findClosingParen,
 * measureTermCounts, skipQuotedSection and normalizeQuery parse text with parenthesized groups,
 * quotes and '|' operators; normalizeQuery edits the MutableText target in place. The instance's
 * failed flag is shared state that both the text routines and applyStoreInfo set.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;
import core.otFoundation.tasks.otTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Each instance pairs one target object with a failed flag. skipQuotedSection and normalizeQuery
 * cast the target to MutableText, while applyStoreInfo and applyBookSetUpgrade cast it to
 * otLibrary, so an instance built with a different constructor throws ClassCastException in those
 * methods.
 */
public final class StoreInfoSyncer extends ComparableObject {

    /**
     * Set once by a constructor, then cast to the type each instance method expects.
     */
    public final ComparableObject target;
    /**
     * Once set, nothing in this class clears it. The text routines set it on malformed input, and
     * applyStoreInfo and applyBookSetUpgrade callers set it to request the sort-entry migration
     * that runs after the main transaction.
     */
    public boolean failed;

    /**
     * The only constructor that lets the caller give the failed flag an initial value.
     */
    public StoreInfoSyncer(CalendarDate target2, boolean failed2) {
        target = target2;
        failed = failed2;
    }

    /**
     * Use this constructor for applyStoreInfo and applyBookSetUpgrade, which read the library
     * through target.
     */
    public StoreInfoSyncer(otLibrary target2) {
        target = target2;
        failed = false;
    }

    /**
     * The text is copied into a new MutableText, so normalizeQuery edits that buffer and not the
     * caller's string; normalizeQuery builds one of these for each nested group.
     */
    public StoreInfoSyncer(String target2) {
        failed = false;
        target = new MutableText(target2);
    }

    /**
     * Collects ids with three queries on the database: the first two add to one list and the third
     * fills a second list. Passing all=true drops the age limits so that every candidate of the
     * matching document types is picked. If both lists come back empty, no task is started.
     */
    public static void syncStoreInfoSet(boolean all) {
        // Current time in Unix seconds, the base for both age cutoffs below.
        long now = (long) new CalendarDate().toUnixSeconds();
        ManagedDataSet library = otLibrary.getInstance();

        // Ids from the first two queries; this list also goes to the change listener.
        ObjectList2 outParam = new ObjectList2(Long.class);
        // Picks rows whose store_info_set is exactly 1, plus rows of document type 3, 4 or 5 whose
        // store_info_set is null or older than the cutoff. The first '?' is the cutoff and the
        // next three are the types, which is why args are added in that order.
        String query = String.format("SELECT id FROM %1$s WHERE ((" +
                "%2$s = 1) OR ((%2$s IS NULL OR %2$s < ?) AND " +
                "%3$s IN (?, ?, ?)))", LibraryProduct.TableName().value, "store_info_set", "document_type");
        // The cutoff is now minus 86400 seconds (one day), or now itself when all is true. For
        // example, now = 1,000,000 gives a cutoff of 913,600, so a product stamped at 950,000 is
        // skipped unless all is set.
        ItemList args = ItemList.fromId(now - (all ? 0L : 86400L));
        args.addId(3L);
        args.addId(4L);
        args.addId(5L);
        // A missing context leaves database null; every query below is then skipped, the lists
        // stay empty and the method returns early.
        ManagedDataContext context = library.GetManagedDataContext();
        DatabaseAccessor database = context == null ? null : context.database;

        DisposableHandle2 handle;
        if (database != null) {
            handle = database.prepareQuery(query, args);
        } else {
            handle = null;
        }
        try {
            // Nothing else in the loop moves the reader, so each hasRow call must step to the next
            // row.
            while (handle != null && ((SqliteRowReader) handle).hasRow()) {
                outParam.addItem(((SqliteRowReader) handle).readLong(0));
            }
        } finally {
            if (handle != null) {
                handle.Dispose();
            }
        }

        // Finds distinct parent_bookset_id values that are not the id of any product already
        // holding a positive store_info_set. IFNULL counts a null store_info_set as 0, so parents
        // that were never stamped are selected.
        query = String.format("SELECT DISTINCT %1$s FROM %2$s " +
                "WHERE %1$s NOT IN (SELECT id FROM %2$s " +
                "WHERE IFNULL(%3$s, 0) > 0)", "parent_bookset_id", LibraryProduct.TableName().value, "store_info_set");
        SqliteRowReader reader;
        if (database == null) {
            reader = null;
        } else {
            reader = (SqliteRowReader) database.querySingleByName(query);
        }
        try {
            while (reader != null && reader.hasRow()) {
                outParam.addItem(reader.readLong(0));
            }
        } finally {
            if (reader != null) {
                reader.Dispose();
            }
        }

        // A separate list for document types 1, 2 and 7, which use a longer age window.
        ObjectList2 outParam2 = new ObjectList2(Long.class);
        // 2592000 seconds is 30 days; with all=true the cutoff becomes now.
        long minSeconds = all ? 0L : 2592000L;
        OtString tableName = LibraryProduct.TableName();
        // The cutoff and the three types are formatted straight into the SQL text, not bound.
        // IFNULL makes a never-stamped row compare as 0, so it always qualifies.
        query = String.format("SELECT id FROM %1$s WHERE IFNULL(%2$s, 0) < %3$d " +
                "AND %4$s IN (%5$d, %6$d, %7$d)", tableName.value, "store_info_set", now - minSeconds, "document_type", 1, 2, 7);
        SqliteRowReader reader2 = null;
        if (database != null) {
            reader2 = (SqliteRowReader) database.querySingleByName(query);
        }
        try {
            while (reader2 != null && reader2.hasRow()) {
                outParam2.addItem(reader2.readLong(0));
            }
        } finally {
            if (reader2 != null) {
                reader2.Dispose();
            }
        }

        // Nothing selected, so no task is run.
        if (outParam.items.size() <= 0 && outParam2.items.size() <= 0) {
            return;
        }
        // Only the first list is reported to the change listener; the second list goes only to the
        // task.
        if (outParam.items.size() > 0) {
            ((LibraryChangeListener2) LibraryChangeListener2.LIBRARY_FACTORY.get()).addLibraryIds(outParam);
        }
        // The library, the constant 14 and both id lists go to DispatchRunnable, which otTask.Run
        // executes.
        otTask.Run(new DispatchRunnable(library, 14, outParam, outParam2));
    }

    /**
     * Expects start to be the index of an opening '('; the character at start is never read, and
     * the depth counter starts at 1 to account for it. Returns the index where depth drops to 0,
     * or -1 if the text ends first. Example: "(a(b)c)" with start 0 reaches depth 2 at index 2, 1
     * at index 4 and 0 at index 6, so it returns 6. Quotes are not treated specially.
     */
    public static int findClosingParen(int start, String input) {
        int parenCount = 1;
        for (int i = start + 1; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '(') {
                parenCount++;
            } else if (c == ')') {
                parenCount--;
            }
            if (parenCount == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills count[0] and count[1] from the terms that ConstraintParser splits out. When parseState
     * is 0 the terms' counts are added; when it is 1 the largest count is kept. A term that starts
     * with '(' has its outer characters removed and is measured by a recursive call.
     */
    public static void measureTermCounts(OtString query, int[] count, boolean includeBibleMatch) {
        boolean lowerBoundSet = false;
        // Both slots are reset, so whatever the caller's array held is ignored.
        count[0] = 0;
        count[1] = 0;
        ConstraintParser tokens = new ConstraintParser(query.value, includeBibleMatch);
        // In this case count[1] is fixed to the parser's maxCount, and lowerBoundSet keeps every
        // later term from changing count[1].
        if (tokens.parseState == 0 && tokens.minCount == 0) {
            count[1] = tokens.maxCount;
            lowerBoundSet = true;
        }
        ObjectList terms = tokens.terms;
        for (int i = 0; i < terms.items.size(); i++) {
            OtString term = (OtString) terms.getItem((long) i);
            MutableText mutableText = new MutableText(term);
            // The first and last characters are removed on the assumption that the term is a
            // complete "( ... )" group; the inner text is then parsed again as a query of its own.
            if (mutableText.charAtIndex(0) == '(') {
                mutableText.deleteCharAt(mutableText.buffer.length() - 1);
                mutableText.deleteCharAt(0);
                int[] subCounts = new int[2];
                measureTermCounts(new OtString(mutableText), subCounts, includeBibleMatch);
                // Sums in state 0. Example: the terms "a" and "(b c)", where the inner text also
                // parses in state 0: the group gives [2, 2], so the totals become 1 + 2 = 3 in
                // each slot.
                if (tokens.parseState == 0) {
                    count[0] = count[0] + subCounts[0];
                    if (!lowerBoundSet) {
                        count[1] = count[1] + subCounts[1];
                    }
                }
                // In state 1 the first term sets the counts and each later group raises them only
                // if its own counts are larger.
                if (tokens.parseState == 1) {
                    if (i == 0) {
                        count[0] = subCounts[0];
                        if (!lowerBoundSet) {
                            count[1] = subCounts[1];
                        }
                    }
                    else {
                        if (count[0] < subCounts[0]) {
                            count[0] = subCounts[0];
                        }
                        if (!lowerBoundSet && count[1] < subCounts[1]) {
                            count[1] = subCounts[1];
                        }
                    }
                }
            }
            else {
                // In state 0 a plain term adds one to each slot that is not frozen.
                if (tokens.parseState == 0) {
                    count[0] += 1;
                    if (!lowerBoundSet) {
                        count[1] += 1;
                    }
                }
                // In state 1 a plain term sets count[0] to exactly 1, replacing any value an
                // earlier term stored, and raises count[1] to at least 1.
                if (tokens.parseState == 1) {
                    count[0] = 1;
                    if (!lowerBoundSet && count[1] < 1)
                    {
                        count[1] = 1;
                    }
                }
            }
        }
    }

    /**
     * Removes duplicate ids, sends them in batches, and returns every record received. If any
     * batch reports failure it returns an empty list and discards all records. When some records
     * are missing but no batch failed, it logs the missing ids and still returns the partial list.
     */
    public static IndexedSequence fetchStoreInfo(IndexedSequence ids)
    {
        // frozenSet tracks the ids already queued; requestedIds is its backing HashSet, so the
        // contains check sees each add at once.
        ObjectSet frozenSet = new ObjectSet(new Long[0]);
        ObjectList2 outParam2 = new ObjectList2(Long.class);
        ObjectList2 outParam3 = new ObjectList2(JsonObjectWrapper.class);
        // The AND of all batch results so far. It starts true, so an input with no ids counts as
        // success and returns an empty list.
        boolean outParam = true;
        HashSet requestedIds = frozenSet.set;

        // Request the store info in batches of at most 250 distinct ids
        for (Iterator frozenSetIterator = ids.iterator(); frozenSetIterator.hasNext();) {
            Long index = (Long) frozenSetIterator.next();
            if (!requestedIds.contains(index)) {
                outParam2.addItem(index);
                frozenSet.add(index);
                // For example, 600 distinct ids give two full batches of 250 here and a final
                // batch of 100 at the check below.
                if (outParam2.items.size() >= 250) {
                    outParam &= fetchStoreInfoBatch(outParam2, outParam3);
                    // The id list is reused for the next batch, while outParam3 keeps growing
                    // across batches.
                    outParam2.Clear();
                }
            }
        }

        // With ids left over, the last batch is sent and any false result so far fails the call;
        // the non-short-circuit & still sends that batch after an earlier failure. With no ids
        // left over, only an earlier failure fails the call.
        if (outParam2.items.size() > 0 ? !(outParam & fetchStoreInfoBatch(outParam2, outParam3)) : !outParam) {
            otLogger.Instance().LogWarning("Failed to fetch store info for all requested products");
            return new ObjectList2(JsonObjectWrapper.class, 0);
        }

        ArrayList results = outParam3.items;
        // The sizes are compared only to decide whether to log; the ids that came back are
        // gathered into a set and each requested id not in it is listed as missing.
        if (results.size() != requestedIds.size()) {
            ObjectSet ids2found = new ObjectSet(new Long[0]);
            for (Object result : results) {
                ids2found.add(((JsonObjectWrapper) result).getLong("productId"));
            }
            ObjectList2 frozenSetbook = new ObjectList2(Long.class);
            for (Object requestedId : requestedIds) {
                if (!ids2found.set.contains(requestedId)) {
                    frozenSetbook.addItem((Long) requestedId);
                }
            }
            otLogger.Instance().LogWarning(String.format("Store info fetch failed: Asked to fetch %d products but got %d. Missing %s",
                    Integer.valueOf(requestedIds.size()), Integer.valueOf(results.size()), OtString.joinLongs(frozenSetbook)));
        }

        return outParam3;
    }

    /**
     * Sends one request for the given ids and appends each non-null object from the response's
     * "product_results" array to hasMissing, which is the shared result list, not a list of
     * missing ids. Returns true only if this call added at least one record.
     */
    public static boolean fetchStoreInfoBatch(ObjectList2 ids, ObjectList2 hasMissing)
    {
        ApiClient httpClient = new ApiClient();
        // The ids are joined into the request path rather than sent in the form body.
        String url = UrlBuilder2.buildUrl("www.", "store.example",
                "/store/br5/app/json/store/", "library_details/", OtString.joinLongs(ids));
        FormBodyBuilder body = new FormBodyBuilder(true);
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, url, 1);
        request.applyRequest(body);
        // Blocks until the response arrives; the shared CancelToken instance is passed, so this
        // call has no cancel token of its own.
        HttpResponse response = httpClient.sendSync(request, CancelToken.INSTANCE);
        JsonObjectWrapper outParam2;
        try {
            // asType gives null when the body is not a JSON object, which leads to a false return.
            outParam2 = ComparableObject.asType(response.getJson(), JsonObjectWrapper.class);
        }
        finally {
            // The response is disposed whether or not reading its JSON throws.
            response.Dispose();
        }
        JsonArrayList outParam = outParam2 == null ? null :
                outParam2.getArray("product_results");

        if (outParam != null) {
            JSONArray array = outParam.array;
            ArrayList requested = ids.items;
            // A length mismatch is only logged, with the missing ids; the records that did arrive
            // are still added.
            if (array.length() != requested.size()) {
                otLogger.Instance().LogWarning(String.format("Got wrong length from fetchData result! Asked for %d, got %d. All " +
                        "product IDs: %s.", Integer.valueOf(requested.size()), Integer.valueOf(array.length()), OtString.joinLongs(ids)));
                ObjectSet ids2 = new ObjectSet(new Long[0]);
                for (int n = 0; n < array.length(); n++) {
                    ids2.add(outParam.getObjectAt(n).getLong("productId"));
                }
                ObjectList2 missing = new ObjectList2(Long.class);
                for (Object item : requested) {
                    if (!ids2.set.contains(item)) {
                        missing.addItem((Long) item);
                    }
                }
                otLogger.Instance().LogWarning("Missing products: " + OtString.joinLongs(missing));
            }

            ArrayList collected = hasMissing.items;
            // The list size before appending, so the check below sees only records from this
            // batch.
            int l = collected.size();

            for (int n = 0; n < array.length(); n++) {
                JsonObjectWrapper s2 = outParam.getObjectAt(n);
                if (s2 != null) {
                    hasMissing.addItem(s2);
                }
            }

            // An empty array, or one that holds only nulls, returns false, and fetchStoreInfo then
            // treats the whole request as failed.
            if (collected.size() > l) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects start to be the index of an opening '"' in the target text. Returns the index of the
     * matching closing quote, stepping over any parenthesized group that begins before a candidate
     * quote. Example: for "a (b") c" with start 0, the first quote found is at 5, the group at 3
     * closes at 6, and the search resumes at 7 and returns 9. Returns -1 and sets failed if no
     * closing quote is found.
     */
    public int skipQuotedSection(int start) {
        int pos = start + 1;
        MutableText mutableText = (MutableText) target;

        int quotePos = mutableText.indexOfChar('"', pos);
        // With no later quote the loop never runs and -1 is returned. Because failed is instance
        // state, any later call on this instance also returns -1.
        if (quotePos < 0) {
            failed = true;
        }

        int bracketPos = mutableText.indexOfChar('(', pos);
        // Only groups that open before the current candidate quote can hide it.
        while (!failed && bracketPos >= 0 && bracketPos < quotePos)
        {
            int lastParenPos = findClosingParen(bracketPos, mutableText.buffer.toString());
            if (lastParenPos > 0) {
                if (lastParenPos > quotePos) {
                    // The group extends past the quote, so look for the next quote after it
                    lastParenPos++;
                    quotePos = mutableText.indexOfChar('"', lastParenPos);
                    // When the group runs past the quote and no quote follows the group, the
                    // section has no valid closing quote.
                    if (quotePos > 0) {
                        pos = quotePos + 1;
                    } else {
                        failed = true;
                    }
                }
                else {
                    // The group closes before the quote, so the quote stands and the search for
                    // further groups resumes after this group.
                    lastParenPos++;
                    pos = lastParenPos;
                }
            }
            else {
                failed = true;
            }

            if (!failed) {
                bracketPos = mutableText.indexOfChar('(', pos);
            }
        }
        return !failed ? quotePos : -1;
    }

    /**
     * Rewrites the target so that mixed operators are grouped explicitly: when '|' follows a run
     * of space-separated terms, that run is wrapped in parentheses, and when a space-separated
     * term follows an '|' expression, that expression is wrapped. For example "a b | c" becomes
     * "(a b) | c" and "a | b c" becomes "(a | b) c". Nested groups are normalized recursively, and
     * parentheses that enclose the whole text are removed. Sets failed on empty text or unmatched
     * parentheses.
     */
    public void normalizeQuery() {
        MutableText mutableText = (MutableText) target;
        mutableText.trimWhitespace();

        // Empty text, including the inside of "()" reached through recursion, sets failed, and the
        // parent call then fails too.
        if (mutableText.buffer.length() == 0) {
            failed = true;
            return;
        }
        boolean done = false;
        int i = 0;
        boolean hasAndGroup = false;
        boolean afterOr = false;
        boolean previousOr = false;
        boolean isFirstTerm = true;
        // State for the scan: hasAndGroup marks a run of space-separated terms, afterOr marks that
        // an '|' has been seen, and previousOr marks that the previous item was '|'.
        while (!done && i < mutableText.buffer.length()) {
            if (mutableText.charAtIndex(i) == '(') {
                int closingParen = findClosingParen(i, mutableText.buffer.toString());
                // An unmatched '(' ends the scan; continue then exits because done is set.
                if (closingParen < 0) {
                    failed = true;
                    done = true;
                    continue;
                }
                // Parentheses around the whole text are removed and index 0 is examined again, so
                // "((a b))" becomes "a b".
                if (i == 0 && closingParen == mutableText.buffer.length() - 1) {
                    mutableText.deleteCharAt(closingParen);
                    mutableText.deleteCharAt(0);
                    continue;
                }
                // From here i is the first character inside the group.
                i++;
                OtString substring = mutableText.subOTString(i, closingParen);
                StoreInfoSyncer infoSyncer2 = new StoreInfoSyncer(substring.value);
                infoSyncer2.normalizeQuery();
                OtString normalized = new OtString((MutableText) infoSyncer2.target);
                if (infoSyncer2.failed) {
                    failed = true;
                }
                // The group's inner text is replaced by its normalized form, which may be longer
                // because of added parentheses.
                int removedLength = closingParen - i;
                mutableText.deleteRange(i, removedLength);
                mutableText.insertAt(i, normalized.value);
                closingParen += 2;
                // Moves i past the rewritten group's closing paren and the following space, so
                // the scan continues with the next term or operator.
                i = closingParen - removedLength + normalized.value.length();
            } else {
                // Example "a b | c": after "b" hasAndGroup is true, so ")" goes before the space
                // at index 3 and "(" goes at index 0, giving "(a b) | c". Adding 4 accounts for
                // the two inserted characters and steps over "| ", so i lands on "c".
                if (mutableText.charAtIndex(i) == '|') {
                    if (hasAndGroup) {
                        if (i > 0) {
                            mutableText.insertAt(i - 1, ")");
                            mutableText.insertAt(0, "(");
                            i += 4;
                        } else {
                            failed = true;
                            done = true;
                        }
                    } else {
                        // No run to close, so only the '|' and the space after it are skipped.
                        i += 2;
                    }
                    hasAndGroup = false;
                    afterOr = true;
                    previousOr = true;
                    continue;
                }
                // Quote characters and spaces are stepped over one at a time, so words inside
                // quotes are scanned as ordinary terms.
                if (mutableText.charAtIndex(i) == '\"' || mutableText.charAtIndex(i) == ' ') {
                    i += 1;
                    continue;
                }
                if (mutableText.charAtIndex(i) == '*') {
                    // A '*' is skipped only when it is outside every group and inside a quoted section
                    int indexOfChar = mutableText.indexOfChar('(', 0);
                    boolean skipStar = true;
                    while (skipStar && !failed && indexOfChar >= 0 && indexOfChar < i) {
                        int closing = findClosingParen(indexOfChar, mutableText.buffer.toString());
                        if (closing < 0) {
                            failed = true;
                        } else if (closing < i) {
                            indexOfChar++;
                            indexOfChar = mutableText.indexOfChar('(', indexOfChar);
                            continue;
                        }
                        skipStar = false;
                    }
                    if (skipStar) {
                        int indexOfChar2 = mutableText.indexOfChar('\"', 0);
                        skipStar = false;
                        while (!skipStar && !failed && indexOfChar2 >= 0 && indexOfChar2 < i) {
                            // skipQuotedSection reads this instance's target, which is the same
                            // buffer, and can set failed.
                            int quoteEnd = skipQuotedSection(indexOfChar2);
                            if (quoteEnd < 0) {
                                failed = true;
                            } else if (quoteEnd >= i) {
                                skipStar = true;
                            } else {
                                indexOfChar2++;
                                indexOfChar2 = mutableText.indexOfChar('\"', indexOfChar2);
                            }
                        }
                    }
                    // A '*' that is not skipped falls through and is handled as a term.
                    if (skipStar) {
                        i += 2;
                        continue;
                    }
                }
                boolean handledReference = false;
                // Only checked inside a run of space-separated terms: digits followed directly by
                // 'v', 'w' or 'c', as in "12v", are treated as a unit.
                if (mutableText.charAtIndex(i) >= '0' && mutableText.charAtIndex(i) <= '9' && hasAndGroup) {
                    int suffixIndex;
                    // Stops one short of the end so the char at suffixIndex can still be tested for the
                    // suffix letter.
                    for (suffixIndex = i; suffixIndex < mutableText.buffer.length() - 1
                            && mutableText.charAtIndex(suffixIndex) >= '0'
                            && mutableText.charAtIndex(suffixIndex) <= '9'; suffixIndex++) {
                    }
                    if (suffixIndex < mutableText.buffer.length()
                            && (mutableText.charAtIndex(suffixIndex) == 'v'
                            || mutableText.charAtIndex(suffixIndex) == 'w'
                            || mutableText.charAtIndex(suffixIndex) == 'c')) {
                        handledReference = true;
                        // When that unit is the whole text, normalization fails.
                        if (i == 0 && mutableText.buffer.length() == suffixIndex + 1) {
                            failed = true;
                            done = true;
                        } else {
                            i = suffixIndex + 1;
                            int indexOfChar3 = mutableText.indexOfChar(' ', i);
                            // If a space follows the unit, scanning stops, and the rest of the
                            // text is left as it is.
                            if (indexOfChar3 > 0) {
                                done = true;
                            }
                        }
                    }
                }
                if (handledReference) {
                    continue;
                }
                // Example "a | b c": at "c" the earlier '|' is set and the previous item was a
                // term, so ")" goes before the space and "(" goes at 0, giving "(a | b) c". Adding
                // 2 keeps i on "c".
                if (!isFirstTerm && afterOr && !previousOr) {
                    if (i > 0) {
                        mutableText.insertAt(i - 1, ")");
                        mutableText.insertAt(0, "(");
                        i += 2;
                        afterOr = false;
                        previousOr = false;
                        hasAndGroup = true;
                    } else {
                        failed = true;
                        done = true;
                    }
                }
                if (!done) {
                    // Jumps to the character after the next space. With no space left, this is the
                    // last term and the scan ends.
                    int indexOfChar4 = mutableText.indexOfChar(' ', i);
                    if (indexOfChar4 > 0) {
                        i = indexOfChar4 + 1;
                    } else {
                        done = true;
                    }
                    // A second term with no '|' before it starts or continues a run of
                    // space-separated terms and closes off the earlier '|' context.
                    if (!previousOr && !isFirstTerm) {
                        afterOr = false;
                        hasAndGroup = true;
                    }
                    previousOr = false;
                }
            }
            // Cleared after the first group or term; steps that use continue do not reach this
            // line.
            isFirstTerm = false;
        }
    }

    /**
     * Fetches store records for the ids, then in one transaction updates each product that has a
     * supported productForm: document type, components, upgrade data, title, publisher, authors,
     * categories and the store_info_set timestamp. It then recomputes parent_bookset_id for all
     * products. Returns the ids updated, or null if the transaction could not begin or any final
     * statement failed. If the failed flag is set by then, a second transaction moves sort entries
     * for book-set upgrades.
     */
    public ObjectSet applyStoreInfo(IndexedSequence storeInfo, boolean applyToLibrary)
    {
        // The network fetch finishes before the transaction opens, so no transaction is held
        // during the requests.
        Iterable storeInfoIterable = fetchStoreInfo(storeInfo);
        ObjectSet updatedIds = new ObjectSet(new Long[0]);
        otLibrary lib = (otLibrary) this.target;
        ManagedDataContext managedDataContext = lib.GetManagedDataContext();
        // Requires the library to have a managed data context; unlike syncStoreInfoSet, there is
        // no null check here.
        DatabaseAccessor database = managedDataContext.database;
        ObjectSet result;
        // If the transaction cannot start, result stays null, which also skips the second phase.
        if (!managedDataContext.beginTransaction()) {
            result = null;
        }
        else {
            ObjectSet newlyDisplayedIds = new ObjectSet(new Long[0]);
            ObjectSet refreshedIds = new ObjectSet(new Long[0]);

            Iterator forState = storeInfoIterable.iterator();
            while (forState.hasNext()) {
                JsonObjectWrapper storeInfoj = (JsonObjectWrapper) forState.next();
                long productId = storeInfoj.getLong("productId");
                String productForm = storeInfoj.getString("productForm");
                // A record without productForm changes nothing and its id is not returned.
                if (productForm == null) {
                    continue;
                }
                // A record with a non-empty bundledIds array is skipped unless it is a book_set or
                // a study_bible.
                JsonArrayList bundledIds = storeInfoj.getArray("bundledIds");
                if (bundledIds != null && bundledIds.array.length() > 0
                        && !StringUtils.equals(productForm, "book_set")
                        && !StringUtils.equals(productForm, "study_bible")) {
                    continue;
                }
                // Only these six product forms are applied; all others are skipped.
                if (!StringUtils.equals(productForm, "audio") && !StringUtils.equals(productForm, "etext")
                        && !StringUtils.equals(productForm, "book_set") && !StringUtils.equals(productForm, "study_bible")
                        && !StringUtils.equals(productForm, "video") && !StringUtils.equals(productForm, "subscription")) {
                    continue;
                }

                boolean combine;
                JsonScalarValue combineValue;
                // combine is true unless a book_set record carries a scalar combineTocComponents
                // value. A value of any other kind makes asType return null, which also leaves
                // combine true.
                if (StringUtils.equals(productForm, "book_set")
                        && (combineValue = ComparableObject.asType(storeInfoj.getValue("combineTocComponents"), JsonScalarValue.class)) != null) {
                    combine = JsonValueConverter.toBoolean(combineValue.value);
                } else {
                    combine = true;
                }
                // Missing products are created only when applyToLibrary is set; otherwise the
                // record is skipped.
                LibraryProduct libraryProduct4 = LibraryProduct.loadFrom(productId, lib);
                if (libraryProduct4 == null && applyToLibrary) {
                    libraryProduct4 = LibraryProduct.getOrCreate(lib, productId, false);
                }
                if (libraryProduct4 == null) {
                    continue;
                }

                // The forms map to document types as follows: audio 2, etext 1, video 7,
                // subscription 8, book_set 3 or 4 depending on combine, study_bible 5. These are
                // the same values that the age queries in syncStoreInfoSet filter on.
                if (StringUtils.equals(productForm, "audio")) {
                    libraryProduct4.setDocumentType(2);
                } else if (StringUtils.equals(productForm, "etext")) {
                    libraryProduct4.setDocumentType(1);
                } else if (StringUtils.equals(productForm, "video")) {
                    libraryProduct4.setDocumentType(7);
                } else if (StringUtils.equals(productForm, "subscription")) {
                    libraryProduct4.setDocumentType(8);
                } else if (StringUtils.equals(productForm, "book_set")) {
                    libraryProduct4.setDocumentType(combine ? 3 : 4);
                    libraryProduct4.putInt64AtColumnNamed("owns_product", 1L);
                } else if (StringUtils.equals(productForm, "study_bible")) {
                    libraryProduct4.setDocumentType(5);
                }

                JsonObjectWrapper bookSetVolumes = storeInfoj.getObject("bookSetVolumes");
                // The labeled block lets the book_set branch exit before the general component
                // delete below.
                volumes: {
                    if (bookSetVolumes != null && StringUtils.equals(productForm, "book_set")) {
                        ObjectList2 outParam6 = new ObjectList2(Long.class);
                        // Each key of bookSetVolumes is read as the component order; each value
                        // supplies product_id, volume and is_default.
                        Iterator localRef2 = bookSetVolumes.keys().items.iterator();
                        while (localRef2.hasNext()) {
                            OtString key = (OtString) localRef2.next();
                            JsonObjectWrapper s = bookSetVolumes.getObject(key.value);
                            if (s == null) {
                                continue;
                            }
                            LongValue longValue = key.toLongObject();
                            long helper = s.getLong("product_id");
                            // The id joins the keep-list before the checks below, so an entry that
                            // is not written is still protected from the delete that follows.
                            outParam6.addItem(helper);
                            String value = s.getString("volume");
                            String volumeName = KeyConverter.normalize(value, null);
                            boolean booleanValue = s.isBooleanValue("is_default");
                            // A component row is written only when the key is numeric, product_id
                            // is nonzero and the volume name normalizes to a non-null value.
                            if (longValue != null && helper != 0L && volumeName != null)
                            {
                                CollectionComponent collectionComponent2 = CollectionComponent.findOrCreate(lib, productId, helper);
                                if (collectionComponent2 != null) {
                                    // A role of 0, read before any writes, sets failed, which
                                    // later triggers the sort-entry migration after commit.
                                    if (collectionComponent2.getRole() == 0) {
                                        failed = true;
                                    }
                                    collectionComponent2.putStringAtColumnNamed(
                                            "volume_name", new OtString(volumeName));
                                    collectionComponent2.putInt64AtColumnNamed(
                                            "component_order", longValue.value);
                                    collectionComponent2.putInt64AtColumnNamed(
                                            "default_volume", booleanValue ? 1L : 0L);
                                    // A combined book set gives its components role 1; otherwise
                                    // they get role 2.
                                    collectionComponent2.putInt64AtColumnNamed(
                                            "role", combine ? 1 : 2);
                                    collectionComponent2.Save();
                                }
                            }
                        }

                        // Remove components that are no longer part of the book set
                        OtString tableName = CollectionComponent.TableName();
                        String ids3 = OtString.joinLongs(outParam6);
                        // Deletes this book set's components whose product ids are not in the
                        // keep-list built above.
                        String SQL2 = String.format("DELETE FROM %1$s WHERE %2$s = ? AND %3$s NOT IN (%4$s)",
                                tableName.value, "collection_product_id", "component_product_id", ids3);
                        ItemList args = ItemList.fromId(productId);
                        PooledSqliteDatabase executor = database.database;
                        if (executor == null) {
                            break volumes;
                        }
                        executor.executeStatement(SQL2, args);
                        break volumes;
                    }
                    // Every other form except study_bible, including a book_set without
                    // bookSetVolumes, loses all of its components. Study bibles are handled just
                    // below.
                    if (!StringUtils.equals(productForm, "study_bible")) {
                        OtString tableName = CollectionComponent.TableName();
                        database.executeScript(String.format("DELETE FROM %1$s " +
                                "WHERE %2$s = %3$d", tableName.value, "collection_product_id", productId));
                    }
                }

                JsonArrayList collectionComponents = storeInfoj.getArray("collectionComponents");
                // For study bibles, a "study_bible_notes" component gets role 3 and a
                // "study_bible_bible" component gets role 4; other types and zero ids are ignored.
                if (collectionComponents != null && StringUtils.equals(productForm, "study_bible")) {
                    for (int i = 0; i < collectionComponents.array.length(); i++)
                    {
                        JsonObjectWrapper s3 = collectionComponents.getObjectAt(i);
                        if (s3 == null) {
                            continue;
                        }
                        long productId5 = s3.getLong("productId");
                        String type = s3.getString("type");
                        if (productId5 == 0L || type == null) {
                            continue;
                        }
                        if (StringUtils.equals(type, "study_bible_bible") || StringUtils.equals(type, "study_bible_notes")) {
                            CollectionComponent collectionComponent3 = CollectionComponent.findOrCreate(otLibrary.getInstance(), productId, productId5);
                            // As with book-set volumes, a role of 0 before writing sets failed.
                            if (collectionComponent3.getRole() == 0) {
                                failed = true;
                            }
                            if (StringUtils.equals(type, "study_bible_notes"))
                            {
                                collectionComponent3.putInt64AtColumnNamed("role", 3);
                            }
                            else
                            {
                                collectionComponent3.putInt64AtColumnNamed("role", 4);
                            }
                            collectionComponent3.Save();
                        }
                    }
                }

                // Captured before any changes so the display state afterwards can be compared with
                // it.
                boolean hadStoreInfo = libraryProduct4.hasStoreInfo();
                boolean wasDisplayed = libraryProduct4.isDisplayedInLibrary();
                // applyBookSetUpgrade returns true only when this product newly gains a
                // book_set_upgrade_id; that also sets failed to run the migration phase.
                if (applyBookSetUpgrade(storeInfoj, true)) {
                    failed = true;
                }
                String title = storeInfoj.getString("title");
                if (title != null) {
                    libraryProduct4.setTitle(new OtString(title), false);
                }
                String abbreviatedTitle = storeInfoj.getString("abbreviatedTitle");
                if (abbreviatedTitle != null) {
                    libraryProduct4.putStringAtColumnNamed(
                            "abbreviated_title", new OtString(abbreviatedTitle));
                }
                // hiddenInLibrary can only hide a product here; a false or missing value leaves
                // display_in_library unchanged.
                if (storeInfoj.isBooleanValue("hiddenInLibrary")) {
                    libraryProduct4.putInt64AtColumnNamed("display_in_library", 0L);
                }
                // A product counts as refreshed if it had store info, was displayed and is still
                // displayed. It counts as newly displayed if it is displayed now but was not
                // displayed before or had no store info. A product that is not displayed now goes
                // into neither set.
                if (hadStoreInfo && wasDisplayed || !libraryProduct4.isDisplayedInLibrary())
                {
                    if (libraryProduct4.isDisplayedInLibrary())
                    {
                        refreshedIds.add(productId);
                    }
                }
                else
                {
                    newlyDisplayedIds.add(productId);
                }

                JsonObjectWrapper publisher = storeInfoj.getObject("publisher");
                // A missing publisher object gives id 0 and a null name, and nothing is linked.
                long publisherId = publisher == null ? 0L : publisher.getLong("id");
                String publisherName = publisher == null ? null : publisher.getString("name");
                if (publisherName != null && publisherId > 0L) {
                    ManagedDataContext publisherContext = lib.GetManagedDataContext();
                    PublisherRecord e;
                    // An existing publisher row is reused; otherwise one is inserted with the
                    // given id and name. A failed insert leaves the product without a publisher
                    // link.
                    if (publisherContext != null && publisherContext.isObjectAvailable(publisherId, PublisherRecord.TableModel().GetTableName(), false)) {
                        e = new PublisherRecord(publisherId, lib);
                    } else {
                        e = null;
                    }
                    if (e == null) {
                        OtString abbreviation5 = new OtString(publisherName);
                        ManagedDataContext insertContext = lib.GetManagedDataContext();
                        if (insertContext != null && publisherId > 0L && abbreviation5.value.length() > 0) {
                            SettingsMap outParam2 = new SettingsMap();
                            outParam2.putValue("name", abbreviation5);
                            if (insertContext.insertObjectRow(publisherId, outParam2, PublisherRecord.TableModel().GetTableName())) {
                                e = new PublisherRecord(publisherId, lib);
                            } else {
                                e = null;
                            }
                        } else {
                            e = null;
                        }
                    }
                    if (e != null) {
                        libraryProduct4.library.AssociateManagedDataObjects(libraryProduct4, e);
                    }
                }

                // Authors need a positive id and a lastName; firstName may be null and is wrapped
                // as it is.
                JsonArrayList authors = storeInfoj.getArray("authors");
                for (int i = 0; authors != null && i < authors.array.length(); i++) {
                    JsonObjectWrapper authorInfo = authors.getObjectAt(i);
                    if (authorInfo == null) {
                        continue;
                    }
                    long id = authorInfo.getLong("id");
                    String firstName = authorInfo.getString("firstName");
                    String lastName = authorInfo.getString("lastName");
                    if (id > 0L && lastName != null) {
                        ManagedDataContext authorContext = lib.GetManagedDataContext();
                        Author author;
                        if (authorContext != null && authorContext.isObjectAvailable(id, Author.TableName(), false)) {
                            author = new Author(id, lib);
                        } else {
                            author = null;
                        }
                        if (author == null) {
                            OtString firstNameText = new OtString(firstName);
                            OtString lastNameText = new OtString(lastName);
                            ManagedDataContext insertContext = lib.GetManagedDataContext();
                            if (insertContext != null) {
                                SettingsMap value = new SettingsMap();
                                value.putValue("first_name", firstNameText);
                                value.putValue("last_name", lastNameText);
                                if (insertContext.insertObjectRow(id, value, Author.TableName())) {
                                    author = new Author(id, lib);
                                } else {
                                    author = null;
                                }
                            } else {
                                author = null;
                            }
                        }
                        if (author != null)
                        {
                            libraryProduct4.associateAuthor(author, null, false);
                        }
                    }
                }

                // Categories are matched or created by id with the name stored as title. A link is
                // added only when the category is not already mapped to this product, so repeated
                // syncs do not add duplicate links.
                JsonArrayList categories = storeInfoj.getArray("categories");
                for (int j = 0; categories != null && j < categories.array.length(); j++) {
                    JsonObjectWrapper categoryInfo = categories.getObjectAt(j);
                    if (categoryInfo != null)
                    {
                        long id = categoryInfo.getLong("id");
                        String anchorName5 = categoryInfo.getString("name");
                        if (id > 0L && anchorName5 != null)
                        {
                            ManagedDataContext categoryContext = lib.GetManagedDataContext();
                            LibraryCategory cat;
                            if (categoryContext != null && categoryContext.isObjectAvailable(id, LibraryCategory.TableName(), false)) {
                                cat = new LibraryCategory(id, lib);
                            } else {
                                cat = null;
                            }
                            if (cat == null)
                            {
                                ManagedDataContext insertContext = lib.GetManagedDataContext();
                                if (insertContext != null)
                                {
                                    SettingsMap value = new SettingsMap();
                                    value.putText("title", anchorName5);
                                    if (insertContext.insertObjectRow(id, value, LibraryCategory.TableName())) {
                                        cat = new LibraryCategory(id, lib);
                                    } else {
                                        cat = null;
                                    }
                                } else {
                                    cat = null;
                                }
                            }
                            if (cat != null)
                            {
                                ManagedDataSet library4 = cat.library;
                                if (library4 != null && !library4.IsObjectMappedToObjectInTable(cat, libraryProduct4.GetObjectId(),
                                        LibraryProduct.TableName()))
                                {
                                    library4.AssociateManagedDataObjects(cat, libraryProduct4);
                                }
                            }
                        }
                    }
                }
                // This timestamp moves the product outside syncStoreInfoSet's age windows until
                // the window has passed.
                libraryProduct4.putInt64AtColumnNamed("store_info_set", (long) new CalendarDate().toUnixSeconds());
                libraryProduct4.Save();
                // Only products that reach Save are reported as updated.
                updatedIds.add(productId);
            }

            // Clears parent_bookset_id on every product that no longer appears as a component in
            // any collection.
            String SQL2 = String.format("UPDATE %1$s SET %2$s = null WHERE id NOT IN                                         (SELECT %3$s FROM %4$s)",
                    LibraryProduct.TableName().value, "parent_bookset_id", "component_product_id", CollectionComponent.TableName().value);
            boolean Ns = database.executeScript(SQL2);
            // Sets parent_bookset_id from the component table. When a product is a component of
            // several collections, SQLite's scalar subquery takes the first row it finds.
            String query = String.format("UPDATE %1$s SET %2$s = (SELECT %3$s FROM %4$s WHERE %5$s = %1$s.id) WHERE id IN (SELECT %5$s FROM %4$s)",
                    LibraryProduct.TableName().value, "parent_bookset_id", "collection_product_id", CollectionComponent.TableName().value, "component_product_id");
            // The non-short-circuit & makes sure endTransaction is always called, even after a
            // failed UPDATE; any false result returns null.
            if (!(Ns & database.executeScript(query) & managedDataContext.endTransaction())) {
                result = null;
            } else {
                if (newlyDisplayedIds.set.size() > 0) {
                    // The two id sets are reported with different change codes, 28 and 31.
                    lib.notifyLibraryChanged(28, true, newlyDisplayedIds);
                }
                if (refreshedIds.set.size() > 0) {
                    lib.notifyLibraryChanged(31, true, refreshedIds);
                }
                otNotificationCenter.Instance().PostNotification(null, "ManagedDataUpdatedOnOtherThread",
                        lib.GetDatabaseName());
                result = updatedIds;
            }
        }

        // This phase runs only when failed is set, result is non-null and a second transaction
        // begins. Because failed stays set on the instance, a flag from an earlier call on the
        // same instance also triggers it.
        if (failed && result != null && lib.GetManagedDataContext().beginTransaction()) {
            ObjectSet objectList2revisesort1 = new ObjectSet(new Long[0]);
            ObjectSet objectList2revisesort2 = new ObjectSet(new Long[0]);
            // Finds book sets of document type 3 for which some product with book_set_upgrade_id
            // equal to the set's id has a row in the MessagesTableBase table.
            String query = String.format("SELECT id FROM %1$s AS firstDocs WHERE %2$s = %3$d AND EXISTS (SELECT id FROM %4$s WHERE %5$s IN                                         (SELECT id FROM %1$s WHERE %6$s = firstDocs.id))",
                    LibraryProduct.TableName().value, "document_type", 3, MessagesTableBase.TableName().value, "product_id", "book_set_upgrade_id");

            ObjectList2 collectionIds = new ObjectList2(Long.class);
            SqliteRowReader LJ = (SqliteRowReader) lib.GetManagedDataContext().database.querySingleByName(query);
            try {
                while (LJ != null && LJ.hasRow()) {
                    collectionIds.addItem(LJ.readLong(0));
                }
            } finally {
                if (LJ != null) {
                    LJ.Dispose();
                }
            }

            // Move the sort order of the first upgrade entry over to its book set
            Iterator resultIterator = collectionIds.items.iterator();
            while (resultIterator.hasNext()) {
                Long collectionId = (Long) resultIterator.next();
                long f = collectionId;
                String anchorName2 = MessagesTableBase.TableName().value;
                String anchorName3 = LibraryProduct.TableName().value;
                // Takes the lowest-sort_order entry among the upgrade products of this book set.
                String sortQuery = String.format("SELECT id FROM %1$s WHERE %2$s IN (SELECT id FROM %3$s WHERE %4$s = %5$d) ORDER BY %6$s ASC LIMIT 1",
                        anchorName2, "product_id", anchorName3, "book_set_upgrade_id", collectionId, "sort_order");
                SqliteRowReader sortReader = (SqliteRowReader) lib.GetManagedDataContext().database.querySingleByName(sortQuery);
                long upgradeInfoId = 0L;
                if (sortReader != null) {
                    try {
                        if (sortReader.hasRow()) {
                            upgradeInfoId = sortReader.readLong(0);
                        }
                    } finally {
                        sortReader.Dispose();
                    }
                }
                if (upgradeInfoId > 0L)
                {
                    ManagedDataObject upgradeRecord = new MessagesTableBase(upgradeInfoId, lib);
                    long sortOrder2 = upgradeRecord.getInt64AtColumnNamed("sort_order");
                    // The product id is read before the row is deleted, so the notification below
                    // can list it.
                    objectList2revisesort2.add(upgradeRecord.getInt64AtColumnNamed("product_id"));
                    lib.GetManagedDataContext().applyDeleteRules(upgradeRecord);
                    // The book set's sort entry is fetched or created, and takes over the deleted
                    // entry's sort order.
                    ManagedDataObject se = lib.getSortEntry(f, true);
                    if (se != null)
                    {
                        objectList2revisesort1.add(collectionId);
                        se.putInt64AtColumnNamed("sort_order", sortOrder2);
                        se.Save();
                    }
                }
            }

            // Pairs each sort-entry product with the collection that holds it as a role-3
            // component. Only collections that exist as products are included, and entries whose
            // syncable item row for this table is marked deleted are left out.
            query = String.format("SELECT %1$s.%2$s, %3$s.%4$s FROM %1$s LEFT JOIN %3$s ON %1$s.%2$s = %3$s.%5$s                                 LEFT JOIN %6$s ON %6$s.id = %3$s.%4$s WHERE %3$s.%7$s = %8$d AND %6$s.id IS NOT NULL                                 AND IFNULL(%1$s.%9$s, 0) NOT IN (SELECT id FROM %10$s WHERE %11$s >= 1 AND %12$s = '%1$s')",
                    MessagesTableBase.TableName().value, "product_id", CollectionComponent.TableName().value, "collection_product_id",
                    "component_product_id", LibraryProduct.TableName().value, "role", 3, "syncable_item_id", "__0_syncable_items__",
                    "deleted", "referring_table");
            // Keyed by product, so when a product is a role-3 component of several collections,
            // the last pair read wins.
            TypedMap collectionByProduct = new TypedMap(Long.class);
            SqliteRowReader pairReader = (SqliteRowReader) lib.GetManagedDataContext().database.querySingleByName(query);
            try {
                while (pairReader != null && pairReader.hasRow()) {
                    collectionByProduct.put(pairReader.readLong(0), pairReader.readLong(1));
                }
            } finally {
                if (pairReader != null) {
                    pairReader.Dispose();
                }
            }
            Iterator keyIterator = collectionByProduct.keys().iterator();
            while (keyIterator.hasNext()) {
                Long longValue = (Long) keyIterator.next();
                long productKey = longValue;
                Long longValue2 = (Long) collectionByProduct.getValue(longValue);
                long collectionKey = longValue2;
                ManagedDataObject s = lib.getSortEntry(productKey, false);
                if (s == null) {
                    continue;
                }
                // The product's own sort entry is deleted and its sort order moves to the
                // collection's entry.
                objectList2revisesort2.add(longValue);
                long sort_order = s.getInt64AtColumnNamed("sort_order");
                lib.GetManagedDataContext().applyDeleteRules(s);
                ManagedDataObject sortEntry3 = lib.getSortEntry(collectionKey, true);
                if (sortEntry3 != null) {
                    sortEntry3.putInt64AtColumnNamed("sort_order", sort_order);
                    objectList2revisesort1.add(longValue2);
                    sortEntry3.Save();
                }
            }

            // Every product that still has a book_set_upgrade_id loses its sort entry as well.
            SelectQuery upgradedQuery = new SelectQuery(LibraryProduct.TableName());
            upgradedQuery.setWhereClause(String.format("IFNULL(%1$s, 0) > 0", "book_set_upgrade_id"), null);
            ObjectList upgradedProducts = lib.GetManagedDataContext().queryIuids(upgradedQuery, false);
            for (Object item : upgradedProducts.items) {
                LongValue longValue1 = (LongValue) item;
                MessagesTableBase upgradeRecord1 = lib.getSortEntry(longValue1.value, false);
                if (upgradeRecord1 != null) {
                    objectList2revisesort2.add(longValue1.value);
                    lib.GetManagedDataContext().applyDeleteRules(upgradeRecord1);
                }
            }

            // The commit result is not checked; the notifications below are sent either way.
            lib.GetManagedDataContext().endTransaction();
            otNotificationCenter.Instance().PostNotification(lib, "BookSetUpgradeInfoFetched");
            // Code 19 lists collections that gained sort entries; code 20 lists products whose
            // entries were removed.
            if (objectList2revisesort1.set.size() > 0)
            {
                lib.notifyLibraryChanged(19, true, objectList2revisesort1);
            }
            if (objectList2revisesort2.set.size() > 0)
            {
                lib.notifyLibraryChanged(20, true, objectList2revisesort2);
            }

            // Hide upgraded products and remember the ones that were available
            ObjectList2 next = new ObjectList2(Long.class);
            // Each upgraded product has its content deleted and is hidden; those that were
            // available beforehand are recorded in next.
            for (Object item : upgradedProducts.items) {
                LongValue longObject = (LongValue) item;
                LibraryProduct libraryProduct2 = otLibrary.getInstance().getLibraryProduct(longObject.value);
                if (libraryProduct2 == null) {
                    continue;
                }
                if (libraryProduct2.isAvailable()) {
                    next.addItem(libraryProduct2.GetObjectId());
                }
                libraryProduct2.deleteContent();
                libraryProduct2.putInt64AtColumnNamed("display_in_library", 0L);
                libraryProduct2.Save();
                lib.notifyChanged(new long[] {longObject.value}, 12, true);
            }

            // Setting 1368 holds a JSON array of ids; null elements read as 0.
            OtString setting = SettingsManager.getInstance().readString(1368, null);
            JsonArrayList jsonarray;
            if (setting == null) {
                jsonarray = null;
            } else {
                // A value that does not parse as an array is treated as missing, so it is replaced
                // below.
                jsonarray = ComparableObject.asType(JsonParser.parse(setting.value), JsonArrayList.class);
            }
            ObjectList2 storedIds;
            if (jsonarray == null) {
                storedIds = null;
            } else {
                storedIds = new ObjectList2(Long.class);
                for (int i = 0; i < jsonarray.array.length(); i++) {
                    Object value = jsonarray.array.opt(i);
                    storedIds.addItem(value != null ? JsonValueConverter.toLong(value) : 0L);
                }
            }
            // The setting is written only when missing, so only the first migration records which
            // upgraded products were available; later runs leave it unchanged.
            if (storedIds == null) {
                CoreSettings coreSettings = SettingsManager.getInstance();
                JSONArray idArray = new JsonArrayList().array;
                for (Object item1 : next.items) {
                    idArray.put(((Long) item1).longValue());
                }
                coreSettings.upsertString(1368, "int_collection", idArray.toString());
                coreSettings.notifyChange(1368, false);
            }
            return result;
        }
        return result;
    }

    /**
     * Records or clears the book-set upgrade for one product and stamps store_info_set.
     * changedContent only chooses whether a missing product is created or the call gives up.
     * Returns true only when the product's book_set_upgrade_id goes from 0 to a new value.
     */
    public boolean applyBookSetUpgrade(JsonObjectWrapper storeInfo, boolean changedContent) {
        long productId = storeInfo.getLong("productId");
        otLibrary library = (otLibrary) target;
        boolean wasLookup2 = false;

        ManagedDataObject libraryProduct;
        if (changedContent) {
            libraryProduct = LibraryProduct.getOrCreate(library, productId, false);
        } else {
            libraryProduct = LibraryProduct.loadFrom(productId, library);
        }

        // Returns without saving when there is no product or no productForm.
        if (libraryProduct == null || storeInfo.getString("productForm") == null) {
            return false;
        }
        long bookSetUpgradeId = storeInfo.getLong("bookSetUpgradeId");
        JsonArrayList bookSetInfo = storeInfo.getArray("bookSetUpgradeVolumes");
        JSONArray bookSetInfo3;
        // An upgrade is applied only with a positive bookSetUpgradeId and a non-empty
        // bookSetUpgradeVolumes array.
        if (bookSetUpgradeId > 0L && bookSetInfo != null && (bookSetInfo3 = bookSetInfo.array).length() > 0) {
            wasLookup2 = libraryProduct.getInt64AtColumnNamed("book_set_upgrade_id") == 0L;
            libraryProduct.putInt64AtColumnNamed("book_set_upgrade_id", bookSetUpgradeId);
            ObjectList2 componentIds = new ObjectList2(Long.class);

            for (int i = 0; i < bookSetInfo3.length(); i++) {
                Object componentValue = bookSetInfo.array.opt(i);
                long componentId;
                if (componentValue != null) {
                    componentId = JsonValueConverter.toLong(componentValue);
                } else {
                    componentId = 0L;
                }
                // Null entries read as 0, and entries that are zero or negative are skipped
                // without joining the keep-list.
                if (componentId <= 0L) continue;

                componentIds.addItem(componentId);
                // Looks up the row that links this product to the component; a missing row is
                // inserted and then fetched again by the same lookup.
                SelectQuery lookup = new SelectQuery(((TableBuilder) LibraryRecord.tableCache.get()).GetTableName());
                WhereClause itemWhereClause = new WhereClause();
                itemWhereClause.addEqualsCondition(productId, "legacy_product_id");
                itemWhereClause.addEqualsCondition(componentId, "component_product_id");
                lookup.whereClause = itemWhereClause;
                ObjectList matches = library.PerformFetchRequest(lookup);
                if (matches.items.size() > 0) {
                    new LibraryRecord(((LongValue) matches.getItem(0L)).value, library);
                }
                else {
                    // Insert the missing row, then load it
                    SettingsMap itemValues2 = PathBuilderUtils.newLongStringValue(productId, "legacy_product_id");
                    itemValues2.putId(componentId, "component_product_id");
                    DatabaseAccessor reader = library.GetManagedDataContext().database;
                    OtString tableName = ((TableBuilder) LibraryRecord.tableCache.get()).GetTableName();
                    PooledSqliteDatabase executor = reader.database;
                    // Without a pooled database no row is inserted, and the second lookup finds
                    // nothing.
                    if (executor != null) {
                        executor.Insert(tableName.value, itemValues2);
                    }
                    ObjectList inserted = library.PerformFetchRequest(lookup);
                    if (inserted.items.size() > 0) {
                        new LibraryRecord(((LongValue) inserted.getItem(0L)).value, library);
                    }
                }
            }

            String componentids = OtString.joinLongs(componentIds);
            // Removes this product's link rows for components that are no longer listed.
            String sql = String.format("DELETE FROM %1$s WHERE %2$s = %3$d AND %4$s NOT IN (%5$s)",
                    ((TableBuilder) LibraryRecord.tableCache.get()).GetTableName().value, "legacy_product_id", productId, "component_product_id", componentids);
            library.GetManagedDataContext().database.executeScript(sql);
        } else if (libraryProduct.getInt64AtColumnNamed("book_set_upgrade_id") > 0L && bookSetUpgradeId <= 0L) {
            libraryProduct.putInt64AtColumnNamed("book_set_upgrade_id", 0L);
            if (!storeInfo.isBooleanValue("hiddenInLibrary")) {
                libraryProduct.putInt64AtColumnNamed("display_in_library", 1L);
            }
        }
        // Every path past the early return stamps and saves the product; applyStoreInfo stamps the
        // same product again afterwards.
        libraryProduct.putInt64AtColumnNamed("store_info_set", (long) new CalendarDate().toUnixSeconds());
        libraryProduct.Save();
        return wasLookup2;
    }
}
