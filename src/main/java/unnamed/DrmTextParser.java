/*
 * Turns the text of a DRM-marked XML document into listener events and resolves numbered string
 * references against a dictionary file. parse picks the DictionaryLoader, either from a component
 * book when the source has a parent book or from the source itself, stores it in font, then hands
 * off to the base parser. The tag callbacks pass start and end elements to the listener.
 * DidFindText tokenizes each text chunk into whitespace runs, punctuation runs and |#...#| tokens,
 * and looks each token's id up through the loader's cache, range list, jump table and stream under
 * the loader's lock. Any character outside the accepted sets ends the parse through fail, which
 * throws otException.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.exception.otException;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;

/**
 * Every callback casts this.delegate to XmlParserListener, so a delegate of another type makes the
 * first callback throw ClassCastException.
 */
public final class DrmTextParser extends BaseXmlParser {
    /**
     * Dictionary used to resolve string ids. parse replaces it before each call to the base parse.
     * When it is null, every id token resolves to a null text, but the listener calls for the
     * token are still made with that null.
     */
    public DictionaryLoader font;

    /**
     * Both arguments go straight to the base class. fail later reads this.productId for its
     * message, and parse reads this.source to choose the dictionary.
     */
    public DrmTextParser(long productId, Book source) {
        super(productId, source);
    }

    /**
     * Forwards each end tag to the listener without calling the base handler first. DidStartTag,
     * by contrast, runs the base handler before notifying the listener.
     */
    @Override
    public final void DidEndTag(otCoreSaxReader reader, otXmlElement node) {
        ((XmlParserListener) this.delegate).onEndElement(this, node);
    }

