package core.otEPubBuilder.builder;

import core.otEPubBuilder.builder.domTransforms.otDomAssignBlockIds;
import core.otEPubBuilder.builder.domTransforms.otDomCombineVerseBlocks;
import core.otEPubBuilder.builder.domTransforms.otDomEncryptWords;
import core.otEPubBuilder.builder.domTransforms.otDomOTPubForm;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otEPubBuilder.builder.workers.otPubDictionaryBuilder;
import core.otEPubBuilder.builder.workers.otPubDomWriter;
import core.otEPubBuilder.builder.workers.otPubRCContentBuilder;
import core.otEPubBuilder.builder.workers.otPubSearchIndexBuilder;
import core.otEPubBuilder.builder.workers.otPubVerseIndexBuilder;
import core.otEPubBuilder.docBuilder.BuildMessageLog;
import core.otEPubBuilder.docBuilder.InvertedIndexSearchFileBuilder;
import core.otEPubBuilder.toc.otTOCBuilder;
import core.otFoundation.application.android.CoreObjectGraph;
import core.otFoundation.application.android.IoC;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;
import core.otFoundation.zip.otZipArchive;
import java.util.Iterator;
import unnamed.OtString;
import unnamed.ApiClient;
import unnamed.ArrayIterator;
import unnamed.Book;
import unnamed.BookMetadata;
import unnamed.ByteStore2;
import unnamed.Chapter;
import unnamed.ComparableObject;
import unnamed.DataStore2;
import unnamed.DatabaseStore;
import unnamed.DirectoryFileProvider;
import unnamed.EpubParser;
import unnamed.FileDirectory;
import unnamed.FileEntry;
import unnamed.FileMediaDescriptor;
import unnamed.FileStream;
import unnamed.FileSystemManager;
import unnamed.FormBodyBuilder;
import unnamed.HttpMethod;
import unnamed.MelvoVioAuthHeaders;
import unnamed.HttpResponse;
import unnamed.IndexedCollection;
import unnamed.ItemInputStream;
import unnamed.JsonObjectWrapper;
import unnamed.JsonParser;
import unnamed.MediaDescriptor;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.ObjectSet;
import unnamed.Product2;
import unnamed.Publication;
import unnamed.ItemList;
import unnamed.ReadingTemplateDatabase;
import unnamed.ReadingTemplateParser;
import unnamed.SqliteDatabase2;
import unnamed.SqliteRowReader;
import unnamed.TypedMap;
import unnamed.VerseRange;

/**
 * Converts an unpacked ePub into an .otpub package, building the block, verse, anchor, dictionary,
 * content, TOC and search indexes and rewriting each spine document along the way. The mDelegate
 * field is optional: every progress message and error report is skipped when it is null.
 */
public class otPubBuilder extends ComparableObject {

	private BuildMessageLog mDocBuilderBuildMessageLog = null;
	private boolean mEncryptFile;
	private TypedMap mNewItemsToAddToManifest = new TypedMap(MediaDescriptor.class);
	private OtString mCurrentEpubName;
	private int mMinOtPubApiVersion;
	private otEPubBuilderDelegate mDelegate = null;

