/*
 * Packs many small callbacks into one class: each instance holds a target object and an integer
 * kind, and each interface method switches on kind to decide how to cast the target and its
 * arguments and what to do with them. The one-argument invoke handles HTTP responses and
 * cancellation tokens. invoke_2 computes a value from the target. The two-argument invoke and
 * invoke_3 read rows from a SQLite statement handed over with its connection. The no-argument
 * invoke counts down a retry counter. The kind must suit the method it is called through, because
 * each method's default branch casts to one fixed type without checking.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otBook.location.otVerseLocation;
import core.otData.sql.Sqlite3;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.application.otTelemetry;
import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.exception.otException;
import core.otFoundation.text.otEncoding;
import core.otFoundation.zip.otZipArchive;

public final class ActionDispatcher implements ValueSupplier, Callback, BiFunction2, PairConsumer, VoidAction {

    /**
     * Object the chosen branch works on; its expected type depends on kind, and a mismatch fails
     * with a ClassCastException at that branch's cast.
     */
    public final Object target;

    /**
     * Chooses the branch in every switch; a kind not listed in a method's cases runs that method's
     * default branch.
     */
    public final int kind;

    public ActionDispatcher(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void invoke(final Object value) {
        switch (kind) {
            // Forwards the Boolean to the target callback; a null target makes this a no-op.
            case 4: {
                Boolean flag = (Boolean)value;
                Callback callback = (Callback)target;
                if (callback != null) {
                    callback.invoke(flag);
                }
                break;
            }
            // Saves the body as features.json only when the status is 2xx and the body parses as a
            // JSON object holding a paidFeatures array; a failed save, a non-2xx status or a body
            // without that array posts no notification.
            case 6: {
                PaidFeatureManager m = (PaidFeatureManager)target;
                HttpResponse ro = (HttpResponse)value;
                boolean shouldNotify = false;
                if (ro.isSuccess()) {
                    ByteStore responseBytes = ro.readBody();
                    String jsonString = (responseBytes != null)
                        ? otEncoding.Utf8().GetString(responseBytes)
                        : null;
                    JsonObjectWrapper jo = (jsonString != null)
                        ? ComparableObject.asType(JsonParser.parse(jsonString), JsonObjectWrapper.class)
                        : null;
                    if (jo != null && jo.getArray("paidFeatures") != null) {
                        // Save and refresh run under the manager's lock, so other code
                        // synchronizing on it never sees the new file before the features are
                        // refreshed.
                        synchronized (m.lock) {
                            if (m.saveFeatureFile("features.json", responseBytes)) {
                                m.refreshPaidFeatures();
                                shouldNotify = true;
                            }
                            else {
                                shouldNotify = false;
                            }
                        }
                    }
                }
                // The notification is posted after the lock is released, so listeners do not run
                // while holding it.
                if (shouldNotify) {
                    otNotificationCenter.Instance().PostNotification(m, "PaidFeaturesUpdated");
                }
                break;
            }
            // Turns the updateable_products array into an array of Longs for the target; a null or
            // non-2xx response or a missing array still calls the target, with an empty array.
            case 7: {
                HttpResponse ro = (HttpResponse)value;
                JsonObjectWrapper jo = (ro != null && ro.isSuccess())
                    ? ComparableObject.asType(ro.getJson(), JsonObjectWrapper.class)
                    : null;
                JsonArrayList ja = (jo != null) ? jo.getArray("updateable_products") : null;
                ObjectArray result = new ObjectArray(Long.class, (ja != null) ? ja.array.length() : 0);
                if (ja != null) {
                    for (int i = 0; i < ja.array.length(); ++i) {
                        Object jv = ja.array.opt(i);
                        // The value is narrowed to int before widening back to long, so only the
                        // low 32 bits survive: 4294967297 becomes 1. A null entry becomes 0.
                        long value1 = (long) ((jv != null) ? (int) JsonValueConverter.toLong(jv) : 0);
                        result.setElement(i, value1);
                    }
                }
                DispatchRunnable m = (DispatchRunnable)target;
                m.invoke(result);
                break;
            }
            // Both timeouts are stored together or not at all; the notification below is posted
            // either way.
            case 27: {
                SubscriptionSyncManager m = (SubscriptionSyncManager)target;
                JsonObjectWrapper jo = ComparableObject.asType(((HttpResponse)value).getJson(),
                    JsonObjectWrapper.class);
                JsonScalarValue readTimeoutValue = (jo != null)
                    ? ComparableObject.asType(jo.getValue("readTimeout"), JsonScalarValue.class)
                    : null;
                JsonScalarValue imageTimeoutValue = (jo != null)
                    ? ComparableObject.asType(jo.getValue("imageTimeout"), JsonScalarValue.class)
                    : null;
                // A missing value becomes -1, which fails the check below; readTimeout 30 with no
                // imageTimeout stores nothing.
                int readTimeout = (readTimeoutValue != null) ? readTimeoutValue.intValue() : -1;
                int imageTimeout = (imageTimeoutValue != null) ? imageTimeoutValue.intValue() : -1;
                if (readTimeout >= 0 && imageTimeout >= 0) {
                    synchronized (m.monitor) {
                        m.readTimeout = readTimeout;
                        m.imageTimeout = imageTimeout;
                    }
                }
                // Notify any listeners of the changes
                otNotificationCenter.Instance().PostNotification(m, "USAGE_TIMEOUTS_UPDATED");
                break;
            }
            // Reports only whether the status is in 200 to 299; the body is not read.
            case 3: {
                HttpResponse ro = (HttpResponse)value;
                ObjectList2 requestLog = otLibrary.syncRequestLog;
                ContextAsyncTask callback = (ContextAsyncTask)target;
                if (callback != null) {
                    callback.invoke(ro.isSuccess());
                }
                break;
            }
            // Parses the body only if it is non-empty and its HMAC, keyed by the telemetry key,
            // matches the hex signature header; otherwise the target receives null.
            case 5: {
                HttpResponse ro = (HttpResponse)value;
                String signatureHex = (String)ro.headers.values.getValue("signature");
                ByteStore2 signature = (signatureHex != null) ? ByteStore2.fromHexString(new MutableText(signatureHex)) : null;
                HMACVerification verifier = new HMACVerification(otTelemetry.Key());
                ByteStore body = ro.readBody();
                // An empty body is treated like a missing signature, so a zero-length payload
                // never reaches the parser.
                JsonObjectWrapper jo = (signature != null && body != null
                    && ((ByteStore2) body).length != 0 && verifier.VerifyMessage(body, signature))
                    ? ComparableObject.asType(JsonParser.parse(otEncoding.Utf8().GetString(body)),
                        JsonObjectWrapper.class)
                    : null;
                ((DispatchingTask) target).invoke(jo);
                break;
            }
            // Runs the target's task unless the token was cancelled before the callback fired.
            default: {
                CancelToken ct = (CancelToken)value;
                if (!ct.cancelled.get()) {
                    ((LocationChangeHandler) target).doTask(ct);
                }
                break;
            }
        }
    }

    /**
     * Computes a value from the target; the caller casts the returned Object to the type the
     * chosen kind produces, which may be null.
     */
    @Override
    public Object invoke_2() {
        Object result;
        switch (kind) {
            // A null source yields an empty typed list instead of null.
            case 0: {
                FeaturedItem fi = (FeaturedItem)target;
                ObjectList2 list = new ObjectList2(FileBackedCursor.class);
                JsonObjectWrapper element = (JsonObjectWrapper)fi.source;
                result = (element == null) ? list.toTypedList() : collectElements(list, element);
                break;
            }
            case 1: {
                // Opens the zip entry stored inside the base archive; null when that entry is
                // missing.
                ArchiveFileProvider afp = (ArchiveFileProvider)target;
                DatabaseStore ze = afp.findInBase("OEBPS/zz_Text.zip");
                result = (ze == null) ? null : otZipArchive.CreateInstance(ze, 0);
                break;
            }
            case 10: {
                SpineBlock n = (SpineBlock)target;
                // A positive cached position wins; zero or a negative value falls back to reading
                // the product ID from the context.
                long id = (n.cachedPosition > 0) ? n.cachedPosition : ProductIdReader.getProductId(n.context);
                result = id;
                break;
            }
            case 11: {
                // Preview text for the content's location, or null when the location is not a
                // ReadingLocation or no excerpt is found.
                Excerpt ex = Excerpt.previewFor(ComparableObject.asType(((BookReferenceContent)target).GetLocation(),
                    ReadingLocation.class));
                result = (ex != null) ? ex.getOutput() : null;
                break;
            }
            // Reference string of the record's verse location, or null when there is no reading
            // location or no verse part.
            case 12: {
                ReadingLocation rl = ComparableObject.asType(((BookRecord)target).GetLocation(),
                    ReadingLocation.class);
                otVerseLocation vl = (rl != null) ? rl.getVerseLocation() : null;
                result = (vl != null) ? vl.toReferenceString(true).value : null;
                break;
            }
            case 13: {
                Excerpt ex = Excerpt.previewFor(ComparableObject.asType(((DictionaryContent)target).GetLocation(),
                    ReadingLocation.class));
                result = (ex != null) ? ex.getOutput() : null;
                break;
            }
            // Prefers the item's verse location as the excerpt source and falls back to the item's
            // own location.
            case 18: {
                BookContentItem bci = (BookContentItem)target;
                ReadingLocation result1 = ComparableObject.asType(bci.GetLocation(), ReadingLocation.class);
                ReadingLocation vl = result1.getVerseLocation();
                if (vl != null) result1 = vl;
                Excerpt ex = Excerpt.previewFor(result1);
                result = ex.getOutput();
                break;
            }
            case 17: {
                ReadingLocation rl = ComparableObject.asType(((VerseRecord)target).GetLocation(),
                    ReadingLocation.class);
                otVerseLocation vl = (rl != null) ? rl.getVerseLocation() : null;
                result = (vl != null) ? vl.toReferenceString(true).value : null;
                break;
            }
            // Null when the library has no document for the query's product ID.
            case 23: {
                BookSectionsQuery query = (BookSectionsQuery) target;
                LibraryProduct product = query.library.getDocument(query.productId);
                result = (product == null) ? null : product.GetTitle();
                break;
            }
            // Same shape as kind 0, but gathers related templates from the template's own JSON
            // source.
            default: {
                ReadingPlanTemplate template = (ReadingPlanTemplate)target;
                ObjectList2 list = new ObjectList2(ReadingPlanTemplate.class);
                JsonObjectWrapper element = (JsonObjectWrapper)template.source;
                result = (element == null) ? list.toTypedList() : collectRelatedTemplates(list, element);
                break;
            }
        }
        return result;
    }

    // Adds an item for every object in the "elements" array
    private ObjectArray collectElements(ObjectList2 list, JsonObjectWrapper element) {
        // The caller passes a fresh empty list, so a missing elements array returns an empty typed
        // list.
        ObjectArray result;
        JsonArrayList ja = element.getArray("elements");
        if (ja == null) {
            result = list.toTypedList();
        }
        else {
            // Entries for which getObjectAt returns null are skipped, so the result can be shorter
            // than the JSON array.
            for (int i = 0; i < ja.array.length(); ++i) {
                JsonObjectWrapper item = ja.getObjectAt(i);
                if (item != null) {
                    list.addItem(new FileBackedCursor(item));
                }
            }
            result = list.toTypedList();
        }
        return result;
    }

    // Adds an item for every object in the "related_templates" array
    private ObjectArray collectRelatedTemplates(ObjectList2 list, JsonObjectWrapper element) {
        ObjectArray result;
        // Missing related_templates returns the empty list passed in.
        JsonArrayList ja = element.getArray("related_templates");
        if (ja == null) {
            result = list.toTypedList();
        }
        else {
            // Entries for which getObjectAt returns null are skipped, as in collectElements.
            for (int i = 0; i < ja.array.length(); ++i) {
                JsonObjectWrapper item = ja.getObjectAt(i);
                if (item != null) {
                    list.addItem(new ReadingPlanTemplate(item));
                }
            }
            result = list.toTypedList();
        }
        return result;
    }

    /**
     * Most kinds take the connection as p1 and a prepared statement as p2; kind 24 and the default
     * take an ID first and the connection second.
     */
    @Override
    public Object invoke(final Object p1, final Object p2) {
        Object result;
        switch (kind) {
            // Moves past rows whose first or second column is a special book, then lets the
            // resolver build a location from the row it stopped on.
            case 8: {
                DatabaseConnection db = (DatabaseConnection)p1;
                SqlStatement q = (SqlStatement)p2;
                result = null;
                if (q != null) {
                    SqlStatement statement = q;
                    if (statement.step()) {
                        boolean found = true;
                        // Each step advances the same statement, so both columns are re-read from
                        // the new current row on every pass.
                        while (VerseLocationBase.isSpecialBook((int)Sqlite3.sqlite3_column_int64(statement.statementHandle, 0))
                            || VerseLocationBase.isSpecialBook((int)Sqlite3.sqlite3_column_int64(statement.statementHandle, 1))) {
                            found = statement.step();
                        }
                        if (found) {
                            result = (otVerseLocation)((LocationResolver)target).invoke_4(q);
                        }
                    }
                }
                break;
            }
            // Copies book, chapter and verse from the first row into the target location and keeps
            // its product ID; TRUE when a row was found, FALSE otherwise.
            case 9: {
                DatabaseConnection db = (DatabaseConnection)p1;
                SqlStatement q = (SqlStatement)p2;
                result = Boolean.FALSE;
                if (q != null) {
                    SqlStatement statement = q;
                    if (statement.step()) {
                        long recordId = Sqlite3.sqlite3_column_int64(statement.statementHandle, 0);
                        int book = (int)Sqlite3.sqlite3_column_int64(statement.statementHandle, 1);
                        int chapter = (int)Sqlite3.sqlite3_column_int64(statement.statementHandle, 2);
                        int verse = (int)Sqlite3.sqlite3_column_int64(statement.statementHandle, 3);
                        otVerseLocation vl = (otVerseLocation)target;
                        vl.setLocation(vl.productId, book, chapter, 0L, verse);
                        // The row's record ID is kept so the location can be tied back to its
                        // database row.
                        vl.rowId = recordId;
                        result = Boolean.TRUE;
                    }
                }
                break;
            }
            // Conversion of the statement's row into a location is left entirely to
            // TableOfContentsRow.
            case 14: {
                DatabaseConnection db = (DatabaseConnection)p1;
                SqlStatement q = (SqlStatement)p2;
                result = TableOfContentsRow.rowToLocation((TableOfContentsRow)target, q);
                break;
            }
            // Builds one BookRecord per row; a null statement or no rows gives an empty typed
            // list.
            case 16: {
                DatabaseConnection db = (DatabaseConnection)p1;
                SqlStatement q = (SqlStatement)p2;
                VerseChooserBooks n = (VerseChooserBooks)target;
                ObjectList2 list = new ObjectList2(ReferenceItem.class);
                while (q != null) {
                    SqlStatement statement = q;
                    if (!statement.step()) {
                        break;
                    }
                    long bookId = Sqlite3.sqlite3_column_int64(statement.statementHandle, 0);
                    BookRecord record = new BookRecord(bookId, n.reader);
                    // Each record gets a kind-12 dispatcher on itself, whose invoke_2 branch
                    // returns the record's verse reference string.
                    record.titleOverride = new LazyValue(new ActionDispatcher(record, 12));
                    list.addItem(record);
                }
                result = list.toTypedList();
                break;
            }
            // Only the ID and the target reader feed the new table info.
            case 24: {
                Long id = (Long)p1;
                DatabaseConnection db = (DatabaseConnection)p2;
                result = new ComponentTableInfo(id, (ChapterReader)target);
                break;
            }
            // Null when there is no row or its first column is NULL; otherwise the previous item
            // for that ID.
            case 25: {
                DatabaseConnection db = (DatabaseConnection)p1;
                SqlStatement q = (SqlStatement)p2;
                ComponentTableInfo ci = (ComponentTableInfo)target;
                result = null;
                if (q != null) {
                    SqlStatement statement = q;
                    // Column type 5 is SQLITE_NULL
                    if (statement.step() && Sqlite3.sqlite3_column_type(statement.statementHandle, 0) != 5) {
                        result = ci.context.getPrevious(Sqlite3.sqlite3_column_int64(statement.statementHandle, 0));
                    }
                }
                break;
            }
            // Looks up the chunk for the ID through the target's context.
            default: {
                Long id = (Long)p1;
                DatabaseConnection db = (DatabaseConnection)p2;
                SpineItem r = (SpineItem)target;
                result = r.context.getChunkAt(id);
                break;
            }
        }
        return result;
    }

    /**
     * Like the two-argument invoke, but the branches write into the target instead of returning a
     * value.
     */
    @Override
    public void invoke_3(Object p1, Object p2) {
        switch (kind) {
            // Sets the anchor to an attribute selector built from the first row's text, so id ch2
            // gives [id="ch2"]; an empty or null id leaves the anchor unchanged.
            case 15: {
                DatabaseConnection db = (DatabaseConnection)p1;
                SqlStatement q = (SqlStatement)p2;
                if (q != null) {
                    SqlStatement statement = q;
                    if (statement.step()) {
                        String id = Sqlite3.sqlite3_column_text16(statement.statementHandle, 0);
                        if (id != null && id.length() > 0) {
                            OtString anchor = OtString.format("[id=\"%1$s\"]", id);
                            ((otEPubLocation)target).setAnchor(anchor);
                        }
                    }
                }
                break;
            }
            // Appends one TemplateDay per row to the template's dayNumberIds list, in row order.
            case 19: {
                DatabaseConnection db = (DatabaseConnection)p1;
                SqlStatement q = (SqlStatement)p2;
                ReadingTemplate n = (ReadingTemplate)target;
                while (q != null) {
                    SqlStatement statement = q;
                    if (!statement.step()) {
                        break;
                    }
                    TemplateDay day = new TemplateDay(Sqlite3.sqlite3_column_int64(statement.statementHandle, 0), n.database);
                    n.dayNumberIds.addItem(day);
                }
                break;
            }
            // Numbers sessions within each day: rows (day 1, month 1), (day 1, month 1), (day 2,
            // month 1) get 1, 2 and 1. Only the previous row is compared, so rows of the same day
            // must be adjacent.
            case 20: {
                DatabaseConnection db = (DatabaseConnection)p1;
                SqlStatement q = (SqlStatement)p2;
                ReadingTemplateParser parser = (ReadingTemplateParser)target;
                if (q == null) {
                    throw new otException("Failed to get template days for assigning session IDs");
                }
                // With the prior values at 0, a first row with day 0 and month 0 counts as a
                // repeat, but 1 plus priorSessionId 0 still gives 1.
                long priorDayNumber = 0;
                long priorMonthNumber = 0;
                long priorSessionId = 0;
                // The loop leaves only by return or throw, so control never reaches the default
                // case.
                while (true) {
                    SqlStatement statement = q;
                    if (!statement.step()) {
                        return;
                    }
                    long templateDayRecordId = Sqlite3.sqlite3_column_int64(statement.statementHandle, 0);
                    long dayNumber = Sqlite3.sqlite3_column_int64(statement.statementHandle, 1);
                    long monthNumber = Sqlite3.sqlite3_column_int64(statement.statementHandle, 2);
                    long sessionId = 1;
                    boolean sameAsPrevious = dayNumber == priorDayNumber && monthNumber == priorMonthNumber;
                    if (sameAsPrevious) {
                        sessionId = 1 + priorSessionId;
                    }
                    else {
                        priorDayNumber = dayNumber;
                        priorMonthNumber = monthNumber;
                    }
                    // Each computed session ID must already exist in template_sessions; a day with
                    // more readings than sessions fails here.
                    if (!parser.database.hasRecord(sessionId, "template_sessions")) {
                        throw new otException(String.format("Failed to find template session ID %1$d to assign to template day %2$d month %3$d day %4$d",
                            sessionId, templateDayRecordId, monthNumber, dayNumber));
                    }
                    DatabaseConnection connection = parser.database.connection;
                    boolean assigned;
                    // A null connection counts as a failed write and raises the exception below.
                    if (connection != null) {
                        assigned = connection.PutInt64InColumn(templateDayRecordId, "template_days", "session_id", sessionId);
                    }
                    else {
                        assigned = false;
                    }
                    if (!assigned) {
                        throw new otException(String.format("Failed to assign template session %1$d to template day %2$d month %3$d day %4$d",
                            sessionId, templateDayRecordId, monthNumber, dayNumber));
                    }
                    priorSessionId = sessionId;
                }
            }
            // Appends one DailyReadingAssignment per row to the day's assignments.
            default: {
                DatabaseConnection db = (DatabaseConnection)p1;
                SqlStatement q = (SqlStatement)p2;
                TemplateDay day = (TemplateDay)target;
                while (q != null) {
                    SqlStatement statement = q;
                    if (!statement.step()) break;
                    DailyReadingAssignment a = new DailyReadingAssignment(Sqlite3.sqlite3_column_int64(statement.statementHandle, 0), day.database);
                    day.assignments.addItem(a);
                }
                break;
            }
        }
    }

    /**
     * Decrements retries on each call; the connection is released only when the new count is zero
     * or less, state is zero or less and bindings is set.
     */
    @Override
    public void invoke() {
        SqlExecutor n = (SqlExecutor) target;
        // The decrement happens even when nothing is released, so retries 2 needs two calls: 2 to
        // 1 releases nothing, 1 to 0 can release.
        int count = --n.retries;
        if (n.bindings != null && count <= 0 && n.state <= 0) {
            n.bindings.releaseConnection(n);
        }
    }

    /**
     * Only the middle argument is used; TRUE means a new .css name was added to the target set.
     */
    public Boolean acceptStylesheet(String _1, String name, String _3) {
        boolean matched = RegexMatcher.matches(name, "\\.css$");
        if (!matched) {
            return Boolean.FALSE;
        }
        OtString shortName = new OtString(name);
        int slash = shortName.indexOfChar('/', 0);
        if (slash > 0 && slash < shortName.value.length()) {
            shortName = shortName.substring(slash + 1, shortName.value.length());
        }
        ObjectSet stylesheets = (ObjectSet)target;
        // A short name already in the set is rejected, so a second path with the same short name
        // is not added twice.
        if (stylesheets.set.contains(shortName.value)) {
            return Boolean.FALSE;
        }
        stylesheets.add(shortName.value);
        return Boolean.TRUE;
    }

}