    /**
     * Scans one chunk char by char as a state machine. All state is local, so nothing carries over
     * to the next call: a token split across two calls is not resumed, and the second half starts
     * again in state 0. Whitespace runs go to onNodeName and punctuation runs to onNodeText.
     * Tokens go to onNodeEnd, onElementText and onNodeStart, in a mix chosen by the '@'
     * count.
     */
    @Override
    public final void DidFindText(otCoreSaxReader reader, String string) {
        // Example trace of the chunk " |#@A#| ,": the space opens a whitespace run at 0. The '|'
        // sends onNodeName(" ") and enters state 3. '#' gives state 4, '@' gives state 6 with
        // spacing 1, 'A' sets stringId 1 and enters state 5, '#' gives state 7, and '|' resolves
        // id 1 and calls onNodeEnd then onElementText. The space at 7 opens a run, the comma sends
        // onNodeName(" ") and opens a punctuation run, and the end of the chunk flushes
        // onNodeText(",").
        int length = string.length();
        // 0: between runs, 1: whitespace run, 2: punctuation run, 3: after '|', 4: after "|#",
        // 5: reading a string id, 6: counting '@' markers, 7: expecting the closing '|'
        int state = 0;
        // Index of the character being examined. Every branch that does not fail leaves through
        // one of the labels inside advance and reaches the single increment at the bottom, so each
        // character is visited at most once.
        int pos = 0;
        // Where the current whitespace or punctuation run began. When state 3 or 4 folds a
        // rejected '|' or "|#" into a punctuation run, it moves start back one or two places so
        // that the marker appears in the text sent to onNodeText.
        int start = 0;
        // Id of the token being read. Only the token paths from state 4 onward set or use it, and
        // the first id character or the first '@' assigns it afresh.
        int stringId = 0;
        // Number of '@' markers read in state 6. A '#' met directly in that state lowers it by
        // one. A token whose id starts right after "|#" sets it to 0. State 7 reads it to choose
        // which listener calls to make.
        int spacing = 0;
        boolean cancelled;
        while (true) {
            // The field is re-read before every character, so a cancel set elsewhere stops the
            // scan at the next character. The local copy then tells the code after the loop to
            // skip the final flush.
            cancelled = this.cancelled;
            // On an empty chunk the body never runs and the state stays 0, so the listener
            // receives nothing.
            if (cancelled || pos >= length) {
                break;
            }
            // charAt yields UTF-16 code units. A character outside the Basic Multilingual Plane
            // therefore arrives as two surrogate halves. No surrogate value is in any accepted
            // set, so such a character reaches fail on its first half.
            int ch = string.charAt(pos);
            // The labels are nested so that breaking out of an inner block runs the code written
            // after it. beginStringId enters state 5, and a plain break from the state switch
            // enters state 7. beginBar enters state 3 with start at the '|'. beginPunctuation and
            // beginWhitespace open a run of that kind at pos. advance only moves on to the next
            // character.
            advance: {
                beginWhitespace: {
                    beginPunctuation: {
                        beginBar: {
                            beginStringId: {
                                // Each case keeps its state, sets the next state itself, or emits
                                // the finished run and then leaves through a label that enters the
                                // next state.
                                switch (state) {
                                    // Between runs the character decides what starts: a whitespace
                                    // run, a '|' that may open a token, or a punctuation run.
                                    // ASCII letters, digits and the backquote are in none of these
                                    // sets, so they may appear only inside a token; anywhere else
                                    // they reach fail.
                                    case 0:
                                        switch (ch) {
                                            // The same whitespace list is repeated in states 1 to
                                            // 4. Editing one copy alone would make a character
                                            // count as whitespace in some states and fail in
                                            // others.
                                            case 9: case 10: case 11: case 12: case 13: case 32: case 133: case 160: case 5760:
                                            case 8192: case 8193: case 8194: case 8195: case 8196: case 8197: case 8198: case 8199:
                                            case 8200: case 8201: case 8202: case 8203: case 8232: case 8233: case 8239: case 8287:
                                            case 12288: case 65279:
                                                break beginWhitespace;
                                            // A '|' seen between runs sets state 3 directly and
                                            // leaves start untouched. State 3 and state 4
                                            // recompute the bar's position from pos when they need
                                            // it.
                                            case 124:
                                                state = 3;
                                                break advance;
                                            // The punctuation set, also repeated in later states.
                                            // In state 3 it leaves out '#' and adds '|'. In state
                                            // 4 it leaves out '#', '@' and '|', plus '[' through
                                            // '`' and '{', which there count as id characters.
                                            case 161: case 182: case 183: case 1417: case 1418: case 1523: case 1524:
                                            case 1545: case 1546: case 1548: case 1549: case 1566: case 1567:
                                            case 2404: case 2405: case 3674: case 3675:
                                            case 33: case 34: case 35: case 36: case 37: case 38: case 39: case 40:
                                            case 41: case 42: case 43: case 44: case 45: case 46: case 47:
                                            case 167: case 171: case 177: case 187: case 191: case 894: case 903:
                                            case 1470: case 1472: case 1475: case 1478: case 1563: case 1748: case 2142:
                                            case 2416: case 2800: case 3572: case 3663:
                                            case 3844: case 3845: case 3846: case 3847: case 3848: case 3849: case 3850:
                                            case 3851: case 3852: case 3853: case 3854: case 3855: case 3856: case 3857:
                                            case 3858: case 3860: case 3898: case 3899: case 3900: case 3901: case 3973:
                                            case 4048: case 4049: case 4050: case 4051: case 4052: case 4057: case 4058:
                                            case 4170: case 4171: case 4172: case 4173: case 4174: case 4175: case 4347:
                                            case 4960: case 4961: case 4962: case 4963: case 4964: case 4965: case 4966:
                                            case 4967: case 4968: case 5120: case 5741: case 5742: case 5787: case 5788:
                                            case 5867: case 5868: case 5869: case 5941: case 5942:
                                            case 6100: case 6101: case 6102: case 6104: case 6105: case 6106:
                                            case 6144: case 6145: case 6146: case 6147: case 6148: case 6149: case 6150:
                                            case 6151: case 6152: case 6153: case 6154: case 6468: case 6469: case 6686: case 6687:
                                            case 6816: case 6817: case 6818: case 6819: case 6820: case 6821: case 6822:
                                            case 6824: case 6825: case 6826: case 6827: case 6828: case 6829:
                                            case 7002: case 7003: case 7004: case 7005: case 7006: case 7007: case 7008:
                                            case 7164: case 7165: case 7166: case 7167:
                                            case 7227: case 7228: case 7229: case 7230: case 7231: case 7294: case 7295:
                                            case 7360: case 7361: case 7362: case 7363: case 7364: case 7365: case 7366: case 7367:
                                            case 7379:
                                            case 8208: case 8209: case 8210: case 8211: case 8212: case 8213: case 8214: case 8215:
                                            case 8216: case 8217: case 8218: case 8219: case 8220: case 8221: case 8222: case 8223:
                                            case 8224: case 8225: case 8226: case 8227: case 8228: case 8229: case 8230: case 8231:
                                            case 8240: case 8241: case 8242: case 8243: case 8244: case 8245: case 8246: case 8247:
                                            case 8248: case 8249: case 8250: case 8251: case 8252: case 8253: case 8254: case 8255:
                                            case 8256: case 8257: case 8258: case 8259:
                                            case 8261: case 8262: case 8263: case 8264: case 8265: case 8266: case 8267: case 8268:
                                            case 8269: case 8270: case 8271: case 8272: case 8273:
                                            case 8275: case 8276: case 8277: case 8278: case 8279: case 8280: case 8281: case 8282:
                                            case 8283: case 8284: case 8285: case 8286:
                                            case 8317: case 8318: case 8333: case 8334: case 9001: case 9002:
                                            case 10088: case 10089: case 10090: case 10091: case 10092: case 10093: case 10094:
                                            case 10095: case 10096: case 10097: case 10098: case 10099: case 10100: case 10101:
                                            case 10181: case 10182:
                                            case 10214: case 10215: case 10216: case 10217: case 10218: case 10219: case 10220:
                                            case 10221: case 10222: case 10223:
                                            case 10627: case 10628: case 10629: case 10630: case 10631: case 10632: case 10633:
                                            case 10634: case 10635: case 10636: case 10637: case 10638: case 10639: case 10640:
                                            case 10641: case 10642: case 10643: case 10644: case 10645: case 10646: case 10647:
                                            case 10648:
                                            case 10712: case 10713: case 10714: case 10715: case 10748: case 10749:
                                            case 11513: case 11514: case 11515: case 11516: case 11518: case 11519: case 11632:
                                            case 11776: case 11777: case 11778: case 11779: case 11780: case 11781: case 11782: case 11783:
                                            case 11784: case 11785: case 11786: case 11787: case 11788: case 11789: case 11790: case 11791:
                                            case 11792: case 11793: case 11794: case 11795: case 11796: case 11797: case 11798: case 11799:
                                            case 11800: case 11801: case 11802: case 11803: case 11804: case 11805: case 11806: case 11807:
                                            case 11808: case 11809: case 11810: case 11811: case 11812: case 11813: case 11814: case 11815:
                                            case 11816: case 11817: case 11818: case 11819: case 11820: case 11821: case 11822:
                                            case 11824: case 11825: case 11826: case 11827: case 11828: case 11829: case 11830: case 11831:
                                            case 11832: case 11833: case 11834: case 11835:
                                            case 12289: case 12290: case 12291:
                                            case 12296: case 12297: case 12298: case 12299: case 12300: case 12301: case 12302: case 12303:
                                            case 12304: case 12305:
                                            case 12308: case 12309: case 12310: case 12311: case 12312: case 12313: case 12314: case 12315:
                                            case 12316: case 12317: case 12318: case 12319:
                                            case 12336: case 12349: case 12448: case 12539:
                                            case 42238: case 42239: case 42509: case 42510: case 42511: case 42611: case 42622:
                                            case 42738: case 42739: case 42740: case 42741: case 42742: case 42743:
                                            case 43124: case 43125: case 43126: case 43127:
                                            case 43214: case 43215: case 43256: case 43257: case 43258: case 43310: case 43311: case 43359:
                                            case 43457: case 43458: case 43459: case 43460: case 43461: case 43462: case 43463:
                                            case 43464: case 43465: case 43466: case 43467: case 43468: case 43469:
                                            case 43486: case 43487: case 43612: case 43613: case 43614: case 43615:
                                            case 43742: case 43743: case 43760: case 43761: case 44011: case 64830: case 64831:
                                            case 65040: case 65041: case 65042: case 65043: case 65044: case 65045: case 65046:
                                            case 65047: case 65048: case 65049:
                                            case 65072: case 65073: case 65074: case 65075: case 65076: case 65077: case 65078: case 65079:
                                            case 65080: case 65081: case 65082: case 65083: case 65084: case 65085: case 65086: case 65087:
                                            case 65088: case 65089: case 65090: case 65091: case 65092: case 65093: case 65094: case 65095:
                                            case 65096: case 65097: case 65098: case 65099: case 65100: case 65101: case 65102: case 65103:
                                            case 65104: case 65105: case 65106:
                                            case 65108: case 65109: case 65110: case 65111: case 65112: case 65113: case 65114: case 65115:
                                            case 65116: case 65117: case 65118: case 65119: case 65120: case 65121:
                                            case 65123: case 65128: case 65130: case 65131:
                                            case 65281: case 65282: case 65283: case 65285: case 65286: case 65287: case 65288:
                                            case 65289: case 65290: case 65292: case 65293: case 65294: case 65295:
                                            case 65306: case 65307: case 65311: case 65312: case 65339: case 65340: case 65341:
                                            case 65343: case 65371: case 65373: case 65375: case 65376: case 65377: case 65378:
                                            case 65379: case 65380: case 65381:
                                            case 65792: case 65793: case 65794: case 66463: case 66512: case 67671: case 67871: case 67903:
                                            case 68176: case 68177: case 68178: case 68179: case 68180: case 68181: case 68182:
                                            case 68183: case 68184: case 68223:
                                            case 68409: case 68410: case 68411: case 68412: case 68413: case 68414: case 68415:
                                            case 69703: case 69704: case 69705: case 69706: case 69707: case 69708: case 69709:
                                            case 69819: case 69820: case 69822: case 69823: case 69824: case 69825:
                                            case 69952: case 69953: case 69954: case 69955:
                                            case 70085: case 70086: case 70087: case 70088:
                                            case 74864: case 74865: case 74866: case 74867:
                                            case 58: case 59: case 60: case 61: case 62: case 63: case 64:
                                            case 91: case 92: case 93: case 94: case 95: case 123: case 125: case 126:
                                            case 1370: case 1371: case 1372: case 1373: case 1374: case 1375:
                                            case 1642: case 1643: case 1644: case 1645:
                                            case 1792: case 1793: case 1794: case 1795: case 1796: case 1797: case 1798:
                                            case 1799: case 1800: case 1801: case 1802: case 1803: case 1804: case 1805:
                                            case 2039: case 2040: case 2041:
                                            case 2096: case 2097: case 2098: case 2099: case 2100: case 2101: case 2102: case 2103:
                                            case 2104: case 2105: case 2106: case 2107: case 2108: case 2109: case 2110:
                                                break beginPunctuation;
                                            default:
                                                // fail always throws otException carrying this
                                                // message, the offending character and the chunk.
                                                // The number in the message tells which state
                                                // rejected the character: (1) is state 0.
                                                fail("Unexpected character in a DRM string (1)", (char) ch, string);
                                                // Not reached, because fail has already thrown.
                                                throw null;
                                        }
                                    // A whitespace run ends at '|' or at punctuation, and its text
                                    // from start to pos goes to onNodeName before the next state
                                    // begins. The run began at a whitespace character, so it is
                                    // never empty.
                                    case 1:
                                        switch (ch) {
                                            case 9: case 10: case 11: case 12: case 13: case 32: case 133: case 160: case 5760:
                                            case 8192: case 8193: case 8194: case 8195: case 8196: case 8197: case 8198: case 8199:
                                            case 8200: case 8201: case 8202: case 8203: case 8232: case 8233: case 8239: case 8287:
                                            case 12288: case 65279:
                                                break advance;
                                            case 124:
                                                ((XmlParserListener) this.delegate).onNodeName(this, string.substring(start, pos));
                                                // beginBar records the bar's position and enters
                                                // state 3. If the bar later turns out not to open a
                                                // token, states 3 and 4 fold it back into a
                                                // punctuation run.
                                                break beginBar;
                                            case 161: case 182: case 183: case 1417: case 1418: case 1523: case 1524:
                                            case 1545: case 1546: case 1548: case 1549: case 1566: case 1567:
                                            case 2404: case 2405: case 3674: case 3675:
                                            case 33: case 34: case 35: case 36: case 37: case 38: case 39: case 40:
                                            case 41: case 42: case 43: case 44: case 45: case 46: case 47:
                                            case 167: case 171: case 177: case 187: case 191: case 894: case 903:
                                            case 1470: case 1472: case 1475: case 1478: case 1563: case 1748: case 2142:
                                            case 2416: case 2800: case 3572: case 3663:
                                            case 3844: case 3845: case 3846: case 3847: case 3848: case 3849: case 3850:
                                            case 3851: case 3852: case 3853: case 3854: case 3855: case 3856: case 3857:
                                            case 3858: case 3860: case 3898: case 3899: case 3900: case 3901: case 3973:
                                            case 4048: case 4049: case 4050: case 4051: case 4052: case 4057: case 4058:
                                            case 4170: case 4171: case 4172: case 4173: case 4174: case 4175: case 4347:
                                            case 4960: case 4961: case 4962: case 4963: case 4964: case 4965: case 4966:
                                            case 4967: case 4968: case 5120: case 5741: case 5742: case 5787: case 5788:
                                            case 5867: case 5868: case 5869: case 5941: case 5942:
                                            case 6100: case 6101: case 6102: case 6104: case 6105: case 6106:
                                            case 6144: case 6145: case 6146: case 6147: case 6148: case 6149: case 6150:
                                            case 6151: case 6152: case 6153: case 6154: case 6468: case 6469: case 6686: case 6687:
                                            case 6816: case 6817: case 6818: case 6819: case 6820: case 6821: case 6822:
                                            case 6824: case 6825: case 6826: case 6827: case 6828: case 6829:
                                            case 7002: case 7003: case 7004: case 7005: case 7006: case 7007: case 7008:
                                            case 7164: case 7165: case 7166: case 7167:
                                            case 7227: case 7228: case 7229: case 7230: case 7231: case 7294: case 7295:
                                            case 7360: case 7361: case 7362: case 7363: case 7364: case 7365: case 7366: case 7367:
                                            case 7379:
                                            case 8208: case 8209: case 8210: case 8211: case 8212: case 8213: case 8214: case 8215:
                                            case 8216: case 8217: case 8218: case 8219: case 8220: case 8221: case 8222: case 8223:
                                            case 8224: case 8225: case 8226: case 8227: case 8228: case 8229: case 8230: case 8231:
                                            case 8240: case 8241: case 8242: case 8243: case 8244: case 8245: case 8246: case 8247:
                                            case 8248: case 8249: case 8250: case 8251: case 8252: case 8253: case 8254: case 8255:
                                            case 8256: case 8257: case 8258: case 8259:
                                            case 8261: case 8262: case 8263: case 8264: case 8265: case 8266: case 8267: case 8268:
                                            case 8269: case 8270: case 8271: case 8272: case 8273:
                                            case 8275: case 8276: case 8277: case 8278: case 8279: case 8280: case 8281: case 8282:
                                            case 8283: case 8284: case 8285: case 8286:
                                            case 8317: case 8318: case 8333: case 8334: case 9001: case 9002:
                                            case 10088: case 10089: case 10090: case 10091: case 10092: case 10093: case 10094:
                                            case 10095: case 10096: case 10097: case 10098: case 10099: case 10100: case 10101:
                                            case 10181: case 10182:
                                            case 10214: case 10215: case 10216: case 10217: case 10218: case 10219: case 10220:
                                            case 10221: case 10222: case 10223:
                                            case 10627: case 10628: case 10629: case 10630: case 10631: case 10632: case 10633:
                                            case 10634: case 10635: case 10636: case 10637: case 10638: case 10639: case 10640:
                                            case 10641: case 10642: case 10643: case 10644: case 10645: case 10646: case 10647:
                                            case 10648:
                                            case 10712: case 10713: case 10714: case 10715: case 10748: case 10749:
                                            case 11513: case 11514: case 11515: case 11516: case 11518: case 11519: case 11632:
                                            case 11776: case 11777: case 11778: case 11779: case 11780: case 11781: case 11782: case 11783:
                                            case 11784: case 11785: case 11786: case 11787: case 11788: case 11789: case 11790: case 11791:
                                            case 11792: case 11793: case 11794: case 11795: case 11796: case 11797: case 11798: case 11799:
                                            case 11800: case 11801: case 11802: case 11803: case 11804: case 11805: case 11806: case 11807:
                                            case 11808: case 11809: case 11810: case 11811: case 11812: case 11813: case 11814: case 11815:
                                            case 11816: case 11817: case 11818: case 11819: case 11820: case 11821: case 11822:
                                            case 11824: case 11825: case 11826: case 11827: case 11828: case 11829: case 11830: case 11831:
                                            case 11832: case 11833: case 11834: case 11835:
                                            case 12289: case 12290: case 12291:
                                            case 12296: case 12297: case 12298: case 12299: case 12300: case 12301: case 12302: case 12303:
                                            case 12304: case 12305:
                                            case 12308: case 12309: case 12310: case 12311: case 12312: case 12313: case 12314: case 12315:
                                            case 12316: case 12317: case 12318: case 12319:
                                            case 12336: case 12349: case 12448: case 12539:
                                            case 42238: case 42239: case 42509: case 42510: case 42511: case 42611: case 42622:
                                            case 42738: case 42739: case 42740: case 42741: case 42742: case 42743:
                                            case 43124: case 43125: case 43126: case 43127:
                                            case 43214: case 43215: case 43256: case 43257: case 43258: case 43310: case 43311: case 43359:
                                            case 43457: case 43458: case 43459: case 43460: case 43461: case 43462: case 43463:
                                            case 43464: case 43465: case 43466: case 43467: case 43468: case 43469:
                                            case 43486: case 43487: case 43612: case 43613: case 43614: case 43615:
                                            case 43742: case 43743: case 43760: case 43761: case 44011: case 64830: case 64831:
                                            case 65040: case 65041: case 65042: case 65043: case 65044: case 65045: case 65046:
                                            case 65047: case 65048: case 65049:
                                            case 65072: case 65073: case 65074: case 65075: case 65076: case 65077: case 65078: case 65079:
                                            case 65080: case 65081: case 65082: case 65083: case 65084: case 65085: case 65086: case 65087:
                                            case 65088: case 65089: case 65090: case 65091: case 65092: case 65093: case 65094: case 65095:
                                            case 65096: case 65097: case 65098: case 65099: case 65100: case 65101: case 65102: case 65103:
                                            case 65104: case 65105: case 65106:
                                            case 65108: case 65109: case 65110: case 65111: case 65112: case 65113: case 65114: case 65115:
                                            case 65116: case 65117: case 65118: case 65119: case 65120: case 65121:
                                            case 65123: case 65128: case 65130: case 65131:
                                            case 65281: case 65282: case 65283: case 65285: case 65286: case 65287: case 65288:
                                            case 65289: case 65290: case 65292: case 65293: case 65294: case 65295:
                                            case 65306: case 65307: case 65311: case 65312: case 65339: case 65340: case 65341:
                                            case 65343: case 65371: case 65373: case 65375: case 65376: case 65377: case 65378:
                                            case 65379: case 65380: case 65381:
                                            case 65792: case 65793: case 65794: case 66463: case 66512: case 67671: case 67871: case 67903:
                                            case 68176: case 68177: case 68178: case 68179: case 68180: case 68181: case 68182:
                                            case 68183: case 68184: case 68223:
                                            case 68409: case 68410: case 68411: case 68412: case 68413: case 68414: case 68415:
                                            case 69703: case 69704: case 69705: case 69706: case 69707: case 69708: case 69709:
                                            case 69819: case 69820: case 69822: case 69823: case 69824: case 69825:
                                            case 69952: case 69953: case 69954: case 69955:
                                            case 70085: case 70086: case 70087: case 70088:
                                            case 74864: case 74865: case 74866: case 74867:
                                            case 58: case 59: case 60: case 61: case 62: case 63: case 64:
                                            case 91: case 92: case 93: case 94: case 95: case 123: case 125: case 126:
                                            case 1370: case 1371: case 1372: case 1373: case 1374: case 1375:
                                            case 1642: case 1643: case 1644: case 1645:
                                            case 1792: case 1793: case 1794: case 1795: case 1796: case 1797: case 1798:
                                            case 1799: case 1800: case 1801: case 1802: case 1803: case 1804: case 1805:
                                            case 2039: case 2040: case 2041:
                                            case 2096: case 2097: case 2098: case 2099: case 2100: case 2101: case 2102: case 2103:
                                            case 2104: case 2105: case 2106: case 2107: case 2108: case 2109: case 2110:
                                                // Punctuation leaves the inner switch, so the
                                                // onNodeName call below sends the whitespace run
                                                // before a punctuation run starts.
                                                break;
                                            default:
                                                // (2) marks a bad character inside a whitespace run.
                                                fail("Unexpected character in a DRM string (2)", (char) ch, string);
                                                throw null;
                                        }
                                        ((XmlParserListener) this.delegate).onNodeName(this, string.substring(start, pos));
                                        // Opens a punctuation run at the character that ended the
                                        // whitespace run.
                                        break beginPunctuation;
                                    // A punctuation run mirrors state 1: whitespace or '|' sends
                                    // the run to onNodeText first. For ", |" the comma opens a run
                                    // at 0. The space sends onNodeText(",") and opens a whitespace
                                    // run at 1. The '|' sends onNodeName(" ") and enters state 3.
                                    case 2:
                                        switch (ch) {
                                            case 9: case 10: case 11: case 12: case 13: case 32: case 133: case 160: case 5760:
                                            case 8192: case 8193: case 8194: case 8195: case 8196: case 8197: case 8198: case 8199:
                                            case 8200: case 8201: case 8202: case 8203: case 8232: case 8233: case 8239: case 8287:
                                            case 12288: case 65279:
                                                // Whitespace ends the run, so the onNodeText call
                                                // below runs before the whitespace run opens.
                                                break;
                                            // A '|' inside punctuation ends the run before the bar
                                            // is examined, so "-|#A#|" sends onNodeText("-") and
                                            // then resolves the token.
                                            case 124:
                                                ((XmlParserListener) this.delegate).onNodeText(this, string.substring(start, pos));
                                                break beginBar;
                                            case 161: case 182: case 183: case 1417: case 1418: case 1523: case 1524:
                                            case 1545: case 1546: case 1548: case 1549: case 1566: case 1567:
                                            case 2404: case 2405: case 3674: case 3675:
                                            case 33: case 34: case 35: case 36: case 37: case 38: case 39: case 40:
                                            case 41: case 42: case 43: case 44: case 45: case 46: case 47:
                                            case 167: case 171: case 177: case 187: case 191: case 894: case 903:
                                            case 1470: case 1472: case 1475: case 1478: case 1563: case 1748: case 2142:
                                            case 2416: case 2800: case 3572: case 3663:
                                            case 3844: case 3845: case 3846: case 3847: case 3848: case 3849: case 3850:
                                            case 3851: case 3852: case 3853: case 3854: case 3855: case 3856: case 3857:
                                            case 3858: case 3860: case 3898: case 3899: case 3900: case 3901: case 3973:
                                            case 4048: case 4049: case 4050: case 4051: case 4052: case 4057: case 4058:
                                            case 4170: case 4171: case 4172: case 4173: case 4174: case 4175: case 4347:
                                            case 4960: case 4961: case 4962: case 4963: case 4964: case 4965: case 4966:
                                            case 4967: case 4968: case 5120: case 5741: case 5742: case 5787: case 5788:
                                            case 5867: case 5868: case 5869: case 5941: case 5942:
                                            case 6100: case 6101: case 6102: case 6104: case 6105: case 6106:
                                            case 6144: case 6145: case 6146: case 6147: case 6148: case 6149: case 6150:
                                            case 6151: case 6152: case 6153: case 6154: case 6468: case 6469: case 6686: case 6687:
                                            case 6816: case 6817: case 6818: case 6819: case 6820: case 6821: case 6822:
                                            case 6824: case 6825: case 6826: case 6827: case 6828: case 6829:
                                            case 7002: case 7003: case 7004: case 7005: case 7006: case 7007: case 7008:
                                            case 7164: case 7165: case 7166: case 7167:
                                            case 7227: case 7228: case 7229: case 7230: case 7231: case 7294: case 7295:
                                            case 7360: case 7361: case 7362: case 7363: case 7364: case 7365: case 7366: case 7367:
                                            case 7379:
                                            case 8208: case 8209: case 8210: case 8211: case 8212: case 8213: case 8214: case 8215:
                                            case 8216: case 8217: case 8218: case 8219: case 8220: case 8221: case 8222: case 8223:
                                            case 8224: case 8225: case 8226: case 8227: case 8228: case 8229: case 8230: case 8231:
                                            case 8240: case 8241: case 8242: case 8243: case 8244: case 8245: case 8246: case 8247:
                                            case 8248: case 8249: case 8250: case 8251: case 8252: case 8253: case 8254: case 8255:
                                            case 8256: case 8257: case 8258: case 8259:
                                            case 8261: case 8262: case 8263: case 8264: case 8265: case 8266: case 8267: case 8268:
                                            case 8269: case 8270: case 8271: case 8272: case 8273:
                                            case 8275: case 8276: case 8277: case 8278: case 8279: case 8280: case 8281: case 8282:
                                            case 8283: case 8284: case 8285: case 8286:
                                            case 8317: case 8318: case 8333: case 8334: case 9001: case 9002:
                                            case 10088: case 10089: case 10090: case 10091: case 10092: case 10093: case 10094:
                                            case 10095: case 10096: case 10097: case 10098: case 10099: case 10100: case 10101:
                                            case 10181: case 10182:
                                            case 10214: case 10215: case 10216: case 10217: case 10218: case 10219: case 10220:
                                            case 10221: case 10222: case 10223:
                                            case 10627: case 10628: case 10629: case 10630: case 10631: case 10632: case 10633:
                                            case 10634: case 10635: case 10636: case 10637: case 10638: case 10639: case 10640:
                                            case 10641: case 10642: case 10643: case 10644: case 10645: case 10646: case 10647:
                                            case 10648:
                                            case 10712: case 10713: case 10714: case 10715: case 10748: case 10749:
                                            case 11513: case 11514: case 11515: case 11516: case 11518: case 11519: case 11632:
                                            case 11776: case 11777: case 11778: case 11779: case 11780: case 11781: case 11782: case 11783:
                                            case 11784: case 11785: case 11786: case 11787: case 11788: case 11789: case 11790: case 11791:
                                            case 11792: case 11793: case 11794: case 11795: case 11796: case 11797: case 11798: case 11799:
                                            case 11800: case 11801: case 11802: case 11803: case 11804: case 11805: case 11806: case 11807:
                                            case 11808: case 11809: case 11810: case 11811: case 11812: case 11813: case 11814: case 11815:
                                            case 11816: case 11817: case 11818: case 11819: case 11820: case 11821: case 11822:
                                            case 11824: case 11825: case 11826: case 11827: case 11828: case 11829: case 11830: case 11831:
                                            case 11832: case 11833: case 11834: case 11835:
                                            case 12289: case 12290: case 12291:
                                            case 12296: case 12297: case 12298: case 12299: case 12300: case 12301: case 12302: case 12303:
                                            case 12304: case 12305:
                                            case 12308: case 12309: case 12310: case 12311: case 12312: case 12313: case 12314: case 12315:
                                            case 12316: case 12317: case 12318: case 12319:
                                            case 12336: case 12349: case 12448: case 12539:
                                            case 42238: case 42239: case 42509: case 42510: case 42511: case 42611: case 42622:
                                            case 42738: case 42739: case 42740: case 42741: case 42742: case 42743:
                                            case 43124: case 43125: case 43126: case 43127:
                                            case 43214: case 43215: case 43256: case 43257: case 43258: case 43310: case 43311: case 43359:
                                            case 43457: case 43458: case 43459: case 43460: case 43461: case 43462: case 43463:
                                            case 43464: case 43465: case 43466: case 43467: case 43468: case 43469:
                                            case 43486: case 43487: case 43612: case 43613: case 43614: case 43615:
                                            case 43742: case 43743: case 43760: case 43761: case 44011: case 64830: case 64831:
                                            case 65040: case 65041: case 65042: case 65043: case 65044: case 65045: case 65046:
                                            case 65047: case 65048: case 65049:
                                            case 65072: case 65073: case 65074: case 65075: case 65076: case 65077: case 65078: case 65079:
                                            case 65080: case 65081: case 65082: case 65083: case 65084: case 65085: case 65086: case 65087:
                                            case 65088: case 65089: case 65090: case 65091: case 65092: case 65093: case 65094: case 65095:
                                            case 65096: case 65097: case 65098: case 65099: case 65100: case 65101: case 65102: case 65103:
                                            case 65104: case 65105: case 65106:
                                            case 65108: case 65109: case 65110: case 65111: case 65112: case 65113: case 65114: case 65115:
                                            case 65116: case 65117: case 65118: case 65119: case 65120: case 65121:
                                            case 65123: case 65128: case 65130: case 65131:
                                            case 65281: case 65282: case 65283: case 65285: case 65286: case 65287: case 65288:
                                            case 65289: case 65290: case 65292: case 65293: case 65294: case 65295:
                                            case 65306: case 65307: case 65311: case 65312: case 65339: case 65340: case 65341:
                                            case 65343: case 65371: case 65373: case 65375: case 65376: case 65377: case 65378:
                                            case 65379: case 65380: case 65381:
                                            case 65792: case 65793: case 65794: case 66463: case 66512: case 67671: case 67871: case 67903:
                                            case 68176: case 68177: case 68178: case 68179: case 68180: case 68181: case 68182:
                                            case 68183: case 68184: case 68223:
                                            case 68409: case 68410: case 68411: case 68412: case 68413: case 68414: case 68415:
                                            case 69703: case 69704: case 69705: case 69706: case 69707: case 69708: case 69709:
                                            case 69819: case 69820: case 69822: case 69823: case 69824: case 69825:
                                            case 69952: case 69953: case 69954: case 69955:
                                            case 70085: case 70086: case 70087: case 70088:
                                            case 74864: case 74865: case 74866: case 74867:
                                            case 58: case 59: case 60: case 61: case 62: case 63: case 64:
                                            case 91: case 92: case 93: case 94: case 95: case 123: case 125: case 126:
                                            case 1370: case 1371: case 1372: case 1373: case 1374: case 1375:
                                            case 1642: case 1643: case 1644: case 1645:
                                            case 1792: case 1793: case 1794: case 1795: case 1796: case 1797: case 1798:
                                            case 1799: case 1800: case 1801: case 1802: case 1803: case 1804: case 1805:
                                            case 2039: case 2040: case 2041:
                                            case 2096: case 2097: case 2098: case 2099: case 2100: case 2101: case 2102: case 2103:
                                            case 2104: case 2105: case 2106: case 2107: case 2108: case 2109: case 2110:
                                                break advance;
                                            default:
                                                // (3) marks a bad character inside a punctuation
                                                // run.
                                                fail("Unexpected character in a DRM string (3)", (char) ch, string);
                                                throw null;
                                        }
                                        ((XmlParserListener) this.delegate).onNodeText(this, string.substring(start, pos));
                                        // Opens a whitespace run at the character that ended the
                                        // punctuation run.
                                        break beginWhitespace;
                                    // After a '|', this state decides whether the bar opens a
                                    // token. '#' moves on to state 4. Whitespace closes the bar as
                                    // text of its own. Any punctuation, a second '|' included,
                                    // makes the bar the first character of a punctuation run.
                                    case 3:
                                        switch (ch) {
                                            case 9: case 10: case 11: case 12: case 13: case 32: case 133: case 160: case 5760:
                                            case 8192: case 8193: case 8194: case 8195: case 8196: case 8197: case 8198: case 8199:
                                            case 8200: case 8201: case 8202: case 8203: case 8232: case 8233: case 8239: case 8287:
                                            case 12288: case 65279:
                                                // Whitespace after a lone bar leaves the switch. The
                                                // code below sends "|" to onNodeText and then opens
                                                // a whitespace run at pos.
                                                break;
                                            // start is left at the bar, so state 4 can still reach
                                            // back to it if the token is rejected.
                                            case 35:
                                                state = 4;
                                                break advance;
                                            case 161: case 182: case 183: case 1417: case 1418: case 1523: case 1524:
                                            case 1545: case 1546: case 1548: case 1549: case 1566: case 1567:
                                            case 2404: case 2405: case 3674: case 3675:
                                            case 33: case 34: case 36: case 37: case 38: case 39: case 40:
                                            case 41: case 42: case 43: case 44: case 45: case 46: case 47:
                                            case 167: case 171: case 177: case 187: case 191: case 894: case 903:
                                            case 1470: case 1472: case 1475: case 1478: case 1563: case 1748: case 2142:
                                            case 2416: case 2800: case 3572: case 3663:
                                            case 3844: case 3845: case 3846: case 3847: case 3848: case 3849: case 3850:
                                            case 3851: case 3852: case 3853: case 3854: case 3855: case 3856: case 3857:
                                            case 3858: case 3860: case 3898: case 3899: case 3900: case 3901: case 3973:
                                            case 4048: case 4049: case 4050: case 4051: case 4052: case 4057: case 4058:
                                            case 4170: case 4171: case 4172: case 4173: case 4174: case 4175: case 4347:
                                            case 4960: case 4961: case 4962: case 4963: case 4964: case 4965: case 4966:
                                            case 4967: case 4968: case 5120: case 5741: case 5742: case 5787: case 5788:
                                            case 5867: case 5868: case 5869: case 5941: case 5942:
                                            case 6100: case 6101: case 6102: case 6104: case 6105: case 6106:
                                            case 6144: case 6145: case 6146: case 6147: case 6148: case 6149: case 6150:
                                            case 6151: case 6152: case 6153: case 6154: case 6468: case 6469: case 6686: case 6687:
                                            case 6816: case 6817: case 6818: case 6819: case 6820: case 6821: case 6822:
                                            case 6824: case 6825: case 6826: case 6827: case 6828: case 6829:
                                            case 7002: case 7003: case 7004: case 7005: case 7006: case 7007: case 7008:
                                            case 7164: case 7165: case 7166: case 7167:
                                            case 7227: case 7228: case 7229: case 7230: case 7231: case 7294: case 7295:
                                            case 7360: case 7361: case 7362: case 7363: case 7364: case 7365: case 7366: case 7367:
                                            case 7379:
                                            case 8208: case 8209: case 8210: case 8211: case 8212: case 8213: case 8214: case 8215:
                                            case 8216: case 8217: case 8218: case 8219: case 8220: case 8221: case 8222: case 8223:
                                            case 8224: case 8225: case 8226: case 8227: case 8228: case 8229: case 8230: case 8231:
                                            case 8240: case 8241: case 8242: case 8243: case 8244: case 8245: case 8246: case 8247:
                                            case 8248: case 8249: case 8250: case 8251: case 8252: case 8253: case 8254: case 8255:
                                            case 8256: case 8257: case 8258: case 8259:
                                            case 8261: case 8262: case 8263: case 8264: case 8265: case 8266: case 8267: case 8268:
                                            case 8269: case 8270: case 8271: case 8272: case 8273:
                                            case 8275: case 8276: case 8277: case 8278: case 8279: case 8280: case 8281: case 8282:
                                            case 8283: case 8284: case 8285: case 8286:
                                            case 8317: case 8318: case 8333: case 8334: case 9001: case 9002:
                                            case 10088: case 10089: case 10090: case 10091: case 10092: case 10093: case 10094:
                                            case 10095: case 10096: case 10097: case 10098: case 10099: case 10100: case 10101:
                                            case 10181: case 10182:
                                            case 10214: case 10215: case 10216: case 10217: case 10218: case 10219: case 10220:
                                            case 10221: case 10222: case 10223:
                                            case 10627: case 10628: case 10629: case 10630: case 10631: case 10632: case 10633:
                                            case 10634: case 10635: case 10636: case 10637: case 10638: case 10639: case 10640:
                                            case 10641: case 10642: case 10643: case 10644: case 10645: case 10646: case 10647:
                                            case 10648:
                                            case 10712: case 10713: case 10714: case 10715: case 10748: case 10749:
                                            case 11513: case 11514: case 11515: case 11516: case 11518: case 11519: case 11632:
                                            case 11776: case 11777: case 11778: case 11779: case 11780: case 11781: case 11782: case 11783:
                                            case 11784: case 11785: case 11786: case 11787: case 11788: case 11789: case 11790: case 11791:
                                            case 11792: case 11793: case 11794: case 11795: case 11796: case 11797: case 11798: case 11799:
                                            case 11800: case 11801: case 11802: case 11803: case 11804: case 11805: case 11806: case 11807:
                                            case 11808: case 11809: case 11810: case 11811: case 11812: case 11813: case 11814: case 11815:
                                            case 11816: case 11817: case 11818: case 11819: case 11820: case 11821: case 11822:
                                            case 11824: case 11825: case 11826: case 11827: case 11828: case 11829: case 11830: case 11831:
                                            case 11832: case 11833: case 11834: case 11835:
                                            case 12289: case 12290: case 12291:
                                            case 12296: case 12297: case 12298: case 12299: case 12300: case 12301: case 12302: case 12303:
                                            case 12304: case 12305:
                                            case 12308: case 12309: case 12310: case 12311: case 12312: case 12313: case 12314: case 12315:
                                            case 12316: case 12317: case 12318: case 12319:
                                            case 12336: case 12349: case 12448: case 12539:
                                            case 42238: case 42239: case 42509: case 42510: case 42511: case 42611: case 42622:
                                            case 42738: case 42739: case 42740: case 42741: case 42742: case 42743:
                                            case 43124: case 43125: case 43126: case 43127:
                                            case 43214: case 43215: case 43256: case 43257: case 43258: case 43310: case 43311: case 43359:
                                            case 43457: case 43458: case 43459: case 43460: case 43461: case 43462: case 43463:
                                            case 43464: case 43465: case 43466: case 43467: case 43468: case 43469:
                                            case 43486: case 43487: case 43612: case 43613: case 43614: case 43615:
                                            case 43742: case 43743: case 43760: case 43761: case 44011: case 64830: case 64831:
                                            case 65040: case 65041: case 65042: case 65043: case 65044: case 65045: case 65046:
                                            case 65047: case 65048: case 65049:
                                            case 65072: case 65073: case 65074: case 65075: case 65076: case 65077: case 65078: case 65079:
                                            case 65080: case 65081: case 65082: case 65083: case 65084: case 65085: case 65086: case 65087:
                                            case 65088: case 65089: case 65090: case 65091: case 65092: case 65093: case 65094: case 65095:
                                            case 65096: case 65097: case 65098: case 65099: case 65100: case 65101: case 65102: case 65103:
                                            case 65104: case 65105: case 65106:
                                            case 65108: case 65109: case 65110: case 65111: case 65112: case 65113: case 65114: case 65115:
                                            case 65116: case 65117: case 65118: case 65119: case 65120: case 65121:
                                            case 65123: case 65128: case 65130: case 65131:
                                            case 65281: case 65282: case 65283: case 65285: case 65286: case 65287: case 65288:
                                            case 65289: case 65290: case 65292: case 65293: case 65294: case 65295:
                                            case 65306: case 65307: case 65311: case 65312: case 65339: case 65340: case 65341:
                                            case 65343: case 65371: case 65373: case 65375: case 65376: case 65377: case 65378:
                                            case 65379: case 65380: case 65381:
                                            case 65792: case 65793: case 65794: case 66463: case 66512: case 67671: case 67871: case 67903:
                                            case 68176: case 68177: case 68178: case 68179: case 68180: case 68181: case 68182:
                                            case 68183: case 68184: case 68223:
                                            case 68409: case 68410: case 68411: case 68412: case 68413: case 68414: case 68415:
                                            case 69703: case 69704: case 69705: case 69706: case 69707: case 69708: case 69709:
                                            case 69819: case 69820: case 69822: case 69823: case 69824: case 69825:
                                            case 69952: case 69953: case 69954: case 69955:
                                            case 70085: case 70086: case 70087: case 70088:
                                            case 74864: case 74865: case 74866: case 74867:
                                            case 58: case 59: case 60: case 61: case 62: case 63: case 64:
                                            case 91: case 92: case 93: case 94: case 95: case 123: case 124: case 125: case 126:
                                            case 1370: case 1371: case 1372: case 1373: case 1374: case 1375:
                                            case 1642: case 1643: case 1644: case 1645:
                                            case 1792: case 1793: case 1794: case 1795: case 1796: case 1797: case 1798:
                                            case 1799: case 1800: case 1801: case 1802: case 1803: case 1804: case 1805:
                                            case 2039: case 2040: case 2041:
                                            case 2096: case 2097: case 2098: case 2099: case 2100: case 2101: case 2102: case 2103:
                                            case 2104: case 2105: case 2106: case 2107: case 2108: case 2109: case 2110:
                                                // the '|' becomes part of a punctuation run
                                                start = pos - 1;
                                                // Example: for "|-" the bar at 0 enters state 3, and
                                                // the '-' at 1 sets start to 0. The run later sent
                                                // to onNodeText is "|-", not "-".
                                                state = 2;
                                                break advance;
                                            default:
                                                // (4) marks a bad character right after a '|'.
                                                fail("Unexpected character in a DRM string (4)", (char) ch, string);
                                                throw null;
                                        }
                                        ((XmlParserListener) this.delegate).onNodeText(this, "|");
                                        // Opens a whitespace run here, so "| " produces
                                        // onNodeText("|") and then, when that run ends,
                                        // onNodeName(" ").
                                        break beginWhitespace;
                                    // After "|#", the next character chooses the token form. '@'
                                    // starts counting markers. A character from 'A' to '{' starts
                                    // the id. Whitespace sends "|#" as plain text. Other
                                    // punctuation folds "|#" into a punctuation run. A second '#',
                                    // a '|' or an ASCII digit reaches fail.
                                    case 4:
                                        switch (ch) {
                                            case 9: case 10: case 11: case 12: case 13: case 32: case 133: case 160: case 5760:
                                            case 8192: case 8193: case 8194: case 8195: case 8196: case 8197: case 8198: case 8199:
                                            case 8200: case 8201: case 8202: case 8203: case 8232: case 8233: case 8239: case 8287:
                                            case 12288: case 65279:
                                                break;
                                            // The first '@' is counted here, so spacing is already
                                            // 1 on entering state 6, and stringId starts from 0.
                                            case 64:
                                                state = 6;
                                                stringId = 0;
                                                spacing = 1;
                                                break advance;
                                            case 65: case 66: case 67: case 68: case 69: case 70: case 71: case 72:
                                            case 73: case 74: case 75: case 76: case 77: case 78: case 79: case 80:
                                            case 81: case 82: case 83: case 84: case 85: case 86: case 87: case 88:
                                            case 89: case 90: case 91: case 92: case 93: case 94: case 95: case 96:
                                            case 97: case 98: case 99: case 100: case 101: case 102: case 103: case 104:
                                            case 105: case 106: case 107: case 108: case 109: case 110: case 111: case 112:
                                            case 113: case 114: case 115: case 116: case 117: case 118: case 119: case 120:
                                            case 121: case 122: case 123:
                                                // The first id character gives stringId a value from
                                                // 1 to 59: 'A' gives 1 and '{' gives 59. '@' cannot
                                                // start the id in this state, because it counts as a
                                                // marker.
                                                stringId = ch - 64;
                                                // With no '@' before the id, spacing 0 selects all
                                                // three listener calls at the closing bar.
                                                spacing = 0;
                                                break beginStringId;
                                            case 125: case 126:
                                            case 161: case 182: case 183: case 1417: case 1418: case 1523: case 1524:
                                            case 1545: case 1546: case 1548: case 1549: case 1566: case 1567:
                                            case 2404: case 2405: case 3674: case 3675:
                                            case 33: case 34: case 36: case 37: case 38: case 39: case 40:
                                            case 41: case 42: case 43: case 44: case 45: case 46: case 47:
                                            case 58: case 59: case 60: case 61: case 62: case 63:
                                            case 167: case 171: case 177: case 187: case 191: case 894: case 903:
                                            case 1470: case 1472: case 1475: case 1478: case 1563: case 1748: case 2142:
                                            case 2416: case 2800: case 3572: case 3663:
                                            case 3844: case 3845: case 3846: case 3847: case 3848: case 3849: case 3850:
                                            case 3851: case 3852: case 3853: case 3854: case 3855: case 3856: case 3857:
                                            case 3858: case 3860: case 3898: case 3899: case 3900: case 3901: case 3973:
                                            case 4048: case 4049: case 4050: case 4051: case 4052: case 4057: case 4058:
                                            case 4170: case 4171: case 4172: case 4173: case 4174: case 4175: case 4347:
                                            case 4960: case 4961: case 4962: case 4963: case 4964: case 4965: case 4966:
                                            case 4967: case 4968: case 5120: case 5741: case 5742: case 5787: case 5788:
                                            case 5867: case 5868: case 5869: case 5941: case 5942:
                                            case 6100: case 6101: case 6102: case 6104: case 6105: case 6106:
                                            case 6144: case 6145: case 6146: case 6147: case 6148: case 6149: case 6150:
                                            case 6151: case 6152: case 6153: case 6154: case 6468: case 6469: case 6686: case 6687:
                                            case 6816: case 6817: case 6818: case 6819: case 6820: case 6821: case 6822:
                                            case 6824: case 6825: case 6826: case 6827: case 6828: case 6829:
                                            case 7002: case 7003: case 7004: case 7005: case 7006: case 7007: case 7008:
                                            case 7164: case 7165: case 7166: case 7167:
                                            case 7227: case 7228: case 7229: case 7230: case 7231: case 7294: case 7295:
                                            case 7360: case 7361: case 7362: case 7363: case 7364: case 7365: case 7366: case 7367:
                                            case 7379:
                                            case 8208: case 8209: case 8210: case 8211: case 8212: case 8213: case 8214: case 8215:
                                            case 8216: case 8217: case 8218: case 8219: case 8220: case 8221: case 8222: case 8223:
                                            case 8224: case 8225: case 8226: case 8227: case 8228: case 8229: case 8230: case 8231:
                                            case 8240: case 8241: case 8242: case 8243: case 8244: case 8245: case 8246: case 8247:
                                            case 8248: case 8249: case 8250: case 8251: case 8252: case 8253: case 8254: case 8255:
                                            case 8256: case 8257: case 8258: case 8259:
                                            case 8261: case 8262: case 8263: case 8264: case 8265: case 8266: case 8267: case 8268:
                                            case 8269: case 8270: case 8271: case 8272: case 8273:
                                            case 8275: case 8276: case 8277: case 8278: case 8279: case 8280: case 8281: case 8282:
                                            case 8283: case 8284: case 8285: case 8286:
                                            case 8317: case 8318: case 8333: case 8334: case 9001: case 9002:
                                            case 10088: case 10089: case 10090: case 10091: case 10092: case 10093: case 10094:
                                            case 10095: case 10096: case 10097: case 10098: case 10099: case 10100: case 10101:
                                            case 10181: case 10182:
                                            case 10214: case 10215: case 10216: case 10217: case 10218: case 10219: case 10220:
                                            case 10221: case 10222: case 10223:
                                            case 10627: case 10628: case 10629: case 10630: case 10631: case 10632: case 10633:
                                            case 10634: case 10635: case 10636: case 10637: case 10638: case 10639: case 10640:
                                            case 10641: case 10642: case 10643: case 10644: case 10645: case 10646: case 10647:
                                            case 10648:
                                            case 10712: case 10713: case 10714: case 10715: case 10748: case 10749:
                                            case 11513: case 11514: case 11515: case 11516: case 11518: case 11519: case 11632:
                                            case 11776: case 11777: case 11778: case 11779: case 11780: case 11781: case 11782: case 11783:
                                            case 11784: case 11785: case 11786: case 11787: case 11788: case 11789: case 11790: case 11791:
                                            case 11792: case 11793: case 11794: case 11795: case 11796: case 11797: case 11798: case 11799:
                                            case 11800: case 11801: case 11802: case 11803: case 11804: case 11805: case 11806: case 11807:
                                            case 11808: case 11809: case 11810: case 11811: case 11812: case 11813: case 11814: case 11815:
                                            case 11816: case 11817: case 11818: case 11819: case 11820: case 11821: case 11822:
                                            case 11824: case 11825: case 11826: case 11827: case 11828: case 11829: case 11830: case 11831:
                                            case 11832: case 11833: case 11834: case 11835:
                                            case 12289: case 12290: case 12291:
                                            case 12296: case 12297: case 12298: case 12299: case 12300: case 12301: case 12302: case 12303:
                                            case 12304: case 12305:
                                            case 12308: case 12309: case 12310: case 12311: case 12312: case 12313: case 12314: case 12315:
                                            case 12316: case 12317: case 12318: case 12319:
                                            case 12336: case 12349: case 12448: case 12539:
                                            case 42238: case 42239: case 42509: case 42510: case 42511: case 42611: case 42622:
                                            case 42738: case 42739: case 42740: case 42741: case 42742: case 42743:
                                            case 43124: case 43125: case 43126: case 43127:
                                            case 43214: case 43215: case 43256: case 43257: case 43258: case 43310: case 43311: case 43359:
                                            case 43457: case 43458: case 43459: case 43460: case 43461: case 43462: case 43463:
                                            case 43464: case 43465: case 43466: case 43467: case 43468: case 43469:
                                            case 43486: case 43487: case 43612: case 43613: case 43614: case 43615:
                                            case 43742: case 43743: case 43760: case 43761: case 44011: case 64830: case 64831:
                                            case 65040: case 65041: case 65042: case 65043: case 65044: case 65045: case 65046:
                                            case 65047: case 65048: case 65049:
                                            case 65072: case 65073: case 65074: case 65075: case 65076: case 65077: case 65078: case 65079:
                                            case 65080: case 65081: case 65082: case 65083: case 65084: case 65085: case 65086: case 65087:
                                            case 65088: case 65089: case 65090: case 65091: case 65092: case 65093: case 65094: case 65095:
                                            case 65096: case 65097: case 65098: case 65099: case 65100: case 65101: case 65102: case 65103:
                                            case 65104: case 65105: case 65106:
                                            case 65108: case 65109: case 65110: case 65111: case 65112: case 65113: case 65114: case 65115:
                                            case 65116: case 65117: case 65118: case 65119: case 65120: case 65121:
                                            case 65123: case 65128: case 65130: case 65131:
                                            case 65281: case 65282: case 65283: case 65285: case 65286: case 65287: case 65288:
                                            case 65289: case 65290: case 65292: case 65293: case 65294: case 65295:
                                            case 65306: case 65307: case 65311: case 65312: case 65339: case 65340: case 65341:
                                            case 65343: case 65371: case 65373: case 65375: case 65376: case 65377: case 65378:
                                            case 65379: case 65380: case 65381:
                                            case 65792: case 65793: case 65794: case 66463: case 66512: case 67671: case 67871: case 67903:
                                            case 68176: case 68177: case 68178: case 68179: case 68180: case 68181: case 68182:
                                            case 68183: case 68184: case 68223:
                                            case 68409: case 68410: case 68411: case 68412: case 68413: case 68414: case 68415:
                                            case 69703: case 69704: case 69705: case 69706: case 69707: case 69708: case 69709:
                                            case 69819: case 69820: case 69822: case 69823: case 69824: case 69825:
                                            case 69952: case 69953: case 69954: case 69955:
                                            case 70085: case 70086: case 70087: case 70088:
                                            case 74864: case 74865: case 74866: case 74867:
                                            case 1370: case 1371: case 1372: case 1373: case 1374: case 1375:
                                            case 1642: case 1643: case 1644: case 1645:
                                            case 1792: case 1793: case 1794: case 1795: case 1796: case 1797: case 1798:
                                            case 1799: case 1800: case 1801: case 1802: case 1803: case 1804: case 1805:
                                            case 2039: case 2040: case 2041:
                                            case 2096: case 2097: case 2098: case 2099: case 2100: case 2101: case 2102: case 2103:
                                            case 2104: case 2105: case 2106: case 2107: case 2108: case 2109: case 2110:
                                                // "|#" becomes part of a punctuation run
                                                start = pos - 2;
                                                // Example: in "|#!" the bar sits at pos - 2, so the
                                                // run opened there reaches onNodeText as "|#!" plus
                                                // any further punctuation.
                                                state = 2;
                                                stringId = 0;
                                                spacing = 0;
                                                break advance;
                                            default:
                                                // (5) marks a bad character right after "|#".
                                                fail("Unexpected character in a DRM string (5)", (char) ch, string);
                                                throw null;
                                        }
                                        ((XmlParserListener) this.delegate).onNodeText(this, "|#");
                                        stringId = 0;
                                        spacing = 0;
                                        // Opens a whitespace run at pos, so "|# " produces
                                        // onNodeText("|#") and then onNodeName(" ").
                                        break beginWhitespace;
                                    // Reads id characters until the '#' that closes the id, which
                                    // leads to state 7. Here '@' counts as the value 0, and
                                    // anything else, whitespace included, reaches fail. Example:
                                    // "|#BA#|" gives 2 for 'B', then 2 * 59 + 1 = 119 after 'A'.
                                    case 5:
                                        switch (ch) {
                                            case 35:
                                                break;
                                            case 64: case 65: case 66: case 67: case 68: case 69: case 70: case 71:
                                            case 72: case 73: case 74: case 75: case 76: case 77: case 78: case 79:
                                            case 80: case 81: case 82: case 83: case 84: case 85: case 86: case 87:
                                            case 88: case 89: case 90: case 91: case 92: case 93: case 94: case 95:
                                            case 96: case 97: case 98: case 99: case 100: case 101: case 102: case 103:
                                            case 104: case 105: case 106: case 107: case 108: case 109: case 110: case 111:
                                            case 112: case 113: case 114: case 115: case 116: case 117: case 118: case 119:
                                            case 120: case 121: case 122: case 123:
                                                // base-59 digits of the string id
                                                ch -= 64;
                                                // int arithmetic wraps silently. Five id characters
                                                // stay below Integer.MAX_VALUE even at value 59
                                                // each, while six characters of value 59 exceed it,
                                                // and the wrapped value is used as the id.
                                                stringId = stringId * 59 + ch;
                                                break advance;
                                            default:
                                                // (7) marks a bad character in the id. The message
                                                // numbers do not follow the state order here: state
                                                // 5 reports (7) and state 6 reports (6).
                                                fail("Unexpected character in a DRM string (7)", (char) ch, string);
                                                throw null;
                                        }
                                        // Reached only through the '#' case. The break leaves the
                                        // state switch, so state 7 is entered next.
                                        break;
                                    // Counts '@' markers after "|#". An id character starts the id
                                    // and keeps the count in spacing. Example: "|#@@A#|" reaches
                                    // state 7 with spacing 2 and stringId 1, so the listener gets
                                    // onElementText and onNodeStart.
                                    case 6:
                                        switch (ch) {
                                            // A '#' here means no id followed the markers. spacing
                                            // drops by one and stringId stays 0, so "|#@#|" ends
                                            // with spacing 0 and looks up id 0, while "|#@@#|"
                                            // ends with spacing 1.
                                            case 35:
                                                spacing--;
                                                break;
                                            case 64:
                                                spacing++;
                                                break advance;
                                            case 65: case 66: case 67: case 68: case 69: case 70: case 71:
                                            case 72: case 73: case 74: case 75: case 76: case 77: case 78: case 79:
                                            case 80: case 81: case 82: case 83: case 84: case 85: case 86: case 87:
                                            case 88: case 89: case 90: case 91: case 92: case 93: case 94: case 95:
                                            case 96: case 97: case 98: case 99: case 100: case 101: case 102: case 103:
                                            case 104: case 105: case 106: case 107: case 108: case 109: case 110: case 111:
                                            case 112: case 113: case 114: case 115: case 116: case 117: case 118: case 119:
                                            case 120: case 121: case 122: case 123:
                                                // The marker count already in spacing is kept, and
                                                // only stringId is set before the rest of the id is
                                                // read in state 5.
                                                stringId = ch - 64;
                                                break beginStringId;
                                            default:
                                                // (6) marks a bad character among the '@' markers.
                                                fail("Unexpected character in a DRM string (6)", (char) ch, string);
                                                throw null;
                                        }
                                        break;
                                    // The token must close with '|'. If the chunk ends in this
                                    // state, no character arrives, and the token is dropped
                                    // without any listener call.
                                    case 7: {
                                        if (ch != 124) {
                                            // (8) marks a missing closing bar.
                                            fail("Unexpected character in a DRM string (8)", (char) ch, string);
                                            throw null;
                                        }
                                        // result stays null when there is no loader, when no range
                                        // holder covers the id, or when reading the text fails.
                                        // The listener calls below still run with that null.
                                        String result = null;
                                        // The loader is read into a local once, so every step of
                                        // this token's lookup uses the same loader.
                                        DictionaryLoader loader = this.font;
                                        lookup: {
                                            if (loader != null) {
                                                // The lock is held only around the cache check. A
                                                // hit skips the file entirely, and a null from
                                                // getValue is handled as a miss, so the id is read
                                                // again.
                                                synchronized (loader.lock) {
                                                    String cached = (String) loader.stringIndex.getValue(stringId);
                                                    if (cached != null) {
                                                        result = cached;
                                                        break lookup;
                                                    }
                                                }
                                                // count from the loader header bounds both the range
                                                // scan and the table search. With 0, no holder is
                                                // examined, result stays null and nothing is cached.
                                                short count = loader.header.value;
                                                int rangeIndex = 0;
                                                while (rangeIndex < count) {
                                                    BoundsHolder boundsHolder = (BoundsHolder) loader.dictionaryList.elements[rangeIndex];
                                                    // Only top is compared. The first holder in list
                                                    // order whose top is at least stringId is taken, and
                                                    // its left is not checked against the id.
                                                    if (stringId > boundsHolder.top) {
                                                        rangeIndex++;
                                                        continue;
                                                    }
                                                    // right serves as the index into jumpTableList and
                                                    // as the key shared by holders that use one table.
                                                    // The chosen holder's bottom is the base position in
                                                    // the stream.
                                                    int table = boundsHolder.right;
                                                    int otherIndex = 0;
                                                    int localId;
                                                    // Finds the first holder, from index 0, that uses
                                                    // the same table, and measures localId from that
                                                    // holder's left. The holder at rangeIndex has that
                                                    // table itself, so the search stops at or before it.
                                                    // Example: holders {left 0, top 99, table 0} and
                                                    // {left 100, top 199, table 0}: id 150 selects the
                                                    // second, but localId is 150 - 0 = 150.
                                                    while (true) {
                                                        if (otherIndex >= count) {
                                                            localId = stringId;
                                                            break;
                                                        }
                                                        BoundsHolder boundsHolder2 = (BoundsHolder) loader.dictionaryList.elements[otherIndex];
                                                        if (boundsHolder2.right == table) {
                                                            localId = stringId - boundsHolder2.left;
                                                            break;
                                                        }
                                                        otherIndex = (short) (otherIndex + 1);
                                                    }
                                                    // The jump-table entry for localId is doubled to get
                                                    // a byte offset from the holder's bottom. An entry
                                                    // of 40 with bottom 1000 puts the length word at
                                                    // byte 1080.
                                                    int offset = ((RangedIntArray) loader.jumpTableList.elements[table]).getIntAt(localId) * 2;
                                                    byte[] bytes;
                                                    int byteCount;
                                                    // Seek and both reads share one lock, so no other
                                                    // thread can move the stream between them. Without
                                                    // it, the length and the text could come from
                                                    // different positions.
                                                    synchronized (loader.lock) {
                                                        byte[] lengthBytes = new byte[2];
                                                        ((SeekableFile) loader.stream).Seek(boundsHolder.bottom + offset, 0);
                                                        // If the two-byte length read comes back short,
                                                        // bytes stays null. The String constructor below
                                                        // then throws, and the catch turns that into a null
                                                        // text.
                                                        if (((SeekableFile) loader.stream).Read(lengthBytes, 2) == 2) {
                                                            // little-endian character count, capped at 253
                                                            int charCount = (lengthBytes[1] & 0xff) << 8 | lengthBytes[0] & 0xff;
                                                            if (charCount >= 253) {
                                                                charCount = 253;
                                                            }
                                                            // Example: a stored count of 300 becomes 253, so 506
                                                            // bytes are read and the rest of that string is left
                                                            // out.
                                                            byteCount = charCount * 2;
                                                            bytes = new byte[byteCount];
                                                            ((SeekableFile) loader.stream).Read(bytes, byteCount);
                                                        } else {
                                                            bytes = null;
                                                            byteCount = 0;
                                                        }
                                                    }
                                                    String text;
                                                    // The charset-name constructor declares
                                                    // UnsupportedEncodingException. The catch takes any
                                                    // Throwable, prints it, and carries on with a null
                                                    // text instead of stopping the parse.
                                                    try {
                                                        text = new String(bytes, 0, byteCount, "UTF-16LE");
                                                    } catch (Throwable throwable) {
                                                        throwable.printStackTrace();
                                                        text = null;
                                                    }
                                                    // The text goes through KeyConverter.convert only
                                                    // when needsConversion reports that it needs it;
                                                    // otherwise the decoded string is used as it is.
                                                    if (text != null) {
                                                        result = !KeyConverter.needsConversion(text, null) ? text : KeyConverter.convert(text, null);
                                                    }
                                                    if (result == text) {
                                                        result = text;
                                                    }
                                                    // Stores the result, null included, under the id, so
                                                    // later tokens with the same id can be answered from
                                                    // the cache without touching the stream.
                                                    synchronized (loader.lock) {
                                                        loader.stringIndex.put(stringId, result);
                                                    }
                                                    // Leaves after the first matching holder, so later
                                                    // holders are not consulted even if they also cover
                                                    // the id.
                                                    break lookup;
                                                }
                                            }
                                        }
                                        // Chooses listener calls by spacing. 0 means onNodeEnd,
                                        // onElementText, onNodeStart. 1 drops the trailing
                                        // onNodeStart. 2 drops the leading onNodeEnd. 3 drops
                                        // both and keeps only onElementText. Any other value, such
                                        // as four or more '@' with digits, calls nothing, although
                                        // the lookup and caching above have already run.
                                        if (spacing != 0) {
                                            if (spacing != 1) {
                                                if (spacing != 2) {
                                                    if (spacing == 3) {
                                                        ((XmlParserListener) this.delegate).onElementText(this, result);
                                                    }
                                                } else {
                                                    ((XmlParserListener) this.delegate).onElementText(this, result);
                                                    ((XmlParserListener) this.delegate).onNodeStart(this);
                                                }
                                            } else {
                                                ((XmlParserListener) this.delegate).onNodeEnd(this);
                                                ((XmlParserListener) this.delegate).onElementText(this, result);
                                            }
                                        } else {
                                            ((XmlParserListener) this.delegate).onNodeEnd(this);
                                            ((XmlParserListener) this.delegate).onElementText(this, result);
                                            ((XmlParserListener) this.delegate).onNodeStart(this);
                                        }
                                        // The character after the closing bar starts again from
                                        // state 0, opening a new run or token. start is set by
                                        // whatever begins next.
                                        state = 0;
                                        break advance;
                                    }
                                    default:
                                        // state only ever holds 0 to 7, so this branch is not
                                        // taken.
                                        break advance;
                                }
                                // Reached by a plain break from the state switch. Only states 5
                                // and 6 make one, on '#'. State 7 then expects the closing bar.
                                state = 7;
                                break advance;
                            }
                            // Reached from state 4 or 6 on the first id character. The rest of the
                            // id is read in state 5.
                            state = 5;
                            break advance;
                        }
                        // Reached when a whitespace or punctuation run ends at '|'. start records
                        // the bar so states 3 and 4 can fold it back into a run.
                        state = 3;
                        start = pos;
                        break advance;
                    }
                    // Reached from state 0 or from the end of a whitespace run. The punctuation
                    // run starts at the current character.
                    start = pos;
                    state = 2;
                    break advance;
                }
                // Reached from the end of a punctuation run or after a rejected "|" or "|#". The
                // whitespace run starts at the current character.
                start = pos;
                state = 1;
            }
            // Each path that does not fail reaches this increment once per character.
            pos++;
        }
        // After a cancel nothing more is sent. Otherwise an open run is flushed so the chunk's
        // last run is not lost. A '|', "|#" or partly read token left in states 3 to 7 produces no
        // listener call.
        if (!cancelled) {
            if (state != 1) {
                if (state == 2) {
                    ((XmlParserListener) this.delegate).onNodeText(this, string.substring(start, pos));
                }
            } else {
                ((XmlParserListener) this.delegate).onNodeName(this, string.substring(start, pos));
            }
        }
    }

