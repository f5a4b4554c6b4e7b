/*
 * Builds the pieces a book storage layer uses: table definitions, table registries with links
 * between tables, a SQL column fragment, a role-name map and the shared migrator and book-set
 * manager objects. A single class serves as all of them, and the integer kind fixed at
 * construction decides what each interface method does. invoke_2 takes no input and returns the
 * object for the current kind. invoke takes a database connection and an argument, and turns a
 * statement or row id into a value. invoke_4 ignores kind and hands a backup to BookSetManager.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otData.sql.Sqlite3;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentNullException;

/**
 * One instance stands for one behaviour, chosen by kind, so the same class can be passed wherever
 * a ValueSupplier, BiFunction2 or UnaryFunction is expected.
 */
public final class SchemaFactory implements ValueSupplier, BiFunction2, UnaryFunction {
   /**
    * The kind selects a branch in both switch statements and never changes after construction, so
    * one instance always yields the same kind of product. invoke_2 has cases 0 to 28 plus a
    * default. invoke has cases 1 to 3 plus a default.
    */
   public final int kind;
   /**
    * Fixes kind at 29. No case in either switch matches 29, so an instance built this way takes
    * the default branch of invoke_2, which builds a BookSetManager, and the default branch of
    * invoke, which joins text.
    */
   public SchemaFactory(BookSetManager manager) {
      this.kind = 29;
   }

   /**
    * Any int is accepted. Values with no matching case fall through to the default branches, so an
    * unknown kind builds a manager or joins text instead of failing.
    */
   public SchemaFactory(int kind) {
      this.kind = kind;
   }

