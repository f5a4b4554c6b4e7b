/*
 * Converts HTML strings or an existing ePub into an otPub package. The static helpers write the
 * HTML into a minimal ePub folder, zip it, and pass it to an instance's BuildMelvoVioEPubFile.
 * That method unpacks the ePub, runs each spine document through a chain of DOM transforms, and
 * writes the results back. It also fills several SQLite indexes and one search file per spine
 * file, and can add a reading template, a cover image and encrypted images. Finally it rewrites
 * the OPF manifest, writes a SQL copy of the package data and zips the folder. Every file added
 * along the way is recorded in mNewItemsToAddToManifest, which is cleared at the start of a build
 * and again after the manifest is rewritten, so one instance should run one build at a time.
 */
package core.otEPubBuilder.builder;
import core.otEPubBuilder.docBuilder.BuildMessageLog;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;
import core.otFoundation.zip.otZipArchive;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import unnamed.MediaDescriptor;
import unnamed.AbstractFile;
import unnamed.ArchiveFileProvider;
import unnamed.TemplateDatabaseSchema;
import unnamed.TypedMap;
import unnamed.IndexedSequence;
import unnamed.LongValue;
import unnamed.FormatUtils;
import unnamed.AppServices;
import unnamed.Book;
import unnamed.ElementList;
import unnamed.ObjectList;
import unnamed.MutableText;
import unnamed.TreeNode;
import unnamed.ComparableObject;
import unnamed.ObjectList2;
import unnamed.VerseRange;
import unnamed.DatabaseStore;
import unnamed.StorageFolder;
import unnamed.Publication;
import unnamed.ByteStore2;
import unnamed.OtString;
import unnamed.FileEntry2;
import unnamed.FileDirectory;
import core.otBook.location.otEPubWordLocation;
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
import core.otEPubBuilder.docBuilder.InvertedIndexSearchFileBuilder;
import core.otEPubBuilder.toc.otTOCBuilder;
import core.otFoundation.application.android.CoreObjectGraph;
import core.otFoundation.application.android.IoC;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;
import java.util.Iterator;
import java.util.regex.Pattern;
import unnamed.ApiClient;
import unnamed.ArrayIterable;
import unnamed.ArrayIterator;
import unnamed.Author;
import unnamed.BookMetadata;
import unnamed.BookProduct;
import unnamed.BufferedEncryptingWriter;
import unnamed.BuildInfo;
import unnamed.CancelToken;
import unnamed.LibraryCategory;
import unnamed.DisposableBase;
import unnamed.DisposableHandle2;
import unnamed.EpubParser;
import unnamed.FileEntry;
import unnamed.FormBodyBuilder;
import unnamed.HttpMethod;
import unnamed.MelvoVioAuthHeaders;
import unnamed.HttpResponse;
import unnamed.ItemList;
import unnamed.JsonObjectWrapper;
import unnamed.JsonParser;
import unnamed.BasicMediaDescriptor;
import unnamed.ObjectArray;
import unnamed.ObjectSet;
import unnamed.PathBuilderUtils;
import unnamed.PublisherRecord;
import unnamed.ReadingTemplateParser;
import unnamed.RegexMatcher;
import unnamed.SeekableFile;
import unnamed.SettingsMap;
import unnamed.SourceBackedSettings;
import unnamed.PooledSqliteDatabase;
import unnamed.SqliteRowReader;
import unnamed.SqliteDataContext;
import unnamed.StringPair;
import unnamed.StringTriple;
import unnamed.ValueHashTable;

/**
 * Static members are stateless helpers for building test packages, inspecting elements and
 * resolving anchors. Instance members hold the state of one build, shared by BuildMelvoVioEPubFile
 * and the steps it calls: the manifest additions, the delegate, the encryption flag and the
 * message log.
 */
public class otPubBuilder extends ComparableObject
{



	/**
	 * Lays out an unzipped ePub 2 in the temporary folder, zips it beside that folder and returns
	 * the zip, not the folder. For productId 42 the folder is "otPubTest_42" and the archive is
	 * "otPubTest_42.epub". String i becomes OEBPS/file{i}.xhtml, and it is listed in the manifest
	 * and spine in list order.
	 */
	static public DatabaseStore BuildEPubFromHTMLStrings(ElementList htmlFileContents, String bookTitle, long productId, boolean isBible)
	{
		StorageFolder tempFolder = AppServices.getAppData().GetTemporaryFolder();
		String folderName = OtString.format("otPubTest_%1$d", productId).value;
		FileDirectory tempDirectory = (FileDirectory) tempFolder;
		FileDirectory epubRoot = tempDirectory.getOrCreateDirectory(2, folderName);

		FileDirectory oebpsFolder = epubRoot.getOrCreateDirectory(1, "OEBPS");
		FileDirectory metaInfFolder = epubRoot.getOrCreateDirectory(1, "META-INF");

		// The strongs meta is added when any string contains "data-strongs" at a position greater
		// than zero. This is detected from the content and is independent of the isBible argument.
		boolean isBibleEpub = false;
		for (OtString htmlString : (ArrayList<OtString>) htmlFileContents.items)
			if (FormatUtils.indexOfIgnoreCase(0, htmlString.value, "data-strongs") > 0)
				isBibleEpub= true;

		// mimetype
		FileEntry2 aFile = epubRoot.openFile(1, "mimetype");
		// Each output file gets its own AbstractFile, and the finally block disposes it even if
		// the write throws.
		AbstractFile stream = AbstractFile.CreateInstance();
		try
		{
			stream.Open(aFile, 1);

			// The mimetype entry holds exactly this text, with no newline after it.
			stream.otWriteStringAsUTF8(new OtString("application/epub+zip"));
			stream.Close();
		} finally
		{
			if (stream != null)
				stream.Dispose();
		}

		// META-INF/container.xml
		aFile = metaInfFolder.openFile(1, "container.xml");
		stream = AbstractFile.CreateInstance();
		try
		{
			stream.Open(aFile, 1);
			// container.xml points readers at OEBPS/content.opf, which is the file written next.
			stream.otWriteStringAsUTF8(new OtString("<?xml version=\"1.0\"?>"
					+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles>"
					+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
					+ "</rootfiles></container>"));
			stream.Close();
		} finally
		{
			if (stream != null)
				stream.Dispose();
		}

		// OEBPS/content.opf
		aFile = oebpsFolder.openFile(1, "content.opf");
		stream = AbstractFile.CreateInstance();
		try
		{
			stream.Open(aFile, 1);

			MutableText contentDotOpf = new MutableText();
			// The whole OPF is assembled in memory and written to the stream in one call at the
			// end.
			contentDotOpf.appendString("" +
					"<package  version=\"2.0\" unique-identifier=\"ot_BookID\" xmlns=\"http://www.idpf.org/2007/opf\">\n" +
					"                             <metadata  xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n" +
					"                             <meta  name=\"pdb2epub version\" content=\"1.0\" />\n");

			// isBible comes from the caller and only adds the Bible resource type. The strongs
			// dictionary meta depends on the content scan above.
			if (isBible)
				contentDotOpf.appendString("<dc:resourceType>Bible</dc:resourceType>");

			if (isBibleEpub)
				contentDotOpf.appendString("<meta refines=\"#ot_BookID\" property=\"ot:strongsDictionaryId\">21247</meta>");

			// The first identifier carries id "ot_BookID", which matches the package
			// unique-identifier. The second, with scheme "ot_productid", is the one
			// AddNewManifestDataForEPubToDOM later removes and adds again.
			contentDotOpf.appendFormat("<dc:identifier  id=\"ot_BookID\" opf:scheme=\"productid\">urn:ot_productid:%1$d</dc:identifier>\n" +
					"                             <dc:identifier  opf:scheme=\"ot_productid\">urn:ot_productid:%2$d</dc:identifier>\n",
					productId,
					productId);

			contentDotOpf.appendFormat("<dc:title>%1$s</dc:title>\n" +
					"</metadata>\n" +
					"<manifest>\n",
					bookTitle);

			// Manifest hrefs and ids are "file0.xhtml", "file1.xhtml" and so on. They match the
			// file names written in the loop below, so the order of the list decides the spine
			// order.
			for (int i = 0; i < htmlFileContents.items.size(); i++)
				contentDotOpf.appendOTString(OtString.format(
						"<item  href=\"file%1$d.xhtml\" id=\"file%2$d.xhtml\" media-type=\"application/xhtml+xml\" />\n",
						i,
						i));

			contentDotOpf.appendString("</manifest>\n <spine  toc=\"ncx\">\n");

			// Every spine entry gets spineid "main".
			for (int i = 0; i < htmlFileContents.items.size(); i++)
				contentDotOpf.appendOTString(OtString.format("<itemref  idref=\"file%1$d.xhtml\" spineid=\"main\" />\n", i));

			contentDotOpf.appendString("</spine>\n</package>");

			stream.otWriteStringAsUTF8(new OtString(contentDotOpf));
		} finally
		{
			if (stream != null)
				stream.Dispose();
		}

		// Each document starts with an XML declaration and otCoreSaxReader.XHtmlEntityDTD, joined
		// by a newline, so named XHTML entities in the fragments can be resolved when the file is
		// parsed again later.
		for (int i = 0; i < htmlFileContents.items.size(); i++)
		{
			OtString fileContents = (OtString) htmlFileContents.getItem(i);
			aFile = oebpsFolder.openFile(1, String.format("file%1$d.xhtml", i));
			stream = AbstractFile.CreateInstance();
			try
			{
				stream.Open(aFile, 1);

				stream.otWriteStringAsUTF8(OtString.joinVarargs("\n", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
						otCoreSaxReader.XHtmlEntityDTD));

				// A fragment that contains no "<body" anywhere, in any letter case, is wrapped in
				// a minimal html/head/body shell. A fragment that has one is written unchanged.
				boolean hasBodyTag = FormatUtils.indexOfIgnoreCase(0, fileContents.value,"<body") >= 0;
				if (!hasBodyTag)
				{
					stream.otWriteStringAsUTF8(new OtString("<html><head></head><body>"));
				}

				stream.otWriteStringAsUTF8(fileContents);

				if (!hasBodyTag)
					stream.otWriteStringAsUTF8(new OtString("</body></html>"));
			} finally
			{
				if (stream != null)
					stream.Dispose();
			}
		}

		String epubFileName = String.format("%1$s.epub", folderName);
		// The archive is created in the temporary folder next to epubRoot and packs that folder's
		// contents, so the paths inside it start at mimetype, META-INF and OEBPS.
		otZipArchive theZipArchive = otZipArchive.CreateInstance(tempDirectory, epubFileName, 2);
		theZipArchive.ZipContentsOfFolder(epubRoot);
		DatabaseStore result = tempDirectory.getFile(epubFileName);
		epubRoot.exists();
		return result;
	}

	/**
	 * All the overloads below lead to the six-argument form. The ones without a productId take a
	 * fresh one from LongValue.nextId(), and every one of them passes isBible as false.
	 */
	static public Book BuildHTMLIntoOTPub(OtString htmlString, String bookTitle, otEPubBuilderDelegate delegate)
	{
		return BuildHTMLIntoOTPub(htmlString.value, bookTitle, delegate);
	}


	static public Book BuildHTMLIntoOTPub(OtString htmlString, String bookTitle)
	{
		return BuildHTMLIntoOTPub(htmlString, bookTitle, null);
	}

	static public Book BuildHTMLIntoOTPub(String htmlString)
	{
		return BuildHTMLIntoOTPub(htmlString, false);
	}

