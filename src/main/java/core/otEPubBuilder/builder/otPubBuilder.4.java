package core.otEPubBuilder.builder;

import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import unnamed.AbstractFile;
import unnamed.ApiClient;
import unnamed.ArrayIterable;
import unnamed.Book;
import unnamed.BookMetadata;
import unnamed.BookProduct;
import unnamed.ByteStore2;
import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.DataStore2;
import unnamed.DatabaseStore;
import unnamed.DisposableBase;
import unnamed.FileDirectory;
import unnamed.FileEntry;
import unnamed.FileEntry2;
import unnamed.HttpRequestInfo;
import unnamed.HttpResponse;
import unnamed.IndexedSequence;
import unnamed.ItemList;
import unnamed.MediaDescriptor;
import unnamed.MediaDescriptor2;
import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.OtString;
import unnamed.PathBuilderUtils;
import unnamed.Product2;
import unnamed.RegexMatcher;
import unnamed.SeekableFile;
import unnamed.SettingsMap;
import unnamed.SqliteDatabase2;
import unnamed.StringPair;
import unnamed.StringTriple;
import unnamed.TreeNode;
import unnamed.TypedMap;
import unnamed.ValueHashTable;

public class otPubBuilder extends ComparableObject {
    private TypedMap mNewItemsToAddToManifest = new TypedMap(MediaDescriptor.class);
    private otEPubBuilderDelegate mDelegate = null;