    /**
     * Runs the base start-tag handling before telling the listener, so the listener is notified
     * only after the base class has handled the element.
     */
    @Override
    public final void DidStartTag(otCoreSaxReader reader, otXmlElement node) {
        super.DidStartTag(reader, node);
        ((XmlParserListener) this.delegate).onStartElement(this, node);
    }

    /**
     * Chooses the dictionary for this document, then parses. When the source has a parent book,
     * the component id comes from the manifest item's component_product_id, which is read only
     * when the item is a LazyTimedRecord. Otherwise the source's own dictionary is used.
     */
    @Override
    public final void parse(SeekableFile seekableFile, XmlParserListener xmlParserListener, ObjectStack objectStack, ManifestItem manifestItem) {
        DictionaryLoader dictionaryLoader;
        // A source with a parent book takes its dictionary from the component named by the
        // manifest item, not from itself.
        if (this.source.parentBook != null) {
            LazyTimedRecord lazyTimedRecord = (LazyTimedRecord) ComparableObject.asType(manifestItem, LazyTimedRecord.class);
            // 0 means no component here. A manifest item that is not a LazyTimedRecord gets 0, and
            // 0 skips the library lookup.
            long l = lazyTimedRecord == null ? 0L : lazyTimedRecord.GetInt64("component_product_id");
            // If the library returns no book for the id, font ends up null and every id token in
            // this document resolves to null text.
            Book book = l == 0L ? null : otLibrary.getInstance().getDocumentInfo(l);
            dictionaryLoader = book != null ? book.getDictionary() : null;
        } else {
            // Without a parent, the manifest item plays no part in choosing the dictionary.
            dictionaryLoader = this.source.getDictionary();
        }
        // font is replaced on every call, so a parser reused for another item picks up that item's
        // dictionary. It is set before super.parse so it is in place for any text callbacks during
        // the parse.
        this.font = dictionaryLoader;
        // The arguments pass to the base parse unchanged; this override only sets font.
        super.parse(seekableFile, xmlParserListener, objectStack, manifestItem);
    }

    /**
     * Builds the error message and always throws otException. It never returns, and each caller in
     * DidFindText depends on that to end its case.
     */
    public final void fail(String errorMsg, char c, String str) {
        // A chunk longer than 100 characters is cut to its first 100 plus "...<truncated>". A
        // 250-character chunk therefore shows 100 characters in the message, and a chunk of
        // exactly 100 is shown whole.
        String string = str.length() > 100 ? String.format("%1$s...<truncated>", str.substring(0, 100)) : str;
        // %4$c prints the offending character, and productId is boxed for %2$d.
        String message = String.format("%1$s (product %2$d, text '%3$s', char '%4$c'", errorMsg, Long.valueOf(this.productId), string, Character.valueOf(c));
        // The message carries the error text, the product id, the chunk and the character, which
        // is enough to find the failing text from a log.
        throw new otException(message);
    }
}
