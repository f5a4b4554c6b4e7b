/*
 * Finds where stored annotations belong in library products and places them again. Static helpers
 * build SQL over the annotation database to pick annotations to attach, detach or recheck for a
 * product. When a book set has a single component file, that file is attached as bookset for one
 * query and then detached. Other helpers turn an annotation's saved content and its start and end
 * phrases into normalized search phrases, gather the product's search indexes and run proximity
 * searches that loosen step by step, passing hits to a WordLocationMatcher. The instance method
 * runs that search for each annotation, keeps the best start and end match and writes the range
 * back.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;
import core.otRelatedContent.query.IRCContentSource;

public final class AnnotationSearchHelper extends ComparableObject
{
    /**
     * Held as ComparableObject but cast back to LibraryProduct by getContentSource. The
     * constructor that takes a product sets it, while the no-argument constructor leaves it null,
     * so getContentSource needs an instance built with a product.
     */
    public ComparableObject product;

    public AnnotationSearchHelper(LibraryProduct product)
    {
        this.product = product;
    }

    /**
     * Compares the begin and end record and offset columns: equal records and equal offsets make
     * the range empty. For example, record 4 to 4 with offset 7 to 7 is empty, while offset 7 to 9
     * in the same record is not.
     */
    public static boolean isEmptyRange(Annotation annotation)
    {
        final long begin_record =
                annotation.getInt64AtColumnNamed("record_begin");

        final long end_record =
                annotation.getInt64AtColumnNamed("record_end");

        final long begin_offset =
                annotation.getInt64AtColumnNamed("offset_begin");

        final long end_offset =
                annotation.getInt64AtColumnNamed("offset_end");

        //A range with every location at 10 and docid_version 0 does not count as empty
        if(annotation.getInt64AtColumnNamed("docid_version") == 0 &&
           begin_record == 10 &&
           end_record == 10 &&
           begin_offset == 10 &&
           end_offset == 10)
            return false;

        return (begin_record == end_record) && (begin_offset == end_offset);
    }

    /**
     * Returns ids of annotations that have a location row for product_id with no set volume and no
     * location info row still valid for a current component version. Some component version must
     * also be absent from the invalid_recovery values of its location rows. An empty list comes
     * back when there is no database, product, book set or usable component. The SQL is appended
     * piece by piece, so each fragment must keep the parentheses balanced.
     */
    public static ObjectList getAnnotationIdsForProduct(long product_id)
    {
        // Any null link in the chain from context to database ends in an empty list rather than an
        // exception.
        final ManagedDataContext ctx = AnnotationManager.getInstance().GetManagedDataContext();

        final DatabaseAccessor store = (ctx == null) ? null : ctx.database;

        final PooledSqliteDatabase db = (store == null) ? null : store.database;

        if(db == null)
            return new ObjectList();

        // annotations_table names the AnnotationLocation table and highlights_table the Annotation
        // table; the SQL below selects ids from the Annotation table and checks its location rows
        // through these names.
        final OtString annotations_table =
                AnnotationLocation.TableName();

        final OtString highlights_table =
                Annotation.TableName();

        final OtString location_info_table =
                MultiTableRecord.getAnnotationLocationTableName();

        // The first column is the one in the location table that points to an annotation; the
        // second is the one in the location info table that points to a location row.
        final String highlights_foreign_key =
                AnnotationManager.DataModel().findPairFor(highlights_table,
                        annotations_table).getSortColumnFor(highlights_table);

        final String annotation_foreign_key =
                AnnotationManager.DataModel().findPairFor(annotations_table,
                        location_info_table).getSortColumnFor(annotations_table);

        final ManagedDataObject product =
                otLibrary.getInstance().getProduct(product_id);

        // book_set_upgrade_id is the key passed to getProductComponents; a missing product gives
        // 0, which skips the lookup and returns an empty list.
        long build_timestamp =
                (product == null) ? 0 : product.getInt64AtColumnNamed("book_set_upgrade_id");

        final ProductComponents bookset =
                (build_timestamp == 0) ? null :
                        otLibrary.getInstance().getProductComponents(build_timestamp);

        if(bookset == null)
            return new ObjectList();

        boolean bookset_attached = false;

        // A set with a component count of 1 is attached under the alias bookset so the query can
        // join its vc_verses and components tables. If the file is missing or the attach fails,
        // the method returns an empty list.
        if(bookset.componentCount == 1)
        {
            final FileEntry2 book_database =
                    BookSetManager.getInstance().getComponentDatabaseFile(bookset, false);

            bookset_attached = ((book_database != null) &&
                                db.attachDatabase(book_database.file.getAbsolutePath(),
                                        "bookset"));

            if(!bookset_attached)
                return new ObjectList();
        }

        final MutableText query = new MutableText("");

        // Without an attached file, the components table is built inline as a WITH clause from
        // each available component's product id and build timestamp. For example, books 5 and 7
        // with timestamps 100 and 200 give WITH components(product_id, product_timestamp) AS
        // (VALUES (5, 100), (7, 200)). Unknown or unavailable books are left out, and if no book
        // is usable the result is an empty list.
        if(!bookset_attached)
        {
            final ObjectList2 bookset_components =
                    new ObjectList2(String.class);

            for(final Object item : bookset.extraComponents.items)
            {
                final CollectionComponent component = (CollectionComponent) item;

                final LibraryProduct book =
                        otLibrary.getInstance().getProduct(component.getInt64AtColumnNamed("component_product_id"));

                if((book != null) && book.isAvailable())
                {
                    bookset_components.addItem(String.format(
                            "(%1$d, %2$d)",
                            book.GetObjectId(),
                            book.getBuildTimestamp()));
                }
            }

            if(bookset_components.items.size() == 0)
                return new ObjectList();

            query.appendFormat(
                    "WITH %1$s(%2$s, %3$s) AS (VALUES %4$s)\n",
                    "components",
                    "product_id",
                    "product_timestamp",
                    OtString.joinWith(", ", bookset_components));
        }

        query.appendFormat(
                "SELECT id FROM %1$s WHERE\n",
                highlights_table.value);

        // First condition: the annotation has a location row for this product whose set_volume_id
        // is null or 0.
        query.appendFormat(
                "EXISTS (SELECT id FROM %1$s WHERE %2$s == %3$s.id AND %4$s == %5$d AND IFNULL(%1$s.%6$s, 0) == 0)\n",
                annotations_table.value,
                highlights_foreign_key,
                highlights_table.value,
                "product_id",
                product_id,
                "set_volume_id");

        // The book a location row refers to is its set_volume_id when that is set and non-zero,
        // otherwise its product_id.
        final String annotation_content_book =
                String.format(
                        "(CASE WHEN IFNULL(%1$s.%2$s, 0) = 0 THEN %1$s.%3$s ELSE %1$s.%2$s END)",
                        annotations_table.value,
                        "set_volume_id",
                        "product_id");

        // Excludes annotations that already have a location info row, reached through a location
        // row with no invalid_recovery value, whose book and valid_product_timestamp pair appears
        // in components.
        query.appendFormat(
                "AND NOT EXISTS (SELECT %1$s.id FROM %2$s LEFT JOIN %1$s ON %2$s.%3$s = %1$s.id WHERE %1$s.%4$s IS NULL AND %1$s.%5$s = %6$s.id                                 AND (%7$s, %2$s.%8$s) IN (SELECT %9$s, %10$s FROM %11$s))\n",
                annotations_table.value,
                location_info_table.value,
                annotation_foreign_key,
                "invalid_recovery",
                highlights_foreign_key,
                highlights_table.value,
                annotation_content_book,
                "valid_product_timestamp",
                "product_id",
                "product_timestamp",
                "components");

        final String starting_book_column = "book_begin";
        final String starting_chapter_column = "chapter_begin";
        final String starting_verse_column = "verse_begin";

        // The last condition opens two parentheses here and closes both at the end. With an
        // attached set it reads ((verse test) OR (missing verse AND component test)); otherwise it
        // is just ((component test)).
        query.appendString("AND ((");

        if(bookset_attached)
        {
            // Verse test: the starting book, chapter and verse are all positive, and vc_verses
            // lists a component for that verse whose product id and timestamp pair is not among
            // the product_id and invalid_recovery pairs of the annotation's location rows.
            query.appendFormat(
                    "IFNULL(%1$s.%2$s, 0) > 0 AND IFNULL(%1$s.%3$s, 0) > 0 AND IFNULL(%1$s.%4$s, 0) > 0                                AND EXISTS (SELECT %5$s, %6$s FROM %7$s.%8$s LEFT JOIN %7$s.%9$s ON %7$s.%8$s.%10$s = %7$s.%9$s.%5$s                                WHERE %7$s.%8$s.%11$s = %1$s.%2$s AND %7$s.%8$s.%12$s = %1$s.%3$s AND %7$s.%8$s.%13$s = %1$s.%4$s                                 AND (%5$s, %6$s) NOT IN (SELECT %14$s, %15$s FROM %16$s WHERE %17$s = %1$s.id))",
                    highlights_table.value,
                    starting_book_column,
                    starting_chapter_column,
                    starting_verse_column,
                    "product_id",
                    "product_timestamp",
                    "bookset",
                    "vc_verses",
                    "components",
                    "component_product_id",
                    "book",
                    "chapter",
                    "verse",
                    "product_id",
                    "invalid_recovery",
                    annotations_table.value,
                    highlights_foreign_key);
            query.appendString(") OR (");
        }

        // Annotations without a full starting verse fall back to the component test, which is the
        // only test when nothing is attached.
        if(bookset_attached)
        {
            query.appendFormat(
                    "(IFNULL(%1$s.%2$s, 0) = 0 OR IFNULL(%1$s.%3$s, 0) = 0 OR IFNULL(%1$s.%4$s, 0) = 0) AND ",
                    highlights_table.value,
                    starting_book_column,
                    starting_chapter_column,
                    starting_verse_column);
        }

        // Component test: some component version is missing from the annotation's recorded
        // product_id and invalid_recovery pairs. For example, components (5, 100) and (7, 200)
        // checked against a single recorded pair (5, 100) leave (7, 200), so the annotation
        // qualifies.
        query.appendFormat(
                "EXISTS (SELECT %2$s, %3$s FROM %4$s WHERE (%2$s, %3$s) NOT IN (SELECT %5$s, %6$s FROM %7$s WHERE %8$s = %1$s.id))",
                highlights_table.value,
                "product_id",
                "product_timestamp",
                "components",
                "product_id",
                "invalid_recovery",
                annotations_table.value,
                highlights_foreign_key);

        query.appendString("))");

        final ElementList query_results =
                new ElementList();

        final DisposableHandle2 result =
                db.rawQuery(query.buffer.toString(), null);

        try
        {
            while ((result != null) && ((DataReader) result).hasRow()) {
                final long annotation_id =
                        ((DataReader) result).readLong(0);

                query_results.add(new LongValue(annotation_id));
            }
        }
        finally
        {
            // Disposing in finally releases the cursor even when reading a row throws.
            if(result != null)
                result.Dispose();
        }

        // Detaching happens only after the cursor is disposed. A failed detach is only logged, and
        // the ids already read are still returned.
        if(bookset_attached)
        {
            if(!db.detachDatabase("bookset"))
            {
                otLogger.Instance().LogError(
                        String.format("Annotation updater failed to detach book set database %d from annotations",
                                build_timestamp));
            }
        }

        return query_results;
    }

    /**
     * Selects annotations that have no row in the location table and whose location is incomplete.
     * Either there is no docid (0 or null) but a positive starting book, or there is a positive
     * docid and starting book but record_begin is missing or not positive. The SQL has no bound
     * parameters.
     */
    public static ElementList getUnattachedAnnotations()
    {
        final ManagedDataContext ctx = AnnotationManager.getInstance().GetManagedDataContext();

        final OtString annotations_table = Annotation.TableName();

        final OtString locations_table = AnnotationLocation.TableName();

        // The subquery collects this column's values from location rows whose annotation_id is
        // set, and those annotations are left out.
        final String annotation_locations_foreign_key =
                AnnotationManager.DataModel().findPairFor(annotations_table,
                        locations_table).getSortColumnFor(annotations_table);

        final OtString query =
            OtString.format(
                "SELECT id FROM %1$s WHERE                                      (((%2$s == 0 OR %3$s IS NULL) AND %4$s > 0)                                      OR (%5$s > 0 AND %6$s > 0 AND (%7$s <= 0 OR %8$s IS NULL)))                                      AND id NOT IN (SELECT DISTINCT %9$s FROM %10$s WHERE annotation_id IS NOT NULL)",
                annotations_table.value,
                "docid",
                "docid",
                "book_begin",
                "docid",
                "book_begin",
                "record_begin",
                "record_begin",
                annotation_locations_foreign_key,
                locations_table.value);

        final SelectQuery select_unattached_annotations =
                new SelectQuery(annotations_table);

        select_unattached_annotations.setCustomSql(query, null);

        return ctx.queryIuids(select_unattached_annotations, false);
    }

    /**
     * Returns null, not an empty list, when the product is unknown or unavailable. Otherwise it
     * selects annotations tied to the product, either by its docid with real record and offset
     * begin values or by a location row naming it as set volume. It leaves out those that already
     * have a location row and location info row matching the product id and its build timestamp,
     * where neither row is linked to a deleted syncable item.
     */
    public static ElementList getAnnotationsToDetachForProduct(long product_id)
    {
        final LibraryProduct product =
                otLibrary.getInstance().getProduct(product_id);

        if((product == null) || !product.isAvailable())
            return null;

        final ManagedDataContext ctx = AnnotationManager.getInstance().GetManagedDataContext();

        final OtString annotations_table = Annotation.TableName();

        final OtString locations_table = AnnotationLocation.TableName();

        final OtString location_info_table = MultiTableRecord.getAnnotationLocationTableName();

        final String locations_foreign_key =
                AnnotationManager.DataModel().findPairFor(annotations_table,
                        locations_table).getSortColumnFor(annotations_table);

        final String location_info_foreign_key =
                AnnotationManager.DataModel().findPairFor(locations_table,
                    location_info_table).getSortColumnFor(locations_table);

        final SelectQuery select_legacy_annotations_missing_details =
                new SelectQuery(annotations_table);

        final ItemList bind_columns = new ItemList();

        // The six placeholders appear in this order: docid, set_volume_id, product_id,
        // set_volume_id, valid_product_timestamp, invalid_recovery. The values added to
        // bind_columns below must follow that order.
        final OtString query =
            OtString.format(
            "SELECT id FROM %1$s WHERE ((%2$s == ? AND                                          %3$s != -1 AND %4$s != -1) OR                                          (id IN (SELECT %5$s.%6$s FROM %5$s WHERE %5$s.%13$s == ?))) AND                                          id NOT IN                                          (SELECT %5$s.%6$s FROM %5$s,%7$s WHERE                                          %5$s.id == %7$s.%8$s AND                                          (%5$s.%9$s == ? OR %5$s.%13$s == ?) AND                                          (%7$s.%10$s == ? OR %5$s.%12$s == ?) AND                                          %5$s.%6$s NOT NULL AND                                          (%5$s.syncable_item_id IS NULL OR %5$s.syncable_item_id NOT IN (%11$s))                                          AND (%7$s.syncable_item_id IS NULL OR %7$s.syncable_item_id NOT IN (%11$s)))",
                annotations_table.value,
                "docid",
                "record_begin",
                "offset_begin",
                locations_table.value,
                locations_foreign_key,
                location_info_table.value,
                location_info_foreign_key,
                "product_id",
                "valid_product_timestamp",
                "SELECT id FROM __0_syncable_items__ WHERE deleted = 1",
                "invalid_recovery",
                "set_volume_id");

        // The docid comes from CodeIdTable rather than the product id, because the first
        // placeholder is compared with the docid column.
        bind_columns.addId(CodeIdTable.productIdToDocId(product.GetObjectId()));
        bind_columns.addId(product.GetObjectId());
        bind_columns.addId(product.GetObjectId());
        bind_columns.addId(product.GetObjectId());
        // Both timestamp placeholders take the product's build timestamp: one is checked against
        // the location info row and one against the location row's invalid_recovery.
        bind_columns.addId(product.getBuildTimestamp());
        bind_columns.addId(product.getBuildTimestamp());

        select_legacy_annotations_missing_details.setCustomSql(query, bind_columns);

        return ctx.queryIuids(select_legacy_annotations_missing_details, false);
    }

    /**
     * Joins with single spaces the phrases from idx_begin to idx_end inclusive whose marked flag
     * is false; marked must reach idx_end. For example, phrases a, b, c with only b marked over 0
     * to 2 give a c. A range whose start is past its end selects no phrase.
     */
    public static String joinUnmarkedPhrases(final ElementList phrases, boolean[] marked, int idx_begin, int idx_end)
    {
        final ElementList clean_phrases =
                new ElementList();

        for(int i = idx_begin; i <= idx_end; i++) {
            if (!marked[i])
                clean_phrases.add((MutableText) phrases.getItem(i));
        }

        final OtString result =
                clean_phrases.joinWithSeparator(' ');

        return result.value;
    }

    /**
     * Lowercases the phrase and may drop a leading code. It then splits the text into words with
     * WordTagger and rejoins the non-blank words with single spaces, so runs of whitespace
     * collapse. Null input throws otArgumentNullException.
     */
    public static String normalizePhrase(String phraseIn)
    {
        if(phraseIn == null)
            throw new otArgumentNullException("phraseIn");

        MutableText phrase = new MutableText(phraseIn);

        phrase.toLowerCaseText();

        //Drop a numbered prefix ending in '@', up to the space that follows it

        if(phrase.startsWithIgnoreCase("g") || phrase.startsWithIgnoreCase(""))
        {
            // The scan starts at index 1, past the first character, and strips only when it finds
            // digits, then '@', then more characters and a space. For example, in g12@abc rest the
            // scan reads 1 and 2 as digits, '@' at 3, then abc and the space at 7; i becomes 8 and
            // rest is kept.
            boolean strip_prefix = true;
            boolean after_at = false;
            int digit_count = 0;
            int i = 1;

            while(true)
            {
                // Reaching the end of the text before the closing space leaves the phrase
                // unchanged.
                if(i >= phrase.buffer.length())
                {
                    strip_prefix = false;
                    break;
                }

                char ch = phrase.charAtIndex(i);

                if(after_at)
                {
                    if(ch != ' ')
                    {
                        i++;
                        continue;
                    }
                }
                else if(ch >= '0' && ch <= '9')
                {
                    digit_count++;
                    i++;
                    continue;
                }
                else if(ch == '@' && digit_count > 0)
                {
                    after_at = true;
                    i++;
                    continue;
                }
                else if((ch >= '0' && ch <= '9') || ch == '@')
                {
                    i++;
                    continue;
                }
                else
                    strip_prefix = false;

                // Reached on the space that ends the tail or on a character that cancels
                // stripping; in both cases i moves one past that character.
                i++;
                break;
            }

            if(strip_prefix)
                phrase.keepSubstring(i, phrase.buffer.length() - i);
        }

        ObjectList words =
                WordTagger.splitWords(new OtString(phrase), false);

        ElementList new_phrase =
                new ElementList();

        for(int i = 0; i < words.items.size(); ++i)
        {
            OtString word = (OtString) words.getItem(i);
            // Null or blank words from the splitter are dropped.
            if(word == null || StringUtil.isBlank(word))
                continue;
            new_phrase.add(word);
        }
        OtString result = new_phrase.joinWithSeparator(' ');
        return result.value;
    }

    /**
     * Formats the phrase and number as (phrase Nwo); for example, 3 and lamb of god give (lamb of
     * god 3wo).
     */
    public static MutableText buildProximityQuery(int word_count, String phrase)
    {
        return MutableText.format("(%1$s %2$dwo)", phrase, word_count);
    }

    /**
     * Returns the indexes to search for an annotation, or null when a book set's components or its
     * component database can't be opened. With a component count of 1, the list is filled through
     * a callback over a query on the set's database. A count of 2 takes the main page of each
     * extra component's book, and any other count gives an empty list. A product that is not a
     * book set adds its own main page.
     */
    public static ElementList getSearchIndexes(Annotation annotation, LibraryProduct product)
    {
        ElementList result =
                new ElementList();

        if(product.isBookSetType())
        {
            final ProductComponents components =
                    otLibrary.getInstance().getProductComponents(product.GetObjectId());

            if (components == null)
            {
                otLogger.Instance().LogError(
                        OtString.format("Failed to get bookset for %1$d",
                                product.GetObjectId()));

                return null;
            }

            if (components.componentCount == 1)
            {
                final SqliteDataContext search_index =
                        BookSetManager.getInstance().openComponentDatabase(components, false);

                if (search_index == null)
                {
                    otLogger.Instance().LogError(
                            OtString.format("Failed to get bookset index for %1$d",
                                    product.GetObjectId()));

                    return null;
                }

                //Load only the component products that might be relevant to this search

                final String get_components_query;

                // With a full starting verse, only components that contain that verse are
                // requested. For example, book 1, chapter 3, verse 16 gives SELECT DISTINCT
                // component_product_id FROM vc_verses WHERE book = 1 AND chapter = 3 AND verse =
                // 16; otherwise every product id in components is used.
                if ((annotation.getInt64AtColumnNamed("book_begin") > 0) &&
                        (annotation.getInt64AtColumnNamed("chapter_begin") > 0) &&
                        (annotation.getInt64AtColumnNamed("verse_begin") > 0))
                {
                    get_components_query = String.format(
                            "SELECT DISTINCT %1$s FROM %2$s WHERE %3$s = %4$d AND %5$s = %6$d AND %7$s = %8$d",
                            "component_product_id",
                            "vc_verses",
                            "book",
                            annotation.getInt64AtColumnNamed("book_begin"),
                            "chapter",
                            annotation.getInt64AtColumnNamed("chapter_begin"),
                            "verse",
                            annotation.getInt64AtColumnNamed("verse_begin"));
                }
                else
                {
                    get_components_query = String.format("SELECT %1$s FROM %2$s",
                            "product_id",
                            "components");
                }

                // Rows from this query reach result only through the DelegatingCallback it is
                // given.
                search_index.Query(get_components_query,
                        (PairConsumer) new DelegatingCallback(result, 24));
            }
            else if (components.componentCount == 2)
            {
                for (final Object item : components.extraComponents.items)
                {
                    final CollectionComponent component = (CollectionComponent) item;

                    BibleSearchQuery search_index =
                            null;

                    final Book book = otLibrary.getInstance().getDocumentInfo(
                            component.getInt64AtColumnNamed("component_product_id"));

                    // Components whose book or main page can't be found are skipped, so the list
                    // may be shorter than extraComponents.
                    if (book != null)
                        search_index = book.findPage(new OtString("main"));

                    if (search_index == null)
                        continue;

                    result.add(search_index);
                }
            }
        }
        else
        {
            final Book book = product.getContent();

            BibleSearchQuery idx = null;
            if(book != null)
                idx = book.findPage(new OtString("main"));
            if(idx != null)
                result.add(idx);
        }

        return result;
    }

    /**
     * Builds the search queries for one end of an annotation. There is at most one for its saved
     * start or end phrase and, for start phrases of annotations whose type is not 1, one for the
     * first 15 words of its content. The phrase query comes first, and both texts are normalized.
     */
    public static ElementList getAnnotationPhrases(Annotation annotation, boolean locate_start_phrase)
    {
        final ElementList queries =
                new ElementList();

        final OtString annotation_content_str =
                annotation.getStringAtColumnNamed("content");

        String content = null;

        if(annotation_content_str != null)
        {
            final String phrase_in =
                    takeWords(15, annotation_content_str.value, false);

            content  = normalizePhrase(phrase_in);
        }

        //Specifically search for the saved phrase
        final OtString phrase =
                (locate_start_phrase) ? annotation.getStringAtColumnNamed("start_phrase") :
                        annotation.getStringAtColumnNamed("end_phrase");

        String norm_phrase = null;

        if(phrase != null && phrase.value.length() > 0)
        {
            norm_phrase = normalizePhrase(phrase.value);
        }

        // only_last_word is set for a start phrase when the content's last word equals the
        // phrase's first word and the phrase's last word differs from it. For example, content
        // ending the light and the phrase light shines in give light equal to light and in unequal
        // to light, so it is true.
        boolean only_last_word = locate_start_phrase && (annotation.getAnnotationType() != 1) &&
                (content != null && norm_phrase != null);

        if(only_last_word)
        {
            String content_last_word = takeWords(1, content, true);

            String content_first_word = takeWords(1, norm_phrase, false);

            String search_last_word = takeWords(1, norm_phrase, true);

            only_last_word = ((StringUtil.compare(content_last_word, content_first_word) == 0) &&
                    (StringUtil.compare(search_last_word, content_last_word) != 0));
        }

        if(norm_phrase != null)
        {
            MutableText post_phrase = new MutableText(norm_phrase);

            post_phrase.trimWhitespace();

            // A phrase that trims to nothing, or that equals the text null, is not searched.
            if((post_phrase.buffer.length() != 0) &&
                    !post_phrase.equalsWithCase("null", true))
            {
                final SearchQuery other_phrase_query =
                        new SearchQuery(norm_phrase, only_last_word, 2);

                queries.add(other_phrase_query);
            }
        }

        //The content is only searched for start phrases of annotations whose type is not 1

        if(locate_start_phrase && (content != null) &&
                (annotation.getAnnotationType() != 1))
        {
            final SearchQuery content_phrase_query =
                    new SearchQuery(content, false, 1);

            queries.add(content_phrase_query);
        }

        return queries;
    }

    /**
     * Splits str on single spaces and returns its first word_count words, or its last ones when
     * grab_last is set, joined by single spaces. A count above the word total is clamped. For
     * example, a b c d with 2 and grab_last offsets each index by 4 minus 2, giving c d; a count
     * of 0 or less gives an empty string.
     */
    public static String takeWords(int word_count, String str, boolean grab_last)
    {
        if(str == null)
            throw new otArgumentNullException("str");

        final MutableText word_list = new MutableText(str);

        final ObjectList split_words = word_list.splitToList(' ');

        if(split_words.items.size() < word_count)
            word_count = split_words.items.size();

        MutableText phrase_substring = new MutableText();

        for(int i = 0; i < word_count; ++i)
        {
            if(i > 0)
                phrase_substring.appendChar(' ');

            OtString word =
                (OtString) split_words.getItem(((!grab_last) ? i : i + (split_words.items.size() - word_count)));

            phrase_substring.appendOTString(word);
        }

        return phrase_substring.buffer.toString();
    }

    /**
     * Runs the query on the indexes in list order and returns the first non-empty result, capped
     * at 1000 sections through maxCount. When every index is skipped or misses, or the token is
     * cancelled, a default holder is returned instead of null. Callers fill result_cache with
     * chapter numbers, or pass null for an unrestricted search.
     */
    public static BoundedCursorHolder runSearchQuery(final MutableText query, final ObjectList search_indexes,
                                                     IntArray result_cache, final CancelToken cancel)
    {
        BoundedCursorHolder query_results =
                null;

        for(final Object item : search_indexes.items)
        {
            final BibleSearchQuery index = (BibleSearchQuery) item;

            if(cancel.cancelled.get() || index == null)
                continue;

            TextResolver search = index.index;
            // Indexes with no TextResolver, or whose resolver's stopped flag is false, are passed
            // over.
            if(search == null || !search.stopped)
                continue;

            final TemplateSettings args =
                    new TemplateSettings();

            args.name = query.buffer.toString();

            args.setDatabaseType(0);

            final VerseRangeResolver results =
                    index.searchWithVerses(args, result_cache);

            if(results == null || results.getSectionCount() <= 0)
                continue;

            // Only the first index with a hit is used; the loop stops here.
            query_results = new BoundedCursorHolder(0);

            query_results.maxCount = 1000;

            query_results.cursor = results;

            break;
        }

        if(query_results == null)
            query_results = new BoundedCursorHolder();

        return query_results;
    }

    /**
     * Tries looser and looser proximity searches for one phrase and hands the hits to
     * word_matcher, returning as soon as collectWordMatches accepts a result. Stage one searches
     * the whole filtered phrase near the chapter and then more widely. Stage two grows a window of
     * words and drops words that break a match. Stage three trims words from the ends or around
     * the middle. The stages pass 4, 3 and 2 to collectWordMatches, and cancellation is checked
     * between them.
     */
    public static void searchPhraseVariants(SearchQuery search_query, WordLocationMatcher word_matcher,
                                            ObjectList search_indexes, boolean find_last_word,
                                            final CancelToken cancel)
    {
        String search_phrase = search_query.searchString;

        if(search_phrase == null)
            return;

        // Chapter hints come from the start location when matching the last word; otherwise from
        // the end location if set, then from the start. The word location's verse is the last
        // fallback, and with no hint the first search is unrestricted.
        otVerseLocation locator =
                (find_last_word) ? word_matcher.startLocation :
                        (word_matcher.endLocation != null) ?
                                word_matcher.endLocation : word_matcher.startLocation;

        if(locator == null && word_matcher.wordLocation != null)
            locator = word_matcher.wordLocation.getVerseLocation();

        final MutableText phrase = new MutableText(search_phrase);

        final ObjectList split_words =
                phrase.splitToList(' ');

        //Keep only the words that have hits in the search indexes
        ElementList query_words =
                new ElementList();

        int word_count = 0;

        for(int i = 0;i < split_words.items.size();++i)
        {
            OtString word = (OtString) split_words.getItem(i);
            MutableText next_word = new MutableText(word);

            if(StringUtil.isBlank(next_word))
                continue;

            // A word longer than three characters that ends in s but not 's loses the s and gains
            // a trailing *, so lambs becomes lamb*.
            if((next_word.buffer.length() > 3) &&
                    next_word.endsWithIgnoreCase("s", false) &&
                    !next_word.endsWithIgnoreCase("'s", false))
            {
                next_word.deleteCharAt(next_word.buffer.length() - 1);
                next_word.appendChar('*');
            }

            int result_count = 0;

            // Hits are summed over all indexes; an index without a stopped resolver is logged and
            // adds -1.
            for(final Object item : search_indexes.items)
            {
                final BibleSearchQuery index = (BibleSearchQuery) item;

                OtString variation =
                        new OtString(next_word);

                int cur_count =
                        0;

                TextResolver search = (index == null) ? null : index.index;
                if(search != null && search.stopped)
                {
                    final TemplateSettings args =
                            new TemplateSettings();

                    args.setDatabaseType(0);

                    args.name = variation.value;

                    final VerseRangeResolver results =
                            index.search(args);

                    cur_count =
                            (results == null) ? 0 :
                                    results.getSectionCount();
                }
                else
                {
                    otLogger.Instance().LogError(String.format(
                            "Failed to get search index for product ID %d",
                            index.bookId));

                    cur_count = -1;
                }

                result_count += cur_count;
            }

            // A negative total abandons the filtered phrase, and the method returns below without
            // searching.
            if(result_count < 0)
            {
                otLogger.Instance().LogError(OtString.format(
                        "Failed to search for '%1$s'", next_word.buffer.toString()));
                query_words = null;
                break;
            }

            // Only words with at least one hit are kept; word_count counts those longer than two
            // characters.
            if(result_count > 0)
            {
                query_words.add(next_word);

                if (next_word.buffer.length() > 2)
                    word_count++;
            }
        }

        if(word_count == 0)
            query_words = null;

        // Phrases with no kept word longer than two characters, or with fewer than eight kept
        // words, are not searched at all.
        if((query_words == null) || (query_words.items.size() < 8))
            return;

        OtString search_variant =
                query_words.joinWithSeparator(' ');

        if(search_variant.value.length() == 0)
            return;

        // The number in the query is the count of spaces in the joined words, one less than the
        // word count: eight words give 7, as in (w1 ... w8 7wo).
        int space_count = 0;

        final MutableText search_phrase_str =
                new MutableText(search_variant.value);

        int str_len = search_phrase_str.buffer.length();
        for(int i = 0;i < str_len;++i)
        {
            if(search_phrase_str.buffer.charAt(i) == ' ')
                ++space_count;
        }

        final MutableText proximity_query =
                MutableText.format("(%1$s %2$dwo)", search_variant.value, space_count);

        // First try the locator's chapter, then its neighbouring chapters, then everywhere

        final IntArray where_to_search = (locator == null) ? null : new IntArray(1);
        if(where_to_search != null)
            where_to_search.values[0] = locator.chapter;

        // First search: only the locator's chapter.
        BoundedCursorHolder query_results =
                runSearchQuery(proximity_query,
                        search_indexes, where_to_search,
                        cancel);

        VerseRangeResolver query_range = query_results.cursor;

        // The neighbouring-chapter search, and the unrestricted one after it, run only when there
        // is a locator, since without one the first search was already unrestricted. Chapter - 1
        // is passed as it is, even for a first chapter.
        if(((query_range == null) ? 0 : query_range.getSectionCount()) == 0 &&
            locator != null && !cancel.cancelled.get())
        {
            final IntArray neighbor_chapters = new IntArray(3);

            int chapter = locator.chapter;

            neighbor_chapters.values[0] = chapter - 1;
            neighbor_chapters.values[1] = chapter;
            neighbor_chapters.values[2] = chapter + 1;

            query_results =
                    runSearchQuery(proximity_query,
                            search_indexes, neighbor_chapters,
                            cancel);

            query_range = query_results.cursor;

            if(((query_range == null) ? 0 : query_range.getSectionCount()) == 0)
                query_results = runSearchQuery(proximity_query,
                        search_indexes, null,
                        cancel);
        }

        // A result that is not within the holder's limit is replaced by an empty holder, so too
        // many hits count as none. A true return from collectWordMatches ends the search.
        if(word_matcher.collectWordMatches((!query_results.isWithinLimit()) ?
                         (new BoundedCursorHolder()) : query_results,
                search_query,
                4))
            return;

        if(cancel.cancelled.get())
            return;

        // Flags for the window stage; a flagged word stays in the list but is left out of later
        // queries.
        boolean[] words_removed_from_search =
                new boolean[query_words.items.size()];

        for(int i = 0;i < query_words.items.size();++i) {
            words_removed_from_search[i] = false;
        }

        // Grow the phrase one word at a time, from the beginning or, for whole words, from the end,
        // marking words that break the match as removed

        int removal_limit = query_words.items.size() / 3;

        // At most a third of the words, rounded down, may be dropped: nine words allow three, and
        // the loops stop once a fourth is dropped.
        int cur_removal_count = 0;
        boolean success_keep = false;
        int idx_begin;
        int idx_end;

        // Without wholeWords the window grows forward from index 0; with it, the window grows
        // backward from the last word.
        if(!search_query.wholeWords)
        {
            idx_begin = 0;

            for (idx_end = 0; !cancel.cancelled.get() && idx_end < query_words.items.size() &&
                    cur_removal_count <= removal_limit; ++idx_end)
            {
                // Single-character words are dropped without a search and count toward the limit.
                boolean keep_removing_words =
                        ((MutableText) query_words.getItem(idx_end)).buffer.length() <= 1;

                if (!keep_removing_words) {
                    // The number passed is the window span idx_end - idx_begin, even when words
                    // inside it are flagged; a window from 0 to 3 with none flagged queries (w0 w1
                    // w2 w3 3wo).
                    final VerseRangeResolver range =
                            runSearchQuery(buildProximityQuery(idx_end - idx_begin,
                                            joinUnmarkedPhrases(query_words, words_removed_from_search, idx_begin, idx_end)),
                                    search_indexes, null,
                                    cancel).cursor;

                    // Until the first hit, a miss moves idx_begin forward, dropping leading words
                    // from the window; after a hit, a miss flags the new word instead.
                    if (((range == null) ? 0 : range.getSectionCount()) > 0)
                        success_keep = true;
                    else if (!success_keep)
                        idx_begin++;
                    else
                        keep_removing_words = true;
                }

                if (keep_removing_words) {
                    cur_removal_count++;

                    words_removed_from_search[idx_end] = true;
                }
            }

            // The loop's increment leaves idx_end one past the last word handled, so it is stepped
            // back.
            idx_end--;
        }
        else
        {
            idx_end = query_words.items.size() - 1;

            for (idx_begin = idx_end; !cancel.cancelled.get() && idx_begin >= 0 &&
                    cur_removal_count <= removal_limit; --idx_begin)
            {
                boolean keep_removing_words =
                        ((MutableText) query_words.getItem(idx_begin)).buffer.length() <= 1;

                if (!keep_removing_words) {
                    final VerseRangeResolver range =
                            runSearchQuery(buildProximityQuery(idx_end - idx_begin,
                                            joinUnmarkedPhrases(query_words, words_removed_from_search, idx_begin, idx_end)),
                                    search_indexes, null,
                                    cancel).cursor;

                    // Mirror of the forward case: before the first hit a miss pulls idx_end back;
                    // after a hit a miss flags the word.
                    if (((range == null) ? 0 : range.getSectionCount()) > 0)
                        success_keep = true;
                    else if (!success_keep)
                        idx_end--;
                    else
                        keep_removing_words = true;
                }

                if (keep_removing_words) {
                    cur_removal_count++;

                    words_removed_from_search[idx_begin] = true;
                }
            }

            // The loop's decrement leaves idx_begin one before the last word handled, so it is
            // stepped forward.
            idx_begin++;
        }

        // The window's final query runs only when some step matched, the removal limit held and
        // nothing was cancelled; otherwise an empty holder goes to the matcher.
        query_results =
                (cancel.cancelled.get() || !success_keep ||
                        cur_removal_count > removal_limit) ? null :
                    runSearchQuery(buildProximityQuery(idx_end - idx_begin,
                                    joinUnmarkedPhrases(query_words, words_removed_from_search, idx_begin, idx_end)),
                            search_indexes, null,
                            cancel);

        if(word_matcher.collectWordMatches((query_results == null) ?
                (new BoundedCursorHolder()) : query_results, search_query, 3))
            return;

        if(cancel.cancelled.get())
            return;

        // last_start walks inward from the front and last_start_redux from the back for the
        // left-trimmed phrase, while the right-trimmed phrase grows a gap outward from the middle.
        int last_start_redux = (query_words.items.size() - 1);

        int center_idx = (query_words.items.size() / 2);

        // Alternately drop words from the ends of one phrase and around the center of another
        // until one of them matches

        boolean[] words_removed_from_search_from_left = new boolean[query_words.items.size()];

        boolean[] words_removed_from_search_from_right = new boolean[query_words.items.size()];

        for(int i = 0;i < query_words.items.size();++i)
        {
            words_removed_from_search_from_left[i] = false;
            words_removed_from_search_from_right[i] = false;
        }

        words_removed_from_search_from_right[center_idx] = true; // start with middle word

        int keep_mod = 0;
        int last_start = 0;

        query_results =
            null;

        // Each round tries the left variant and then the right one, stops on the first result
        // within the limit, and then flags one more word in each. For ten words with center 5:
        // round 0 flags left 0 and right 4, round 1 left 9 and right 6, round 2 left 1 and right
        // 3, round 3 left 8 and right 7.
        for(int count = 0; !cancel.cancelled.get() && count <= (query_words.items.size() - 3); count++)
        {
            String left_entry = joinUnmarkedPhrases(query_words, words_removed_from_search_from_left, 0, (query_words.items.size() - 1));

            // The left variant's number is the word total minus the rounds done, plus three: ten
            // words after two rounds give 10 - 2 + 3 = 11. The right variant always uses the total
            // plus three.
            query_results =
                    runSearchQuery(buildProximityQuery(query_words.items.size() - keep_mod + 3, left_entry),
                            search_indexes, null,
                            cancel);

            if(query_results.isWithinLimit())
                break;

            String right_entry = joinUnmarkedPhrases(query_words, words_removed_from_search_from_right, 0, (query_words.items.size() - 1));

            query_results =
                    runSearchQuery(buildProximityQuery(query_words.items.size() + 3, right_entry),
                            search_indexes, null,
                            cancel);

            if(query_results.isWithinLimit())
                break;

            if((count % 2) == 0)
            {
                words_removed_from_search_from_left[last_start] = true;
                keep_mod++;
                last_start++;
                words_removed_from_search_from_right[center_idx - last_start] = true;
            }
            else
            {
                words_removed_from_search_from_left[last_start_redux] = true;
                keep_mod++;
                words_removed_from_search_from_right[query_words.items.size() + center_idx - last_start_redux] =
                        true;
                last_start_redux--;
            }
        }

        // The last stage always reports to the matcher, with an empty holder if no round ran.
        if(query_results == null)
            query_results = new BoundedCursorHolder();

        word_matcher.collectWordMatches(query_results, search_query, 2);
    }

    /**
     * Returns the number of words before a location in its document: the summed word_count of
     * earlier blocks plus the location's offset. The offset is bound to the first placeholder and
     * the object id to the second, because the placeholder in the selected expression comes before
     * the one in the where clause.
     */
    public long getPrecedingWordCount(otEPubWordLocation annotation_location)
    {
        // Sums the word counts of the blocks before the location's block, plus the location's own word index

        long doc_id = annotation_location.productId;

        final Book doc_info =
                (otLibrary.getInstance().getDocumentInfo(doc_id));

        final BlockRepository doc_db =
                (doc_info == null) ? null : doc_info.getDocumentIndex();

        // -1 signals that the document or its block index could not be found.
        if (doc_db == null)
            return -1;

        // Adds the word counts of blocks whose rowid is below the location's block (its object
        // id), then adds the word offset. For example, blocks with 10 and 20 words before the block
        // and an offset of 5 give 35.
        return (Long) ((SqliteDataContext) doc_db.database).Query(
                String.format("ifnull(sum(%1$s), 0) + ?", "word_count"),
                "blocks",
                "rowid < ?",
                new EmptyObjectList(
                        Object.class,
                        new Object[] {annotation_location.offset, annotation_location.getObjectId()}),
                SqliteDataContext.ScalarInt64);
    }

    /**
     * Builds a content source for the held product. A document type of 7 opens the product's video
     * file through its library and wraps it in a RelatedContentSource; any other type asks the
     * product's book content for createBibleOptions. Null is returned when the file or content is
     * missing.
     */
    public IRCContentSource getContentSource()
    {
        final LibraryProduct product = (LibraryProduct) this.product;

        if(product.getDocumentType() == 7)
        {
            final long product_id = product.GetObjectId();

            final CollectionsDao result = (product.library.openVideoFile(product_id));

            if (result == null)
                return null;

            final RelatedContentSource source = new RelatedContentSource();
            source.database = result;
            return source;
        }
        else
        {
            final Book doc_info =
                    product.getContent();

            final IRCContentSource result =
                    (doc_info == null) ? null : doc_info.createBibleOptions();

            return result;
        }
    }

    /**
     * Locates annotations that only keep their text (start/end phrases and content) through the
     * search indexes of the document: the start phrases give the start, the end phrases a match at
     * or after it the end (the best match type wins, the first found on ties). An annotation with no
     * match gets an empty range at the start of the document, as the updater does for the others.
     */
    public final void updateORomanumeralsAnnotationLocations(LibraryProduct document, ElementList annotations,
                                                             final CancelToken cancel)
    {
        // Cancellation is checked before each annotation, so annotations already handled keep
        // their new ranges.
        for(int i = 0;i < annotations.items.size() && !cancel.cancelled.get();++i)
        {
            final Annotation annotation = (Annotation) annotations.getItem(i);

            // A null list from a failed book set lookup and an empty list both skip the search,
            // leaving the annotation at the document start.
            final ElementList search_indexes = getSearchIndexes(annotation, document);

            otEPubWordLocation start = null;
            otEPubWordLocation end = null;

            if(search_indexes != null && search_indexes.items.size() > 0)
            {
                // Each annotation gets its own matcher with fresh match lists; the matcher reads
                // the annotation and takes its verse location as the starting hint.
                final WordLocationMatcher word_matcher = new WordLocationMatcher();
                word_matcher.reader = annotation;
                word_matcher.startLocation = annotation.getVerseLocation();
                word_matcher.matches = new ElementList();
                word_matcher.otherMatches = new ElementList();

                // Start phrases fill matches; end phrases then only count at or after one of them.
                word_matcher.ascending = true;
                for(final Object query : getAnnotationPhrases(annotation, true).items)
                    searchPhraseVariants((SearchQuery) query, word_matcher, search_indexes, false, cancel);

                // End phrases search with find_last_word set, which takes chapter hints from the
                // start location.
                word_matcher.ascending = false;
                for(final Object query : getAnnotationPhrases(annotation, false).items)
                    searchPhraseVariants((SearchQuery) query, word_matcher, search_indexes, true, cancel);

                start = bestMatch(word_matcher.matches);
                end = bestMatch(word_matcher.otherMatches);
            }

            // On cancellation the current annotation gets no range.
            if(cancel.cancelled.get())
                return;

            if(start == null)
                start = new otEPubWordLocation(document.GetObjectId());

            // Without an end match, the range is empty, starting and ending at start.
            annotation.addLocationRange(start, (end == null) ? start : end, false);
        }
    }

    /**
     * Picks the match with the highest matchType; the strict comparison keeps the earliest of
     * equal types, so types 2, 3, 3 return the first 3. An empty list gives null.
     */
    private static otEPubWordLocation bestMatch(ElementList matches)
    {
        WordMatchCriteria best = null;

        for(final Object item : matches.items)
        {
            final WordMatchCriteria match = (WordMatchCriteria) item;

            if(best == null || match.matchType > best.matchType)
                best = match;
        }

        return (best == null) ? null : best.location;
    }

    /**
     * Leaves product null.
     */
    public AnnotationSearchHelper()
    {
    }
}