    /**
     * Makes sure the book has a "cover-image" manifest item. It downloads the store cover when the
     * book has none, then attaches a copy of the cover file under the name "ot_cover_image.jpg" or
     * "ot_cover_image.png".
     */
    public void CheckAndDownloadCoverImage(DataStore2 entries, Product2 rec) {
        try {
            String identifier = "cover-image";
            Book compiler = rec.getContent();
            String itemPath = null;

            MediaDescriptor item = compiler.getItem("cover-image");
            // This falls back to items queued earlier in the same build but not yet written to the
            // manifest, so a second call does not download the cover again.
            if (item == null) item = (MediaDescriptor) mNewItemsToAddToManifest.getValue("cover-image");

            // No cover in the manifest yet: download it from the store
            if (item == null) {
                // The image URL and the saved file name both come from the product id. Product
                // 1234 gives ".../images40/1234.jpg" and "OEBPS/1234.jpg".
                String myUrl = String.format("https://media.bookstore.example/store/images40/%1$d.jpg", rec.GetProductId());
                HttpRequestInfo postData = new HttpRequestInfo(myUrl, 0);
                ApiClient myFetch = new ApiClient();

                // This is a blocking call. Non-success responses and responses with no stream are
                // skipped, and the cover is then reported as missing below.
                HttpResponse response = myFetch.sendSync(postData, CancelToken.INSTANCE);

                DisposableBase stream = response.stream;

                try {
                    if ((stream != null) && (response.isSuccess())) {
                        String newFilename = String.format("%1$d.jpg", rec.GetProductId());

                        AbstractFile fout = AbstractFile.CreateInstance();

                        try {
                            int BUF_SIZE = 1024;

                            byte[] buffer = new byte[BUF_SIZE];
                            int bytes_read = ((SeekableFile)stream).Read(buffer, BUF_SIZE);

                            // The output file is only opened once the first read returns data, so
                            // an empty body never creates an entry in the directory.
                            while (bytes_read > 0) {
                                if (!(fout.IsOpen())) {
                                    String fullPath = String.format("OEBPS/%1$s", newFilename);

                                    FileEntry2 bin_file = ((FileDirectory)entries).openFile(2, fullPath);
                                    fout.Open(bin_file, 16);
                                }

                                fout.Write(buffer, bytes_read);

                                bytes_read = ((SeekableFile)stream).Read(buffer, BUF_SIZE);
                            }

                            if (fout != null) {
                                item = new MediaDescriptor2(identifier, newFilename, "image/jpeg");

                                mNewItemsToAddToManifest.put(identifier, item);
                            }
                        } finally {
                            if (fout != null) fout.Dispose();
                        }
                    }
                } finally {
                    // The stream is disposed before the response that owns it, on both the success
                    // and the failure path.
                    if (stream != null) stream.Dispose();

                    response.Dispose();
                }
            }

            if (item != null) {
                DatabaseStore item_file = null;
                FileDirectory directory = (FileDirectory)entries;

                // The manifest href is resolved against the book's content location, so both
                // manifest items and newly queued items resolve the same way.
                itemPath = compiler.resolveItemPath(item);

                item_file = directory.getFile(itemPath);

                if (item_file != null) {
                    String img_ft = null;

                    // The extension match ignores case, and ".jpeg" is normalised to ".jpg", so
                    // there are only two possible attached names.
                    if (RegexMatcher.matches(itemPath, "(?i)\\.jpe?g$")) {
                        img_ft = ".jpg";
                    } else if (RegexMatcher.matches(itemPath, "(?i)\\.png$")) {
                        img_ft = ".png";
                    } else {
                        if (mDelegate != null)
                            mDelegate.EPubBuilderErrorMessage(OtString.format("Unknown cover image file extension on filename: '%1$s'", ((FileEntry2)item_file).file.getName()));
                    }

                    if (img_ft != null) {
                        String fn = String.format("ot_cover_image%1$s", img_ft);

                        ((FileEntry2)item_file).attach(directory, fn);
                        // Returns as soon as the cover is attached. Any other outcome falls
                        // through silently or only reports through the delegate.
                        return;
                    }
                }
            } else {
                // Only reached when no cover item exists and the download gave none.
                if (mDelegate != null) mDelegate.EPubBuilderErrorMessage(new OtString("Failed to copy cover image for this resource"));
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Rewrites the package document in place: it parses the file at the content base path, adds
     * the queued manifest data and writes it back to the same path.
     */
    public void CreateNewManifestForEPubFileInDirectory(Product2 rec, DataStore2 entries, boolean copiedImage, BookProduct data) {
        AbstractFile fin = null, fout = null;
        rec.getBookTitle();

        String path = rec.getContent().basePath;
        otDomTree doc = null;
        otXmlElement root = null;

        DatabaseStore bin_file = ((FileDirectory)entries).getFile(path);
        fin = AbstractFile.CreateInstance();

        try {
            // The input is fully parsed and disposed before the same path is reopened for writing,
            // so the file is never open for reading and writing at once.
            fin.Open(bin_file, 0);
            doc = otDomParser.CreateDOMFromStream(fin);
        } finally {
            if (fin != null) fin.Dispose();
        }

        root = doc.GetRootElement();

        AddNewManifestDataForEPubToDOM(root, rec, copiedImage, data);

        FileEntry2 out_file = ((FileDirectory)entries).openFile(2, path);
        fout = AbstractFile.CreateInstance();

        try {
            fout.Open(out_file, 1);

            otXmlElement.WriteToFile(root, fout);
        } finally {
            if (fout != null) fout.Dispose();
        }

        // The queue is cleared only after a successful write. If something throws earlier, the
        // queued items stay queued for the next call.
        mNewItemsToAddToManifest.Clear();
    }

    /**
     * Builds a SQLite copy of the package metadata, manifest, spine and guide next to the content
     * file.
     */
    public void CreateSQLContentOPF(DataStore2 entries) {
        Product2 rec = Product2.create(entries);

        Book compiler = rec.getContent();

        // The database name is the content path plus ".sqlite", so "OEBPS/content.opf" gives
        // "OEBPS/content.opf.sqlite". The tables are created without IF NOT EXISTS, so this
        // expects a new, empty file.
        FileEntry2 rawFile = ((FileDirectory)entries).openFile(2, String.format("%1$s.sqlite", compiler.basePath));
        SqliteDatabase2 db = new SqliteDatabase2();

        db.Open(rawFile, 2);
        // In DELETE journal mode SQLite removes its rollback journal after each transaction, so
        // only the single database file is left in the directory.
        db.executeStatement("PRAGMA journal_mode=DELETE", null);

        SettingsMap creatorData;

        db.executeScript("CREATE TABLE metadata(id " + "INTEGER PRIMARY KEY, " +
                "meta_key VARCHAR, meta_value VARCHAR)");
        db.executeScript("CREATE TABLE creator_data(id " + "INTEGER PRIMARY KEY, " +
                "creator_metadata_id INTEGER, property VARCHAR, value VARCHAR)");

        // Numeric values are formatted straight into the SQL text. Text values are always bound
        // with "?" so that quotes in titles or names cannot break the statement.
        db.executeStatement(OtString.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('product_id', %1$d)", rec.GetProductId()).value, null);

        BookMetadata metadata = (BookMetadata) compiler.metadata;

        String language = metadata.getLanguage();

        db.executeStatement("INSERT INTO metadata (meta_key, meta_value) VALUES ('language', ?)",
                ItemList.fromString(language == null || language.length() <= 0 ? "en" : language));

        String builderCoreHash = metadata.getBuilderCoreHash();

        // Optional text keys are only written when non-null. Readers must treat a missing key as
        // unset rather than as an empty string.
        if (builderCoreHash != null) {
            db.executeStatement("INSERT INTO metadata (meta_key, meta_value) VALUES('builder_core_hash', ?)",
                    ItemList.fromString(builderCoreHash));
        }

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('build_time_stamp', %1$d)",
                metadata.getBuildTimeStamp()), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('strongs_dictionary_id', %1$d)",
                metadata.getStrongsDictionaryId()), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('default_dictionary_id', %1$d)",
                metadata.getDefaultDictionaryId()), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('min_api_level', %1$d)",
                metadata.getMinApiLevel()), null);