	static public Book BuildHTMLIntoOTPub(String htmlString, boolean encrypt)
	{
		// Callers that give no title get the placeholder title "My Title".
		return BuildHTMLIntoOTPub(htmlString, "My Title", LongValue.nextId(), false, encrypt, null);
	}

	static public Book BuildHTMLIntoOTPub(String htmlString, String bookTitle)
	{
		return BuildHTMLIntoOTPub(htmlString, bookTitle, LongValue.nextId(), false, false, null);
	}

	static public Book BuildHTMLIntoOTPub(String htmlString, String bookTitle, otEPubBuilderDelegate delegate)
	{
		return BuildHTMLIntoOTPub(htmlString, bookTitle, LongValue.nextId(), false, false, delegate);
	}

	/**
	 * Wraps the single HTML string as a one-item list, builds a temporary ePub from it, then
	 * converts that ePub. The encrypt flag controls both word encryption and image encryption,
	 * because BuildOTPub passes it for both. The returned Book is opened on the unpacked otPub
	 * folder.
	 */
	static public Book BuildHTMLIntoOTPub(String htmlString, String bookTitle, long productId, boolean isBible, boolean encrypt, otEPubBuilderDelegate delegate)
	{
		ElementList htmlFiles = new ElementList();
		htmlFiles.add(new OtString(htmlString));
		DatabaseStore epub = BuildEPubFromHTMLStrings(htmlFiles, bookTitle, productId, isBible);
		Book b = BuildOTPub(epub, encrypt, delegate);
		epub.exists();
		return b;
	}

	/**
	 * The name of the ePub being built. It is set at the start of BuildMelvoVioEPubFile and set
	 * back to null at the end of any run that did not rethrow.
	 */
	private OtString mCurrentEpubName;
	/**
	 * Copied from the encryptFile argument. When it is false, the three DRM meta values written
	 * into the OPF are 0 whatever the product says.
	 */
	private boolean mEncryptFile;
	/**
	 * Reset to 1 at the start of each build and written into the OPF as otdc:min_api_level.
	 */
	private int mMinOtPubApiVersion;
	/**
	 * Created on the first build of an instance and reused after that. It is shared with the word
	 * encryption transform and with every search file builder.
	 */
	private BuildMessageLog mDocBuilderBuildMessageLog = null;
	/**
	 * Maps a manifest id to the item to add to the OPF. Putting the same id again replaces the
	 * earlier entry. The manifest step turns each entry into an <item> and then clears the map.
	 */
	private TypedMap mNewItemsToAddToManifest = new TypedMap(MediaDescriptor.class);
	/**
	 * When null, no progress is reported and otExceptions raised during a build are rethrown
	 * instead of being reported.
	 */
	private otEPubBuilderDelegate mDelegate = null;

	/**
	 * Builds the .otpub next to the ePub and returns a Book on the unpacked content folder.
	 * Everything from the last '.' on is replaced, so "otPubTest_42.epub" becomes
	 * "otPubTest_42.otpub". The same isEncrypted flag is passed for both text and images.
	 */
	static public Book BuildOTPub(DatabaseStore epub, boolean isEncrypted, otEPubBuilderDelegate delegate)
	{
		StorageFolder parentFolder = epub.getParentFolder();

		MutableText aName = new MutableText(epub.GetName());
		int pos = aName.lastIndexOfChar('.');
		aName.deleteRange(pos, aName.buffer.length() - pos);
		aName.appendString(".otpub");

		// collection ID
		MutableText idText = new MutableText("123456789ABCDEF123456789ABCDEF12");
		// The hex text is parsed into bytes and passed to the build as contentEncryptionKey. It is
		// only used if images are encrypted or the word dictionary is written.
		ByteStore2 collectionID = ByteStore2.fromHexString(idText);

		otPubBuilder theBuilder = new otPubBuilder();
		theBuilder.SetDelegate(delegate);
		theBuilder.BuildMelvoVioEPubFile(epub, parentFolder, aName.buffer.toString(), isEncrypted, isEncrypted, collectionID);

		// The folder name is rebuilt by dropping the last five characters and appending "_otpub",
		// so "otPubTest_42.epub" gives "otPubTest_42_otpub". That equals the content folder the
		// build made by turning the last '.' of "otPubTest_42.otpub" into '_'. The two only line
		// up when the ePub name ends in a five-character extension such as ".epub".
		MutableText newName = new MutableText();
		newName.replaceWith(epub.GetName());
		newName.keepSubstring(0, newName.buffer.length() - 5);
		newName.appendString("_otpub");

		StorageFolder documentsFolder = epub.getParentFolder();
		FileDirectory folder = ((FileDirectory) documentsFolder).getOrCreateDirectory(3, newName.buffer.toString());
		return Book.create(folder);
	}

	/**
	 * Returns the src of the element that GetFirstChildWithName finds under sourceElement. It
	 * returns null when there is no such img or it has no src.
	 */
	static public String FindImageSource(otXmlElement sourceElement)
	{
		String result = null;
		otXmlElement imageElement = otXmlElement.GetFirstChildWithName(sourceElement, "img");
		if (imageElement != null)
			result = imageElement.GetAttr("src");
		return result;
	}

	/**
	 * The video element's own src wins. When it has none, the src of its first <source> child is
	 * used instead. Returns null when there is no video element.
	 */
	static public String FindVideoSource(otXmlElement sourceElement)
	{
		String result = null;
		otXmlElement videoElement = otXmlElement.GetFirstChildWithName(sourceElement, "video");
		if (videoElement != null)
		{
			result = videoElement.GetAttr("src");
			if (result == null)
			{
				otXmlElement sourceTag = otXmlElement.GetFirstChildWithName(videoElement, "source");
				result = sourceTag.GetAttr("src");
			}
		}
		return result;
	}

	/**
	 * Returns the poster attribute of the first video element, or null when there is no video or
	 * no poster.
	 */
	static public String FindVideoPreviewImageSource(otXmlElement sourceElement)
	{
		String result = null;
		otXmlElement videoElement = otXmlElement.GetFirstChildWithName(sourceElement, "video");
		if (videoElement != null)
			result = videoElement.GetAttr("poster");
		return result;
	}

	/**
	 * True for the listed paragraph, heading, list, table and section tags, and also for br, body
	 * and a bare "h". It looks only at the tag name and ignores ancestors, unlike IsBlockElement.
	 */
	static public boolean IsLeftJustifiedPoint(otXmlElement e)
	{
		e.GetName();
		return e.IsTagNamed("p") || e.IsTagNamed("div") || e.IsTagNamed("h") || e.IsTagNamed("h1") || e.IsTagNamed("h2") || e.IsTagNamed("h3") ||
				e.IsTagNamed("h4") || e.IsTagNamed("h5") || e.IsTagNamed("h6") ||
				e.IsTagNamed("dl") || e.IsTagNamed("ul") || e.IsTagNamed("ol") || e.IsTagNamed("br") || e.IsTagNamed("table") ||
				e.IsTagNamed("body") || e.IsTagNamed("section");
	}

	/**
	 * Anything IsBlockElement accepts, plus definition-list and table parts, plus any element with
	 * a data-verse attribute. Since IsBlockElement rejects elements inside a table or ol, a <td>
	 * inside a table still counts here only because of its own tag.
	 */
	static public boolean IsWordBreakElement(otXmlElement element)
	{
		return IsBlockElement(element) || element.IsTagNamed("dl") || element.IsTagNamed("dd") || element.IsTagNamed("dt") ||
				element.IsTagNamed("table") || element.IsTagNamed("td") || element.IsTagNamed("tr") || element.IsTagNamed("th") ||
				((element.GetAttr("data-verse") != null));
	}

	/**
	 * Splits the text on ',' and parses each piece with VerseRange.parse. The first piece that
	 * fails to parse throws, so the caller never gets a partial list. For example, two
	 * comma-separated ranges give a list of two.
	 */
	static public IndexedSequence GetVerseRanges(String verses)
	{
		ObjectList2 vrs = new ObjectList2(VerseRange.class);
		OtString versesStr = new OtString(verses);
		ObjectList vl = versesStr.splitByChar(',');
		for (int i = 0; i < vl.items.size(); i++)
		{
			OtString str = (OtString) vl.getItem(i);
			VerseRange vr = VerseRange.parse(str);
			if (vr == null)
				throw new otEPubBuilderException(String.format("Failed to parse verse range from string '%1$s'", str.value));
			vrs.addItem(vr);
		}
		return vrs;
	}

	/**
	 * Collects a VerseRange from the data-vlink attribute of each <a> returned by
	 * GetChildrenWithName. Anchors without the attribute are skipped, an unparsable one throws,
	 * and a null result from the search gives an empty list.
	 */
	static public ObjectList FindLinksVerseRanges(otXmlElement sourceElement)
	{
		ElementList foundRanges = new ElementList();
		Iterable<otXmlElement> foundElements = otXmlElement.GetChildrenWithName(sourceElement, "a", true);
		if (foundElements != null)
			for (otXmlElement element : foundElements)
			{
				String dataVLink = element.GetAttr("data-vlink");
				if (dataVLink != null)
				{
					VerseRange verse = VerseRange.parse(new OtString(dataVLink));
					if (verse == null)
						throw new otEPubBuilderException(String.format("Invalid verse in data-vlink %1$s", dataVLink));
					foundRanges.add(verse);
				}
			}
		return foundRanges;
	}

	/**
	 * Checks run in a fixed order. A data-block_id attribute makes the element a block even inside
	 * a list or table. Next, any ancestor that is an ol, figure or table, or has a class token
	 * right-sidebar or left-sidebar, rules it out. Only then is the tag name tested. For example,
	 * a <p> inside a table gives false, but the same <p> with data-block_id gives true.
	 */
	static public boolean IsBlockElement(otXmlElement e)
	{
		/* check data-block_id */
		if (e.GetAttr("data-block_id") != null)
			return true;

		/* nothing inside a list, figure, table or sidebar is a block */
		otXmlElement p = e.GetParent();
		while (p != null)
		{
			if (p.IsTagNamed("ol") || p.IsTagNamed("figure") || p.IsTagNamed("table"))
				return false;
			String clas = p.GetAttr("class");
			OtString clas2 = new OtString(clas);
			if (clas2.value.length() > 0)
			{
				// The class attribute is split on spaces and compared token by token, so only
				// whole tokens match; "right-sidebar-note" does not match.
				ObjectList classes = clas2.splitByChars(" ");
				if (classes.containsItem(new OtString("right-sidebar")) || classes.containsItem(new OtString("left-sidebar")))
					return false;
			}
			p = p.GetParent();
		}

		/* block-level tags */
		e.GetName();
		if (e.IsTagNamed("p") || e.IsTagNamed("div") || e.IsTagNamed("section") ||
				e.IsTagNamed("table") || e.IsTagNamed("ol") || e.IsTagNamed("ul") || e.IsTagNamed("h1") || e.IsTagNamed("h2") || e.IsTagNamed("h3") ||
				e.IsTagNamed("h4") || e.IsTagNamed("h5") || e.IsTagNamed("h6") ||
				e.IsTagNamed("df") || e.IsTagNamed("form"))
			return true;

		// A <dl> counts as a block only when its class equals "interlinear", ignoring case.
		if (e.IsTagNamed("dl"))
		{
			String clas = e.GetAttr("class");
			if (clas != null && (clas == "interlinear" || StringUtils.equalsIgnoreCase(clas,"interlinear")))
				return true;
		}

		return false;
	}

	// returns the spine item of the document an anchor points into
	static public TreeNode SpineItemForAnchor(OtString anchor, Publication book)
	{
		// The document is the text before the first '#'. For "ch1.xhtml#v3" that is "ch1.xhtml". A
		// '#' at position 0 is not treated as a separator, so "#v3" is looked up whole.
		int pos = anchor.indexOfChar('#', 0);
		String anchorDocument = (pos > 0 ? anchor.substring(0, pos) : anchor).value;
		return book.getSpineContent(anchorDocument);
	}

