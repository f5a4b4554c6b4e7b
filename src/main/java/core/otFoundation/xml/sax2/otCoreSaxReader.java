/*
 * Turns a parse into calls on an ISaxReaderDelegate. StartParsing resets the state, takes the SAX
 * reader from the IoC graph (or an otJavaSaxReader when there is no graph) and calls Parse with
 * this object and the options; the public event methods are the callbacks for that reader. Start
 * tags push a new otXmlElement onto a stack of open elements. End tags take the matching element
 * back off that stack, so the delegate gets the same object for both tags. A cancel mutes tag,
 * text, CData and comment callbacks, but document start and end and parser errors still reach the
 * delegate.
 */
package core.otFoundation.xml.sax2;

import core.otFoundation.application.android.CoreObjectGraph;
import core.otFoundation.application.android.IoC;
import core.otFoundation.xml.sax2.java.otJavaSaxReader;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import java.util.ArrayList;

import unnamed.SeekableFile;
import unnamed.TypedMap;

/**
 * Event-based XML reader of the engine: the platform's ISaxReader (from the IoC graph) reads the
 * stream and reports raw events here; this class turns them into otXmlElement start and end tags
 * (the end tag hands back the element its start tag made) and passes them on to the delegate.
 */
public class otCoreSaxReader
{
	/**
	 * A DOCTYPE declaring the HTML 4 / XHTML 1 named character entities (nbsp, mdash, ...), written
	 * after the XML declaration in front of XHTML content so that the reader resolves them.
	 */
	public static final String XHtmlEntityDTD = "<!DOCTYPE html ["
			+ "<!ENTITY nbsp \"&#160;\"><!ENTITY iexcl \"&#161;\"><!ENTITY cent \"&#162;\"><!ENTITY pound \"&#163;\"><!ENTITY curren \"&#164;\"><!ENTITY yen \"&#165;\">"
			+ "<!ENTITY brvbar \"&#166;\"><!ENTITY sect \"&#167;\"><!ENTITY uml \"&#168;\"><!ENTITY copy \"&#169;\"><!ENTITY ordf \"&#170;\"><!ENTITY laquo \"&#171;\">"
			+ "<!ENTITY not \"&#172;\"><!ENTITY shy \"&#173;\"><!ENTITY reg \"&#174;\"><!ENTITY macr \"&#175;\"><!ENTITY deg \"&#176;\"><!ENTITY plusmn \"&#177;\">"
			+ "<!ENTITY sup2 \"&#178;\"><!ENTITY sup3 \"&#179;\"><!ENTITY acute \"&#180;\"><!ENTITY micro \"&#181;\"><!ENTITY para \"&#182;\"><!ENTITY middot \"&#183;\">"
			+ "<!ENTITY cedil \"&#184;\"><!ENTITY sup1 \"&#185;\"><!ENTITY ordm \"&#186;\"><!ENTITY raquo \"&#187;\"><!ENTITY frac14 \"&#188;\"><!ENTITY frac12 \"&#189;\">"
			+ "<!ENTITY frac34 \"&#190;\"><!ENTITY iquest \"&#191;\"><!ENTITY Agrave \"&#192;\"><!ENTITY Aacute \"&#193;\"><!ENTITY Acirc \"&#194;\"><!ENTITY Atilde \"&#195;\">"
			+ "<!ENTITY Auml \"&#196;\"><!ENTITY Aring \"&#197;\"><!ENTITY AElig \"&#198;\"><!ENTITY Ccedil \"&#199;\"><!ENTITY Egrave \"&#200;\"><!ENTITY Eacute \"&#201;\">"
			+ "<!ENTITY Ecirc \"&#202;\"><!ENTITY Euml \"&#203;\"><!ENTITY Igrave \"&#204;\"><!ENTITY Iacute \"&#205;\"><!ENTITY Icirc \"&#206;\"><!ENTITY Iuml \"&#207;\">"
			+ "<!ENTITY ETH \"&#208;\"><!ENTITY Ntilde \"&#209;\"><!ENTITY Ograve \"&#210;\"><!ENTITY Oacute \"&#211;\"><!ENTITY Ocirc \"&#212;\"><!ENTITY Otilde \"&#213;\">"
			+ "<!ENTITY Ouml \"&#214;\"><!ENTITY times \"&#215;\"><!ENTITY Oslash \"&#216;\"><!ENTITY Ugrave \"&#217;\"><!ENTITY Uacute \"&#218;\"><!ENTITY Ucirc \"&#219;\">"
			+ "<!ENTITY Uuml \"&#220;\"><!ENTITY Yacute \"&#221;\"><!ENTITY THORN \"&#222;\"><!ENTITY szlig \"&#223;\"><!ENTITY agrave \"&#224;\"><!ENTITY aacute \"&#225;\">"
			+ "<!ENTITY acirc \"&#226;\"><!ENTITY atilde \"&#227;\"><!ENTITY auml \"&#228;\"><!ENTITY aring \"&#229;\"><!ENTITY aelig \"&#230;\"><!ENTITY ccedil \"&#231;\">"
			+ "<!ENTITY egrave \"&#232;\"><!ENTITY eacute \"&#233;\"><!ENTITY ecirc \"&#234;\"><!ENTITY euml \"&#235;\"><!ENTITY igrave \"&#236;\"><!ENTITY iacute \"&#237;\">"
			+ "<!ENTITY icirc \"&#238;\"><!ENTITY iuml \"&#239;\"><!ENTITY eth \"&#240;\"><!ENTITY ntilde \"&#241;\"><!ENTITY ograve \"&#242;\"><!ENTITY oacute \"&#243;\">"
			+ "<!ENTITY ocirc \"&#244;\"><!ENTITY otilde \"&#245;\"><!ENTITY ouml \"&#246;\"><!ENTITY divide \"&#247;\"><!ENTITY oslash \"&#248;\"><!ENTITY ugrave \"&#249;\">"
			+ "<!ENTITY uacute \"&#250;\"><!ENTITY ucirc \"&#251;\"><!ENTITY uuml \"&#252;\"><!ENTITY yacute \"&#253;\"><!ENTITY thorn \"&#254;\"><!ENTITY yuml \"&#255;\">"
			+ "<!ENTITY OElig \"&#338;\"><!ENTITY oelig \"&#339;\"><!ENTITY Scaron \"&#352;\"><!ENTITY scaron \"&#353;\"><!ENTITY Yuml \"&#376;\"><!ENTITY fnof \"&#402;\">"
			+ "<!ENTITY circ \"&#710;\"><!ENTITY tilde \"&#732;\"><!ENTITY Alpha \"&#913;\"><!ENTITY Beta \"&#914;\"><!ENTITY Gamma \"&#915;\"><!ENTITY Delta \"&#916;\">"
			+ "<!ENTITY Epsilon \"&#917;\"><!ENTITY Zeta \"&#918;\"><!ENTITY Eta \"&#919;\"><!ENTITY Theta \"&#920;\"><!ENTITY Iota \"&#921;\"><!ENTITY Kappa \"&#922;\">"
			+ "<!ENTITY Lambda \"&#923;\"><!ENTITY Mu \"&#924;\"><!ENTITY Nu \"&#925;\"><!ENTITY Xi \"&#926;\"><!ENTITY Omicron \"&#927;\"><!ENTITY Pi \"&#928;\">"
			+ "<!ENTITY Rho \"&#929;\"><!ENTITY Sigma \"&#931;\"><!ENTITY Tau \"&#932;\"><!ENTITY Upsilon \"&#933;\"><!ENTITY Phi \"&#934;\"><!ENTITY Chi \"&#935;\">"
			+ "<!ENTITY Psi \"&#936;\"><!ENTITY Omega \"&#937;\"><!ENTITY alpha \"&#945;\"><!ENTITY beta \"&#946;\"><!ENTITY gamma \"&#947;\"><!ENTITY delta \"&#948;\">"
			+ "<!ENTITY epsilon \"&#949;\"><!ENTITY zeta \"&#950;\"><!ENTITY eta \"&#951;\"><!ENTITY theta \"&#952;\"><!ENTITY iota \"&#953;\"><!ENTITY kappa \"&#954;\">"
			+ "<!ENTITY lambda \"&#955;\"><!ENTITY mu \"&#956;\"><!ENTITY nu \"&#957;\"><!ENTITY xi \"&#958;\"><!ENTITY omicron \"&#959;\"><!ENTITY pi \"&#960;\">"
			+ "<!ENTITY rho \"&#961;\"><!ENTITY sigmaf \"&#962;\"><!ENTITY sigma \"&#963;\"><!ENTITY tau \"&#964;\"><!ENTITY upsilon \"&#965;\"><!ENTITY phi \"&#966;\">"
			+ "<!ENTITY chi \"&#967;\"><!ENTITY psi \"&#968;\"><!ENTITY omega \"&#969;\"><!ENTITY thetasym \"&#977;\"><!ENTITY upsih \"&#978;\"><!ENTITY piv \"&#982;\">"
			+ "<!ENTITY ensp \"&#8194;\"><!ENTITY emsp \"&#8195;\"><!ENTITY thinsp \"&#8201;\"><!ENTITY zwnj \"&#8204;\"><!ENTITY zwj \"&#8205;\"><!ENTITY lrm \"&#8206;\">"
			+ "<!ENTITY rlm \"&#8207;\"><!ENTITY ndash \"&#8211;\"><!ENTITY mdash \"&#8212;\"><!ENTITY lsquo \"&#8216;\"><!ENTITY rsquo \"&#8217;\"><!ENTITY sbquo \"&#8218;\">"
			+ "<!ENTITY ldquo \"&#8220;\"><!ENTITY rdquo \"&#8221;\"><!ENTITY bdquo \"&#8222;\"><!ENTITY dagger \"&#8224;\"><!ENTITY Dagger \"&#8225;\"><!ENTITY bull \"&#8226;\">"
			+ "<!ENTITY hellip \"&#8230;\"><!ENTITY permil \"&#8240;\"><!ENTITY prime \"&#8242;\"><!ENTITY Prime \"&#8243;\"><!ENTITY lsaquo \"&#8249;\"><!ENTITY rsaquo \"&#8250;\">"
			+ "<!ENTITY oline \"&#8254;\"><!ENTITY frasl \"&#8260;\"><!ENTITY euro \"&#8364;\"><!ENTITY image \"&#8465;\"><!ENTITY weierp \"&#8472;\"><!ENTITY real \"&#8476;\">"
			+ "<!ENTITY trade \"&#8482;\"><!ENTITY alefsym \"&#8501;\"><!ENTITY larr \"&#8592;\"><!ENTITY uarr \"&#8593;\"><!ENTITY rarr \"&#8594;\"><!ENTITY darr \"&#8595;\">"
			+ "<!ENTITY harr \"&#8596;\"><!ENTITY crarr \"&#8629;\"><!ENTITY lArr \"&#8656;\"><!ENTITY uArr \"&#8657;\"><!ENTITY rArr \"&#8658;\"><!ENTITY dArr \"&#8659;\">"
			+ "<!ENTITY hArr \"&#8660;\"><!ENTITY forall \"&#8704;\"><!ENTITY part \"&#8706;\"><!ENTITY exist \"&#8707;\"><!ENTITY empty \"&#8709;\"><!ENTITY nabla \"&#8711;\">"
			+ "<!ENTITY isin \"&#8712;\"><!ENTITY notin \"&#8713;\"><!ENTITY ni \"&#8715;\"><!ENTITY prod \"&#8719;\"><!ENTITY sum \"&#8721;\"><!ENTITY minus \"&#8722;\">"
			+ "<!ENTITY lowast \"&#8727;\"><!ENTITY radic \"&#8730;\"><!ENTITY prop \"&#8733;\"><!ENTITY infin \"&#8734;\"><!ENTITY ang \"&#8736;\"><!ENTITY and \"&#8743;\">"
			+ "<!ENTITY or \"&#8744;\"><!ENTITY cap \"&#8745;\"><!ENTITY cup \"&#8746;\"><!ENTITY int \"&#8747;\"><!ENTITY there4 \"&#8756;\"><!ENTITY sim \"&#8764;\">"
			+ "<!ENTITY cong \"&#8773;\"><!ENTITY asymp \"&#8776;\"><!ENTITY ne \"&#8800;\"><!ENTITY equiv \"&#8801;\"><!ENTITY le \"&#8804;\"><!ENTITY ge \"&#8805;\">"
			+ "<!ENTITY sub \"&#8834;\"><!ENTITY sup \"&#8835;\"><!ENTITY nsub \"&#8836;\"><!ENTITY sube \"&#8838;\"><!ENTITY supe \"&#8839;\"><!ENTITY oplus \"&#8853;\">"
			+ "<!ENTITY otimes \"&#8855;\"><!ENTITY perp \"&#8869;\"><!ENTITY sdot \"&#8901;\"><!ENTITY lceil \"&#8968;\"><!ENTITY rceil \"&#8969;\"><!ENTITY lfloor \"&#8970;\">"
			+ "<!ENTITY rfloor \"&#8971;\"><!ENTITY lang \"&#9001;\"><!ENTITY rang \"&#9002;\"><!ENTITY loz \"&#9674;\"><!ENTITY spades \"&#9824;\"><!ENTITY clubs \"&#9827;\">"
			+ "<!ENTITY hearts \"&#9829;\"><!ENTITY diams \"&#9830;\">"
			+ "]>";