	/**
	 * Failures raised as otException inside the build are passed to the delegate rather than
	 * thrown, so with no delegate they are silently dropped; any other Throwable is rethrown. The
	 * output archive is written only when the delegate reports no errors, or when there is no
	 * delegate at all.
	 */
	public void BuildMelvoVioEPubFile(
			DatabaseStore epubFile,
			DataStore2 targetDirectory,
			String outputName,
			boolean encryptFile,
			boolean encryptImages,
			ByteStore2 contentEncryptionKey
	) {
		try {
			mEncryptFile = encryptFile;

			String epubPath = epubFile.GetName();
			mCurrentEpubName = new OtString(epubPath);
			long timeStarted = otDevice.getInstance().getCurrentTimeMillis();
			// time of the last finished step; also used for the clean-up message after a failure
			long timeTaken = otDevice.getInstance().getCurrentTimeMillis();

			// Everything from here on may throw otEPubBuilderException; the catch below still lets
			// the timing and clean-up messages run afterwards.
			try {
				// The manifest additions are kept across calls on this instance, so they must be
				// cleared before each build or items from an earlier ePub would leak into this
				// one.
				mNewItemsToAddToManifest.Clear();
				this.mMinOtPubApiVersion = 1;

				// The check ignores case, so "Book.OTPUB" is accepted, but "book.epub" is rejected
				// before any files are touched.
				if (!OtString.of(outputName).endsWithText(".otpub", false)) {
					throw new otEPubBuilderException("The output ePub file does not end in .otpub");
				}

				// the ePub is unpacked into a folder named after the output file, with its last '.' replaced by '_'
				MutableText stringBuilder = new MutableText(outputName);
				// Because the name is known to end in ".otpub", the last '.' is always that
				// extension dot; for example "MyBook.otpub" unpacks into the folder
				// "MyBook_otpub".
				stringBuilder.setCharAt('_', stringBuilder.lastIndexOfChar('.'));
				String contentDirectoryName = stringBuilder.asString();

				FileDirectory outputDirectory = (FileDirectory) targetDirectory;
				FileDirectory contentDirectory = outputDirectory.getOrCreateDirectory(2, contentDirectoryName);
				otZipArchive.CreateInstance(epubFile).UnzipContentsToFolder(contentDirectory);
				FileDirectory textFolder = contentDirectory.getTextFolder();
				Book book = Book.create(contentDirectory);

				// The warning only adds a delegate message; the missing id is still fatal just
				// below, whether or not a delegate exists.
				if (book.GetProductId() <= 0L && mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.of("Warning: this document has no doc id!"));
				}
				if (book.GetProductId() <= 0L) {
					MutableText message = new MutableText("ERROR: This document has no product id! \"");
					message.append(outputName);
					message.append("\"");
					throw new otEPubBuilderException(message.asString());
				}
				long productId = book.GetProductId();
				CoreObjectGraph graph = IoC.Graph();
				Product2 productRow = graph.BuilderDefinitionFetcher().GetFromStore(epubFile.getPath(), productId);

				// The log is created lazily and then reused by later builds on the same instance.
				if (mDocBuilderBuildMessageLog == null) {
					mDocBuilderBuildMessageLog = new BuildMessageLog();
				}

				otDomAssignBlockIds blockIdsTransform = otDomAssignBlockIds.CreateBuilder(
						IndexDatabaseWithName(contentDirectory, "BlocksIndex.sqlite")
				);

				SqliteDatabase2 verseIndex = IndexDatabaseWithName(contentDirectory, "VerseIndex.sqlite");
				SqliteDatabase2 anchorIndex = IndexDatabaseWithName(contentDirectory, "AnchorIndex.sqlite");
				// The same Content.sqlite handle is shared by the verse index builder and the
				// content builder, so both write into one database.
				SqliteDatabase2 contentDatabase = IndexDatabaseWithName(contentDirectory, "Content.sqlite");
				otPubVerseIndexBuilder verseIndexBuilder = otPubVerseIndexBuilder.CreateBuilder(
						verseIndex,
						anchorIndex,
						contentDatabase,
						book
				);

				otPubDictionaryBuilder dictionaryIndexBuilder = otPubDictionaryBuilder.CreateBuilder(
						IndexDatabaseWithName(contentDirectory, "DictionaryIndex.sqlite")
				);

				otPubRCContentBuilder contentBuilder = otPubRCContentBuilder.CreateBuilder(
						contentDatabase,
						book.getBookTitle(),
						book.getFeatureFlags()
				);

				boolean hasDefaultProduct = book.getDefaultProductId() > 0L;

				TypedMap searchIndexBuilders = new TypedMap(InvertedIndexSearchFileBuilder.class);

				ObjectArray spinePaths = book.listFileNames();
				// One search file builder is made for each file name the book lists, keyed by its
				// path, before any document is processed.
				for (int i = 0; i < spinePaths.Length(); i++) {
					OtString spineItemPath = OtString.of((String) spinePaths.get(i));

					InvertedIndexSearchFileBuilder searchFileBuilder = SearchIndexFileForSpine(contentDirectory, spineItemPath);
					searchIndexBuilders.put(spineItemPath.asString(), searchFileBuilder);
				}

				// The search index is built differently for Bibles and for other books, so this
				// flag must be known before the search builder is created.
				boolean isBook = !IsBible(productRow, book);

				otPubSearchIndexBuilder searchIndexBuilder = new otPubSearchIndexBuilder(
						isBook,
						hasDefaultProduct,
						blockIdsTransform.GetDatabase(),
						searchIndexBuilders,
						mDelegate
				);

				otDomCombineVerseBlocks combiner = new otDomCombineVerseBlocks();
				otDomOTPubForm otPubFormTransform = new otDomOTPubForm(book);
				// The word encryption transform exists only when encryptFile is true; later uses
				// test either encryptFile or the null check, so the two must stay in step.
				otDomEncryptWords encryptionTransform = encryptFile
						? new otDomEncryptWords(mDocBuilderBuildMessageLog)
						: null;

				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.of("Building files..."));
				}