   @Override
   public Object invoke_2() {
      switch(this.kind) {
         case 0:
            // A table definition is built by naming the table and its key column, then adding
            // columns one at a time. Each addColumn call takes two numeric codes and the column
            // name, and the same codes recur across the table kinds below.
            TableBuilder model = PathBuilderUtils.newTableModel("Contents", 1, "Title", true, 0);
            model.addColumn(2, 0, "Start");
            model.addColumn(2, 0, "SortIndex");
            model.addColumn(2, 0, "ParentId");
            return model;
         case 1:
         case 2:
         case 3:
         case 11:
         case 28:
         default:
            TableRegistry registry = (TableRegistry)BookComponentStore.dataModelSlot.get();
            ContentDatabase.DataModel();
            // Kinds 1, 2, 3, 11 and 28 share this branch with every kind not listed, including 29.
            // Each call wires a fresh manager to the process-wide migrator and library singletons.
            DatabaseMigrator eventHandler = EpubDatabaseMigrator.getInstance();
            otLibrary library = otLibrary.getInstance();
            BookSetManager manager = new BookSetManager();
            // Each manager gets its own lock object, so two managers built by separate calls do
            // not lock against each other.
            manager.lock = new Object();
            manager.bookStore = eventHandler;
            manager.library = library;
            // Manager files go under a "combos" directory of the app's book data. The kind 10
            // migrator uses an "indexes" directory from the same call, so the two keep their files
            // apart.
            manager.fileManager = ((FileDirectory)AppServices.getBookData()).getOrCreateDirectory(3, "combos");
            // The task runner is created with the argument 1.
            manager.taskQueue = new ThrottledTaskRunner(1);
            // The manager is hooked up for events only when the flag is on. With the flag off, the
            // returned manager is fully built but is neither registered as a callback with the
            // migrator nor added to the handler registry.
            if (FeatureFlags.enabled) {
               ((EpubDatabaseMigrator)EpubDatabaseMigrator.getInstance()).registerCallback(null, manager);
               HandlerRegistry.getInstance().register(manager);
            }

            return manager;
         case 4:
            // Audio track table keyed by Title, with a Length column and a Location column.
            TableBuilder tracks = PathBuilderUtils.newTableModel("Tracks", 1, "Title", true, 0);
            tracks.addColumn(4, 0, "Length");
            tracks.addColumn(1, 0, "Location");
            return tracks;
         case 5:
            // Audio clips are keyed by start_verse, and end_verse is a plain column. A clip
            // therefore covers the verses from its key through end_verse.
            TableBuilder audioVerseClips = PathBuilderUtils.newTableModel("audio_verse_clips", 2, "start_verse", true, 0);
            audioVerseClips.addColumn(2, 0, "end_verse");
            return audioVerseClips;
         case 6:
            TableBuilder authorTable = Author.tableModel;
            // Parses a fixed JSON object that maps short three-letter codes to readable
            // contributor roles, for example "aut" to "Author" and "trl" to "Translator", then
            // casts the result to a JsonObjectWrapper. Parsing happens again on every call.
            return (JsonObjectWrapper)ComparableObject.asType(
                  JsonParser.parse(
                     "{\"abr\": \"Abridger\", \"acp\": \"Art copyist\", \"act\": \"Actor\", \"adi\": \"Art director\", \"adp\": \"Adapter\", \"aft\": \"Author of afterword, colophon, etc.\", \"anl\": \"Analyst\", \"anm\": \"Animator\", \"ann\": \"Annotator\", \"ant\": \"Bibliographic antecedent\", \"ape\": \"Appellee\", \"apl\": \"Appellant\", \"app\": \"Applicant\", \"aqt\": \"Author in quotations or text abstracts\", \"arc\": \"Architect\", \"ard\": \"Artistic director\", \"arr\": \"Arranger\", \"art\": \"Artist\", \"asg\": \"Assignee\", \"asn\": \"Associated name\", \"ato\": \"Autographer\", \"att\": \"Attributed name\", \"auc\": \"Auctioneer\", \"aud\": \"Author of dialog\", \"aui\": \"Author of introduction, etc.\", \"aus\": \"Screenwriter\", \"aut\": \"Author\", \"bdd\": \"Binding designer\", \"bjd\": \"Bookjacket designer\", \"bkd\": \"Book designer\", \"bkp\": \"Book producer\", \"blw\": \"Blurb writer\", \"bnd\": \"Binder\", \"bpd\": \"Bookplate designer\", \"brd\": \"Broadcaster\", \"brl\": \"Braille embosser\", \"bsl\": \"Bookseller\", \"cas\": \"Caster\", \"ccp\": \"Conceptor\", \"chr\": \"Choreographer\", \"-clb\": \"Collaborator\", \"cli\": \"Client\", \"cll\": \"Calligrapher\", \"clr\": \"Colorist\", \"clt\": \"Collotyper\", \"cmm\": \"Commentator\", \"cmp\": \"Composer\", \"cmt\": \"Compositor\", \"cnd\": \"Conductor\", \"cng\": \"Cinematographer\", \"cns\": \"Censor\", \"coe\": \"Contestant-appellee\", \"col\": \"Collector\", \"com\": \"Compiler\", \"con\": \"Conservator\", \"cor\": \"Collection registrar\", \"cos\": \"Contestant\", \"cot\": \"Contestant-appellant\", \"cou\": \"Court governed\", \"cov\": \"Cover designer\", \"cpc\": \"Copyright claimant\", \"cpe\": \"Complainant-appellee\", \"cph\": \"Copyright holder\", \"cpl\": \"Complainant\", \"cpt\": \"Complainant-appellant\", \"cre\": \"Creator\", \"crp\": \"Correspondent\", \"crr\": \"Corrector\", \"crt\": \"Court reporter\", \"csl\": \"Consultant\", \"csp\": \"Consultant to a project\", \"cst\": \"Costume designer\", \"ctb\": \"Contributor\", \"cte\": \"Contestee-appellee\", \"ctg\": \"Cartographer\", \"ctr\": \"Contractor\", \"cts\": \"Contestee\", \"ctt\": \"Contestee-appellant\", \"cur\": \"Curator\", \"cwt\": \"Commentator for written text\", \"dbp\": \"Distribution place\", \"dfd\": \"Defendant\", \"dfe\": \"Defendant-appellee\", \"dft\": \"Defendant-appellant\", \"dgg\": \"Degree granting institution\", \"dgs\": \"Degree supervisor\", \"dis\": \"Dissertant\", \"dln\": \"Delineator\", \"dnc\": \"Dancer\", \"dnr\": \"Donor\", \"dpc\": \"Depicted\", \"dpt\": \"Depositor\", \"drm\": \"Draftsman\", \"drt\": \"Director\", \"dsr\": \"Designer\", \"dst\": \"Distributor\", \"dtc\": \"Data contributor\", \"dte\": \"Dedicatee\", \"dtm\": \"Data manager\", \"dto\": \"Dedicator\", \"dub\": \"Dubious author\", \"edc\": \"Editor of compilation\", \"edm\": \"Editor of moving image work\", \"edt\": \"Editor\", \"egr\": \"Engraver\", \"elg\": \"Electrician\", \"elt\": \"Electrotyper\", \"eng\": \"Engineer\", \"enj\": \"Enacting jurisdiction\", \"etr\": \"Etcher\", \"evp\": \"Event place\", \"exp\": \"Expert\", \"fac\": \"Facsimilist\", \"fds\": \"Film distributor\", \"fld\": \"Field director\", \"flm\": \"Film editor\", \"fmd\": \"Film director\", \"fmk\": \"Filmmaker\", \"fmo\": \"Former owner\", \"fmp\": \"Film producer\", \"fnd\": \"Funder\", \"fpy\": \"First party\", \"frg\": \"Forger\", \"gis\": \"Geographic information specialist\", \"-grt\": \"Graphic technician\", \"his\": \"Host institution\", \"hnr\": \"Honoree\", \"hst\": \"Host\", \"ill\": \"Illustrator\", \"ilu\": \"Illuminator\", \"ins\": \"Inscriber\", \"inv\": \"Inventor\", \"isb\": \"Issuing body\", \"itr\": \"Instrumentalist\", \"ive\": \"Interviewee\", \"ivr\": \"Interviewer\", \"jud\": \"Judge\", \"jug\": \"Jurisdiction governed\", \"lbr\": \"Laboratory\", \"lbt\": \"Librettist\", \"ldr\": \"Laboratory director\", \"led\": \"Lead\", \"lee\": \"Libelee-appellee\", \"lel\": \"Libelee\", \"len\": \"Lender\", \"let\": \"Libelee-appellant\", \"lgd\": \"Lighting designer\", \"lie\": \"Libelant-appellee\", \"lil\": \"Libelant\", \"lit\": \"Libelant-appellant\", \"lsa\": \"Landscape architect\", \"lse\": \"Licensee\", \"lso\": \"Licensor\", \"ltg\": \"Lithographer\", \"lyr\": \"Lyricist\", \"mcp\": \"Music copyist\", \"mdc\": \"Metadata contact\", \"med\": \"Medium\", \"mfp\": \"Manufacture place\", \"mfr\": \"Manufacturer\", \"mod\": \"Moderator\", \"mon\": \"Monitor\", \"mrb\": \"Marbler\", \"mrk\": \"Markup editor\", \"msd\": \"Musical director\", \"mte\": \"Metal-engraver\", \"mtk\": \"Minute taker\", \"mus\": \"Musician\", \"nrt\": \"Narrator\", \"opn\": \"Opponent\", \"org\": \"Originator\", \"orm\": \"Organizer\", \"osp\": \"Onscreen presenter\", \"oth\": \"Other\", \"own\": \"Owner\", \"pan\": \"Panelist\", \"pat\": \"Patron\", \"pbd\": \"Publishing director\", \"pbl\": \"Publisher\", \"pdr\": \"Project director\", \"pfr\": \"Proofreader\", \"pht\": \"Photographer\", \"plt\": \"Platemaker\", \"pma\": \"Permitting agency\", \"pmn\": \"Production manager\", \"pop\": \"Printer of plates\", \"ppm\": \"Papermaker\", \"ppt\": \"Puppeteer\", \"pra\": \"Praeses\", \"prc\": \"Process contact\", \"prd\": \"Production personnel\", \"pre\": \"Presenter\", \"prf\": \"Performer\", \"prg\": \"Programmer\", \"prm\": \"Printmaker\", \"prn\": \"Production company\", \"pro\": \"Producer\", \"prp\": \"Production place\", \"prs\": \"Production designer\", \"prt\": \"Printer\", \"prv\": \"Provider\", \"pta\": \"Patent applicant\", \"pte\": \"Plaintiff-appellee\", \"ptf\": \"Plaintiff\", \"pth\": \"Patent holder\", \"ptt\": \"Plaintiff-appellant\", \"pup\": \"Publication place\", \"rbr\": \"Rubricator\", \"rcd\": \"Recordist\", \"rce\": \"Recording engineer\", \"rcp\": \"Addressee\", \"rdd\": \"Radio director\", \"red\": \"Redaktor\", \"ren\": \"Renderer\", \"res\": \"Researcher\", \"rev\": \"Reviewer\", \"rpc\": \"Radio producer\", \"rps\": \"Repository\", \"rpt\": \"Reporter\", \"rpy\": \"Responsible party\", \"rse\": \"Respondent-appellee\", \"rsg\": \"Restager\", \"rsp\": \"Respondent\", \"rsr\": \"Restorationist\", \"rst\": \"Respondent-appellant\", \"rth\": \"Research team head\", \"rtm\": \"Research team member\", \"sad\": \"Scientific advisor\", \"sce\": \"Scenarist\", \"scl\": \"Sculptor\", \"scr\": \"Scribe\", \"sds\": \"Sound designer\", \"sec\": \"Secretary\", \"sgd\": \"Stage director\", \"sgn\": \"Signer\", \"sht\": \"Supporting host\", \"sll\": \"Seller\", \"sng\": \"Singer\", \"spk\": \"Speaker\", \"spn\": \"Sponsor\", \"spy\": \"Second party\", \"srv\": \"Surveyor\", \"std\": \"Set designer\", \"stg\": \"Setting\", \"stl\": \"Storyteller\", \"stm\": \"Stage manager\", \"stn\": \"Standards body\", \"str\": \"Stereotyper\", \"tcd\": \"Technical director\", \"tch\": \"Teacher\", \"ths\": \"Thesis advisor\", \"tld\": \"Television director\", \"tlp\": \"Television producer\", \"trc\": \"Transcriber\", \"trl\": \"Translator\", \"tyd\": \"Type designer\", \"tyg\": \"Typographer\", \"uvp\": \"University place\", \"vac\": \"Voice actor\", \"vdg\": \"Videographer\", \"-voc\": \"Vocalist\", \"wac\": \"Writer of added commentary\", \"wal\": \"Writer of added lyrics\", \"wam\": \"Writer of accompanying material\", \"wat\": \"Writer of added text\", \"wdc\": \"Woodcutter\", \"wde\": \"Wood engraver\", \"win\": \"Writer of introduction\", \"wit\": \"Witness\", \"wpr\": \"Writer of preface\", \"wst\": \"Writer of supplementary textual content\"}"
                  ),
                  JsonObjectWrapper.class
               );
         case 7:
            // A new, empty block cache is returned each time.
            return new BlockCache();
         case 8:
            LazyValue contentQuery = RelatedContentRecord.CONTENT_QUERY;
            LazyValue bookRefs = BookReferenceContent.defaultCache;
            LazyValue mediaItems = ContentMediaItem.MEDIA_FACTORY;
            LazyValue xrefGroups = CrossReferenceGroup.REFERENCES_FACTORY;
            // Positional format arguments place "rowid" as %1$s and the four table names as %2$s
            // to %5$s. The result starts with "rc_content.rowid, COALESCE((SELECT 'book' FROM
            // rc_content_book_refs WHERE rc_content_book_refs.rowid=rc_content.rowid), ...". It
            // labels each related-content row 'book', 'media' or 'xref_group' according to the
            // first of the three tables that has the same rowid, and gives NULL when none does.
            return String.format(
               "%2$s.%1$s, COALESCE(         (SELECT 'book' FROM %3$s WHERE %3$s.%1$s=%2$s.%1$s),         (SELECT 'media' FROM %4$s WHERE %4$s.%1$s=%2$s.%1$s),         (SELECT 'xref_group' FROM %5$s WHERE %5$s.%1$s=%2$s.%1$s)     )",
               "rowid",
               "rc_content",
               "rc_content_book_refs",
               "rc_content_media",
               "rc_xref_groups"
            );
         case 9:
            // Builds the full registry of component, EPUB structure, verse, related-content,
            // dictionary and lexeme tables. Each table that depends on another is linked before it
            // is registered. For example, the spine items table is linked to the component and
            // manifest tables first, then added.
            TableRegistry componentRegistry = new TableRegistry();
            componentRegistry.registerTable((TableBuilder)ProductIdReader.lazyValue.get());
            componentRegistry.registerTable((TableBuilder)ManifestItem.FACTORY.get());
            componentRegistry.registerTable((TableBuilder)ComponentTableInfo.factory.get());
            TableBuilder spineItems = (TableBuilder)SpineItem.ROOT_FACTORY.get();
            spineItems.linkDefault((TableBuilder)ComponentTableInfo.factory.get());
            spineItems.linkDefault((TableBuilder)ManifestItem.FACTORY.get());
            componentRegistry.registerTable(spineItems);
            TableBuilder keyedEntities = (TableBuilder)DefaultKeyedEntity.cacheKey.get();
            keyedEntities.linkDefault((TableBuilder)ManifestItem.FACTORY.get());
            componentRegistry.registerTable(keyedEntities);
            componentRegistry.registerTable((TableBuilder)SpineBlock.SPINE_QUERY.get());
            componentRegistry.registerTable((TableBuilder)AnchorRecord.anchorCache.get());
            TableBuilder anchorRefTable = (TableBuilder)AnchorRefs.FACTORY.get();
            anchorRefTable.linkDefault((TableBuilder)AnchorRecord.anchorCache.get());
            componentRegistry.registerTable(anchorRefTable);
            TableBuilder tocEntries = (TableBuilder)TableOfContentsRow.cache.get();
            tocEntries.linkDefault((TableBuilder)AnchorRecord.anchorCache.get());
            componentRegistry.registerTable(tocEntries);
            TableBuilder tableRows = (TableBuilder)AbstractTableRecord.DEFAULT_ROW.get();
            tableRows.linkDefault((TableBuilder)AnchorRecord.anchorCache.get());
            componentRegistry.registerTable(tableRows);
            componentRegistry.registerTable((TableBuilder)BookRecord.chapterSortKey.get());
            componentRegistry.registerTable((TableBuilder)VerseChooserChapter.DEFAULT_SORT_ORDER.get());
            TableBuilder bookTable = (TableBuilder)BookRecord.chapterSortKey.get();
            TableBuilder chapterTable = (TableBuilder)VerseChooserChapter.DEFAULT_SORT_ORDER.get();
            // getClass() throws a NullPointerException if the book supplier returned null, so a
            // missing table fails at this point instead of inside linkDefault. The same pattern
            // guards the chapter source below.
            bookTable.getClass();
            chapterTable.linkDefault(bookTable);
            componentRegistry.registerTable((TableBuilder)VerseRecord.lazyLoader.get());
            TableBuilder chapterSource = (TableBuilder)VerseChooserChapter.DEFAULT_SORT_ORDER.get();
            TableBuilder verseTable = (TableBuilder)VerseRecord.lazyLoader.get();
            chapterSource.getClass();
            verseTable.linkDefault(chapterSource);
            // The verse range table is registered before the cross-reference, related-content and
            // indexed-entity tables, and all three are linked to it. linkWithOptions passes
            // explicit option values, whereas linkDefault does not.
            componentRegistry.registerTable((TableBuilder)VerseRangeReference.tableHolder.get());
            TableBuilder crossRefTable = (TableBuilder)CrossReferenceGroup.REFERENCES_FACTORY.get();
            crossRefTable.linkWithOptions((TableBuilder)VerseRangeReference.tableHolder.get(), 0, false, 0);
            componentRegistry.registerTable(crossRefTable);
            TableBuilder relatedContent = (TableBuilder)RelatedContentRecord.CONTENT_QUERY.get();
            relatedContent.linkWithOptions((TableBuilder)VerseRangeReference.tableHolder.get(), 0, false, 0);
            componentRegistry.registerTable(relatedContent);
            componentRegistry.registerTable((TableBuilder)ContentMediaItem.MEDIA_FACTORY.get());
            componentRegistry.registerTable((TableBuilder)BookReferenceContent.defaultCache.get());
            TableBuilder entityRefTable = (TableBuilder)EntityRefRecord.entityRefFactory.get();
            // Entity refs are linked to the related-content builder already held in
            // relatedContent, not to a fresh get() result. This means they depend on related
            // content, which in turn depends on verse ranges.
            entityRefTable.linkWithOptions(relatedContent, 0, false, 0);
            componentRegistry.registerTable(entityRefTable);
            TableBuilder indexedEntities = (TableBuilder)DefaultIndexedEntity.indexKey.get();
            indexedEntities.linkDefault((TableBuilder)VerseRangeReference.tableHolder.get());
            componentRegistry.registerTable(indexedEntities);
            componentRegistry.registerTable((TableBuilder)DictionaryContent.DATA_MODEL.get());
            TableBuilder dictionaryWords = (TableBuilder)DictionaryWord.holder.get();
            dictionaryWords.linkWithOptions((TableBuilder)DictionaryContent.DATA_MODEL.get(), 0, false, 0);
            componentRegistry.registerTable(dictionaryWords);
            componentRegistry.registerTable((TableBuilder)ParsingRecord.cache.get());
            componentRegistry.registerTable((TableBuilder)LexemeRecord.factory.get());
            componentRegistry.registerTable((TableBuilder)BaseRecord.DEFAULT_PARSER.get());
            componentRegistry.registerTable((TableBuilder)ProtectedBase.holder.get());
            return componentRegistry;
         case 10:
            // Builds an EPUB database migrator. The library is fetched first so that a missing
            // library aborts the call before the migrator is used.
            otLibrary resourceLibrary = otLibrary.getInstance();
            EpubDatabaseMigrator migrator = new EpubDatabaseMigrator();
            migrator.lock = new Object();
            // A null library instance throws otArgumentNullException naming "resourceProvider".
            // Nothing has been registered at this point, so the failed migrator leaves no trace in
            // the notification center.
            if (resourceLibrary == null) {
               throw new otArgumentNullException("resourceProvider");
            }

            migrator.library = resourceLibrary;
            // Open file sessions are tracked in a map typed to WeakReferenceList.
            migrator.fileSessions = new TypedMap(WeakReferenceList.class);
            migrator.fileStore = ((FileDirectory)AppServices.getBookData()).getOrCreateDirectory(3, "indexes");
            String[] emptyPaths = new String[0];
            // Starts with an empty set of in-progress file paths, built from an empty String
            // array.
            migrator.inProgressFiles = new ObjectSet(emptyPaths);
            // Registration comes last, after every field has been assigned, so a
            // LibraryChangedEvent delivered to this migrator finds its library, session map, store
            // and in-progress set already in place.
            otNotificationCenter.Instance().Register(migrator, "LibraryChangedEvent");
            return migrator;
         case 12:
            // The anchors table, like most component-scoped tables here, begins with the pair
            // component_product_id and component_rowid, both given the code 2 in each position.
            // After them come the anchor text and its spine, block and word position.
            TableBuilder anchors = PathBuilderUtils.newTableModel("anchors", 2, "component_product_id", true, 2);
            anchors.addColumn(2, 2, "component_rowid");
            anchors.addColumn(1, 0, "anchor");
            anchors.addColumn(2, 0, "spine_item_id");
            anchors.addColumn(2, 0, "spine_item_offset");
            anchors.addColumn(2, 0, "block_id");
            anchors.addColumn(2, 0, "word_id");
            return anchors;
         case 13:
            TableBuilder anchorRefs = PathBuilderUtils.newTableModel("anchor_refs", 2, "component_product_id", true, 2);
            anchorRefs.addColumn(2, 2, "component_rowid");
            anchorRefs.addColumn(2, 2, "block_id");
            anchorRefs.addColumn(2, 2, "word_id");
            return anchorRefs;
         case 14:
            // The blocks table records each block's hash, DOM path, word counts and spine
            // position. It is the only component table in this switch that adds indexes.
            TableBuilder blocks = PathBuilderUtils.newTableModel("blocks", 2, "component_product_id", true, 2);
            blocks.addColumn(2, 2, "component_rowid");
            blocks.addColumn(1, 0, "hash");
            blocks.addColumn(1, 0, "dom_path");
            blocks.addColumn(2, 0, "word_count");
            blocks.addColumn(2, 0, "search_word_count");
            blocks.addColumn(2, 1, "spine_item_id");
            blocks.addColumn(2, 0, "spine_item_offset");
            // A lookup by hash alone uses this single-column index.
            blocks.addIndex("hash");
            // The composite index lists component_rowid first and component_product_id second,
            // which is the reverse of the key-then-column order in which the table defines them.
            blocks.addIndex("component_rowid", "component_product_id");
            return blocks;
         case 15:
            TableBuilder rcBookRefs = PathBuilderUtils.newTableModel("rc_content_book_refs", 2, "component_product_id", true, 2);
            rcBookRefs.addColumn(2, 2, "component_rowid");
            rcBookRefs.addColumn(1, 0, "caption");
            rcBookRefs.addColumn(1, 0, "subtitle");
            rcBookRefs.addColumn(2, 0, "start_spine_item_id");
            rcBookRefs.addColumn(2, 0, "start_spine_item_offset");
            rcBookRefs.addColumn(2, 0, "end_spine_item_id");
            rcBookRefs.addColumn(2, 0, "end_spine_item_offset");
            rcBookRefs.addColumn(2, 0, "block_id");
            rcBookRefs.addColumn(2, 0, "word_id");
            return rcBookRefs;
         case 16:
            // Verse-chooser books are keyed by book number and mapped to a spine position and a
            // block/word position. Each of the three ways of reaching a row gets its own index.
            TableBuilder vcBooks = PathBuilderUtils.newTableModel("vc_books", 2, "book", true, 0);
            vcBooks.addColumn(2, 0, "spine_item_id");
            vcBooks.addColumn(2, 0, "spine_item_offset");
            vcBooks.addColumn(2, 0, "block_id");
            vcBooks.addColumn(2, 0, "word_id");
            vcBooks.addIndex("book");
            vcBooks.addIndex("spine_item_id", "spine_item_offset");
            vcBooks.addIndex("block_id", "word_id");
            return vcBooks;
         case 17:
            // The chapters table has the same shape as vc_books with a chapter column added. Its
            // first index covers (book, chapter), so chapter lookups within a book are indexed.
            TableBuilder vcChapters = PathBuilderUtils.newTableModel("vc_chapters", 2, "book", true, 0);
            vcChapters.addColumn(2, 0, "chapter");
            vcChapters.addColumn(2, 0, "spine_item_id");
            vcChapters.addColumn(2, 0, "spine_item_offset");
            vcChapters.addColumn(2, 0, "block_id");
            vcChapters.addColumn(2, 0, "word_id");
            vcChapters.addIndex("book", "chapter");
            vcChapters.addIndex("spine_item_id", "spine_item_offset");
            vcChapters.addIndex("block_id", "word_id");
            return vcChapters;
         case 18:
            // The components table is keyed by product_id, and its numeric codes (6, then 2)
            // differ from those of the per-component tables.
            TableBuilder componentTable = PathBuilderUtils.newTableModel("components", 2, "product_id", true, 6);
            componentTable.addColumn(2, 6, "component_order");
            componentTable.addColumn(2, 2, "product_timestamp");
            componentTable.addColumn(2, 2, "active");
            componentTable.addColumn(1, 0, "volume_name");
            // The default_volume flag column is added through addBoolColumn, with true passed as
            // its last argument, rather than through addColumn.
            componentTable.addBoolColumn(2, "default_volume", true);
            return componentTable;
         case 19:
            TableBuilder componentBooks = PathBuilderUtils.newTableModel("component_books", 2, "component_product_id", true, 2);
            componentBooks.addColumn(2, 2, "book");
            componentBooks.addColumn(2, 2, "chapter");
            return componentBooks;
         case 20:
            // Builds the second registry, starting with the track and record tables. As in kind 9,
            // each table is linked to the tables it depends on before it is registered, and the
            // base tables are registered before the tables that link to them.
            TableRegistry trackRegistry = new TableRegistry();
            trackRegistry.registerTable((TableBuilder)LazyTimedRecord.lazyInstance.get());
            trackRegistry.registerTable((TableBuilder)RecordBase.recordSchema.get());
            // A track table is linked to two base tables, the record schema and the lazy timed
            // record, both of which are already registered above.
            TableBuilder trackTable = (TableBuilder)TrackRecord.factory.get();
            trackTable.linkDefault((TableBuilder)RecordBase.recordSchema.get());
            trackTable.linkDefault((TableBuilder)LazyTimedRecord.lazyInstance.get());
            trackRegistry.registerTable(trackTable);
            TableBuilder lookupTable = (TableBuilder)CacheHolder.lookupTable.get();
            lookupTable.linkDefault((TableBuilder)LazyTimedRecord.lazyInstance.get());
            trackRegistry.registerTable(lookupTable);
            trackRegistry.registerTable((TableBuilder)ProductEntry.factory.get());
            trackRegistry.registerTable((TableBuilder)RecordWrapper.tableModelSupplier.get());
            TableBuilder lazyRecordTable = (TableBuilder)BaseLazyRecord.lazyInstance.get();
            lazyRecordTable.linkDefault((TableBuilder)RecordWrapper.tableModelSupplier.get());
            trackRegistry.registerTable(lazyRecordTable);
            TableBuilder recordListTable = (TableBuilder)RecordList.factory.get();
            recordListTable.linkDefault((TableBuilder)RecordWrapper.tableModelSupplier.get());
            trackRegistry.registerTable(recordListTable);
            TableBuilder tableRecordTable = (TableBuilder)TableRecord.factory.get();
            tableRecordTable.linkDefault((TableBuilder)RecordWrapper.tableModelSupplier.get());
            trackRegistry.registerTable(tableRecordTable);
            trackRegistry.registerTable((TableBuilder)BaseRecord2.FACTORY.get());
            trackRegistry.registerTable((TableBuilder)BaseSerializer.factory.get());
            TableBuilder baseRecordTable = (TableBuilder)BaseRecord2.FACTORY.get();
            TableBuilder serializerTable = (TableBuilder)BaseSerializer.factory.get();
            // A null check through getClass(), as in kind 9. The serializer table is registered
            // first and linked to the base record table afterwards, using builders obtained by
            // separate get() calls.
            baseRecordTable.getClass();
            serializerTable.linkDefault(baseRecordTable);
            trackRegistry.registerTable((TableBuilder)RegistryBase.registry.get());
            TableBuilder serializerSource = (TableBuilder)BaseSerializer.factory.get();
            TableBuilder registryTable = (TableBuilder)RegistryBase.registry.get();
            serializerSource.getClass();
            registryTable.linkDefault(serializerSource);
            trackRegistry.registerTable((TableBuilder)CachedBaseTwo.cache.get());
            TableBuilder entityInstanceTable = (TableBuilder)EntityInstanceBase.sharedInstance.get();
            entityInstanceTable.linkWithOptions((TableBuilder)CachedBaseTwo.cache.get(), 0, false, 0);
            trackRegistry.registerTable(entityInstanceTable);
            TableBuilder baseEntityTable = (TableBuilder)BaseEntity2.factory.get();
            baseEntityTable.linkWithOptions((TableBuilder)CachedBaseTwo.cache.get(), 0, false, 0);
            trackRegistry.registerTable(baseEntityTable);
            trackRegistry.registerTable((TableBuilder)ResourceMediaRecord.queryCache.get());
            trackRegistry.registerTable((TableBuilder)SharedRecordBase.sharedCache.get());
            TableBuilder sharedTable = (TableBuilder)AbstractSharedTable.sharedTable.get();
            // The shared table links to the baseEntityTable builder obtained just above, so it
            // depends on an entity table that in turn depends on CachedBaseTwo.
            sharedTable.linkWithOptions(baseEntityTable, 0, false, 0);
            trackRegistry.registerTable(sharedTable);
            TableBuilder holderTable = (TableBuilder)AbstractHolder.sharedTable.get();
            holderTable.linkDefault((TableBuilder)CachedBaseTwo.cache.get());
            trackRegistry.registerTable(holderTable);
            trackRegistry.registerTable((TableBuilder)CachedBase.cache.get());
            TableBuilder rangeTable = (TableBuilder)DefaultRangeBase.FACTORY.get();
            rangeTable.linkWithOptions((TableBuilder)CachedBase.cache.get(), 0, false, 0);
            trackRegistry.registerTable(rangeTable);
            trackRegistry.registerTable((TableBuilder)BaseFormatter.factory.get());
            trackRegistry.registerTable((TableBuilder)SharedInstanceBase.sharedInstance.get());
            trackRegistry.registerTable((TableBuilder)BaseRecord3.schemaMap.get());
            trackRegistry.registerTable((TableBuilder)SharedCache.sharedLoader.get());
            trackRegistry.registerTable((TableBuilder)DefaultRecord.factory.get());
            trackRegistry.registerTable((TableBuilder)BaseEntity.FACTORY.get());
            trackRegistry.registerTable((TableBuilder)AbstractRecord2.FACTORY.get());
            trackRegistry.registerTable((TableBuilder)ContentsBase.contentsSchema.get());
            return trackRegistry;
         case 21:
            // Creator metadata is stored as property/value rows. Each row carries a
            // creator_metadata_id, so one creator can have many properties.
            TableBuilder creatorData = PathBuilderUtils.newTableModel("creator_data", 2, "component_product_id", true, 2);
            creatorData.addColumn(2, 2, "component_rowid");
            creatorData.addColumn(2, 0, "creator_metadata_id");
            creatorData.addColumn(1, 0, "property");
            creatorData.addColumn(1, 0, "value");
            return creatorData;
         case 22:
            TableBuilder guideItems = PathBuilderUtils.newTableModel("guide_items", 2, "component_product_id", true, 2);
            guideItems.addColumn(2, 2, "component_rowid");
            guideItems.addColumn(1, 0, "title");
            guideItems.addColumn(1, 0, "type");
            return guideItems;
         case 23:
            TableBuilder dictLocations = PathBuilderUtils.newTableModel("dict_locations", 2, "component_product_id", true, 2);
            dictLocations.addColumn(2, 2, "component_rowid");
            dictLocations.addColumn(2, 0, "spine_item_id");
            dictLocations.addColumn(2, 0, "spine_item_offset");
            return dictLocations;
         case 24:
            // In dictionary words, word and is_alternate get the code 2 in the flag position, like
            // the leading component columns, while most other columns here get 0.
            TableBuilder dictWords = PathBuilderUtils.newTableModel("dict_words", 2, "component_product_id", true, 2);
            dictWords.addColumn(2, 2, "component_rowid");
            dictWords.addColumn(1, 2, "word");
            dictWords.addColumn(2, 2, "is_alternate");
            return dictWords;
         case 25:
            // rc_entity_refs has only its key column, identifier. Its numeric codes are 1 and 6,
            // unlike the component tables.
            TableBuilder entityRefs = PathBuilderUtils.newTableModel("rc_entity_refs", 1, "identifier", true, 6);
            return entityRefs;
         case 26:
            // The lemma column gets the flag 1, as spine_item_id does in blocks, while gloss and
            // location get 0.
            TableBuilder lexemes = PathBuilderUtils.newTableModel("lexemes", 2, "component_product_id", true, 2);
            lexemes.addColumn(2, 2, "component_rowid");
            lexemes.addColumn(1, 1, "lemma");
            lexemes.addColumn(1, 0, "gloss");
            lexemes.addColumn(1, 0, "location");
            return lexemes;
         case 27:
            // Verse info links a lexeme id to a verse and a subsection. lexeme and verse both get
            // the flag 1.
            TableBuilder lexemeVerseInfo = PathBuilderUtils.newTableModel("lexeme_verse_info", 2, "component_product_id", true, 2);
            lexemeVerseInfo.addColumn(2, 2, "component_rowid");
            lexemeVerseInfo.addColumn(2, 1, "lexeme");
            lexemeVerseInfo.addColumn(1, 1, "verse");
            lexemeVerseInfo.addColumn(1, 0, "subsection");
            return lexemeVerseInfo;
      }
   }