	/**
	 * Handed unchanged to every Parse call; the no-argument constructor passes 0.
	 */
	private final int mOptions;
	/**
	 * Set only while StartParsing runs and null otherwise, so a CancelParsing outside a parse only
	 * sets the flag.
	 */
	private ISaxReader mReader;
	private ISaxReaderDelegate mDelegate;
	/**
	 * Elements whose start tag has been seen and whose end tag has not; the last entry is the
	 * innermost open element.
	 */
	private final ArrayList<otXmlElement> mOpenElements = new ArrayList<otXmlElement>();
	/**
	 * Cleared at the start of each parse, so a cancel never carries over into the next document.
	 */
	private boolean mCancelled;

	public otCoreSaxReader()
	{
		this(0);
	}

	public otCoreSaxReader(int options)
	{
		mOptions = options;
	}

	/**
	 * Reads the whole stream, reporting to delegate; returns when the document ends or parsing was
	 * cancelled.
	 */
	public void StartParsing(SeekableFile stream, ISaxReaderDelegate delegate)
	{
		// The delegate, cancel flag and open-element stack are reset before the reader starts.
		// Without this, a cancel or elements left open by an earlier parse that threw would affect
		// this one.
		mDelegate = delegate;
		mCancelled = false;
		mOpenElements.clear();
		CoreObjectGraph graph = IoC.Graph();
		// The graph's reader is used when a graph exists; with no graph, parsing falls back to the
		// Java reader.
		mReader = graph != null ? graph.getSaxReader() : new otJavaSaxReader();
		// Parse runs on the calling thread, so StartParsing returns only after it. The finally
		// block drops the reader and delegate even when Parse throws, and any event that arrives
		// later finds no delegate. The open-element stack is not cleared here but at the next
		// StartParsing.
		try {
			mReader.Parse(stream, this, mOptions);
		} finally {
			mReader = null;
			mDelegate = null;
		}
	}