				Publication publication = EpubParser.parse(book.getSource());
				Chapter chapter = publication.getSpineItem(0L);
				int spineCount = publication.getSpineCount();
				// A float counter avoids integer division in the percentage: after 3 of 12 items
				// it reports 3 / 12 * 100 = 25. The value shown is taken before the increment, so
				// the last item reports less than 100%.
				float itemsProcessed = 0.0F;

				// Chapters are walked through getNext, so every spine item is visited once,
				// including those that are skipped below.
				while (chapter != null) {

					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s: %2$f%%", outputName, itemsProcessed / spineCount * 100.0F));
					}
					itemsProcessed += 1.0F;

					MediaDescriptor item = publication.getManifestItem(chapter.getIdref());
					OtString itemHref = OtString.of(item.getHref());

					// only (X)HTML and XML documents are converted; the navigation document is left alone
					if (!item.hasProperty("nav")
							&& (itemHref.endsWithText(".html", false)
							|| itemHref.endsWithText(".xhtml", false)
							|| itemHref.endsWithText(".htm", false)
							|| itemHref.endsWithText(".xml", false))) {

						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("Processing %1$s", item.getHref()));
						}

						String fileKey = chapter.getKey();
						// The stream is always disposed, whether parsing succeeds or throws, and a
						// null stream counts as a failure to open.
						ItemInputStream stream = book.openItemStream(item);
						otDomTree tree;
						try {
							if (stream == null) {
								throw new otEPubBuilderException(String.format("Unable to open '%1$s' (%2$s)", item.GetIdentifier(), item.getHref()));
							}
							tree = otDomParser.CreateDOMFromStream(stream);
						} finally {
							if (stream != null) {
								stream.Dispose();
							}
						}

						otXmlElement rootElement = tree.GetRootElement();
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- ParsedFileIntoDOM", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
						}
						// timeTaken is reset after each step, so every step message reports only
						// the time that step took.
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						// The null check comes after the timing message, so a failed parse still
						// reports how long it took before it throws.
						if (rootElement == null) {
							throw new otEPubBuilderException(String.format("There was an error parsing \"%1$s\"", item.getHref()));
						}

						otXmlElement body = otXmlElement.GetFirstChildWithName(rootElement, "body");
						// A document with no body, or with a body that has no children, stops the
						// whole build rather than being skipped.
						if (body == null || body.GetChildren() == null || body.GetChildren().Length() <= 0) {
							throw new otEPubBuilderException(String.format("The body is empty in \"%1$s\"", item.getHref()));
						}

						// The order of the transforms matters: block ids are assigned first, then
						// verse and block tags are combined, then the DOM is converted to OTPub
						// form. Words are indexed for search before any encryption replaces them,
						// so the search index sees the plain text.
						blockIdsTransform.Transform(tree, fileKey);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- IdentifyBlocksInDOM", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						combiner.Transform(tree);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- CombineVerseAndBlockTags", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						otPubFormTransform.Transform(tree, item);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- ModifyDomToOTPubForm", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						searchIndexBuilder.AddWordsFromDom(tree, fileKey);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- AddWordsFromDOMToSearchIndex", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						if (encryptFile) {
							encryptionTransform.Transform(tree);
							if (mDelegate != null) {
								mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- ReplaceWordsWithDictionaryIds", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
							}
							timeTaken = otDevice.getInstance().getCurrentTimeMillis();
						}

						String itemPath = publication.getItemPath(item);
						FileEntry outputFile = contentDirectory.createFile(2, itemPath);
						FileStream writer = FileStream.CreateInstance();
						otPubDomNode rootNode;
						try {
							// A non-zero return from Open means the file could not be opened; the
							// writer is disposed in every case.
							if (writer.Open(outputFile, 1) != 0) {
								throw new otEPubBuilderException("Could not write updated DOM");
							}
							// Writing the DOM assigns the file locations, and the indexing steps
							// below read them from rootNode, so they must run after the write.
							rootNode = new otPubDomWriter().WriteToFile(tree.GetRootElement(), book, writer, chapter.getFileIndex());
						} finally {
							if (writer != null) {
								writer.Dispose();
							}
						}
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- WriteDOMToFileAtItemAndAssignFileLocations", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						blockIdsTransform.SaveBlocksLocations(rootNode);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- AddBlocksFromDomToIndex", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						// The first block id must be read after SaveBlocksLocations, since the
						// verse data is tied to the blocks just saved.
						long firstBlockId = blockIdsTransform.GetFirstBlockId();
						verseIndexBuilder.AddVerseDataFromDom(rootNode, fileKey, firstBlockId, item);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- AddVerseDataFromDomToIndex", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						dictionaryIndexBuilder.AddDictionaryDataFromDom(rootNode, fileKey);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- AddDictionaryDataFromDomToIndex", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						// Content items depend on the element locations gathered by the verse
						// index builder for this file, so they must be added after the verse data.
						TypedMap contentElementLocations = verseIndexBuilder.GetContentElementLocations();
						contentBuilder.AddContentItems(rootNode, fileKey, contentElementLocations);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- AddContentItems", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						// The outer condition already excludes "nav" items, so this check always
						// passes at this point.
						if (!item.hasProperty("nav")) {
							// move the written file into the text folder, keeping its sub-folder
							OtString writtenPath = OtString.of(publication.getItemPath(item));
							int lastSlash = writtenPath.value.lastIndexOf('/');
							FileDirectory destination;
							// A slash at position 0 or none at all means there is no sub-folder,
							// so the file goes straight into the text folder; for example
							// "ch/a.xhtml" goes to the "ch" folder.
							if (lastSlash > 0) {
								destination = textFolder.getOrCreateDirectory(3, writtenPath.substring(0, lastSlash).asString());
							} else {
								destination = textFolder;
							}
							((FileEntry) contentDirectory.getItemWithName(writtenPath.asString())).moveTo(destination);
						}
					}

					chapter = chapter.getNext();
				}

				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("Finishing conversion of %1$s", outputName));
				}

				// resolve the block and word ids that every anchor usage points to
				SqliteRowReader usageRows = (SqliteRowReader) anchorIndex.rawQuery("select rowid, target_anchor_id, target_file_index from anchor_usage", null);
				try {
					while (usageRows != null && usageRows.moveToNext()) {
						long rowId = usageRows.readLong(0);
						OtString anchorId = usageRows.readString(1);
						long fileIndex = usageRows.readLong(2);
						String anchorIdString = anchorId.asString();
						// Single quotes in the anchor id are doubled so the id stays a valid SQL
						// string literal.
						SqliteRowReader targetRows = (SqliteRowReader) anchorIndex.rawQuery(String.format("select block_id, word_id from anchor_index where anchor_id = '%1$s' and file_index = %2$d", anchorIdString.replace("'", "''"), fileIndex), null);
						try {
							if (targetRows == null || !targetRows.moveToNext()) {
								throw new otEPubBuilderException(String.format("Could not find anchor '%1$s' in file at index %2$d in anchor database", anchorId.asString(), fileIndex));
							}
							anchorIndex.Execute(String.format("update anchor_usage set target_block_id = %1$d, target_word_id = %2$d where rowid = %3$d", targetRows.readLong(0), targetRows.readLong(1), rowId));
						} finally {
							if (targetRows != null) {
								targetRows.Dispose();
							}
						}
					}
				} finally {
					if (usageRows != null) {
						usageRows.Dispose();
					}
				}
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Processing anchor usage", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
				}
				timeTaken = otDevice.getInstance().getCurrentTimeMillis();

				// tocFile is kept so the TOC database can be reopened later when bundled reading
				// templates are verified.
				SqliteDatabase2 tocDatabase = IndexDatabaseWithName(contentDirectory, "TocIndex.sqlite");
				DatabaseStore tocFile = tocDatabase.GetFile();
				otTOCBuilder.BuildTOCFromEPub(book, tocDatabase, verseIndexBuilder.GetAnchorDatabase(), blockIdsTransform.GetDatabase());
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Building TOC", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
				}
				timeTaken = otDevice.getInstance().getCurrentTimeMillis();

				IndexedCollection sectionTags = contentBuilder.GetDevotionalSectionTags();
				// A reading template is built only when the content contains devotional section
				// tags.
				if (sectionTags.Length() > 0) {
					ObjectSet dates = new ObjectSet(new String[0]);
					otXmlElement root = new otXmlElement("otReadingTemplate");
					otXmlElement info = new otXmlElement("otTemplateInfo");
					root.AppendChild(info);

					// ask the server for the reading template id of this product
					FormBodyBuilder requestBody = new FormBodyBuilder(true);
					requestBody.addLongParam(productId, "product_id");
					requestBody.addStringParam("yes", "create");
					ApiClient apiClient = new ApiClient();
					MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, "https://admin.example/projects/bookformatting/reading_template_for_product.php", 0);
					request.applyRequest(requestBody);
					request.useTestCredentials();
					HttpResponse response = apiClient.send(request);
					String responseText;
					long templateId;
					try {
						responseText = response.readString();
						if (responseText == null) {
							responseText = "<no response>";
						}
						JsonObjectWrapper json = ComparableObject.asType(JsonParser.parse(responseText), JsonObjectWrapper.class);
						if (json == null) {
							templateId = 0L;
						} else {
							templateId = json.getLong(String.format("%1$d", productId));
						}
					} finally {
						response.Dispose();
					}

					// A missing, unparsable or non-positive id from the server is fatal, and the
					// raw response text is included in the error.
					if (templateId <= 0L) {
						throw new otEPubBuilderException(String.format("Unable to get template ID for product %1$d: '%2$s'", productId, responseText));
					}
					otXmlElement templateIdTag = new otXmlElement("otTemplateId");
					templateIdTag.AppendChild(new otXmlTextNode(String.format("%1$d", templateId)));
					info.AppendChild(templateIdTag);

					otXmlElement productTag = new otXmlElement("otTemplateProductId");
					productTag.AppendChild(new otXmlTextNode(String.format("%1$d", productId)));
					info.AppendChild(productTag);

					OtString productTitle = productRow == null ? null : productRow.getTitle();
					// The product title is used when it exists and is not empty; otherwise the
					// book title is used instead.
					if (productTitle == null || productTitle.Length() == 0) {
						productTitle = book.getBookTitle();
					}
					otXmlElement titleTag = new otXmlElement("otTemplateTitle");
					titleTag.AppendChild(new otXmlTextNode(productTitle.asString()));
					info.AppendChild(titleTag);

					otXmlElement abbrTitle = new otXmlElement("otTemplateAbbrTitle");
					abbrTitle.AppendChild(new otXmlTextNode(book.getSearchKey().asString()));
					info.AppendChild(abbrTitle);

					otXmlElement revisionTag = new otXmlElement("otTemplateRevision");
					revisionTag.AppendChild(new otXmlTextNode("1"));
					info.AppendChild(revisionTag);

					otXmlElement plan = new otXmlElement("otReadingPlan");
					root.AppendChild(plan);

					boolean isLocked = false;
					otXmlElement sessions = null;
					boolean firstTag = true;
					// Every tag must have a title and a numeric data-order value. The data-order
					// value is used as the day number, and tags become days in the order they are
					// iterated.
					for (Iterator iter = sectionTags.iterator(); iter.hasNext(); ) {
						otXmlElement sectionTag = (otXmlElement) iter.next();
						String anchorName = sectionTag.GetAttr("id");
						String titleAttr = sectionTag.GetAttr("data-title");
						if (titleAttr == null || titleAttr.length() == 0) {
							throw new otEPubBuilderException("Found devotional section tag with no title");
						}
						String date = sectionTag.GetAttr("data-date");
						boolean hasDate = date != null && date.length() > 0;

						// the first tag decides whether the plan is dated ("locked"); all others must agree
						if (firstTag) {
							otXmlElement typeTag = new otXmlElement("otTemplateType");
							typeTag.AppendChild(new otXmlTextNode(hasDate ? "locked" : "open"));
							info.AppendChild(typeTag);
							isLocked = hasDate;
						} else if (isLocked != hasDate) {
							if (hasDate) {
								throw new otEPubBuilderException(String.format("Got a date attribute on devotional section tag titled '%1$s' but previous tags didn't have it", titleAttr));
							} else {
								throw new otEPubBuilderException(String.format("Found no date attribute on devotional section tag titled '%1$s' but previous tags had it", titleAttr));
							}
						}

						otXmlElement planDay = new otXmlElement("otPlanDay");
						otXmlElement description = new otXmlElement("otDayDescription");
						description.AppendChild(new otXmlTextNode(titleAttr));
						planDay.AppendChild(description);
						String order = sectionTag.GetAttr("data-order");
						if (order == null) {
							throw new otEPubBuilderException(String.format("Devotional section tag with no index: '%1$s'", titleAttr));
						}
						if (!OtString.of(order).isBlankNumber()) {
							throw new otEPubBuilderException(String.format("Devotional section tag with non-numeric index: '%1$s' ('%2$s')", titleAttr, order));
						}
						planDay.SetAttr("day", order);
						plan.AppendChild(planDay);

						if (hasDate) {
							planDay.SetAttr("date", date);
							// a date seen twice means the plan has a morning and an evening session
							if (dates.contains(date) && sessions == null) {
								sessions = new otXmlElement("otReadingPlanSessions");
								root.InsertBefore(sessions, plan);
								otXmlElement morningSession = new otXmlElement("otReadingPlanSession");
								morningSession.SetAttr("title", "Morning");
								sessions.AppendChild(morningSession);
								otXmlElement eveningSession = new otXmlElement("otReadingPlanSession");
								eveningSession.SetAttr("title", "Evening");
								sessions.AppendChild(eveningSession);
							}
							dates.add(date);
						}

						String sectionAnchor;
						// A section anchor must already be in the anchor index; its file index is
						// turned into a spine path, giving a value like "path#anchor".
						SqliteRowReader fileRows = anchorIndex.queryRows(OtString.format("SELECT file_index FROM anchor_index WHERE anchor_id = ?"), ItemList.fromString(anchorName));
						try {
							if (fileRows == null || !fileRows.moveToNext()) {
								throw new otEPubBuilderException(String.format("Failed to find file index for section tag anchor '%1$s'", anchorName));
							}
							Publication bookContent = book.getContent();
							sectionAnchor = String.format("%1$s#%2$s", bookContent.resolveSpineItemPath(bookContent.getSpineItem(fileRows.readLong(0))), anchorName);
						} finally {
							if (fileRows != null) {
								fileRows.Dispose();
							}
						}

						otXmlElement assignment = new otXmlElement("otDayAssignment");
						assignment.SetAttr("section_anchor", sectionAnchor);
						// titleAttr was already checked to be non-empty, so this condition always
						// holds.
						if (titleAttr.length() > 0) {
							assignment.SetAttr("title", titleAttr);
						}
						String before = sectionTag.GetAttr("data-vbefore");
						String after = sectionTag.GetAttr("data-vafter");
						IndexedCollection beforeRanges = null;
						IndexedCollection afterRanges = null;
						if (before != null) {
							beforeRanges = GetVerseRanges(before);
						}
						if (after != null) {
							afterRanges = GetVerseRanges(after);
						}
						// Verse ranges from data-vbefore are written before the section assignment
						// and those from data-vafter after it, and each is formatted as
						// book.chapter.verse.
						if (beforeRanges != null) {
							for (int i = 0; i < beforeRanges.Length(); i++) {
								VerseRange range = (VerseRange) beforeRanges.get(i);
								otXmlElement beforeTag = new otXmlElement("otDayAssignment");
								beforeTag.SetAttr("begin", String.format("%1$d.%2$d.%3$d", range.getStart().book, range.getStart().chapter, range.getStart().verse));
								beforeTag.SetAttr("end", String.format("%1$d.%2$d.%3$d", range.getEnd().book, range.getEnd().chapter, range.getEnd().verse));
								planDay.AppendChild(beforeTag);
							}
						}
						planDay.AppendChild(assignment);
						if (afterRanges != null) {
							for (int i = 0; i < afterRanges.Length(); i++) {
								VerseRange range = (VerseRange) afterRanges.get(i);
								otXmlElement afterTag = new otXmlElement("otDayAssignment");
								afterTag.SetAttr("begin", String.format("%1$d.%2$d.%3$d", range.getStart().book, range.getStart().chapter, range.getStart().verse));
								afterTag.SetAttr("end", String.format("%1$d.%2$d.%3$d", range.getEnd().book, range.getEnd().chapter, range.getEnd().verse));
								planDay.AppendChild(afterTag);
							}
						}
						firstTag = false;
					}

					String templateXml = otXmlElement.OuterXml(root);
					FileDirectory oebpsFolder = contentDirectory.getSubdirectory("OEBPS");
					OtString templateName = OtString.format("readingTemplate_%d.xml", templateId);
					FileEntry templateFile = oebpsFolder.createFile(1, templateName.asString());
					// A null result from createFile is treated as a sign that the template file
					// already exists.
					if (templateFile == null) {
						throw new otEPubBuilderException(String.format("Found unexpected existing template file: '%1$s'", templateName.asString()));
					}
					FileStream templateWriter = FileStream.CreateInstance();
					try {
						templateWriter.Open(templateFile, 1);
						templateWriter.otWriteStringAsUTF8(templateXml);
						templateWriter.Close();
					} finally {
						if (templateWriter != null) {
							templateWriter.Dispose();
						}
					}

					// turn the XML template into its database and add that to the manifest
					ReadingTemplateParser templateParser = new ReadingTemplateParser();
					templateParser.build(templateFile);
					ReadingTemplateDatabase templateDatabase = templateParser.database;
					OtString templateDatabasePath;
					if (templateDatabase == null) {
						templateDatabasePath = null;
					} else {
						templateDatabasePath = templateDatabase.getFilePath();
					}
					DatabaseStore templateDatabaseFile = ComparableObject.asType(templateDatabasePath == null ? null
							: FileSystemManager.getInstance().GetItemFromPath(templateDatabasePath.value),
							DatabaseStore.class);
					if (templateDatabaseFile == null) {
						throw new otEPubBuilderException("Failed to build reading template database!");
					}
					// The template database is moved into OEBPS and looked up again by name, so
					// the manifest entry points to the moved file.
					if (!templateDatabaseFile.moveTo(oebpsFolder)) {
						throw new otEPubBuilderException("Failed to move reading template file to OEBPS folder");
					}
					DatabaseStore movedFile = oebpsFolder.getItemWithName(templateDatabaseFile.GetName());
					if (movedFile == null) {
						throw new otEPubBuilderException("Failed to find reading template file in OEBPS folder after moving");
					}
					FileEntry movedEntry = (FileEntry) movedFile;
					FileMediaDescriptor templateItem = new FileMediaDescriptor(movedEntry.GetName(), movedEntry.GetName(), "application/x-sqlite3");
					mNewItemsToAddToManifest.put(templateItem.GetIdentifier(), templateItem);
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Generating reading template file", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				}

				CheckAndDownloadCoverImage(contentDirectory, book);
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Getting cover image", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
				}

				timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				if (encryptImages) {
					EncryptAllImagesInDirectory(contentDirectory, contentEncryptionKey);
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Encrypting Images", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				}

				Iterator searchFiles = searchIndexBuilder.WriteFiles().iterator();
				while (searchFiles.hasNext()) {
					// The files returned by the search index builder are added to the manifest
					// with the "otIndex_searchindex_" prefix.
					String searchIndexItem = String.format("%1$s%2$s", "otIndex_searchindex_", (String) searchFiles.next());
					mNewItemsToAddToManifest.addKey(searchIndexItem);
				}
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Creating Search Index", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
				}

				timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				if (encryptionTransform != null) {
					MediaDescriptor dictionaryItem = encryptionTransform.WriteDictionaryToFile(contentDirectory, encryptFile, contentEncryptionKey);
					mNewItemsToAddToManifest.put(dictionaryItem.GetIdentifier(), dictionaryItem);
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Creating word id dictionary", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				}

				// The manifest must be written after every new item (template, search files,
				// dictionary) has been added to mNewItemsToAddToManifest.
				CreateNewManifestForEPubFileInDirectory(book, contentDirectory, false, productRow);
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Creating new manifest", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
				}

				timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				// The text folder is zipped into OEBPS/zz_Text.zip and then deleted, so its loose
				// files do not also end up in the final archive.
				otZipArchive archive = otZipArchive.CreateInstance(contentDirectory, "OEBPS/zz_Text.zip", 2);
				archive.ZipContentsOfFolder(textFolder);
				textFolder.delete();
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Zipping text", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
				}

				timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				book.closeContent();
				CreateSQLContentOPF(contentDirectory);
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Creating SQL Content OPF", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
				}

				timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				DirectoryFileProvider fileProvider = new DirectoryFileProvider(contentDirectory);
				// The finished folder is parsed again so the checks below see the metadata as it
				// was actually written.
				Publication builtPublication = EpubParser.parse(fileProvider);
				BookMetadata metadata = builtPublication.getMetadata();
				// Force-canonical requires verse data and cannot include apocryphal books.
				if (metadata.isForceCanonical() && !verseIndexBuilder.HasVerseData()) {
					throw new otEPubBuilderException("Cannot have force verse canonical without verse data");
				}
				if (metadata.isForceCanonical() && verseIndexBuilder.HasApocryphaBooks()) {
					throw new otException("Cannot build an otPub with force-canonical that includes apocryphal books");
				}
				if (metadata.isForceCanonical()) {
					ReorderVerseIndex(contentDirectory);
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Reordering verse index for force-canonical", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				}

				ObjectArray bundledTemplates = builtPublication.findItemsMatching("readingtemplate_[0-9]+?\\.sqlite");
				if (bundledTemplates != null && bundledTemplates.Length() > 0) {
					Iterator templateItems = bundledTemplates.iterator();
					while (true) {
						ArrayIterator templateIterator = (ArrayIterator) templateItems;
						if (!templateIterator.hasNext()) {
							break;
						}
						DatabaseStore bundledTemplateFile = fileProvider.getFile(builtPublication.getItemPath((MediaDescriptor) templateIterator.next()));
						// The TOC database is opened and closed for each bundled template.
						SqliteDatabase2 tocIndex = new SqliteDatabase2();
						tocIndex.Open(tocFile, 1);
						VerifyReadingTemplate(bundledTemplateFile, builtPublication, anchorIndex, blockIdsTransform.GetDatabase(), tocIndex);
						tocIndex.Close();
					}
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Verifying bundled reading templates", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				}

				// The databases are closed before the final zip so that all their contents are
				// written out.
				blockIdsTransform.CloseDatabase();
				verseIndexBuilder.CloseDatabases();
				dictionaryIndexBuilder.CloseDatabase();
				contentBuilder.CloseDatabase();
				if (mDelegate != null && mDelegate.HasErrors()) {
					mDelegate.EPubBuilderMessage(OtString.format("Conversion errors with %1$s. No file output.", outputName));
				} else {
					otZipArchive.CreateInstance(outputDirectory, outputName, 2).ZipContentsOfFolder(contentDirectory);
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Zipping up otPub contents", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("Finished conversion of %1$s", outputName));
					}
				}
			} catch (otException e) {
				if (mDelegate != null) {
					mDelegate.EPubBuilderException(e);
				}
			}

			if (mDelegate != null) {
				mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Cleaning up memory", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).asString()));
			}
			otDevice.getInstance().getCurrentTimeMillis();
			if (mDelegate != null) {
				mDelegate.EPubBuilderMessage(OtString.format("Total Conversion Time for %1$s: %2$s", outputName, FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeStarted).asString()));
			}
			// This is reached on success and after a handled otException, but not when another
			// Throwable is rethrown.
			mCurrentEpubName = null;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
}