   @Override
   public Object invoke(Object database, Object argument) {
      DatabaseConnection connection = (DatabaseConnection)database;
      switch(this.kind) {
         case 1:
            // Reads a single scalar: the 64-bit value in column 0 of the first row only. It
            // returns 0 when the statement is null or produces no row, so an empty result and a
            // stored 0 look the same. The value is returned boxed as a Long.
            long result = 0L;
            SqlStatement rowStatement = (SqlStatement)argument;
            if (rowStatement != null && rowStatement.step()) {
               result = Sqlite3.sqlite3_column_int64(rowStatement.statementHandle, 0);
            }

            return result;
         case 2:
            // Kinds 2 and 3 wrap the id and the connection in a new ContentsRecord. A null id is
            // passed through as it is.
            Long rowId = (Long)argument;
            return new ContentsRecord(rowId, connection);
         case 3:
            Long contentsId = (Long)argument;
            return new ContentsRecord(contentsId, connection);
         default:
            // Every kind other than 1, 2 and 3, including 29, ends up here and reads column 1, the
            // second column, as UTF-16 text. With no statement or no rows, the result is the empty
            // string.
            MutableText text = new MutableText("");
            int index = 0;
            SqlStatement statement = (SqlStatement)argument;
            if (statement != null && statement.step()) {
               // join column 1 of every row with commas
               do {
                  // The comma goes before every value except the first, so rows "a", "b" and "c"
                  // give "a,b,c" with no trailing comma, and a single row gives just its value.
                  if (index++ > 0) {
                     text.appendString(",");
                  }

                  text.appendString(Sqlite3.sqlite3_column_text16(statement.statementHandle, 1));
               } while(statement.step());
            }

            // The text is built in a MutableText and returned as an ordinary String taken from its
            // buffer.
            return text.buffer.toString();
      }
   }

   @Override
   public Object invoke_4(Object backup) {
      return BookSetManager.forceCanonicalOrder((SqliteDatabaseBackup)backup);
   }
}