	static public final int BLOCK_WORD_THRESHHOLD = 50;

	/**
	 * The folder under the content root that holds every index database and search file.
	 * IndexDatabaseWithName and SearchIndexFileForSpine repeat this literal.
	 */
	static public final String INDEX_FILES_PATH = "OEBPS/indexes/";
	/**
	 * The id prefix for search-file manifest items. SearchIndexFileForSpine and the clean-up after
	 * WriteFiles in BuildMelvoVioEPubFile repeat this literal.
	 */
	static private final String SEARCH_INDEX_MANIFEST_ID_PREFIX = "otIndex_searchindex_";


	// SQL expression that maps the special spine indexes to fractional keys so they sort into place
	static public String ForceCanonicalBookSort()
	{
			// Values in the book column not listed here sort by their own number. 220, 221 and 222
			// become 0.1, 0.2 and 0.3, so they come before book 1 in that order. 231, 230 and 232
			// become 39.91, 39.92 and 39.93, so they fall between 39 and 40, with 231 placed ahead
			// of 230.
			return String.format("CASE WHEN %1$s = %2$d THEN %3$f " +
									"WHEN %1$s = %4$d THEN %5$f " +
									"WHEN %1$s = %6$d THEN %7$f" +
									"                                        WHEN %1$s = %8$d THEN %9$f " +
									"WHEN %1$s = %10$d THEN %11$f " +
									"WHEN %1$s = %12$d THEN %13$f " +
									"ELSE %1$s END",
									"book",
									220,
									0.1,
									221,
									0.2,
									222,
									0.3,
									231,
									39.91,
									230,
									39.92,
									232,
									39.93);
	}

	/**
	 * Same scheme for the chapter column: 220, 221 and 222 map to 0.1, 0.2 and 0.3 and sort ahead
	 * of chapter 1. Every other chapter number keeps its value.
	 */
	static public String ForceCanonicalChapterSort()
	{
		return String.format("CASE WHEN %1$s = %2$d then %3$f " +
										"WHEN %1$s = %4$d THEN %5$f " +
										"WHEN %1$s = %6$d THEN %7$f " +
										"ELSE %1$s END",
				"chapter",
									 220,
									 0.1,
									 221,
									 0.2,
									 222,
									 0.3);
	}
	/**
	 * Returns null only when the document part of href is not in the spine. Otherwise it always
	 * returns a location, with -2 block and word ids when no row matched. The spine item's
	 * getLength() is used as the file index in both queries.
	 */
	public static otEPubWordLocation WordLocationForAnchor(OtString href, Publication book, PooledSqliteDatabase anchorIndex, PooledSqliteDatabase blockIndex)
	{
		int hashIndex = href.indexOfChar('#', 0);

		TreeNode spineItem = SpineItemForAnchor(href, book);
		if (spineItem == null)
			return null;

		long blockId = -2;
		long wordId = -2;

		// From here on href holds only the text after the '#', if there was one. "ch1.xhtml#note5"
		// becomes "note5", while a plain "ch1.xhtml" is kept whole and so takes the file branch
		// below.
		if (hashIndex >= 0)
			href = href.substring(hashIndex + 1, href.value.length());

		if (!href.endsWithText(".xhtml", false) && !href.endsWithText(".html", false))
		{
			// Anchor
			StringBuffer b = new StringBuffer();
			// Single quotes in the anchor id are doubled so the id can sit inside the SQL string
			// literal.
			b.append(String.format("SELECT block_id, word_id FROM anchor_index WHERE file_index = %1$d AND anchor_id = '%2$s'", spineItem.getLength(), href.value.replace("'", "''")));
			DisposableHandle2 handle = anchorIndex.rawQuery(b.toString(), null);
			try
			{
				SqliteRowReader reader = (SqliteRowReader)handle;
				if (reader != null && reader.hasRow())
				{
					blockId = reader.readLong(0);
					wordId = reader.readLong(1);
				}
			}
			finally
			{
				if (handle != null)
					handle.Dispose();
			}
		}
		else
		{
			// File
			StringBuffer b = new StringBuffer();
			// A link to a whole file resolves to the first block row matched by the file's block
			// predicate, at word 0.
			b.append(String.format("SELECT id FROM block_index WHERE %1$s", otTOCBuilder.BlockIndexPredicateForFileIndex(spineItem.getLength())));
			DisposableHandle2 handle = blockIndex.rawQuery(b.toString(), null);
			try
			{
				SqliteRowReader reader = (SqliteRowReader)handle;
				if (reader != null && reader.hasRow())
				{
					blockId = reader.readLong(0);
					wordId = 0;
				}
			}
			finally
			{
				if (handle != null)
					handle.Dispose();
			}
		}

		return otEPubWordLocation.create(0, blockId, wordId);
	};



	/**
	 * Walks the OPF DOM recursively. At <metadata> it rewrites the product data, at <manifest> it
	 * appends the collected items, and every other element just recurses into its element
	 * children. Both branches return, so nothing inside metadata or manifest is visited further.
	 */
	public void AddNewManifestDataForEPubToDOM(otXmlElement el, Book book, boolean opsReversion, BookProduct product)
	{
		if (el.IsTagNamed("metadata"))
		{
			boolean replaceSubjects;
			boolean replaceCreators;
			boolean replaceResourceTypes;
			boolean replacePublishers;

			// With no product, all four product lists are null, so every replace flag below stays
			// false and only the always-written elements are added.
			ObjectList productCategories = (product == null ? null : product.categories);
			ObjectList productPublishers = (product == null ? null : product.publishers);
			ObjectList productAuthors = (product == null ? null : product.authors);
			ObjectList productResourceTypes = (product == null ? null : product.resourceTypeFlags);

			BookMetadata bookMetadata = book.getBook();
			IndexedSequence bookCreators = (bookMetadata != null ? bookMetadata.getCreators() : null);

			bookMetadata = book.getBook();
			IndexedSequence bookCategories = (bookMetadata != null ? bookMetadata.getCategory() : null);

			bookMetadata = book.getBook();
			OtString text = (bookMetadata != null ? new OtString(bookMetadata.getPublisherName()) : null);

			bookMetadata = book.getBook();
			IndexedSequence bookResourceTypes = (bookMetadata != null ? bookMetadata.getResourceType() : null);

			// A flag is true only when the book has no values of that kind and the product has at
			// least one. For example, a book with no categories and a product with two sets
			// replaceSubjects: the ot-typed dc:subject elements are removed and two new ones are
			// appended.
			replaceSubjects = (((bookCategories == null || bookCategories.Length() == 0) && (productCategories != null && productCategories.items.size() > 0)));
			replaceCreators = (((bookCreators == null || ((ObjectList2)bookCreators).items.size() == 0) && (productAuthors != null && productAuthors.items.size() > 0)));
			replaceResourceTypes = (((bookResourceTypes == null || bookResourceTypes.Length() == 0) && (productResourceTypes != null && productResourceTypes.items.size() > 0)));
			replacePublishers = (((text == null || text.value.length() == 0) && (productPublishers != null && productPublishers.items.size() > 0)));

			IndexedSequence children = el.GetChildren();
			ObjectSet creatorIds = new ObjectSet(new String[0]);

			// Walking from last to first means that removing the current child does not shift the
			// children still to be visited.
			for (int i=children.Length() - 1;i >= 0;i--)
			{
				otXmlElement child = asType(children.get(i), otXmlElement.class);
				if (child != null)
				{
					// The chain is if/else, so the first test that matches a child decides what
					// happens to it.
					if (child.IsTagNamed("dc:identifier"))
					{
						// Product-id identifiers and build timestamps are removed whatever the
						// flags say, because fresh ones are always appended below. Running the
						// step again therefore does not duplicate them.
						String attr = child.GetAttr("opf:scheme");
						if (attr != null && (StringUtils.equalsIgnoreCase(attr, "ot_productid")))
							el.Remove(child);
					}
					else if (child.IsTagNamed("otdc:buildtimestamp"))
					{
						el.Remove(child);
					}
					else if (replaceSubjects == true && child.IsTagNamed("dc:subject"))
					{
						String attr = child.GetAttr("type");
						if (attr != null && (StringUtils.equalsIgnoreCase(attr, "ot")))
							el.Remove(child);
					}
					else if (product != null && child.IsTagNamed("meta"))
					{
						// The abbreviated-title meta is removed whenever a product is given. It
						// comes back only if the product has a non-empty abbreviatedName.
						String attr = child.GetAttr("refines");
						String property = child.GetAttr("property");
						if (attr != null && (StringUtils.equalsIgnoreCase(attr, "#ot_BookID")) && property != null && (StringUtils.equalsIgnoreCase(property, "ot:abbrtitle")))
							el.Remove(child);
					}
					else if (replaceCreators == true && child.IsTagNamed("dc:creator"))
					{
						// The ids of removed creators are kept so that metas refining them can be
						// matched.
						String attr = child.GetAttr("id");
						if (attr != null && attr.length() > 0)
							creatorIds.add(attr);

						el.Remove(child);
					}
					else if (replaceCreators == true && child.IsTagNamed("meta"))
					{
						// A refining meta is removed only when its target id, with the leading '#'
						// trimmed, is already in creatorIds. That holds only for creators visited earlier
						// in this backwards walk.
						String attr = child.GetAttr("refines");
						MutableText refinedId = new MutableText(attr);
						refinedId.trimLeading("#");

						if (creatorIds.set.contains(refinedId.buffer.toString()))
							el.Remove(child);
					}
					else if (replacePublishers == true && child.IsTagNamed("dc:publisher"))
					{
						el.Remove(child);
					}
					else if (product != null && product.title != null && product.title.value.length() > 0 && child.IsTagNamed("dc:title"))
					{
						el.Remove(child);
					}
					else if (replaceResourceTypes == true && child.IsTagNamed("dc:resourceType"))
					{
						el.Remove(child);
					}
				}
			}

			// These four elements are appended whether or not a product is given; only the
			// product-derived entries below depend on product.
			OtString identifierValue= OtString.format("urn:ot_productid:%1$d", book.GetProductId());
			// For product id 42 the identifier text is "urn:ot_productid:42".
			otXmlElement newElement = new otXmlElement("dc:identifier", null);
			newElement.SetAttr("opf:scheme", "ot_productid");
			newElement.AppendChild(new otXmlTextNode(identifierValue.value));
			el.AppendChild(newElement);

			BuildInfo buildInfo = new BuildInfo();

			newElement = new otXmlElement("meta", null);
			newElement.SetAttr("refines", "#ot_BookID");
			newElement.SetAttr("property", "ot:builder_core_hash");
			newElement.AppendChild(new otXmlTextNode(buildInfo.buildId.value));
			el.AppendChild(newElement);

			// This is mMinOtPubApiVersion, which BuildMelvoVioEPubFile sets to 1 before each
			// build.
			OtString apiLevelValue = OtString.format("%1$d", mMinOtPubApiVersion);
			newElement = new otXmlElement("otdc:min_api_level", null);
			newElement.AppendChild(new otXmlTextNode(apiLevelValue.value));
			el.AppendChild(newElement);

			OtString timestampValue = OtString.fromLong(otDevice.getInstance().getTotalStorage());
			newElement = new otXmlElement("otdc:buildtimestamp", null);
			newElement.AppendChild(new otXmlTextNode(timestampValue.value));
			el.AppendChild(newElement);

			if (product != null)
			{
				if (replaceSubjects == true)
				{
					int i = 0;
					// Here productCategories is non-null because replaceSubjects can only be true when
					// it holds items; the same holds for productPublishers, productAuthors and
					// productResourceTypes below.
					int count = productCategories.items.size();
					for (;i < count;i ++)
					{
						LibraryCategory category = asType(productCategories.getItem(i), LibraryCategory.class);

						newElement = new otXmlElement("dc:subject", null);
						newElement.SetAttr("type", "ot");
						// Unlike the other loops, a non-LibraryCategory item is not skipped, so category
						// would be null here.
						newElement.AppendChild(new otXmlTextNode(category.getDisplayName().value));
						el.AppendChild(newElement);
					}
				}

				if (replacePublishers == true)
				{
					int i = 0;
					int count = productPublishers.items.size();
					for (;i < count;i ++)
					{
						// Items that are not PublisherRecord are skipped. The publisher name comes
						// from the record's "name" column.
						PublisherRecord publisher = asType(productPublishers.getItem(i), PublisherRecord.class);
						if (publisher == null)
							continue;

						newElement = new otXmlElement("dc:publisher", null);
						newElement.AppendChild(new otXmlTextNode(publisher.getStringAtColumnNamed("name").value));
						el.AppendChild(newElement);
					}
				}

				if (replaceCreators == true)
				{
					int i = 0;
					int count = productAuthors.items.size();
					for (;i < count;i ++)
					{
						// New creators get no id attribute, so no refining meta is attached to
						// them.
						Author author = asType(productAuthors.getItem(i), Author.class);
						if (author == null)
							continue;

						newElement = new otXmlElement("dc:creator", null);
						newElement.AppendChild(new otXmlTextNode(author.formatName().value));
						el.AppendChild(newElement);
					}
				}

				if (replaceResourceTypes == true)
				{
					int i = 0;
					int count = productResourceTypes.items.size();
					for (;i < count;i ++)
					{
						// Resource types are read as OtString, and null entries are skipped.
						text = (OtString)productResourceTypes.getItem(i);
						if (text == null)
							continue;

						newElement = new otXmlElement("dc:resourceType", null);
						newElement.AppendChild(new otXmlTextNode(text.value));
						el.AppendChild(newElement);
					}
				}

				text = product.abbreviatedName;
				if (text != null)
				{
					String abbreviation = text.value;
					if (abbreviation.length() > 0)
					{
						newElement = new otXmlElement("meta", null);
						newElement.SetAttr("refines", "#ot_BookID");
						newElement.SetAttr("property", "ot:abbrtitle");
						newElement.AppendChild(new otXmlTextNode(abbreviation));
						el.AppendChild(newElement);
					}
				}

				text = product.title;
				if (text != null && (text.value.length() > 0))
				{
					newElement = new otXmlElement("dc:title", null);
					newElement.AppendChild(new otXmlTextNode(text.value));
					el.AppendChild(newElement);
				}

				// The three DRM metas are always written when a product is given, but each holds 0
				// unless the build encrypts. For example, an unencrypted build of a product with
				// maxDevices 5 writes "0".
				int l21 = 0;
				if (mEncryptFile == true)
					l21 = product.violationPolicy;

				newElement = new otXmlElement("meta", null);
				newElement.SetAttr("refines", "#ot_BookID");
				newElement.SetAttr("property", "ot:drm_violation_action");
				newElement.AppendChild(new otXmlTextNode(OtString.fromLong(l21).value));
				el.AppendChild(newElement);

				int l25 = 0;
				if (mEncryptFile == true)
					l25 = product.trialPeriod;

				newElement = new otXmlElement("meta", null);
				newElement.SetAttr("refines", "#ot_BookID");
				newElement.SetAttr("property", "ot:drm_trial_period");
				newElement.AppendChild(new otXmlTextNode(OtString.fromLong(l25).value));
				el.AppendChild(newElement);

				int l29 = 0;
				if (mEncryptFile == true)
					l29 = product.maxDevices;

				newElement = new otXmlElement("meta", null);
				newElement.SetAttr("refines", "#ot_BookID");
				newElement.SetAttr("property", "ot:drm_max_devices");
				newElement.AppendChild(new otXmlTextNode(OtString.fromLong(l29).value));
				el.AppendChild(newElement);
			}

			return;
		}
		else if (el.IsTagNamed("manifest"))
		{
			// With opsReversion true, the existing manifest items are dropped first. The build
			// calls this with false, so the collected items are appended after the original ones.
			if (opsReversion == true)
				el.RemoveAllChildren();

			int i = 0;
			// Each collected entry becomes <item id href media-type>, taking its values from the
			// descriptor's identifier, label and media type.
			ArrayIterable keys = mNewItemsToAddToManifest.keys();
			for (;i < keys.items.length;i ++)
			{
				otXmlElement item;
				MediaDescriptor md = (MediaDescriptor)mNewItemsToAddToManifest.getValue((String)keys.items[i]);

				item = new otXmlElement("item", null);
				item.SetAttr("id", md.GetIdentifier());
				item.SetAttr("href", md.getLabel());
				item.SetAttr("media-type", md.GetMediaType());
				el.AppendChild(item);
			}

			return;
		}

		// Non-element children such as text nodes fail the asType cast and are skipped.
		IndexedSequence children = el.GetChildren();

		int count = children.Length();
		for (int i = 0;i < count;i ++)
		{
			otXmlElement child = asType(children.get(i), otXmlElement.class);
			if (child == null)
				continue;

			AddNewManifestDataForEPubToDOM(child, book, opsReversion, product);
		}
	};




