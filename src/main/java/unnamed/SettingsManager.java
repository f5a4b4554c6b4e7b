/*
 * Stores the app's settings as (id, type, value) rows in a SQLite table and turns them into CSS
 * stylesheets for the reader. A lazily created singleton opens the database file. When the
 * settings table has just been created, it seeds the table with defaults built by the static write
 * helpers. Each helper appends triples to an ItemList that becomes a single multi-row insert.
 * buildStylesheet picks a group of color and font setting ids for a display index, resolves each
 * through resolveColor and readFont, and emits CSS rules. The notify methods rewrite the default
 * colors or fonts with INSERT OR REPLACE and post SettingsChangeEvent notifications listing the
 * affected ids.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.css.otCSSRule;
import core.otFoundation.css.otStylesheet;
import core.otFoundation.font.otFontManager;
import core.otFoundation.logging.otLogger;
import core.otReader.readerSettings.otColorThemer;

import java.util.Iterator;

public class SettingsManager extends CoreSettings {
	/**
	 * Guards lazy creation of dataStore and serializes the rewrite-then-notify steps of the two
	 * notify methods.
	 */
	public final Object lock = new Object();
	private TemplateSettings dataStore = null;

	/**
	 * Guards both creation of the singleton and its first database setup, so two threads cannot
	 * open the settings file twice.
	 */
	public static final Object INSTANCE_LOCK = new Object();
	/**
	 * Assigned inside getInstance before the database is opened, so it is non-null even when
	 * opening fails or no file entry is returned.
	 */
	public static SettingsManager instance = null;
	/**
	 * Created once per instance; resolveColor asks it whether theme colors override stored ones.
	 */
	public final otColorThemer colorThemer;

	/**
	 * Returns the shared instance. Only the first call creates it and opens the database; later
	 * calls just read the field under INSTANCE_LOCK.
	 */
	public static SettingsManager getInstance() {
		SettingsManager result;
		synchronized (INSTANCE_LOCK) {
			if (instance == null) {
				instance = new SettingsManager();
				// open the settings database and create its defaults when needed
				FileEntry2 entry = ((FileDirectory) (StorageFolder) AppServices.storageSlot.get()).openFile(3, "setting_db.sqlite");
				SettingsManager lowSettings = instance;
				if (entry != null) {
					// Open returning 0 counts as success, and the connection is stored on the
					// instance before the table check uses it.
					boolean isOpen = (lowSettings.database = new PooledSqliteDatabase()).Open(entry, 2) == 0;

					if (isOpen) {
						// Seeds defaults only when the settings table did not exist yet.
						lowSettings.createSettingsDatabase();
					}

					// On failure the connection is closed and dropped, so later code sees a null
					// database.
					if (!isOpen) {
						otLogger.Instance().LogError("Failed to open settings SQLite!");
						lowSettings.database.Close();
						lowSettings.database = null;
					}
				}
			}
			result = instance;
		}
		return result;
	}

	public SettingsManager() {
		new ColorPalette();
		this.colorThemer = otColorThemer.CreateColorThemer();
	}

	/**
	 * Appends an (id, "color", json) triple built from the themer's default color for id. An id
	 * with no default appends nothing, so the list stays a whole number of triples.
	 */
	public static void writeColorSetting(ItemList append, int id) {
		otColorThemer colorThemer = otColorThemer.CreateColorThemer();
		HighlightColor color = colorThemer.GetDefaultColorForId(id);
		if (color != null) {
			append.addId(id);
			append.addString("color");
			append.addString(color.toJson().value);
		}
	}

	/**
	 * Appends an (id, "font", json) triple. A null font still appends all three items, with a null
	 * value, keeping the three-item stride.
	 */
	public static void writeFontSetting(ItemList append, int id, TextFont font) {
		append.addId(id);
		append.addString("font");
		append.addString((font != null) ? font.toJson().value : null);
	}

	/**
	 * Serializes the collection as a JSON array string. Each element is cast to Long, so every
	 * element must be one; an empty collection yields an empty JSON array.
	 */
	public static void writeIntCollectionSetting(ItemList append, int id, ObjectArray collection) {
		append.addId(id);
		append.addString("int_collection");

		JsonArrayList json = new JsonArrayList();

		Iterator itr = collection.iterator();
		while (itr.hasNext()) {
			long cur = (Long) itr.next();
			json.array.put(cur);
		}

		append.addString(json.array.toString());
	}

	/**
	 * The type string is stored as given ("bool" or "int64" in the seeding code), and the numeric
	 * value is added through addId like the id.
	 */
	public static void writeLongSetting(ItemList append, int id, String type, long value) {
		append.addId(id);
		append.addString(type);
		append.addId(value);
	}

	/**
	 * Appends the default color triple for each listed id in this order, which becomes the row
	 * order of the insert and the id order of the change notification. If all 42 ids have
	 * defaults, this adds 126 items.
	 */
	public static void writeDefaultColors(ItemList append) {
		writeColorSetting(append, 401);
		writeColorSetting(append, 402);
		writeColorSetting(append, 403);
		writeColorSetting(append, 404);
		writeColorSetting(append, 405);
		writeColorSetting(append, 453);
		writeColorSetting(append, 406);
		writeColorSetting(append, 407);
		writeColorSetting(append, 408);
		writeColorSetting(append, 409);
		writeColorSetting(append, 410);
		writeColorSetting(append, 411);
		writeColorSetting(append, 412);
		writeColorSetting(append, 413);
		writeColorSetting(append, 414);
		writeColorSetting(append, 415);
		writeColorSetting(append, 416);
		writeColorSetting(append, 417);
		writeColorSetting(append, 418);
		writeColorSetting(append, 419);
		writeColorSetting(append, 420);
		writeColorSetting(append, 421);
		writeColorSetting(append, 422);
		writeColorSetting(append, 423);
		writeColorSetting(append, 442);
		writeColorSetting(append, 443);
		writeColorSetting(append, 444);
		writeColorSetting(append, 445);
		writeColorSetting(append, 446);
		writeColorSetting(append, 447);
		writeColorSetting(append, 448);
		writeColorSetting(append, 454);
		writeColorSetting(append, 455);
		writeColorSetting(append, 456);
		writeColorSetting(append, 457);
		writeColorSetting(append, 458);
		writeColorSetting(append, 459);
		writeColorSetting(append, 460);
		writeColorSetting(append, 449);
		writeColorSetting(append, 450);
		writeColorSetting(append, 1375);
		writeColorSetting(append, 451);
	}

	/**
	 * Builds a new stylesheet for a display index. It first chooses setting ids for background,
	 * text, red letter, Strong's, verse number, footnote and link colors plus body, Hebrew and
	 * Greek fonts, then adds rules in a fixed order. A non-positive id means the fallback id given
	 * at each lookup is used instead.
	 */
	public final otStylesheet buildStylesheet(int index) {
		otStylesheet theStylesheet = new otStylesheet();

		OtString backgroundString = new OtString("background");
		OtString colorString = new OtString("color");

		int backgroundColorId, colorId, verseNumColorId, footnoten, rlcid, strongsId, linkColorId;
		int bodyFontId, hebrewFontId, greekFontId, hideFootnoteColorId;

		// Index 7 shares the ids of 2, and 11 shares those of 3; any unlisted index takes the
		// default group. Index 12 sets every accent id to -1, so those colors come from the
		// fallback ids at each lookup.
		switch (index) {
		case 1:
			hideFootnoteColorId = 1233;
			bodyFontId = 110;
			hebrewFontId = 177;
			greekFontId = 118;
			colorId = 401;
			backgroundColorId = 402;
			strongsId = 408;
			verseNumColorId = 403;
			footnoten = 404;
			linkColorId = 421;
			rlcid = 409;
			break;
		case 2:
		case 7:
			bodyFontId = 159;
			hideFootnoteColorId = 1233;
			rlcid = 412;
			strongsId = 413;
			verseNumColorId = 414;
			footnoten = 415;
			linkColorId = 422;
			backgroundColorId = 410;
			colorId = 411;
			hebrewFontId = 178;
			greekFontId = 161;
			break;
		case 3:
		case 11:
			bodyFontId = 160;
			rlcid = 416;
			strongsId = 417;
			verseNumColorId = 418;
			footnoten = 419;
			linkColorId = 423;
			hebrewFontId = 179;
			backgroundColorId = 406;
			colorId = 407;
			greekFontId = 162;
			// Only this group reads a different flag id for hiding footnote markers.
			hideFootnoteColorId = 1319;
			break;
		case 12:
			rlcid = -1;
			strongsId = -1;
			verseNumColorId = -1;
			footnoten = -1;
			linkColorId = -1;
			hideFootnoteColorId = 1233;
			bodyFontId = 1205;
			hebrewFontId = 1208;
			greekFontId = 1206;
			colorId = 451;
			backgroundColorId = 452;
			break;
		case 13:
			bodyFontId = 1302;
			hideFootnoteColorId = 1233;
			rlcid = 459;
			footnoten = 457;
			strongsId = 458;
			verseNumColorId = 444;
			backgroundColorId = 455;
			colorId = 454;
			hebrewFontId = 1305;
			greekFontId = 1303;
			linkColorId = 448;
			break;
		default:
			hideFootnoteColorId = 1233;
			hebrewFontId = 1274;
			greekFontId = 1272;
			footnoten = 445;
			verseNumColorId = 444;
			backgroundColorId = 443;
			colorId = 442;
			bodyFontId = 1271;
			rlcid = 447;
			strongsId = 446;
			linkColorId = 448;
			break;
		}

		// These flags are read through getInstance(), so they come from the singleton even if this
		// method runs on another instance.
		boolean showStrongs = getInstance().readBool(1349, false);
		getInstance().readBool(130, false);

		boolean showRlcSetting = getInstance().readBool(1332, false);

		// without the red letter setting, red letter text uses the normal text color
		if (!showRlcSetting) {
			// Example: index 1 with the flag off makes rlcid 401 instead of 409.
			rlcid = colorId;
		}

		HighlightColor theColor;

		OtString bodystr = otStylesheet.GetBodySelector();
		OtString fontStr = otStylesheet.GetFontSelector();

		otCSSRule body = new otCSSRule(bodystr);

		// Ids 452 and 451, used only by index 12, take the themer's color directly and ignore
		// stored settings. Other ids go through resolveColor, with 402 as the fallback for a
		// non-positive id.
		if (backgroundColorId > 0) {
			if (backgroundColorId == 452) {
				theColor = otColorThemer.CreateColorThemer().GetColorForId(backgroundColorId);
			} else {
				theColor = resolveColor(null, backgroundColorId);
			}
		} else {
			theColor = resolveColor(null, 402);
		}
		if (theColor != null) {
			// toHex(true) is used for background properties and toHex(false) for text colors
			// throughout this method.
			body.SetProperty(backgroundString, new OtString(theColor.toHex(true)));
		}

		if (colorId > 0) {
			if (colorId == 451) {
				theColor = otColorThemer.CreateColorThemer().GetColorForId(colorId);
			} else {
				theColor = resolveColor(null, colorId);
			}
		} else {
			theColor = resolveColor(null, 401);
		}
		// The "body a" rule gets the same text color, so it is added only when a text color
		// resolves.
		if (theColor != null) {
			body.SetProperty(colorString, new OtString(theColor.toHex(false)));

			otCSSRule link = new otCSSRule(new OtString("body a"));
			link.SetProperty("color", new OtString(theColor.toHex(false)));
			theStylesheet.AddRule(link);
		}

		TextFont theFont = null;
		if (bodyFontId > 0) {
			theFont = readFont(bodyFontId, null);
		}

		// With no stored body font, a TextFont is built from the engine default; indexes 12 and 13
		// set its size to 11.
		if (theFont == null) {
			theFont = new TextFont(otFontManager.Instance().GetDefaultTextEngineFont());
			if (index == 12 || index == 13) {
				theFont.size = 11;
			}
		}

		otCSSRule fonts = new otCSSRule(fontStr);
		OtString originalFont = new OtString(theFont.face);
		// One particular face name is replaced by a CSS system-font keyword.
		if (originalFont.equalsWithCase("San Francisco", true)) {
			originalFont = new OtString("-apple-system");
		}
		int l = originalFont.indexOfChar(' ', 0);
		OtString quotedFont;
		// A name containing a space is wrapped in double quotes so font-family reads it as one
		// family; for example, Times New Roman becomes "Times New Roman".
		if (l >= 0) {
			quotedFont = OtString.format("\"%1$s\"", originalFont.value);
		} else {
			quotedFont = originalFont;
		}
		fonts.SetProperty("font-family", quotedFont.value);
		fonts.SetFontSizeProperty(theFont.size);
		theStylesheet.AddRule(fonts);

		theStylesheet.AddRule(body);

		// Index 12 forces every element to the body font size and removes vertical margins and
		// padding.
		if (index == 12) {
			otCSSRule allRule = new otCSSRule("*");
			// fonts
			allRule.SetProperty("font-size", String.format("%1$dpt !important", theFont.size));
			// no margins
			allRule.SetProperty("margin-top", "0 !important");
			allRule.SetProperty("margin-bottom", "0 !important");
			allRule.SetProperty("padding-top", "0 !important");
			allRule.SetProperty("padding-bottom", "0 !important");

			theStylesheet.AddRule(allRule);
		}

		MutableText redLetterProps = new MutableText(bodystr);
		redLetterProps.appendString(" .red-letter");
		otCSSRule redLetter = new otCSSRule(new OtString(redLetterProps));

		// Resolves rlcid, or 409 when rlcid is not positive. With the flag off the rule uses
		// currentColor, so red letter spans inherit the surrounding color.
		theColor = resolveColor(null, rlcid > 0 ? rlcid : 409);

		if (showRlcSetting && theColor != null) {
			redLetter.SetProperty(colorString, new OtString(theColor.toHex(false)));
		} else {
			redLetter.SetProperty(colorString, "currentColor !important");
		}
		theStylesheet.AddRule(redLetter);

		MutableText strongsSortProps = new MutableText(bodystr);
		strongsSortProps.appendString(" .strongs");
		otCSSRule strongsSorting = new otCSSRule(new OtString(strongsSortProps));

		HighlightColor strongsColor = resolveColor(null, strongsId > 0 ? strongsId : 408);
		// The .strongs rule is colored only when flag 1349 is set, while the ::after rule below
		// gets the color whenever it resolves.
		if (strongsColor != null && showStrongs) {
			strongsSorting.SetProperty(colorString, new OtString(strongsColor.toHex(false)));
		}
		theStylesheet.AddRule(strongsSorting);

		MutableText strongsProps = new MutableText(bodystr);
		strongsProps.appendString(" .strongs::after");
		otCSSRule strongsAfter = new otCSSRule(new OtString(strongsProps));
		if (strongsColor != null) {
			strongsAfter.SetProperty(colorString, new OtString(strongsColor.toHex(false)));
		}
		theStylesheet.AddRule(strongsAfter);

		// Footnote markers are sized to the font size in px only above 16; size 18 gives an 18px
		// height and width.
		if (theFont.size > 16) {
			otCSSRule rule = new otCSSRule("a.note");
			String s1 = String.format("%dpx !important", theFont.size);
			rule.SetProperty("height", s1);
			rule.SetProperty("width", s1);
			theStylesheet.AddRule(rule);
		}

		// color for strongs inside red letter text
		HighlightColor theRed = resolveColor(null, rlcid > 0 ? rlcid : 409);
		HighlightColor theStrongsColor = resolveColor(null, strongsId > 0 ? strongsId : 408);
		HighlightColor fillColor = resolveColor(null, colorId > 0 ? colorId : 401);

		// Chooses the color of Strong's numbers inside red letter text. With both flags on and
		// both colors present, it takes the channel-wise integer average with full alpha: red
		// (200,0,0) and blue (0,0,100) give (100,0,50). With one flag on, that feature's color is
		// used. With neither flag, the text color stays. Otherwise no rule is added.
		if (theStrongsColor != null && theRed != null && showRlcSetting && showStrongs) {
			fillColor = new HighlightColor();

			// quick and dirty average of sorts
			int r = (theStrongsColor.red + theRed.red) / 2;
			int g = (theStrongsColor.green + theRed.green) / 2;
			int b = (theStrongsColor.blue + theRed.blue) / 2;

			fillColor.red = r;
			fillColor.green = g;
			fillColor.blue = b;
			fillColor.alpha = 0xff;

		} else if (theStrongsColor != null && !showRlcSetting && showStrongs) {
			fillColor = theStrongsColor;
		} else if (theRed != null && showRlcSetting && !showStrongs) {
			fillColor = theRed;
		} else if (fillColor == null || showRlcSetting || showStrongs) {
			fillColor = null;
		}

		if (fillColor != null) {
			MutableText rls = new MutableText(bodystr);
			rls.appendString(" .red-letter .strongs");
			otCSSRule rl = new otCSSRule(new OtString(rls));
			rl.SetProperty(colorString, new OtString(fillColor.toHex(false)));
			theStylesheet.AddRule(rl);
		}

		MutableText vnumSortProps = new MutableText(bodystr);
		vnumSortProps.appendString(" .vnum");
		otCSSRule verseNumberSorting = new otCSSRule(new OtString(vnumSortProps));
		theColor = resolveColor(null, verseNumColorId > 0 ? verseNumColorId : 403);
		if (theColor != null) {
			verseNumberSorting.SetProperty(colorString, new OtString(theColor.toHex(false)));
		}
		theStylesheet.AddRule(verseNumberSorting);

		// This selector carries more classes and types than "body .vnum", so under CSS specificity
		// verse numbers inside red letter spans take the red color.
		if (showRlcSetting && theRed != null) {
			MutableText vnumSup = new MutableText(bodystr);
			vnumSup.appendString(" span.red-letter a.vnum");
			otCSSRule vnumSupRule = new otCSSRule(new OtString(vnumSup));
			vnumSupRule.SetProperty(colorString, new OtString(theRed.toHex(false)));
			theStylesheet.AddRule(vnumSupRule);
		}

		MutableText footnotesSortProps = new MutableText(bodystr);
		footnotesSortProps.appendString(" .footnote");
		otCSSRule footnotesSorting = new otCSSRule(new OtString(footnotesSortProps));
		theColor = resolveColor(null, footnoten > 0 ? footnoten : 404);
		if (theColor != null) {
			footnotesSorting.SetProperty(colorString, new OtString(theColor.toHex(false)));
		}
		theStylesheet.AddRule(footnotesSorting);

		// Index 12 also hides footnotes entirely, after they were colored above.
		if (index == 12) {
			otCSSRule rule = new otCSSRule(".footnote");
			rule.SetProperty("display", "none");
			theStylesheet.AddRule(rule);
		}

		// set look of search hits
		MutableText searchHitProperties = new MutableText("mark.searchHit");
		otCSSRule searchHit = new otCSSRule(new OtString(searchHitProperties));
		// Search hits use color 405 as background and the resolved text color as foreground. The
		// foreground is set only when the background resolves.
		theColor = resolveColor(null, 405);
		if (theColor != null) {
			searchHit.SetProperty(backgroundString, new OtString(theColor.toHex(true)));
			theColor = resolveColor(null, colorId);
			if (theColor != null) {
				searchHit.SetProperty(colorString, theColor.toHex(false).buffer.toString());
			}
		}
		theStylesheet.AddRule(searchHit);

		MutableText links = new MutableText(bodystr);
		links.appendString(" .link");
		otCSSRule link = new otCSSRule(new OtString(links));
		// Index 13 colors .link with the body text color instead of its link color id.
		if (index == 13) {
			theColor = resolveColor(null, colorId);
		} else {
			theColor = resolveColor(null, linkColorId > 0 ? linkColorId : 421);
		}
		if (theColor != null) {
			link.SetProperty(colorString, new OtString(theColor.toHex(false)));
		}
		theStylesheet.AddRule(link);

		MutableText hebrewProps = new MutableText(fontStr);
		hebrewProps.appendString(" .hebrew");
		otCSSRule hebrew = new otCSSRule(new OtString(hebrewProps));
		TextFont hebrewFont = null;
		if (hebrewFontId > 0) {
			hebrewFont = readFont(hebrewFontId, null);
		}
		if (hebrewFont == null) {
			// The fallback font's size is read right after, so this default has to exist whenever
			// no Hebrew setting resolves.
			hebrewFont = otFontManager.Instance().GetDefaultHebrewFont();
		}
		// The Hebrew rule's size comes from the Hebrew font size together with the body font size.
		hebrew.SetFontSizeProperty(hebrewFont.size, theFont.size);
		theStylesheet.AddRule(hebrew);

		if (index == 12) {
			otCSSRule rule = new otCSSRule("*.hebrew, *.hebrew *");
			rule.SetProperty("font-size", OtString.format("%1$dpt !important", hebrewFont.size).value);
			theStylesheet.AddRule(rule);
		}

		MutableText greekProps = new MutableText(fontStr);
		greekProps.appendString(" .greek");
		otCSSRule greek = new otCSSRule(new OtString(greekProps));
		TextFont greekFont = null;
		if (greekFontId > 0) {
			greekFont = readFont(greekFontId, null);
		}
		if (greekFont == null) {
			greekFont = otFontManager.Instance().GetDefaultGreekFont();
		}
		greek.SetFontSizeProperty(greekFont.size, theFont.size);
		theStylesheet.AddRule(greek);

		if (index == 12) {
			otCSSRule rule = new otCSSRule("*.greek, *.greek *");
			rule.SetProperty("font-size", OtString.format("%1$dpt !important", greekFont.size).value);
			theStylesheet.AddRule(rule);
		}

		// Unlike the flags above, this one is read through this instance. When set, the body
		// selector is repeated before each of the three note selectors and all three are hidden.
		boolean hideFootnoteColor = readBool(hideFootnoteColorId, false);

		if (hideFootnoteColor) {
			OtString fns = OtString.format("%1$s a.note, %1$s img.note, %1$s svg.note", bodystr.value);
			otCSSRule rule = new otCSSRule(fns);
			rule.SetProperty("display", "none");
			theStylesheet.AddRule(rule);
		}

		if (index == 12) {
			otCSSRule rule = new otCSSRule("img, table");
			rule.SetProperty("display", "none");
			theStylesheet.AddRule(rule);
		}

		// Daily reading colors come straight from the themer by id, not from stored settings. The
		// box uses one color for background and border; while pressed, that color moves onto the
		// button text and border and the box takes color 402.
		otCSSRule rule = new otCSSRule("div.dailyReadingDiv");
		otColorThemer themer = otColorThemer.CreateColorThemer();
		String dailyReadingColor = themer.GetColorForId(461).toHex(false).buffer.toString();
		rule.SetProperty("background", dailyReadingColor);
		rule.SetProperty("border", String.format("1px solid %1$s", dailyReadingColor));
		theStylesheet.AddRule(rule);

		rule = new otCSSRule("button.dailyReadingButton");
		rule.SetProperty("color", themer.GetColorForId(462).toHex(false).buffer.toString());
		theStylesheet.AddRule(rule);

		rule = new otCSSRule("div.dailyReadingDiv:active button.dailyReadingButton");
		rule.SetProperty("color", dailyReadingColor);
		rule.SetProperty("border-color", dailyReadingColor);
		theStylesheet.AddRule(rule);

		rule = new otCSSRule("div.dailyReadingDiv:active");
		rule.SetProperty("background", themer.GetColorForId(402).toHex(false).buffer.toString());
		theStylesheet.AddRule(rule);

		// add in the readable line breaks
		if (index != 12 && getInstance().readBool(172, false)) {
			// Adds a newline before each verse anchor except the first, and before verse anchors
			// directly inside red letter spans. The next rule cancels it right after a footnote
			// marker, and br.pre-note-break is shown inline.
			otCSSRule br = new otCSSRule("a:not(:first-of-type)[data-vnum]:before, span.red-letter > a[data-vnum]:before");
			br.SetProperty("content", "\"\\A\"");
			br.SetProperty("white-space", "pre-line");
			br.SetProperty("position", "static");
			br.SetProperty("display", "inline");
			theStylesheet.AddRule(br);

			br = new otCSSRule("a.note + a.vnum[data-vnum]::before");
			br.SetProperty("content", "none");
			theStylesheet.AddRule(br);

			br = new otCSSRule("br.pre-note-break");
			br.SetProperty("display", "inline !important");
			theStylesheet.AddRule(br);
		}

		// Flag 130 sets Strong's spans to the current text color and shows their data-strongs
		// value after them as small raised text; this is skipped for index 12.
		if (getInstance().readBool(130, false) && index != 12) {
			otCSSRule br = new otCSSRule(String.format("%1$s .strongs[data-strongs]", otStylesheet.GetBodySelector().value));
			br.SetProperty("color", "currentColor");
			theStylesheet.AddRule(br);

			br = new otCSSRule(".strongs::after");
			br.SetProperty("content", "attr(data-strongs)");
			br.SetProperty("font-size", "65%");
			br.SetProperty("vertical-align", "text-top");
			theStylesheet.AddRule(br);
		}

		return theStylesheet;
	}

	/**
	 * Returns the themer's color when theme colors are forced and it has one for id; otherwise it
	 * parses the stored JSON for id. With nothing stored, into is returned unchanged (null from
	 * every call in this file). A stored value that fails to parse gives null.
	 */
	public final HighlightColor resolveColor(HighlightColor into, int id) {
		otColorThemer themer = this.colorThemer;
		HighlightColor out;
		if (themer.ShouldForceThemeColors()) {
			out = themer.GetColorForId(id);
		} else {
			out = null;
		}
		if (out == null) {
			OtString str = readString(id, null);
			if (str != null) {
				into = new HighlightColor();
				if (!into.fromJson(str)) {
					return null;
				}
			}
			return into;
		}
		return out;
	}

	/**
	 * Creates the TemplateSettings lazily under lock, so every caller gets the same object.
	 */
	public final TemplateSettings getDataStore() {
		synchronized (this.lock) {
			if (this.dataStore == null) {
				this.dataStore = new TemplateSettings();
			}
			return this.dataStore;
		}
	}

	/**
	 * Under lock, rewrites every default color with INSERT OR REPLACE and posts the ids just
	 * written. A second notification, posted outside the lock, lists the background and text ids
	 * of several stylesheet groups.
	 */
	public final void notifyColorSettingsChanged() {
		synchronized (lock) {
			ItemList append = new ItemList();
			writeDefaultColors(append);
			saveSettings(append);
			ElementList ids = new ElementList();
			int length = append.Length();
			// Items come in (id, type, value) triples, so stepping by 3 from 0 visits each id
			// once; 126 items give 42 ids.
			for (int i = 0; i < length; i += 3) {
				ids.add(ComparableObject.asType(append.getItem(i), LongValue.class));
			}
			otNotificationCenter.Instance().PostNotification(this, "SettingsChangeEvent", ids);
		}

		ElementList ids = new ElementList();
		ids.add(new LongValue(402L));
		ids.add(new LongValue(401L));
		ids.add(new LongValue(443L));
		ids.add(new LongValue(442L));
		ids.add(new LongValue(410L));
		ids.add(new LongValue(411L));
		ids.add(new LongValue(452L));
		ids.add(new LongValue(451L));
		ComparableObject value = ComparableObject.asType(ids, ComparableObject.class);
		otNotificationCenter.Instance().PostNotification(this, "SettingsChangeEvent", value);
	}

	/**
	 * Works like the color version: it rewrites the default fonts, posts their ids, then posts the
	 * body font ids of four stylesheet groups.
	 */
	public final void notifyFontSettingsChanged() {
		synchronized (this.lock) {
			ItemList append = new ItemList();
			writeFontDefaults(append);
			saveSettings(append);
			ElementList ids = new ElementList();
			int length = append.Length();
			for (int i = 0; i < length; i += 3) {
				ids.add(ComparableObject.asType(append.getItem(i), LongValue.class));
			}
			otNotificationCenter.Instance().PostNotification(this, "SettingsChangeEvent", ids);
		}

		ElementList ids = new ElementList();
		ids.add(new LongValue(110L));
		ids.add(new LongValue(159L));
		ids.add(new LongValue(1271L));
		ids.add(new LongValue(1205L));
		ComparableObject value = ComparableObject.asType(ids, ComparableObject.class);
		otNotificationCenter.Instance().PostNotification(this, "SettingsChangeEvent", value);
	}

	/**
	 * Builds one INSERT OR REPLACE with a (?, ?, ?) group per triple; 5 triples give the first
	 * group plus 4 appended ones. It expects whole triples, and an empty list still yields one
	 * group.
	 */
	public final void saveSettings(ItemList append) {
		String stmt = "INSERT OR REPLACE INTO settings (id, type, value) VALUES (?, ?, ?)";
		MutableText statement = new MutableText(stmt);
		int i = append.Length() / 3;
		for (int j = 1; j < i; j++) {
			statement.appendString(", (?, ?, ?)");
		}

		this.database.executeStatement(statement.buffer.toString(), append);
	}

	/**
	 * Runs inside one transaction. It checks sqlite_master for the settings table and creates the
	 * table if absent. Only for a newly created table does it insert all defaults with INSERT OR
	 * IGNORE and return true.
	 */
	public final boolean createSettingsDatabase() {
		if (this.database == null) {
			return false;
		}
		this.database.beginTransaction();
		boolean newTable;
		PooledSqliteDatabase db = this.database;
		if (db == null) {
			newTable = false;
		} else {
			// Check if the table exists
			String query = "SELECT * FROM sqlite_master WHERE type='table' AND name='settings'";
			DataReader r = db.rawQuery(query, null);
			boolean tableExists;
			try {
				// A null reader and a reader with no row both count as the table being absent.
				tableExists = (r != null && ((SqliteRowReader) r).hasRow());

				if (!tableExists) {
					// Create the table if it doesn't exist
					String createTableQuery = "CREATE TABLE IF NOT EXISTS settings (id integer PRIMARY KEY, type varchar, value varchar)";
					// The script's result decides whether seeding happens; a failed create leaves
					// newTable false, so the method returns false.
					tableExists = this.database.executeScript(createTableQuery);
					newTable = tableExists;
				} else {
					newTable = false;
				}
			} finally {
				// The reader is disposed even if the check throws.
				if (r != null) {
					r.Dispose();
				}
			}
			// inMemory is cleared once a settings table exists, whether it was found or just
			// created.
			if (tableExists) {
				inMemory = false;
			}
		}
		if (!newTable) {
			this.database.endTransaction();
			return false;
		}
		ItemList append = new ItemList();
		writeLongSetting(append, 145, "bool", 1);
		writeLongSetting(append, 191, "bool", 0);
		writeLongSetting(append, 1275, "int64", 0);
		writeLongSetting(append, 1301, "bool", 1);
		writeLongSetting(append, 1316, "bool", 1);
		writeLongSetting(append, 1299, "bool", 1);
		writeLongSetting(append, 1294, "bool", 1);
		writeLongSetting(append, 1290, "bool", 1);
		writeLongSetting(append, 157, "int64", 1);
		writeLongSetting(append, 156, "bool", 0);
		writeLongSetting(append, 139, "bool", 1);
		writeLongSetting(append, 1364, "bool", 1);
		writeLongSetting(append, 107, "int64", 0);
		writeLongSetting(append, 146, "int64", 0);
		// Appended by hand because writeLongSetting only writes numeric values; id 174 gets a
		// string-typed default.
		append.addId(174);
		append.addString("string");
		append.addString("");
		writeLongSetting(append, 1310, "bool", 1);
		writeLongSetting(append, 132, "int64", 1);
		writeLongSetting(append, 154, "int64", 200);
		writeLongSetting(append, 170, "int64", 4);
		writeLongSetting(append, 137, "int64", -1);
		writeLongSetting(append, 143, "int64", -1);
		writeLongSetting(append, 175, "bool", 1);
		writeLongSetting(append, 176, "bool", 1);
		writeLongSetting(append, 126, "int64", 1);
		writeLongSetting(append, 127, "int64", 1);
		writeLongSetting(append, 129, "int64", 3);
		writeLongSetting(append, 131, "int64", 1);
		writeLongSetting(append, 158, "int64", 1);
		writeLongSetting(append, 128, "bool", 1);
		writeLongSetting(append, 103, "int64", 1);
		writeLongSetting(append, 180, "int64", 2);
		writeLongSetting(append, 181, "int64", 2);
		writeLongSetting(append, 1347, "bool", 1);

		// One empty Long array serves four collection settings. Each call serializes it at once,
		// so the rows share only the resulting text.
		ObjectArray longs = new ObjectArray(Long.class, 0);
		writeIntCollectionSetting(append, 122, longs);
		writeIntCollectionSetting(append, 1201, longs);
		writeIntCollectionSetting(append, 123, longs);
		writeIntCollectionSetting(append, 119, longs);

		writeLongSetting(append, 183, "bool", 0);
		writeLongSetting(append, 1314, "int64", -1);
		writeLongSetting(append, 1319, "bool", 1);
		writeLongSetting(append, 1326, "bool", 1);
		writeLongSetting(append, 1321, "bool", 0);
		writeLongSetting(append, 1322, "int64", 0);
		writeLongSetting(append, 1351, "int64", 2);
		writeLongSetting(append, 1324, "int64", 0);
		writeLongSetting(append, 1233, "bool", 0);
		writeLongSetting(append, 1329, "bool", 0);
		writeLongSetting(append, 1336, "int64", 471);
		writeLongSetting(append, 1335, "int64", 300);
		writeLongSetting(append, 1332, "bool", 1);
		writeLongSetting(append, 1349, "bool", 1);
		writeLongSetting(append, 1350, "bool", 1);
		writeLongSetting(append, 1296, "bool", 1);
		writeLongSetting(append, 1354, "int64", 12);
		writeLongSetting(append, 1355, "int64", 0);
		writeLongSetting(append, 1365, "bool", 1);
		writeLongSetting(append, 1361, "bool", 1);

		// Color and font defaults follow the scalar ones in the same insert.
		writeDefaultColors(append);
		writeFontDefaults(append);

		// INSERT OR IGNORE keeps any row that already has the id, unlike the REPLACE used by
		// saveSettings.
		String stmt = "INSERT OR IGNORE INTO settings(id, type, value) VALUES(?, ?, ?)";
		MutableText statement = new MutableText(stmt);
		int statementSize = append.Length() / 3;
		for (int j = 1; j < statementSize; j++) {
			statement.appendString(", (?, ?, ?)");
		}
		this.database.executeStatement(statement.buffer.toString(), append);
		this.database.endTransaction();
		return true;
	}

	/**
	 * Appends default font triples. Body fonts come from the engine default, some ids get resized
	 * TextFont objects, and Hebrew and Greek ids take the manager defaults. When a default is
	 * missing, they take the fonts already stored for the matching body ids.
	 */
	public final void writeFontDefaults(ItemList append) {
		otFontManager fontManager = otFontManager.Instance();
		writeFontSetting(append, 110, fontManager.GetDefaultTextEngineFont());
		writeFontSetting(append, 159, fontManager.GetDefaultTextEngineFont());
		writeFontSetting(append, 160, fontManager.GetDefaultTextEngineFont());

		// A TextFont built from the default is given size 12 for ids 1302, 1303 and 1305.
		TextFont theDefaultLarge = new TextFont(fontManager.GetDefaultTextEngineFont());
		theDefaultLarge.size = 12;

		writeFontSetting(append, 1302, theDefaultLarge);
		writeFontSetting(append, 1303, theDefaultLarge);
		writeFontSetting(append, 1305, theDefaultLarge);

		writeFontSetting(append, 1271, fontManager.GetDefaultTextEngineFont());
		writeFontSetting(append, 1205, new TextFont(fontManager.GetDefaultTextEngineFont()));

		TextFont defaultDrawerFont = new TextFont();
		defaultDrawerFont.size = 14;
		writeFontSetting(append, 1231, defaultDrawerFont);

		TextFont hebrew = fontManager.GetDefaultHebrewFont();
		if (hebrew != null) {
			writeFontSetting(append, 177, hebrew);
			writeFontSetting(append, 178, hebrew);
			writeFontSetting(append, 179, hebrew);

			TextFont hebrewLarge = new TextFont(hebrew);
			hebrewLarge.size = 16;
			writeFontSetting(append, 1304, hebrewLarge);
			writeFontSetting(append, 1208, hebrew);
			writeFontSetting(append, 1274, hebrew);
		} else {
			// Without a Hebrew default, each group reuses its stored body font; for example, 177
			// takes font 110. A null readFont result is written as a null value.
			writeFontSetting(append, 177, readFont(110, null));
			writeFontSetting(append, 178, readFont(159, null));
			writeFontSetting(append, 179, readFont(160, null));

			TextFont plain = fontManager.GetDefaultTextEngineFont();
			TextFont hebrewLarge = new TextFont(plain);
			hebrewLarge.size = 16;
			writeFontSetting(append, 1304, hebrewLarge);

			writeFontSetting(append, 1208, readFont(1205, null));
			writeFontSetting(append, 1274, readFont(1271, null));
		}

		TextFont greek = fontManager.GetDefaultGreekFont();
		if (greek != null) {
			writeFontSetting(append, 118, greek);
			writeFontSetting(append, 161, greek);
			writeFontSetting(append, 162, greek);

			TextFont greekLarge = new TextFont(greek);
			greekLarge.size = defaultDrawerFont.size;
			// Id 1303 was already appended above, so the list holds two triples for it. Under
			// INSERT OR IGNORE the first one is kept, and under INSERT OR REPLACE the last.
			writeFontSetting(append, 1303, greek);
			writeFontSetting(append, 1206, greek);
			writeFontSetting(append, 1272, greek);
		} else {
			writeFontSetting(append, 118, readFont(110, null));
			writeFontSetting(append, 161, readFont(159, null));
			writeFontSetting(append, 162, readFont(160, null));

			writeFontSetting(append, 1303, readFont(1302, null));
			writeFontSetting(append, 1206, readFont(1205, null));
			writeFontSetting(append, 1272, readFont(1271, null));
		}
	}
}