	public void CancelParsing()
	{
		// The flag is set before the reader is told to stop, so any events it still delivers are
		// already muted.
		mCancelled = true;
		if (mReader != null) {
			mReader.CancelParsing();
		}
	}

	public void StartDocumentEvent()
	{
		if (mDelegate != null) {
			mDelegate.DidStartDocument(this);
		}
	}

	public void EndDocumentEvent()
	{
		if (mDelegate != null) {
			mDelegate.DidEndDocument(this);
		}
	}

	public void StartTagEvent(String name, TypedMap attributes)
	{
		// The element is built and pushed even after a cancel, so later end tags still find their
		// partners on the stack.
		otXmlElement element = new otXmlElement(name, attributes);
		mOpenElements.add(element);
		if (mDelegate != null && !mCancelled) {
			mDelegate.DidStartTag(this, element);
		}
	}

	public void EndTagEvent(String name)
	{
		// the element of the matching start tag, so the delegate sees the same object twice
		otXmlElement element = null;
		// Searches from the innermost element outward. With open elements [a, b, c], an end tag
		// "b" removes b and leaves [a, c]; with [x, x], an end tag "x" removes the second x.
		for (int i = mOpenElements.size() - 1; i >= 0; i--) {
			if (mOpenElements.get(i).GetName().equals(name)) {
				element = mOpenElements.remove(i);
				break;
			}
		}
		// An end tag with no open start tag of that name gets a new element made from the name
		// alone.
		if (element == null) {
			element = new otXmlElement(name);
		}
		// The delegate is skipped when it is null (before or after a parse) or after a cancel; the
		// stack is still updated above.
		if (mDelegate != null && !mCancelled) {
			mDelegate.DidEndTag(this, element);
		}
	}

	public void TextEvent(String text)
	{
		if (mDelegate != null && !mCancelled) {
			mDelegate.DidFindText(this, text);
		}
	}

	public void CDataEvent(String text)
	{
		if (mDelegate != null && !mCancelled) {
			mDelegate.DidFindCData(this, text);
		}
	}

	public void CommentEvent(String text)
	{
		if (mDelegate != null && !mCancelled) {
			mDelegate.DidFindComment(this, text);
		}
	}

	public void ErrorEvent(String message)
	{
		// Unlike the other content events, errors are passed on even after a cancel, as long as a
		// delegate is set.
		if (mDelegate != null) {
			mDelegate.ParserError(message);
		}
	}
}