	/**
	 * Failures raised as otException inside the build are passed to the delegate rather than
	 * thrown; with no delegate they are rethrown, as is any other Throwable. The
	 * output archive is written only when the delegate reports no errors, or when there is no
	 * delegate at all.
	 */
	public void BuildMelvoVioEPubFile(
			DatabaseStore epubFile,
			StorageFolder targetDirectory,
			String outputName,
			boolean encryptFile,
			boolean encryptImages,
			ByteStore2 contentEncryptionKey
	) {
		// The outer try hands any Throwable to sneakyThrow, so checked exceptions propagate
		// without being declared.
		try {
			mEncryptFile = encryptFile;

			String epubPath = epubFile.GetName();
			mCurrentEpubName = new OtString(epubPath);
			// The start time is used only for the total-conversion message at the end.
			long timeStarted = otDevice.getInstance().getCurrentTimeMillis();
			// time of the last finished step; also used for the clean-up message after a failure
			long timeTaken = otDevice.getInstance().getCurrentTimeMillis();

			try {
				// Clearing here keeps items registered by an earlier build on this instance out of
				// this package's manifest.
				mNewItemsToAddToManifest.Clear();
				this.mMinOtPubApiVersion = 1;

				if (!OtString.of(outputName).endsWithText(".otpub", false)) {
					throw new otEPubBuilderException("The output ePub file does not end in .otpub");
				}

				// the ePub is unpacked into a folder named after the output file, with its last '.' replaced by '_'
				MutableText stringBuilder = new MutableText(outputName);
				// For "Bible.otpub" the content folder is "Bible_otpub".
				stringBuilder.setCharAt('_', stringBuilder.lastIndexOfChar('.'));
				String contentDirectoryName = stringBuilder.toString();

				FileDirectory outputDirectory = (FileDirectory) targetDirectory;
				FileDirectory contentDirectory = outputDirectory.getOrCreateDirectory(2, contentDirectoryName);
				// The whole ePub is unpacked into that folder. Every later step writes inside it,
				// and the final zip packs the same folder.
				otZipArchive.CreateInstance(epubFile).UnzipContentsToFolder(contentDirectory);
				FileDirectory textFolder = contentDirectory.getTextFolder();
				Book book = Book.create(contentDirectory);

				if (book.GetProductId() <= 0L && mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.of("Warning: this document has no doc id!"));
				}
				// A book with no positive product id always throws, before any index is created.
				// When a delegate exists it gets the warning message first.
				if (book.GetProductId() <= 0L) {
					MutableText message = new MutableText("ERROR: This document has no product id! \"");
					message.appendString(outputName);
					message.appendString("\"");
					throw new otEPubBuilderException(message.toString());
				}
				long productId = book.GetProductId();
				CoreObjectGraph graph = IoC.Graph();
				// productRow may be null. IsBible, the template title lookup and the manifest step
				// all handle a missing row.
				BookProduct productRow = graph.BuilderDefinitionFetcher().GetFromStore(epubFile.getPath(), productId);

				if (mDocBuilderBuildMessageLog == null) {
					mDocBuilderBuildMessageLog = new BuildMessageLog();
				}

				// Each IndexDatabaseWithName call both opens a database under OEBPS/indexes/ and
				// registers it for the manifest. Content.sqlite is opened once and shared by the
				// verse builder and the content builder.
				otDomAssignBlockIds blockIdsTransform = otDomAssignBlockIds.CreateBuilder(
						IndexDatabaseWithName(contentDirectory, "BlocksIndex.sqlite")
				);

				PooledSqliteDatabase verseIndex = IndexDatabaseWithName(contentDirectory, "VerseIndex.sqlite");
				PooledSqliteDatabase anchorIndex = IndexDatabaseWithName(contentDirectory, "AnchorIndex.sqlite");
				PooledSqliteDatabase contentDatabase = IndexDatabaseWithName(contentDirectory, "Content.sqlite");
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
				// One search file builder per file name, keyed by the path string. Each call also
				// registers that file for the manifest.
				for (int i = 0; i < spinePaths.Length(); i++) {
					OtString spineItemPath = OtString.of((String) spinePaths.get(i));

					InvertedIndexSearchFileBuilder searchFileBuilder = SearchIndexFileForSpine(contentDirectory, spineItemPath);
					searchIndexBuilders.put(spineItemPath.toString(), searchFileBuilder);
				}

				// isBook is the opposite of IsBible, which looks at the book's own metadata first
				// and the product row second.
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
				// The encryption transform exists only when encrypting, and both places that use
				// it check for that again.
				otDomEncryptWords encryptionTransform = encryptFile
						? new otDomEncryptWords(mDocBuilderBuildMessageLog)
						: null;

				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.of("Building files..."));
				}

				Publication publication = EpubParser.parseOpf(book.getSource());
				TreeNode chapter = publication.getSpineItem(0L);
				int spineCount = publication.getSpineCount();
				// Progress is computed before the count goes up, so with four spine items the
				// messages read 0, 25, 50 and 75 percent.
				float itemsProcessed = 0.0F;

				// Each pass handles one spine node and then moves to chapter.getParent(), stopping
				// when that is null.
				while (chapter != null) {

					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s: %2$f%%", outputName, itemsProcessed / spineCount * 100.0F));
					}
					itemsProcessed += 1.0F;

					MediaDescriptor item = publication.getItem(chapter.getId());
					OtString itemHref = OtString.of(item.getLabel());

