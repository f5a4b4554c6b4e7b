/*
 * Packs many small factories into one class, selected by the integer given at construction. invoke
 * builds database record objects from a connection and either a boxed id or a query statement that
 * it steps. invoke_2 returns verse book-name alias text, table definitions and a table registry,
 * or web text view objects. The kind must suit the method called: invoke handles 0 to 6 and sends
 * every other kind to its default case, while invoke_2 handles 7, 8, 9 and 11 to 16 and sends
 * every other kind, 10 included, to the read_xrefs table.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.application.android.IoC;
import core.otFoundation.device.otDevice;
import core.otReader.webTextView.otWebTextViewManager;

public final class ScriptTask implements BiFunction2, ValueSupplier {
    /**
     * Selects the branch in both invoke methods and never changes after construction.
     */
    public final int classId;

    public ScriptTask(int classId) {
        this.classId = classId;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.classId) {
            case 0:
                // Cases 0 to 6 expect first to be a DataContext; cases other than 3 also expect second
                // to be a boxed Long id, so a null Long throws on unboxing.
                return new ReadRangesRecord(((Long) second).longValue(), (DatabaseConnection) first);
            case 1:
                return new ImageUsageRecord(((Long) second).longValue(), (DatabaseConnection) first);
            case 2:
                return new ReadXrefRecord(((Long) second).longValue(), (DatabaseConnection) first);
            case 3:
                // Case 3 steps the statement once and builds a ReadRangesRecord from column 0 read
                // as a 64-bit id, or returns null when step returns false.
                DatabaseConnection dataContext = (DatabaseConnection) first;
                SqlStatement queryResult = (SqlStatement) second;
                return queryResult.step() ? new ReadRangesRecord(Sqlite3.sqlite3_column_int64(queryResult.statementHandle, 0), dataContext) : null;
            case 4:
                // Cases 4 to 6 build the same record types as cases 0 to 2, from the same
                // arguments.
                return new ReadRangesRecord(((Long) second).longValue(), (DatabaseConnection) first);
            case 5:
                return new ImageUsageRecord(((Long) second).longValue(), (DatabaseConnection) first);
            case 6:
                return new ReadXrefRecord(((Long) second).longValue(), (DatabaseConnection) first);
            default:
                // Here the argument order is reversed: first is the Long and second the DataContext.
                return new VideoMetadataRecord((Long) first, (DatabaseConnection) second);
        }
    }

    @Override
    public final Object invoke_2() {
        switch (this.classId) {
            case 7:
                VerseReferenceParser verseReferenceParser = VerseReferenceParser.current;
                // Looks in the install folder for booknames_ plus the device locale plus .txt,
                // e.g. locale de gives booknames_de.txt.
                String bookNamesName = ShapePathAndStringHelpers.concatThreeStrings("booknames_", otDevice.getInstance().getLocale(), ".txt");
                FileDirectory fileDirectory = (FileDirectory) AppServices.getAppData().GetInstallFolder();
                DatabaseStore databaseStore = fileDirectory.getFile(bookNamesName);
                // Only a missing locale file triggers the English fallback. A locale file that
                // exists but cannot be opened is not replaced and leads to the built-in list.
                if (databaseStore == null) {
                    databaseStore = fileDirectory.getFile("booknames_en.txt");
                }
                String contents = null;
                if (databaseStore != null) {
                    AbstractFile abstractFile = AbstractFile.CreateInstance();
                    try {
                        // Contents are read as UTF-8 only when Open returns 0; any other result
                        // leaves contents null, so the built-in list below is returned.
                        if (abstractFile.Open(databaseStore, 0) == 0) {
                            contents = abstractFile.FileContentsAsUTF8().buffer.toString();
                        }
                    } catch (Throwable th) {
                        // The file is disposed on both the throwing and the normal path.
                        if (abstractFile != null) {
                            abstractFile.Dispose();
                        }
                        throw th;
                    }
                    abstractFile.Dispose();
                }
                // Built-in book name aliases when no installed list could be read
                return contents == null ? "gen,ge,gn,genesis\nexo,ex,exod,exodus\nle,leviticus,lev,lv\nnu,num,numbers,nm\nde,deuteronomy,deut,deu,du,dt\njos,josh,joshua\njdg,judges,judg,jgs,jud\nru,ruth,rth\n1 sa,1sa,1samuel,1 samuel,1 sam,1sam,1 kingdoms,i samuel,1-sam,1-sa,1-samuel,first samuel,1 sm,isam\n2 sa,2sa,2samuel,2 samuel,2 sam,2sam,2 kingdoms,ii samuel,2-sam,2-sa,2-samuel,second samuel,2 sm,iisam\n1 ki,1ki,1kings,1 kings,1 kgs,1 kin,i kings,1kings,3 kingdoms,1-kings,1-ki,1-king,first kings,iki\n2 ki,2ki,2kings,2 kings,2 kgs,2 kin,ii kings,2kings,4 kingdoms,2-kings,2-ki,2-king,second kings,iiki\n1 ch,1ch,1chr,1chronicles,1 chronicles,1 chr,1 chron,1chron,i chronicles,1-ch,1-chr,1-chron,1-chronicles,first chronicles,ich\n2 ch,2ch,2chr,2chronicles,2 chronicles,2 chr,2 chron,2chron,ii chronicles,2-ch,2-chr,2-chron,2-chronicles,second chronicles,iich\nezr,ezra\nne,neh,nehemiah\nes,esther,esth,est\njb,job\nps,psalm,psalms,psa,pss\npr,proverbs,pro,prov,prv\nec,ecc,ecclesiastes,eccles,ecclesiastics,eccl\nsong of songs,song of solomon,ss,so\nisaiah,isa,isi\nje,jeremiah,jer\nla,lamentations,lam\nez,ezekiel,ezek,ezk,eze\nda,daniel,dan,dn\nho,hosea,hos,hs\njl,joel,joe\namos,amo\nob,obadiah,obad,obd\njnh,jonah,jon\nmi,micah,mic\nna,nahum,nah\nhab,habakkuk\nzep,zephaniah,zeph\nhag,haggai,hg\nzch,zec,zech,zec,zechariah\nmal,malachi\nmat,matthew,mt,matt\nmar,mark,mk,mr\nlk,luke,lu,luk\njn,john,joh\nac,acts,act\nrm,romans,roman,rom,roms,ro\n1cor,1 co,1co,1corinthians,1 corinthians,1 cor,i cor,i corinthians,1-cor,1-co,1-corinthians,first corinthians\n2cor,2 co,2co,2corinthians,2 corinthians,2 cor,ii cor,ii corinthians,2-cor,2-co,2-corinthians,second corinthians\nga,galatians,gal\nep,ephesians,eph\nphil,philippians,php,philipians,phillipians,phi,phl\ncol,colossians,co\n1 th,1th,1thessalonians,1 thessalonians,1 thess,1 thes,i thessalonians,1-thess,1-th,1-thessalonians,first thessalonians,ith\n2 th,2th,2thessalonians,2 thessalonians,2 thess,2 thes,ii thessalonians,2-thess,2-th,2-thessalonians,second thessalonians,iith\n1 ti,1ti,1timothy,1 timothy,1 tim,i timothy,1-ti,1-tim,1-timothy,first timothy,1 tm,1tim,iti\n2 ti,2ti,2timothy,2 timothy,2 tim,2tim,ii timothy,2-ti,2-tim,2-timothy,second timothy,2 tm,2tim,iiti\nti,titus,tit\nphile,philemon,phlm,philm,pm,philem,phm\nhb,hebrews,heb,he\nja,james,jas,jms,jam\n1 pe,1pe,1peter,1 peter,1 pet,i peter,1-pe,1-pet,1-peter,first peter,1 pt,1pet\n2 pe,2pe,2peter,2 peter,2 pet,ii peter,2-pe,2-pet,2-peter,second peter,2 pt,2pet\n1 jn,1jn,1john,1 john,i john,1-jn,1-john,first john,1jo\n2 jn,2jn,2john,2 john,ii john,2-jn,2-john,second john,2jo\n3 jn,3jn,3john,3 john,iii john,3-jn,3-john,third john,3jo\njde,jude\napoc,revelation,rev,rv,re" : contents;
            case 8:
                // Case 8 registers five tables. The video metadata table is registered first. The
                // track table is then linked to the defaultPool and sharedCache tables and, by
                // default, to the collection table before those four are registered.
                TableRegistry dataModel = new TableRegistry();
                dataModel.registerTable((TableBuilder) VideoMetadataRecord.cache.getValue());
                TableBuilder tableBuilder = (TableBuilder) PoolHolderBase.defaultPool.get();
                TableBuilder tableBuilder2 = (TableBuilder) VideoTrackRecord.FACTORY.getValue();
                TableBuilder tableBuilder3 = (TableBuilder) SharedCacheBase.sharedCache.getValue();
                TableBuilder tableBuilder4 = (TableBuilder) CollectionEntry.CONVERTER.get();
                tableBuilder2.linkWithOptions(tableBuilder, 0, false, 0);
                tableBuilder2.linkWithOptions(tableBuilder3, 0, false, 0);
                // getClass throws NullPointerException here if the converter supplied no table,
                // before any link uses it.
                tableBuilder4.getClass();
                tableBuilder2.linkDefault(tableBuilder4);
                dataModel.registerTable(tableBuilder);
                dataModel.registerTable(tableBuilder2);
                dataModel.registerTable(tableBuilder3);
                dataModel.registerTable(tableBuilder4);
                return dataModel;
            case 9:
                // Cases 9 and 11 to 13 build single tables through newTableModel, and extra
                // columns are added to the metadata and tracks tables.
                return PathBuilderUtils.newTableModel("entity_refs", 1, "identifier", true, 6);
            case 11:
                TableBuilder metadataTable = PathBuilderUtils.newTableModel("metadata", 1, "key", true, 0);
                metadataTable.addColumn(1, 0, "value");
                return metadataTable;
            case 12:
                TableBuilder tracksTable = PathBuilderUtils.newTableModel("tracks", 1, "title", true, 2);
                tracksTable.addColumn(1, 0, "description");
                tracksTable.addColumn(2, 2, "length");
                tracksTable.addColumn(1, 2, "url");
                tracksTable.addColumn(1, 2, "url_type");
                return tracksTable;
            case 13:
                return PathBuilderUtils.newTableModel("collections", 1, "title", true, 2);
            case 14:
                RangeTableDefinition verseRanges = new RangeTableDefinition("verse_ranges");
                verseRanges.addRangeColumns();
                return verseRanges;
            case 15:
                // Cases 15 and 16 return web text view objects: the manager from the IoC graph and
                // a new default provider.
                int i = otWebTextViewManager.WEB_VIEW_WIN_TYPE_MAIN;
                return IoC.Graph().getWebTextViewManager();
            case 16:
                LazyValue cache = WebTextViewProvider.defaultProvider;
                return new WebTextViewProvider.DefaultWebTextViewProvider();
            default:
                // Every kind without its own case, including 10 and 0 to 6, builds the read_xrefs
                // table, whose date column defaults to CURRENT_TIMESTAMP and whose posted column
                // defaults to false.
                TableBuilder readXrefs = new TableBuilder("read_xrefs", true);
                readXrefs.addTextColumn(5, "date", "CURRENT_TIMESTAMP");
                readXrefs.addColumn(1, 2, "uid");
                readXrefs.addBoolColumn(0, "posted", false);
                readXrefs.addColumn(2, 2, "customer");
                readXrefs.addColumn(1, 2, "subscriptions");
                readXrefs.addColumn(2, 2, "productId");
                readXrefs.addColumn(5, 2, "productBuild");
                readXrefs.addColumn(2, 2, "wordCount");
                return readXrefs;
        }
    }
}
