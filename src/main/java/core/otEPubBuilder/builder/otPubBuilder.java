package core.otEPubBuilder.builder;
import core.otEPubBuilder.docBuilder.BuildMessageLog;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;
import core.otFoundation.zip.otZipArchive;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import unnamed.MediaDescriptor;
import unnamed.AbstractFile;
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
import unnamed.DataStore2;
import unnamed.Publication;
import unnamed.ByteStore2;
import unnamed.OtString;
import unnamed.FileEntry2;
import unnamed.FileDirectory;

public class otPubBuilder extends ComparableObject
{



	/**
	 * Writes an EPUB folder tree into a per-product temporary folder and zips it next to that
	 * folder as "<folder>.epub". It returns the zip file. There is one xhtml file per entry in
	 * htmlFileContents, in list order. Reusing a productId reuses the same folder and zip name.
	 */
	static public DatabaseStore BuildEPubFromHTMLStrings(ElementList htmlFileContents, String bookTitle, long productId, boolean isBible)
	{
		DataStore2 tempFolder = AppServices.getAppData().GetTemporaryFolder();
		String folderName = OtString.format("otPubTest_%1$d", productId).value;
		FileDirectory tempDirectory = (FileDirectory) tempFolder;
		FileDirectory epubRoot = tempDirectory.getOrCreateDirectory(2, folderName);

		FileDirectory oebpsFolder = epubRoot.getOrCreateDirectory(1, "OEBPS");
		FileDirectory metaInfFolder = epubRoot.getOrCreateDirectory(1, "META-INF");

		// This flag is set from the content, when any file mentions data-strongs. It is separate
		// from the isBible argument, and only this flag adds the dictionary meta below.
		boolean isBibleEpub = false;
		for (OtString htmlString : (ArrayList<OtString>) htmlFileContents.items)
			if (FormatUtils.indexOfIgnoreCase(0, htmlString.value, "data-strongs") > 0)
				isBibleEpub= true;

		// mimetype
		FileEntry2 aFile = epubRoot.openFile(1, "mimetype");
		AbstractFile stream = AbstractFile.CreateInstance();
		try
		{
			stream.Open(aFile, 1);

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
			contentDotOpf.appendString("" +
					"<package  version=\"2.0\" unique-identifier=\"ot_BookID\" xmlns=\"http://www.idpf.org/2007/opf\">\n" +
					"                             <metadata  xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n" +
					"                             <meta  name=\"pdb2epub version\" content=\"1.0\" />\n");

			if (isBible)
				contentDotOpf.appendString("<dc:resourceType>Bible</dc:resourceType>");

			if (isBibleEpub)
				contentDotOpf.appendString("<meta refines=\"#ot_BookID\" property=\"ot:strongsDictionaryId\">21247</meta>");

			contentDotOpf.appendFormat("<dc:identifier  id=\"ot_BookID\" opf:scheme=\"productid\">urn:ot_productid:%1$d</dc:identifier>\n" +
					"                             <dc:identifier  opf:scheme=\"ot_productid\">urn:ot_productid:%2$d</dc:identifier>\n",
					productId,
					productId);

			contentDotOpf.appendFormat("<dc:title>%1$s</dc:title>\n" +
					"</metadata>\n" +
					"<manifest>\n",
					bookTitle);

			// Manifest ids and hrefs must match the names written in the loop below, file0.xhtml,
			// file1.xhtml and so on, indexed in the same order as htmlFileContents.
			for (int i = 0; i < htmlFileContents.items.size(); i++)
				contentDotOpf.appendOTString(OtString.format(
						"<item  href=\"file%1$d.xhtml\" id=\"file%2$d.xhtml\" media-type=\"application/xhtml+xml\" />\n",
						i,
						i));

			contentDotOpf.appendString("</manifest>\n <spine  toc=\"ncx\">\n");

			// The spine lists every file in list order, which sets the reading order. Each idref
			// must match a manifest id above.
			for (int i = 0; i < htmlFileContents.items.size(); i++)
				contentDotOpf.appendOTString(OtString.format("<itemref  idref=\"file%1$d.xhtml\" spineid=\"main\" />\n", i));

			contentDotOpf.appendString("</spine>\n</package>");

			stream.otWriteStringAsUTF8(new OtString(contentDotOpf));
		} finally
		{
			if (stream != null)
				stream.Dispose();
		}

		for (int i = 0; i < htmlFileContents.items.size(); i++)
		{
			OtString fileContents = (OtString) htmlFileContents.getItem(i);
			aFile = oebpsFolder.openFile(1, String.format("file%1$d.xhtml", i));
			stream = AbstractFile.CreateInstance();
			try
			{
				stream.Open(aFile, 1);

				// The XML prolog and the XHTML entity DTD come before the content, so named
				// entities in the HTML can be resolved when the file is parsed.
				stream.otWriteStringAsUTF8(OtString.joinVarargs("\n", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
						otCoreSaxReader.XHtmlEntityDTD));

				// A fragment with no body tag is wrapped in a minimal html/head/body shell.
				// Content that already has a body is written unchanged.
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
		// The archive sits beside epubRoot, not inside it, so the folder being zipped does not
		// contain its own output.
		otZipArchive theZipArchive = otZipArchive.CreateInstance(tempDirectory, epubFileName, 2);
		theZipArchive.ZipContentsOfFolder(epubRoot);
		DatabaseStore result = tempDirectory.getFile(epubFileName);
		epubRoot.close();
		return result;
	}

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

	/**
	 * Uses a fresh id from LongValue.nextId(), so each call gets its own temporary folder and
	 * output names.
	 */
	static public Book BuildHTMLIntoOTPub(String htmlString, boolean encrypt)
	{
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
	 * Wraps a single HTML string as a one-file EPUB, builds the Book from it and then closes the
	 * intermediate EPUB file.
	 */
	static public Book BuildHTMLIntoOTPub(String htmlString, String bookTitle, long productId, boolean isBible, boolean encrypt, otEPubBuilderDelegate delegate)
	{
		ElementList htmlFiles = new ElementList();
		htmlFiles.add(new OtString(htmlString));
		DatabaseStore epub = BuildEPubFromHTMLStrings(htmlFiles, bookTitle, productId, isBible);
		Book b = BuildOTPub(epub, encrypt, delegate);
		epub.close();
		return b;
	}

	private OtString mCurrentEpubName;
	private boolean mEncryptFile;
	private int mMinOtPubApiVersion;
	private BuildMessageLog mDocBuilderBuildMessageLog = null;
	private TypedMap mNewItemsToAddToManifest = new TypedMap(MediaDescriptor.class);
	private otEPubBuilderDelegate mDelegate = null;

	/**
	 * Converts the given EPUB into an .otpub in the same folder. It then opens the Book from the
	 * "<name>_otpub" directory that sits beside the EPUB. When isEncrypted is set, it is passed
	 * for both encryption arguments.
	 */
	static public Book BuildOTPub(DatabaseStore epub, boolean isEncrypted, otEPubBuilderDelegate delegate)
	{
		DataStore2 parentFolder = epub.getParentFolder();

		MutableText aName = new MutableText(epub.GetName());
		int pos = aName.lastIndexOfChar('.');
		// This cuts from the last '.' to the end and appends ".otpub", so "otPubTest_7.epub"
		// becomes "otPubTest_7.otpub". The name is expected to contain a dot.
		aName.deleteRange(pos, aName.buffer.length() - pos);
		aName.appendString(".otpub");

		// collection ID
		MutableText idText = new MutableText("123456789ABCDEF123456789ABCDEF12");
		ByteStore2 collectionID = ByteStore2.fromHexString(idText);

		otPubBuilder theBuilder = new otPubBuilder();
		theBuilder.SetDelegate(delegate);
		theBuilder.BuildMelvoVioEPubFile(epub, parentFolder, aName.buffer.toString(), isEncrypted, isEncrypted, collectionID);

		MutableText newName = new MutableText();
		newName.replaceWith(epub.GetName());
		// This drops the last five characters, which is the length of ".epub". For example,
		// "otPubTest_7.epub" becomes "otPubTest_7_otpub". It assumes the input name ends in a
		// five-character extension.
		newName.keepSubstring(0, newName.buffer.length() - 5);
		newName.appendString("_otpub");

		DataStore2 documentsFolder = epub.getParentFolder();
		FileDirectory folder = ((FileDirectory) documentsFolder).getOrCreateDirectory(3, newName.buffer.toString());
		return Book.create(folder);
	}

	static public String FindImageSource(otXmlElement sourceElement)
	{
		String result = null;
		otXmlElement imageElement = otXmlElement.GetFirstChildWithName(sourceElement, "img");
		if (imageElement != null)
			result = imageElement.GetAttr("src");
		return result;
	}

	static public String FindVideoSource(otXmlElement sourceElement)
	{
		String result = null;
		otXmlElement videoElement = otXmlElement.GetFirstChildWithName(sourceElement, "video");
		// The src on the video element wins. The first source child is consulted only when the
		// video has no src.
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

	static public String FindVideoPreviewImageSource(otXmlElement sourceElement)
	{
		String result = null;
		otXmlElement videoElement = otXmlElement.GetFirstChildWithName(sourceElement, "video");
		if (videoElement != null)
			result = videoElement.GetAttr("poster");
		return result;
	}

	/**
	 * This covers the tags treated as starting at the left margin. It includes br and body, which
	 * IsBlockElement does not.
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
	 * Word breaks are a superset of blocks. They add list and table parts, and any element
	 * carrying a data-verse attribute.
	 */
	static public boolean IsWordBreakElement(otXmlElement element)
	{
		return IsBlockElement(element) || element.IsTagNamed("dl") || element.IsTagNamed("dd") || element.IsTagNamed("dt") ||
				element.IsTagNamed("table") || element.IsTagNamed("td") || element.IsTagNamed("tr") || element.IsTagNamed("th") ||
				((element.GetAttr("data-verse") != null));
	}

	/**
	 * Splits on commas and parses each piece as a VerseRange. One bad piece throws, so a partial
	 * list is never returned. The result keeps the input order.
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
	 * Collects the verse range of every a element that has a data-vlink attribute, in the order
	 * found. Links without the attribute are skipped, and an unparseable value throws.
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
	 * The checks run in order. A data-block_id attribute always makes a block. Otherwise, any ol,
	 * figure or table ancestor, or an ancestor with a right-sidebar or left-sidebar class, rules
	 * it out. After that, the tag name decides.
	 */
	static public boolean IsBlockElement(otXmlElement e)
	{
		/* check data-block_id */
		if (e.GetAttr("data-block_id") != null)
			return true;

		/* nothing inside a list, figure, table or sidebar is a block */
		otXmlElement p = e.GetParent();
		// The walk covers every ancestor up to the root, not just the direct parent.
		while (p != null)
		{
			if (p.IsTagNamed("ol") || p.IsTagNamed("figure") || p.IsTagNamed("table"))
				return false;
			String clas = p.GetAttr("class");
			OtString clas2 = new OtString(clas);
			// A missing class attribute gives an empty string here, so the split is skipped.
			if (clas2.value.length() > 0)
			{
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

		// A dl counts as a block only when its class is "interlinear", ignoring case. Any other dl
		// falls through to false.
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
		int pos = anchor.indexOfChar('#', 0);
		// The file part is kept only when '#' appears after the first character. For example,
		// "ch1.xhtml#v3" gives "ch1.xhtml". A bare "#v3" is looked up whole.
		String anchorDocument = (pos > 0 ? anchor.substring(0, pos) : anchor).value;
		TreeNode doc = book.getSpineContent(anchorDocument);
		return doc;
	}

	static public final int BLOCK_WORD_THRESHHOLD = 50;

	static public final String INDEX_FILES_PATH = "OEBPS/indexes/";
	static private final String SEARCH_INDEX_MANIFEST_ID_PREFIX = "otIndex_searchindex_";


	// SQL expression that maps the special spine indexes to fractional keys so they sort into place
	static public String ForceCanonicalBookSort()
	{
			// Each special value is swapped for a fractional key so it sorts beside the normal
			// numbers. For example, 220 becomes 0.1 and sorts before book 1, and 231 becomes 39.91
			// and sorts after 39 but before 40. All other values sort as themselves.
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

	static public String ForceCanonicalChapterSort()
	{
		// This is the chapter counterpart of ForceCanonicalBookSort. Its three special values map
		// to 0.1, 0.2 and 0.3, so they sort ahead of chapter 1.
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
}