					// only (X)HTML and XML documents are converted; the navigation document is left alone
					if (!item.supports("nav")
							&& (itemHref.endsWithText(".html", false)
							|| itemHref.endsWithText(".xhtml", false)
							|| itemHref.endsWithText(".htm", false)
							|| itemHref.endsWithText(".xml", false))) {

						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("Processing %1$s", item.getLabel()));
						}

						// The chapter title is the key each step below uses to tie blocks, words,
						// verses, dictionary entries and content items to this file.
						String fileKey = chapter.getTitle();
						SeekableFile stream = book.openComponentFile(item);
						otDomTree tree;
						try {
							if (stream == null) {
								throw new otEPubBuilderException(String.format("Unable to open '%1$s' (%2$s)", item.GetIdentifier(), item.getLabel()));
							}
							tree = otDomParser.CreateDOMFromStream(stream);
						} finally {
							if (stream != null) {
								stream.Dispose();
							}
						}

						// Each timing message reports the time since the previous reset of
						// timeTaken, and timeTaken is reset straight after. So each figure is the
						// duration of one step only.
						otXmlElement rootElement = tree.GetRootElement();
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- ParsedFileIntoDOM", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						if (rootElement == null) {
							throw new otEPubBuilderException(String.format("There was an error parsing \"%1$s\"", item.getLabel()));
						}

						// A document with no body, or a body with no children, stops the whole
						// build.
						otXmlElement body = otXmlElement.GetFirstChildWithName(rootElement, "body");
						if (body == null || body.GetChildren() == null || body.GetChildren().Length() <= 0) {
							throw new otEPubBuilderException(String.format("The body is empty in \"%1$s\"", item.getLabel()));
						}

						// Block ids are assigned first because the later transforms and indexes
						// refer to them. Search words are collected before the optional encryption
						// transform, which runs afterwards on the same tree.
						blockIdsTransform.Transform(tree, fileKey);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- IdentifyBlocksInDOM", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						combiner.Transform(tree);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- CombineVerseAndBlockTags", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						otPubFormTransform.Transform(tree, item);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- ModifyDomToOTPubForm", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						searchIndexBuilder.AddWordsFromDom(tree, fileKey);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- AddWordsFromDOMToSearchIndex", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						if (encryptFile) {
							encryptionTransform.Transform(tree);
							if (mDelegate != null) {
								mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- ReplaceWordsWithDictionaryIds", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
							}
							timeTaken = otDevice.getInstance().getCurrentTimeMillis();
						}

						String itemPath = publication.resolveItemPath(item);
						FileEntry outputFile = contentDirectory.openFile(2, itemPath);
						AbstractFile writer = AbstractFile.CreateInstance();
						otPubDomNode rootNode;
						try {
							// A non-zero result from Open counts as failure. The transformed
							// document replaces the original at the same path in the content
							// folder.
							if (writer.Open((DatabaseStore) outputFile, 1) != 0) {
								throw new otEPubBuilderException("Could not write updated DOM");
							}
							// The writer returns an otPubDomNode tree that carries the written
							// file positions. The index steps below read that tree, not the DOM,
							// so they must come after the write.
							rootNode = new otPubDomWriter().WriteToFile(tree.GetRootElement(), book, writer, chapter.getLength());
						} finally {
							if (writer != null) {
								writer.Dispose();
							}
						}
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- WriteDOMToFileAtItemAndAssignFileLocations", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						blockIdsTransform.SaveBlocksLocations(rootNode);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- AddBlocksFromDomToIndex", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						// The verse builder is given the first block id the block transform
						// assigned for this file.
						long firstBlockId = blockIdsTransform.GetFirstBlockId();
						verseIndexBuilder.AddVerseDataFromDom(rootNode, fileKey, firstBlockId, item);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- AddVerseDataFromDomToIndex", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						dictionaryIndexBuilder.AddDictionaryDataFromDom(rootNode, fileKey);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- AddDictionaryDataFromDomToIndex", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						// Content items use the element locations the verse builder just gathered,
						// so this step has to follow AddVerseDataFromDom.
						TypedMap contentElementLocations = verseIndexBuilder.GetContentElementLocations();
						contentBuilder.AddContentItems(rootNode, fileKey, contentElementLocations);
						if (mDelegate != null) {
							mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "   -- AddContentItems", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
						}
						timeTaken = otDevice.getInstance().getCurrentTimeMillis();

						if (!item.supports("nav")) {
							// move the written file into the text folder, keeping its sub-folder
							OtString writtenPath = OtString.of(publication.resolveItemPath(item));
							int lastSlash = writtenPath.value.lastIndexOf('/');
							FileDirectory destination;
							if (lastSlash > 0) {
								destination = textFolder.getOrCreateDirectory(3, writtenPath.substring(0, lastSlash).toString());
							} else {
								destination = textFolder;
							}
							DatabaseStore writtenFile = contentDirectory.getFile(writtenPath.toString());
							writtenFile.attachWithFlag(destination, writtenFile.GetName(), true);
						}
					}

					chapter = chapter.getParent();
				}

				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("Finishing conversion of %1$s", outputName));
				}

				// resolve the block and word ids that every anchor usage points to
				SqliteRowReader usageRows = (SqliteRowReader) anchorIndex.rawQuery("select rowid, target_anchor_id, target_file_index from anchor_usage", null);
				try {
					// For each usage, the target anchor is looked up by id and file index. A
					// missing target throws; otherwise the usage row gets the target's block and
					// word ids. This can only run after every file has been indexed, because a
					// link may point forward.
					while (usageRows != null && usageRows.hasRow()) {
						long rowId = usageRows.readLong(0);
						OtString anchorId = usageRows.readString(1);
						long fileIndex = usageRows.readLong(2);
						String anchorIdString = anchorId.toString();
						SqliteRowReader targetRows = (SqliteRowReader) anchorIndex.rawQuery(String.format("select block_id, word_id from anchor_index where anchor_id = '%1$s' and file_index = %2$d", anchorIdString.replace("'", "''"), fileIndex), null);
						try {
							if (targetRows == null || !targetRows.hasRow()) {
								throw new otEPubBuilderException(String.format("Could not find anchor '%1$s' in file at index %2$d in anchor database", anchorId.toString(), fileIndex));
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
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Processing anchor usage", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
				}
				timeTaken = otDevice.getInstance().getCurrentTimeMillis();

				// The TOC database is built from the anchor and block databases. Its file is kept
				// so that bundled templates can be checked against it after the verse builder
				// closes its handles.
				PooledSqliteDatabase tocDatabase = IndexDatabaseWithName(contentDirectory, "TocIndex.sqlite");
				DatabaseStore tocFile = tocDatabase.GetFile();
				otTOCBuilder.BuildTOCFromEPub(book, tocDatabase, verseIndexBuilder.GetAnchorDatabase(), blockIdsTransform.GetDatabase());
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Building TOC", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
				}
				timeTaken = otDevice.getInstance().getCurrentTimeMillis();

				IndexedSequence sectionTags = contentBuilder.GetDevotionalSectionTags();
				// A reading template is made only when the content builder found devotional
				// section tags.
				if (sectionTags.Length() > 0) {
					ObjectSet dates = new ObjectSet(new String[0]);
					otXmlElement root = new otXmlElement("otReadingTemplate");
					otXmlElement info = new otXmlElement("otTemplateInfo");
					root.AppendChild(info);

					// ask the server for the reading template id of this product
					FormBodyBuilder requestBody = new FormBodyBuilder(true);
					// The request sends product_id and create=yes as form fields.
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
						// The reply is parsed as JSON, and the template id is read from the key
						// that equals the product id in decimal, for product 42 the key "42". A
						// reply that is not an object, or a missing key, gives 0, which throws
						// with the raw reply text.
						JsonObjectWrapper json = ComparableObject.asType(JsonParser.parse(responseText), JsonObjectWrapper.class);
						if (json == null) {
							templateId = 0L;
						} else {
							templateId = json.getLong(String.format("%1$d", productId));
						}
					} finally {
						response.Dispose();
					}

					if (templateId <= 0L) {
						throw new otEPubBuilderException(String.format("Unable to get template ID for product %1$d: '%2$s'", productId, responseText));
					}
					otXmlElement templateIdTag = new otXmlElement("otTemplateId");
					templateIdTag.AppendChild(new otXmlTextNode(String.format("%1$d", templateId)));
					info.AppendChild(templateIdTag);

					otXmlElement productTag = new otXmlElement("otTemplateProductId");
					productTag.AppendChild(new otXmlTextNode(String.format("%1$d", productId)));
					info.AppendChild(productTag);

					// The template title falls back to the book title when there is no product row
					// or its title is empty.
					OtString productTitle = productRow == null ? null : productRow.getTitle();
					if (productTitle == null || productTitle.Length() == 0) {
						productTitle = book.getBookTitle();
					}
					otXmlElement titleTag = new otXmlElement("otTemplateTitle");
					titleTag.AppendChild(new otXmlTextNode(productTitle.toString()));
					info.AppendChild(titleTag);

					otXmlElement abbrTitle = new otXmlElement("otTemplateAbbrTitle");
					abbrTitle.AppendChild(new otXmlTextNode(book.getSearchKey().toString()));
					info.AppendChild(abbrTitle);

					otXmlElement revisionTag = new otXmlElement("otTemplateRevision");
					revisionTag.AppendChild(new otXmlTextNode("1"));
					info.AppendChild(revisionTag);

					otXmlElement plan = new otXmlElement("otReadingPlan");
					root.AppendChild(plan);

					// Example: if the first tag has data-date, the plan is "locked", and a later
					// tag without a date throws the second error below.
					boolean isLocked = false;
					otXmlElement sessions = null;
					boolean firstTag = true;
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
						// Every tag needs a data-order that passes isBlankNumber. It becomes the
						// day attribute of the plan day.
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
						// The anchor's first matching row gives its file index, which resolves to
						// a spine path. The result is "path#anchor", used as the section_anchor.
						SqliteRowReader fileRows = anchorIndex.query(OtString.format("SELECT file_index FROM anchor_index WHERE anchor_id = ?"), ItemList.fromString(anchorName));
						try {
							if (fileRows == null || !fileRows.hasRow()) {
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
						if (titleAttr.length() > 0) {
							assignment.SetAttr("title", titleAttr);
						}
						// Ranges in data-vbefore become assignments before the section's own
						// assignment, and ranges in data-vafter come after it. A range starting at
						// book 1, chapter 2, verse 3 gives begin "1.2.3".
						String before = sectionTag.GetAttr("data-vbefore");
						String after = sectionTag.GetAttr("data-vafter");
						IndexedSequence beforeRanges = null;
						IndexedSequence afterRanges = null;
						if (before != null) {
							beforeRanges = GetVerseRanges(before);
						}
						if (after != null) {
							afterRanges = GetVerseRanges(after);
						}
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
					// For template id 7 the file is OEBPS/readingTemplate_7.xml.
					OtString templateName = OtString.format("readingTemplate_%d.xml", templateId);
					FileEntry templateFile = oebpsFolder.openFile(1, templateName.toString());
					// A null result from openFile is treated as a sign that the template file
					// already exists.
					if (templateFile == null) {
						throw new otEPubBuilderException(String.format("Found unexpected existing template file: '%1$s'", templateName.toString()));
					}
					AbstractFile templateWriter = AbstractFile.CreateInstance();
					try {
						templateWriter.Open((DatabaseStore) templateFile, 1);
						templateWriter.otWriteStringAsUTF8(templateXml);
						templateWriter.Close();
					} finally {
						if (templateWriter != null) {
							templateWriter.Dispose();
						}
					}

					// turn the XML template into its database and add that to the manifest
					ReadingTemplateParser templateParser = new ReadingTemplateParser();
					templateParser.parseTemplate((DatabaseStore) templateFile);
					TemplateDatabaseSchema templateDatabase = templateParser.database;
					OtString templateDatabasePath;
					if (templateDatabase == null) {
						templateDatabasePath = null;
					} else {
						templateDatabasePath = templateDatabase.getDatabaseFilePath();
					}
					// The parsed template database is found through its file path, moved into
					// OEBPS, then looked up again there. Each stage throws if it fails. The
					// manifest item uses the file name as both id and href.
					DatabaseStore templateDatabaseFile = ComparableObject.asType(templateDatabasePath == null ? null
							: AppServices.getAppData().GetItemFromPath(templateDatabasePath.value),
							DatabaseStore.class);
					if (templateDatabaseFile == null) {
						throw new otEPubBuilderException("Failed to build reading template database!");
					}
					if (!templateDatabaseFile.attachWithFlag(oebpsFolder, templateDatabaseFile.GetName(), true)) {
						throw new otEPubBuilderException("Failed to move reading template file to OEBPS folder");
					}
					DatabaseStore movedFile = oebpsFolder.getFile(templateDatabaseFile.GetName());
					if (movedFile == null) {
						throw new otEPubBuilderException("Failed to find reading template file in OEBPS folder after moving");
					}
					FileEntry movedEntry = (FileEntry) movedFile;
					BasicMediaDescriptor templateItem = new BasicMediaDescriptor(movedEntry.GetName(), movedEntry.GetName(), "application/x-sqlite3");
					mNewItemsToAddToManifest.put(templateItem.GetIdentifier(), templateItem);
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Generating reading template file", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				}

				// Runs before image encryption, so a downloaded cover is encrypted along with the
				// other images.
				CheckAndDownloadCoverImage(contentDirectory, book);
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Getting cover image", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
				}

				timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				// Images are encrypted only when encryptImages is set, and they use
				// contentEncryptionKey.
				if (encryptImages) {
					EncryptAllImagesInDirectory(contentDirectory, contentEncryptionKey);
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Encrypting Images", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				}

				Iterator searchFiles = searchIndexBuilder.WriteFiles().iterator();
				while (searchFiles.hasNext()) {
					// The search index builder returns the spines whose search file it deleted; their
					// "otIndex_searchindex_" items leave the manifest.
					String searchIndexItem = String.format("%1$s%2$s", "otIndex_searchindex_", (String) searchFiles.next());
					mNewItemsToAddToManifest.remove(searchIndexItem);
				}
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Creating Search Index", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
				}

				timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				if (encryptionTransform != null) {
					// The word dictionary exists only for encrypted builds. It is written with the
					// same key and registered for the manifest.
					MediaDescriptor dictionaryItem = encryptionTransform.WriteDictionaryToFile(contentDirectory, encryptFile, contentEncryptionKey);
					mNewItemsToAddToManifest.put(dictionaryItem.GetIdentifier(), dictionaryItem);
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Creating word id dictionary", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				}

				// The manifest rewrite consumes and clears mNewItemsToAddToManifest. It therefore
				// has to come after every index, search file, template, cover and dictionary
				// registration above.
				CreateNewManifestForEPubFileInDirectory(book, contentDirectory, false, productRow);
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Creating new manifest", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
				}

				timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				// The text folder is packed into OEBPS/zz_Text.zip inside the content folder.
				otZipArchive archive = otZipArchive.CreateInstance(contentDirectory, "OEBPS/zz_Text.zip", 2);
				archive.ZipContentsOfFolder(textFolder);
				textFolder.exists();
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Zipping text", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
				}

				timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				((SqliteDataContext) book.getManager()).Close();
				// The SQL copy of the OPF reads the folder after the manifest rewrite, so it
				// includes the new items.
				CreateSQLContentOPF(contentDirectory);
				if (mDelegate != null) {
					mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Creating SQL Content OPF", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
				}

				timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				ArchiveFileProvider fileProvider = new ArchiveFileProvider(contentDirectory);
				// The rewritten OPF is parsed again, so the force-canonical checks and template
				// lookups see the final package.
				Publication builtPublication = EpubParser.parseOpf(fileProvider);
				BookMetadata metadata = builtPublication.getOwner();
				if (metadata.isCanonicalForced() && !verseIndexBuilder.HasVerseData()) {
					throw new otEPubBuilderException("Cannot have force verse canonical without verse data");
				}
				if (metadata.isCanonicalForced() && verseIndexBuilder.HasApocryphaBooks()) {
					throw new otException("Cannot build an otPub with force-canonical that includes apocryphal books");
				}
				if (metadata.isCanonicalForced()) {
					ReorderVerseIndex(contentDirectory);
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Reordering verse index for force-canonical", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				}

				// Each bundled template is checked against the anchor and block databases and a
				// fresh connection to the TOC database, opened and closed for each template.
				ObjectArray bundledTemplates = builtPublication.findItemsMatching("readingtemplate_[0-9]+?\\.sqlite");
				if (bundledTemplates != null && bundledTemplates.Length() > 0) {
					Iterator templateItems = bundledTemplates.iterator();
					while (true) {
						ArrayIterator templateIterator = (ArrayIterator) templateItems;
						if (!templateIterator.hasNext()) {
							break;
						}
						DatabaseStore bundledTemplateFile = fileProvider.getDocument(builtPublication.resolveItemPath((MediaDescriptor) templateIterator.next()));
						PooledSqliteDatabase tocIndex = new PooledSqliteDatabase();
						tocIndex.Open(tocFile, 1);
						VerifyReadingTemplate(bundledTemplateFile, builtPublication, anchorIndex, blockIdsTransform.GetDatabase(), tocIndex);
						tocIndex.Close();
					}
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Verifying bundled reading templates", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
				}

				// All index databases are closed before the folder is zipped.
				blockIdsTransform.CloseDatabase();
				verseIndexBuilder.CloseDatabases();
				dictionaryIndexBuilder.CloseDatabase();
				contentBuilder.CloseDatabase();
				// A delegate that reports errors stops the output zip. The unpacked content folder
				// is left in place.
				if (mDelegate != null && mDelegate.HasErrors()) {
					mDelegate.EPubBuilderMessage(OtString.format("Conversion errors with %1$s. No file output.", outputName));
				} else {
					otZipArchive.CreateInstance(outputDirectory, outputName, 2).ZipContentsOfFolder(contentDirectory);
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Zipping up otPub contents", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
					}
					timeTaken = otDevice.getInstance().getCurrentTimeMillis();
					if (mDelegate != null) {
						mDelegate.EPubBuilderMessage(OtString.format("Finished conversion of %1$s", outputName));
					}
				}
			} catch (otException e) {
				// Without a delegate the exception is rethrown and the clean-up messages below are
				// skipped.
				if (mDelegate != null) {
					mDelegate.EPubBuilderException(e);
				} else {
					throw e;
				}
			}

			if (mDelegate != null) {
				mDelegate.EPubBuilderMessage(OtString.format("%1$s (%2$s)", "Cleaning up memory", FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeTaken).toString()));
			}
			otDevice.getInstance().getCurrentTimeMillis();
			if (mDelegate != null) {
				mDelegate.EPubBuilderMessage(OtString.format("Total Conversion Time for %1$s: %2$s", outputName, FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - timeStarted).toString()));
			}
			// This is reached on success and after an otException the delegate handled, but not
			// when a Throwable is rethrown.
			mCurrentEpubName = null;
		} catch (Throwable undeclared$) {
			throw lombok.Lombok.sneakyThrow(undeclared$);
		}
	}


    /**
     * Looks for a "cover-image" item in the book's manifest, then among the collected items. If
     * neither exists, it downloads the product's image into OEBPS as "<productId>.jpg" and
     * registers that as cover-image. A found JPEG or PNG is then attached to the content folder as
     * ot_cover_image.jpg or ot_cover_image.png.
     */
    public void CheckAndDownloadCoverImage(StorageFolder entries, Book rec) {
        try {
            String identifier = "cover-image";
            Publication compiler = rec.getContent();
            String itemPath = null;

            MediaDescriptor item = compiler.getItem("cover-image");
            if (item == null) item = (MediaDescriptor) mNewItemsToAddToManifest.getValue("cover-image");

            // No cover in the manifest yet: download it from the store
            if (item == null) {
                String myUrl = String.format("https://media.bookstore.example/store/images40/%1$d.jpg", rec.GetProductId());
                MelvoVioAuthHeaders postData = new MelvoVioAuthHeaders(HttpMethod.GET, myUrl, 0);
                ApiClient myFetch = new ApiClient();

                HttpResponse response = myFetch.sendSync(postData, CancelToken.INSTANCE);

                DisposableBase stream = response.stream;

                try {
                    // Nothing is written unless the response succeeded and has a body stream. The
                    // response and stream are disposed in every case.
                    if ((stream != null) && (response.isSuccess())) {
                        String newFilename = String.format("%1$d.jpg", rec.GetProductId());

                        AbstractFile fout = AbstractFile.CreateInstance();

                        try {
                            int BUF_SIZE = 1024;

                            byte[] buffer = new byte[BUF_SIZE];
                            // The body is copied in 1024-byte chunks until Read returns 0 or less.
                            // The output file is opened on the first chunk only.
                            int bytes_read = ((SeekableFile)stream).Read(buffer, BUF_SIZE);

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
                                item = new BasicMediaDescriptor(identifier, newFilename, "image/jpeg");

                                mNewItemsToAddToManifest.put(identifier, item);
                            }
                        } finally {
                            if (fout != null) fout.Dispose();
                        }
                    }
                } finally {
                    if (stream != null) stream.Dispose();

                    response.Dispose();
                }
            }

            if (item != null) {
                DatabaseStore item_file = null;
                FileDirectory directory = (FileDirectory)entries;

                // The path is resolved through the publication for a downloaded item too, so its
                // href "<id>.jpg" is resolved the same way as a manifest entry.
                itemPath = compiler.resolveItemPath(item);

                item_file = directory.getFile(itemPath);

                if (item_file != null) {
                    String img_ft = null;

                    // The patterns check the path's ending ignoring case, so ".jpg", ".JPEG" and
                    // ".jpeg" all give ".jpg".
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
                        // Only a successful attach returns early. Any other outcome runs to the
                        // end without renaming.
                        return;
                    }
                }
            } else {
                if (mDelegate != null) mDelegate.EPubBuilderErrorMessage(new OtString("Failed to copy cover image for this resource"));
            }
        } catch (Throwable thrown) {
            throw lombok.Lombok.sneakyThrow(thrown);
        }
    }

    /**
     * Reads the OPF at the book's basePath, applies the manifest and metadata changes with
     * copiedImage as the opsReversion flag, and writes the DOM back to the same path. Then it
     * clears the collected items so they are not added twice.
     */
    public void CreateNewManifestForEPubFileInDirectory(Book rec, StorageFolder entries, boolean copiedImage, BookProduct data) {
        AbstractFile fin = null, fout = null;
        rec.getBookTitle();

        // basePath is relative to the content folder, as both getFile and openFile take it.
        String path = rec.getContent().basePath;
        otDomTree doc = null;
        otXmlElement root = null;

        DatabaseStore bin_file = ((FileDirectory)entries).getFile(path);
        fin = AbstractFile.CreateInstance();

        try {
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

        mNewItemsToAddToManifest.Clear();
    }

    /**
     * Writes "<basePath>.sqlite" next to the OPF, for example "OEBPS/content.opf.sqlite". It holds
     * metadata, creator_data, manifest_items, spine_items and guide_items tables. Numbers are
     * formatted into the SQL, while text values are bound as parameters.
     */
    public void CreateSQLContentOPF(StorageFolder entries) {
        Book rec = Book.create(entries);

        Publication compiler = rec.getContent();

        FileEntry2 rawFile = ((FileDirectory)entries).openFile(2, String.format("%1$s.sqlite", compiler.basePath));
        PooledSqliteDatabase db = new PooledSqliteDatabase();

        db.Open(rawFile, 2);
        // DELETE journaling leaves the database as a single file when transactions finish, which
        // suits a folder that is zipped afterwards.
        db.executeStatement("PRAGMA journal_mode=DELETE", null);

        SettingsMap creatorData;

        db.executeScript("CREATE TABLE metadata(id " + "INTEGER PRIMARY KEY, " +
                "meta_key VARCHAR, meta_value VARCHAR)");
        db.executeScript("CREATE TABLE creator_data(id " + "INTEGER PRIMARY KEY, " +
                "creator_metadata_id INTEGER, property VARCHAR, value VARCHAR)");

        db.executeStatement(OtString.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('product_id', %1$d)", rec.GetProductId()).value, null);

        BookMetadata metadata = compiler.owner;

        String language = metadata.getLanguage();

        // An empty or missing language is stored as "en".
        db.executeStatement("INSERT INTO metadata (meta_key, meta_value) VALUES ('language', ?)",
                ItemList.fromString(language == null || language.length() <= 0 ? "en" : language));

        String builderCoreHash = metadata.getBuilderCoreHash();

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

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('disable_block_cache', %1$d)",
                metadata.isDisableBlockCache() ? 1 : 0), null);

        db.executeStatement(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('force_single_column', %1$d)",
                metadata.isForceSingleColumn() ? 1 : 0), null);

        // has_content_index_file is always stored as 0.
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
        // The optional text fields are inserted only when present, so readers must handle a
        // missing key.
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

                // Each creator gets a "creator" metadata row holding the second string of its
                // pair. Its properties go into creator_data, linked through the new row id.
                long id = db.Insert("metadata", creatorData);

                // Each creator's properties go to creator_data, linked by the metadata row id
                ValueHashTable creatorProperties = creator.map;
                for (int a = 0; a < creatorProperties.keySet().items.size(); a++) {
                    OtString key = ComparableObject.asType(creatorProperties.keySet().getItem(a), OtString.class);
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

            // One row per manifest item, taken from the identifier, label and media type.
            for (int i = 0; i < keys.items.length; i++) {
                item = (MediaDescriptor)mapPtr.getValue((String)keys.items[i]);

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
            // Each spine row stores the node's id as id_ref and its title as spine_id.
            for (int i = 0; i < spineList.length; i++) {
                spine = (TreeNode)spineList.elements[i];

                spine_row = new SettingsMap();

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

            for (int i = 0; i < keys.items.length; i++) {
                // Guide triples map first to type, second to title and third to href.
                StringTriple guide_item = (StringTriple)mapPtr.getValue((String)keys.items[i]);

                SettingsMap guide_row = new SettingsMap();

                guide_row.putText("title", guide_item.second);
                guide_row.putText("href", guide_item.third);
                guide_row.putText("type", guide_item.first);

                db.Insert("guide_items", guide_row);
            }
        }

        db.Close();
    }

    /**
     * Walks the folder recursively and encrypts, in place, every file ending in jpg, jpeg, png,
     * tif, tiff or svg. It recurses into each entry that is a folder rather than a file, and skips
     * all other files.
     */
    public void EncryptAllImagesInDirectory(StorageFolder entries, ByteStore2 key) {
        ObjectArray fileList = ((FileDirectory)entries).listEntries();
        StorageFolder subDirectory = null;
        FileEntry dir_file = null;
        OtString fname;
        DatabaseStore bin_file = null;

        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                dir_file = ComparableObject.asType(fileList.elements[i], FileEntry.class);
                String name = dir_file.GetName();

                fname = new OtString(name);
                bin_file = ComparableObject.asType(dir_file, DatabaseStore.class);

                if (bin_file != null) {
                    if (!(fname.endsWithText(".jpg", false) || fname.endsWithText(".png", false) ||
                            fname.endsWithText(".jpeg", false) || fname.endsWithText(".tif", false)
                            || fname.endsWithText(".tiff", false) || fname.endsWithText(".svg", false)
                    ))
                        continue;

                    mDelegate.EPubBuilderMessage(OtString.format("Encrypting %1$s", fname.value));

                    EncryptImage(bin_file, key);
                } else {
                    subDirectory = ComparableObject.asType(dir_file, StorageFolder.class);

                    if (subDirectory != null) {
                        EncryptAllImagesInDirectory(subDirectory, key);
                    }
                }
            }
        }
    }






	/**
	 * Reads the whole file into memory and closes the reader before a second handle on the same
	 * location is opened for writing. The encrypted bytes then replace the originals, and the
	 * reading is finished before the write begins.
	 */
	public void EncryptImage(DatabaseStore location, ByteStore2 key) {
		
		AbstractFile file = AbstractFile.CreateInstance();
		try {
			file.SetFileReference(location);
			ByteStore2 contents = (ByteStore2) file.FileContents();
	
			file.Close();
			file.Dispose();
	
			file = AbstractFile.CreateInstance();
	
			file.SetFileReference(location);
	
			// Mode 3 is passed to the encrypting writer together with the key, and the writer is
			// disposed even if the write fails.
			BufferedEncryptingWriter ew = new BufferedEncryptingWriter(file, key, 3);
			try {
				ew.OpenWriteOnly();
				ew.Write(contents.bytes, contents.length, 0);
			}
			finally {
				ew.Dispose();
			}
		}
		finally {
			if(file != null) {
				file.Dispose();
			}
		}
	}

	/**
	 * Under 60 seconds the text is "%f secs", so 1500 ms gives "1.500000 secs". From 60 seconds up
	 * it is minutes:seconds without zero padding, so 125000 ms gives "2:5".
	 */
	public MutableText FormattedTime(long millisecs) {
		
		double seconds = millisecs / 1000.0;
		if(seconds < 60.0)
			return MutableText.format("%1$f secs", seconds);

		long totalSeconds = millisecs / 1000;
		long minutes = totalSeconds / 60;
		long remainingSeconds = totalSeconds % 60;

		return MutableText.format("%1$d:%2$d", minutes, remainingSeconds);
	}

	/**
	 * Returns null before a build starts and after one finishes without rethrowing.
	 */
	public OtString GetCurrentEpubName() {
	
		return mCurrentEpubName;
	}

	/**
	 * Creates or opens OEBPS/indexes/<indexName> with DELETE journaling, and throws with the
	 * folder path if either step fails. On success it registers "otIndex_<name>" with href
	 * "/OEBPS/indexes/<name>". For example, "VerseIndex.sqlite" becomes id
	 * "otIndex_VerseIndex.sqlite", and a second call with the same name replaces that entry.
	 */
	public PooledSqliteDatabase IndexDatabaseWithName(StorageFolder bookStore, String indexName) {
		
		FileDirectory indexDirectory = ((FileDirectory)bookStore).getOrCreateDirectory(3, "OEBPS/indexes/");
		FileEntry2 file = indexDirectory.openFile(2, indexName);
		
		PooledSqliteDatabase indexDb = new PooledSqliteDatabase();

		if((indexDb.Open(file, 2) != 0) || indexDb.executeStatement("PRAGMA journal_mode=DELETE", null) == false) {
			MutableText sb = new MutableText("could not create ");
			sb.appendString(indexName);
			sb.appendFormat(" in %s", indexDirectory.dir.getPath());
			throw new otEPubBuilderException(sb.buffer.toString());
		}
		String identificationStr = String.format("otIndex_%1$s", indexName);
		String propStr = String.format("/%1$s%2$s", "OEBPS/indexes/", indexName);
		BasicMediaDescriptor mi = new BasicMediaDescriptor(identificationStr, propStr, "application/x-sqlite3");
		mNewItemsToAddToManifest.put(identificationStr, mi);

		return indexDb;
	}

	/**
	 * The book's own metadata decides first. If it lists any resource type, the answer is
	 * hasCategory("bible") and the product is never consulted. Only otherwise does a "bible"
	 * resource flag on the product give true. For example, a book with no resource types and a
	 * product flagged "bible" returns true.
	 */
	public boolean IsBible(BookProduct product, Book book) {
			
		if(book != null) {
			BookMetadata bookBook = book.getBook();
			IndexedSequence resourceType = null;
			if(bookBook != null)
				resourceType = bookBook.getResourceType();
			if((resourceType != null) && (resourceType.Length() > 0)) {
				return book.hasCategory("bible");
			}
		}

		if(product != null) {
			ObjectList resourceTypeFlags = product.resourceTypeFlags;
			if(resourceTypeFlags != null) {
				ArrayList<OtString> items = (ArrayList<OtString>)resourceTypeFlags.items;
				for(OtString type : items) {
					if(type.equalsWithCase("bible", false)) {
						return true;
					}	
				}
			}
		}

		return false;
	}

	/**
	 * Runs only for force-canonical books. It reorders the verse index tables by rebuilding each
	 * through a temporary table sorted with the canonical sort expressions. The book table must
	 * come first, because the chapter rebuild joins on the new book_index ids, and chapter ids are
	 * recomputed last from the rebuilt chapter_index.
	 */
	public void ReorderVerseIndex(StorageFolder bookStore) {
		
		Book book = Book.create(bookStore);
		BookMetadata bookInfo = book.getBook();
		boolean forceCanonical = false;
		if(bookInfo != null)
			forceCanonical = bookInfo.isCanonicalForced();
		if(!forceCanonical)
			return;

		String indexStr = String.format("OEBPS/indexes/%1$s", "VerseIndex.sqlite");
		SourceBackedSettings source = book.source;
		// When the index is not at the fixed path, the manifest is searched for items whose path
		// ends in VerseIndex.sqlite, ignoring case, and the last one that resolves to a file is
		// used.
		DatabaseStore file = source.getDocument(indexStr);
		if(file == null) {
			Publication docsDocument = book.getContent();
			if(docsDocument != null) {
				String indexRe = Pattern.quote("VerseIndex.sqlite");
				String regEx = String.format("(?i)%1$s$", indexRe);
				ObjectArray match = docsDocument.findItemsMatching(regEx);
				if(match != null) {
					for(long idx = match.length - 1; idx >= 0; idx--) {
						MediaDescriptor mi = (MediaDescriptor)match.elements[(int)idx];
						String itemPath = docsDocument.resolveItemPath(mi);
						if((file = source.getDocument(itemPath)) != null) break;
					}
				}
			}
		}

		if(file != null) {
			PooledSqliteDatabase indexDb = new PooledSqliteDatabase();
			if(indexDb.Open(file, 2) == 0) {
				// reorder the book index
				indexDb.executeScript("CREATE TABLE tmp (file_io_location integer, book integer, block_id integer, word_in_block integer, spine_id varchar)");
				// The rows are copied out and the table emptied, then the rows are reinserted in
				// canonical book order. The new ids follow that order.
				indexDb.executeStatement("INSERT INTO tmp (file_io_location, book, block_id, word_in_block, spine_id) SELECT file_io_location, book, block_id, word_in_block, spine_id FROM book_index", 
								null);
				indexDb.executeStatement("DELETE FROM book_index", null);
				OtString settrimmedSelect = OtString.format("INSERT INTO book_index (file_io_location, book, block_id, word_in_block, spine_id)                                                    SELECT file_io_location, book, block_id, word_in_block, spine_id FROM tmp ORDER BY %1$s", ForceCanonicalBookSort());
				indexDb.executeStatement(settrimmedSelect.value, 
										  null);
				indexDb.executeScript("DROP TABLE tmp");

				// reorder the chapter index
				indexDb.executeScript("CREATE TABLE tmp (book_id integer, file_io_location integer, book integer, chapter integer, block_id integer, word_in_block integer, spine_id varchar)");
				indexDb.executeStatement("INSERT INTO tmp (book_id, file_io_location, book, chapter, block_id, word_in_block, spine_id) SELECT book_id, file_io_location, book, chapter, block_id, word_in_block, spine_id FROM chapter_index",
								null);
				indexDb.executeStatement("DELETE FROM chapter_index", null);
				// Chapters of the "main" spine come first, then chapters by the new book id and
				// canonical chapter order. Each chapter also takes its book_id from the joined
				// book_index row.
				String settrimmedSelect2 = String.format("INSERT INTO chapter_index (book_id, file_io_location, book, chapter, block_id, word_in_block, spine_id)                                            SELECT book_index.id, tmp.file_io_location, tmp.book, tmp.chapter, tmp.block_id, tmp.word_in_block, tmp.spine_id                                            FROM tmp LEFT JOIN book_index ON tmp.book = book_index.book AND tmp.spine_id = book_index.spine_id                                            ORDER BY CASE WHEN tmp.spine_id = 'main' THEN 0 ELSE 1 END, book_index.id, %1$s",
						ForceCanonicalChapterSort());

				// We need to fix up the book_id values while we are at it..
				indexDb.executeStatement(settrimmedSelect2, null);
				indexDb.executeScript("DROP TABLE tmp");

				// Fix up the chapter_id values
				indexDb.executeStatement("UPDATE verse_index SET chapter_id = (SELECT id FROM chapter_index WHERE book = verse_index.book AND chapter = verse_index.chapter AND spine_id = verse_index.spine_id)", null);			

				indexDb.executeStatement("PRAGMA journal_mode=DELETE", null);
				indexDb.Close();
			}
		}
	}

	/**
	 * For spine "ch1" the file is OEBPS/indexes/search_ch1.otsi and the manifest id is
	 * "otIndex_searchindex_ch1". The builder shares the build message log, which
	 * BuildMelvoVioEPubFile creates before calling this.
	 */
	public InvertedIndexSearchFileBuilder SearchIndexFileForSpine(StorageFolder bookStore, OtString spine) {
		
		FileDirectory indexDir = ((FileDirectory)bookStore).getOrCreateDirectory(3, "OEBPS/indexes/");
		FileEntry2 file = indexDir.openFile(2, String.format("search_%1$s.otsi", spine.value));
		InvertedIndexSearchFileBuilder idx = new InvertedIndexSearchFileBuilder(file);
		idx.setBuildMessageLog(mDocBuilderBuildMessageLog);

		String identificationStr = String.format("%1$s%2$s", "otIndex_searchindex_", spine.value);
		String propStr = String.format("/%1$ssearch_%2$s.otsi", "OEBPS/indexes/", spine.value);
		BasicMediaDescriptor inf = new BasicMediaDescriptor(identificationStr, propStr, "application/otsi");
		mNewItemsToAddToManifest.put(identificationStr, inf);

		return idx;
	}

	/**
	 * Takes effect for the next build, so it has to be set before BuildMelvoVioEPubFile is called.
	 */
	public void SetDelegate(otEPubBuilderDelegate delegate) {
	
		mDelegate = delegate;
	}

	/**
	 * Checks a reading template database against the built book in this order. Every product id
	 * must match the book's, and every anchored assignment must resolve to a location. Day numbers
	 * must run without gaps from 1, and when dates are present the busiest date must have one
	 * session or exactly the number of template sessions. Last, assignments without a title get
	 * the title of the nearest preceding TOC entry.
	 */
	public void VerifyReadingTemplate(DatabaseStore templateLocation, Publication publication, PooledSqliteDatabase verseTagIndex, PooledSqliteDatabase verseIndex, PooledSqliteDatabase tocIndex) {
		
		PooledSqliteDatabase db = new PooledSqliteDatabase();
		db.Open(templateLocation, 2);
		
		DisposableHandle2 result = db.rawQuery("SELECT product_id FROM reading_templates", null);
		try {
			if(result != null) {
				while(((SqliteRowReader)result).hasRow()) {
					long productId = ((SqliteRowReader)result).readLong(0);
					if(productId != publication.owner.GetProductId()) {
						String err = String.format("Product ID %1$d does not match ePub's product ID (%2$d) for template DB %3$s",
									  Long.valueOf(productId),
									  publication.owner.GetProductId(),
									  templateLocation.GetName());
						throw new otEPubBuilderException(err);
					}
				}
			} else {
				throw new otEPubBuilderException(String.format("Failed to get product ID from template DB %1$s",
												 templateLocation.GetName()));
			}
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}
		
		result = db.rawQuery("SELECT id, anchor FROM assignment_locations WHERE anchor IS NOT NULL", null);
		try {
			if(result != null) {
				while(((SqliteRowReader)result).hasRow()) {
					long ntoc = ((SqliteRowReader)result).readLong(0);
					OtString anchor = ((SqliteRowReader)result).readString(1);
					otEPubWordLocation wordLoc = otPubBuilder.WordLocationForAnchor(anchor, publication, verseTagIndex, verseIndex);
					if(wordLoc == null) {
						String err = String.format("Failed to get location for anchor '%1$s' for assignment ID %2$d in template DB %3$s",
									  anchor.value,
									  ntoc,
									  templateLocation.GetName());
						throw new otEPubBuilderException(err);
					}
				}
			} else {
				throw new otEPubBuilderException(String.format("Failed to get anchors from template DB %1$s",
												 templateLocation.GetName()));
			}
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		long templateSessionCount = 0;
		long minorSeq = 0;

		// The session count stays 0 when the query returns no valid row.
		result = db.rawQuery(String.format("SELECT COUNT(*) FROM %1$s", "template_sessions"), null);
		try {
			if(result != null) {
				if(((SqliteRowReader)result).hasValidRow())
					templateSessionCount = ((SqliteRowReader)result).readLong(0);
			} 
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		result = db.rawQuery(String.format("SELECT COUNT(*) FROM %1$s WHERE %2$s IS NOT NULL AND %3$s IS NOT NULL", 
					"template_days", 
					"day_of_month", 
					"month"), null);
		try {
			if(result == null || !((SqliteRowReader)result).hasRow()) {
				String err = String.format("Failed to count reading template days with day/month data");
				throw new otEPubBuilderException(err);
			}
			if(((SqliteRowReader)result).readLong(0) > 0) {
				// Finds the date with the most days. For example, three days on the same date with
				// two template sessions throws, while two days on that date would pass.
				DisposableHandle2 result2 = db.rawQuery(String.format("SELECT %1$s, %2$s, COUNT(*) FROM %3$s WHERE %1$s IS NOT NULL AND %2$s IS NOT NULL                                         GROUP BY %1$s, %2$s ORDER BY COUNT(*) DESC LIMIT 1", 
													"month", 
													"day_of_month", 
													"template_days"), null);
				try {
					if(result2 == null || !((SqliteRowReader)result2).hasRow()) {
						String err = String.format("Failed to get max sessions per day count in reading template");
						throw new otEPubBuilderException(err);
					}
					long maxSessions = ((SqliteRowReader)result2).readLong(2);
					if(maxSessions > 1 && (maxSessions != templateSessionCount)) {
						String err = String.format("Max number of template sessions in one day (%1$d) is greater than one and does not match number of template sessions (%2$d)",
									  maxSessions,
									  templateSessionCount);
						throw new otEPubBuilderException(err);
					}
				}
				finally {
					if(result2 != null) {
						result2.Dispose();
					}
				}
			}
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		long maxDay = 0;

		result = db.rawQuery(String.format("SELECT MAX(%1$s), MIN(%1$s) FROM %2$s", 
					"day_number", 
					"template_days"), null);
		try {
			if(result == null || !((SqliteRowReader)result).hasValidRow()) {
				throw new otEPubBuilderException("Failed to get maximum day number from reading template");
			}
			maxDay = ((SqliteRowReader)result).readLong(0);
			minorSeq = ((SqliteRowReader)result).readLong(1);
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		long numberOfDayEntries = 0;

		result = db.rawQuery(String.format("SELECT COUNT(DISTINCT %1$s) FROM %2$s", 
					"day_number", 
					"template_days"), null);
		try {
			if(result == null || !((SqliteRowReader)result).hasValidRow()) {
				throw new otEPubBuilderException("Failed to get number of distinct reading day numbers from reading template");
			}
			numberOfDayEntries = ((SqliteRowReader)result).readLong(0);
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		// Distinct day numbers must equal the highest one, and the lowest must be 1. Days 1, 2 and
		// 4 give 3 distinct against a maximum of 4, which throws.
		if(numberOfDayEntries != maxDay) {
			String err = String.format("Number of reading days (%1$d) does not match max day number (%2$d) in reading template",
						  numberOfDayEntries,
						  maxDay);
			throw new otEPubBuilderException(err);
		}

		if(minorSeq != 1) {
			String err = String.format("Incorrect starting day number (%1$d) in reading template",
						  minorSeq);
			throw new otEPubBuilderException(err);
		}

		String queryStr = String.format("SELECT %1$s.id, %2$s.%3$s FROM %1$s LEFT JOIN %2$s ON %2$s.id = %1$s.%4$s WHERE %2$s.%3$s IS NOT NULL AND %1$s.%5$s IS NULL", 
						  "template_assignments", 
						  "assignment_locations", 
						  "anchor", 
						  "start_location_id", 
						  "title");
		
		// Untitled anchored assignments are collected by id first, so their cursor is closed
		// before the TOC lookups and updates run.
		TypedMap savedTitleActions = new TypedMap(String.class);

		result = db.rawQuery(queryStr, null);
		try {
			if(result != null) {
				while(((SqliteRowReader)result).hasRow()) {
					long ntoc = ((SqliteRowReader)result).readLong(0);
					OtString anchor = ((SqliteRowReader)result).readString(1);
					savedTitleActions.put(ntoc, anchor.value);
				}
			}
		}
		finally {
			if(result != null) {
				result.Dispose();
			}
		}

		Iterator it = savedTitleActions.keys().iterator();
		while(it.hasNext()) {
			Long ntoc = (Long)it.next();
			String anchorStr = (String)savedTitleActions.getValue(ntoc);

			otEPubWordLocation wordLoc = otPubBuilder.WordLocationForAnchor(new OtString(anchorStr), publication, verseTagIndex, verseIndex);
			if(wordLoc == null) {
				throw new otEPubBuilderException(String.format("Failed to get location for anchor string '%1$s'",
											  anchorStr));
			}
			// Picks the TOC entry at or before the location: either the same block with word_id no
			// greater than the location's offset (a negative offset counts as 0), or an earlier
			// block. The latest such entry wins. For block 10 word 5, an entry at (10, 3) beats
			// one at (9, 40).
			result = tocIndex.rawQuery(String.format("                                               SELECT title                                                FROM toc_index                                                WHERE ((block_id = %1$d AND word_id <= MAX(%2$d, 0)) OR (block_id < %1$d))                                                AND file_index >= 0                                                ORDER BY block_id DESC, word_id DESC LIMIT 1                                                ", 
											  wordLoc.getObjectId(), 
											  wordLoc.offset), 
											  null);
			try {
				if(result == null || !((SqliteRowReader)result).hasRow()) {
					String err = String.format("Failed to get TOC item for assignment ID %1$d (%2$s)",
								  ntoc,
								  anchorStr);
					throw new otEPubBuilderException(err);
				}
				OtString tocTitle = ((SqliteRowReader)result).readString(0);
				// The TOC title is bound as a parameter, so quotes in it need no escaping.
				if(db.executeStatement(String.format("UPDATE %1$s SET %2$s = ? WHERE id = %3$d", "template_assignments", 
											   "title", 
											   ntoc), 
											   ItemList.fromString(tocTitle.value)) == false) {
					String err = String.format("Failed to set title of assignment %1$d (%2$s) to %3$s",
								  ntoc,
								  anchorStr,
								  tocTitle.value);
					throw new otEPubBuilderException(err);
				}
			}
			finally {
				if(result != null) {
					result.Dispose();
				}
			}
		} 

		db.Close();
	}
}