        // Boolean flags are stored as 1 or 0 in the text meta_value column.
        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('disable_block_cache', %1$d)",
                metadata.isDisableBlockCache() ? 1 : 0), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('force_single_column', %1$d)",
                metadata.isForceSingleColumn() ? 1 : 0), null);

        // This is always written as 0 here, whatever the metadata says.
        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('has_content_index_file', %1$d)",
                0), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('create_toc_from_verse_data', %1$d)",
                metadata.getCreateTocFromVerseData() ? 1 : 0), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('drm_max_devices', %1$d)",
                metadata.getDrmMaxDevices()), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('drm_violation_action', %1$d)",
                metadata.getDrmViolationAction()), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('drm_trial_period', %1$d)",
                metadata.getDrmTrialPeriod()), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('is_app', %1$d)",
                metadata.isApp() ? 1 : 0), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('force_vertical_scroll', %d)",
                metadata.isForceVerticalScroll() ? 1 : 0), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('is_onix', %d)",
                metadata.isOnix() ? 1 : 0), null);

        String tocItemId = metadata.getTocItemId();
        if (tocItemId != null) db.executeStatement("INSERT INTO metadata (meta_key, meta_value) VALUES ('toc_item_id', ?)",
                ItemList.fromString(tocItemId));

        String title = metadata.GetTitle();
        if (title != null) db.executeStatement("INSERT INTO metadata (meta_key, meta_value) VALUES ('title', ?)",
                ItemList.fromString(title));

        String abbrTitle = metadata.getAbbrTitle();
        if (abbrTitle != null) db.executeStatement("INSERT INTO metadata (meta_key, meta_value) VALUES ('abbr_title', ?)",
                ItemList.fromString(abbrTitle));

        String publisherName = metadata.getPublisherName();
        if (publisherName != null) db.executeStatement("INSERT INTO metadata (meta_key, meta_value) VALUES ('publisher_name', ?)",
                ItemList.fromString(publisherName));

        String copyright = metadata.getCopyright();
        if (copyright != null) db.executeStatement("INSERT INTO metadata (meta_key, meta_value) VALUES ('copyright', ?)",
                ItemList.fromString(copyright));

        IndexedSequence resourceType = metadata.getResourceType();
        if (resourceType != null) {
            // The metadata table is key/value with repeated keys: each resource type, creator and
            // category becomes its own row with the same meta_key.
            for (int i = 0; i < resourceType.Length(); i++) {
                db.executeStatement("INSERT INTO metadata (meta_key, meta_value) VALUES ('resource_type', ?)",
                        ItemList.fromString((String)resourceType.get(i)));
            }
        }

        IndexedSequence creatorList = metadata.getCreators();
        if (creatorList != null) {
            for (int i = 0; i < ((ObjectList2)creatorList).items.size(); i++) {
                StringPair creator = (StringPair)((ObjectList2)creatorList).get(i);

                creatorData = new SettingsMap();
                creatorData.putText("meta_key", "creator");
                creatorData.putText("meta_value", creator.second.value);

                // The new row id links each creator's properties in creator_data back to this
                // metadata row, so the creator row must be inserted before its properties.
                long id = db.Insert("metadata", creatorData);

                // Each creator's properties go to creator_data, linked by the metadata row id
                ValueHashTable creatorProperties = creator.map;
                for (int a = 0; a < creatorProperties.keySet().items.size(); a++) {
                    OtString key = ComparableObject.asType(creatorProperties.keySet().elementAt(a), OtString.class);
                    OtString value = ComparableObject.asType(creatorProperties.get(key), OtString.class);

                    creatorData = PathBuilderUtils.newLongStringValue(id, "creator_metadata_id");
                    creatorData.putText("property", key.value);
                    creatorData.putText("value", value.value);

                    db.Insert("creator_data", creatorData);
                }
            }
        }

        IndexedSequence categoryList = metadata.getCategory();
        if (categoryList != null) {
            for (int i = 0; i < categoryList.Length(); i++) {
                db.executeStatement("INSERT INTO metadata (meta_key, meta_value) VALUES ('category', ?)",
                        ItemList.fromString((String)categoryList.get(i)));
            }
        }

        db.executeScript("CREATE TABLE manifest_items (id INTEGER PRIMARY KEY, "
                + "identifier VARCHAR, href VARCHAR, media_type VARCHAR, product_id INTEGER)");

        TypedMap mapPtr = compiler.getItems();

        if (mapPtr != null) {
            ArrayIterable keys = mapPtr.keys();
            MediaDescriptor item;

            // Manifest rows are written in the order of the map's key array, not in document
            // order.
            for (int i = 0; i < keys.array.length; i++) {
                item = (MediaDescriptor)mapPtr.getValue((String)keys.array[i]);

                SettingsMap item_row = new SettingsMap();

                item_row.putText("identifier", item.GetIdentifier());
                item_row.putText("href", item.getLabel());
                item_row.putText("media_type", item.GetMediaType());

                db.Insert("manifest_items", item_row);
            }
        }

        db.executeScript("CREATE TABLE spine_items (id INTEGER PRIMARY KEY, id_ref VARCHAR, spine_id VARCHAR)");

        ObjectArray spineList = compiler.getSpine();
        TreeNode spine;
        SettingsMap spine_row;

        if (spineList != null) {
            for (int i = 0; i < spineList.count; i++) {
                spine = (TreeNode)spineList.array[i];

                spine_row = new SettingsMap();

                // The spine node's title is stored in the spine_id column.
                spine_row.putText("id_ref", spine.getId());
                spine_row.putText("spine_id", spine.getTitle());

                db.Insert("spine_items", spine_row);
            }
        }

        db.executeScript("CREATE TABLE guide_items (id INTEGER PRIMARY KEY, "
                + "title VARCHAR, href VARCHAR, type VARCHAR, product_id INTEGER)");

        mapPtr = compiler.getResources();

        if (mapPtr != null) {
            ArrayIterable keys = mapPtr.keys();

            for (int i = 0; i < keys.array.length; i++) {
                // Guide entries are triples: first is the type, second is the title and third is
                // the href.
                StringTriple guide_item = (StringTriple)mapPtr.getValue((String)keys.array[i]);

                SettingsMap guide_row = new SettingsMap();

                guide_row.putText("title", guide_item.second);
                guide_row.putText("href", guide_item.third);
                guide_row.putText("type", guide_item.first);

                db.Insert("guide_items", guide_row);
            }
        }

        // The database is only closed on the normal path. An exception above leaves it open.
        db.Close();
    }

    /**
     * Walks the directory tree recursively and encrypts every file whose name ends in .jpg, .jpeg,
     * .png, .tif, .tiff or .svg with the same key.
     */
    public void EncryptAllImagesInDirectory(DataStore2 entries, ByteStore2 key) {
        ObjectArray fileList = ((FileDirectory)entries).listEntries();
        DataStore2 subDirectory = null;
        FileEntry dir_file = null;
        OtString fname;
        DatabaseStore bin_file = null;

        if (fileList != null) {
            for (int i = 0; i < fileList.count; i++) {
                dir_file = ComparableObject.asType(fileList.array[i], FileEntry.class);
                String name = dir_file.GetName();

                fname = new OtString(name);
                bin_file = ComparableObject.asType(dir_file, DatabaseStore.class);

                if (bin_file != null) {
                    // Image files with other extensions, such as .gif, are left unencrypted.
                    if (!(fname.endsWithText(".jpg", false) || fname.endsWithText(".png", false) ||
                            fname.endsWithText(".jpeg", false) || fname.endsWithText(".tif", false)
                            || fname.endsWithText(".tiff", false) || fname.endsWithText(".svg", false)
                    ))
                        continue;

                    mDelegate.EPubBuilderMessage(OtString.format("Encrypting %1$s", fname.value));

                    EncryptImage(bin_file, key);
                } else {
                    // Entries that are neither files nor directories are skipped.
                    subDirectory = ComparableObject.asType(dir_file, DataStore2.class);

                    if (subDirectory != null) {
                        EncryptAllImagesInDirectory(subDirectory, key);
                    }
                }
            }
        }
    }
}
