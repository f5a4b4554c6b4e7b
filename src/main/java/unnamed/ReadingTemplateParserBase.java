/*
 * Parses a reading-template XML file as a SAX delegate. parseTemplate resets the info and plan
 * flags, ids, date spec and preferred bibles, then runs the reader, which calls the Did*
 * callbacks. Until the otTemplateInfo end tag is seen, text fills the metadata fields. That end
 * tag validates the metadata and sets `infoTagFound`. From then on, start tags and text go to
 * processPlanDay, which builds plan days, assignments and sessions through the abstract hooks.
 * `elementStack` and `currentElement` track the element being read. onParseComplete is called only
 * when both the info and plan tags were found.
 */
package unnamed;

import core.otBook.dailyReading.templateParser.otReadingTemplateParserException;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.sax2.ISaxReaderDelegate;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;

public abstract class ReadingTemplateParserBase extends ComparableObject implements ISaxReaderDelegate {

	/**
	 * Starts at -1 and must be positive by the otTemplateInfo end tag, or parsing fails.
	 */
	public long templateId;
	public OtString title;
	public OtString abbrTitle;
	public long categoryId;
	public OtString author;
	public OtString source;
	public OtString sourceContact;
	public OtString copyright;
	public long created;
	public long modified;
	/**
	 * Like `templateId`, starts at -1 and must be positive when the info tag ends.
	 */
	public long revision;
	public OtString type;
	public long difficulty;
	public OtString description;
	public long productId;
	public final ObjectList2 preferredBibles;
	public int day;
	public int month;
	public int year;
	/**
	 * Left null until the first dated plan day sets it. It records whether that date had a year,
	 * and every later date must match.
	 */
	public BooleanJsonValue dateSpec;
	/**
	 * Switches the parser from metadata mode to plan mode in DidFindText and DidStartTag.
	 */
	public boolean infoTagFound;
	public boolean planTagFound;
	public ReadingTemplate pendingPlan;
	/**
	 * The `day` attribute of the open otPlanDay. It is 0 outside a day, which processPlanDay
	 * treats as "no day" for assignments.
	 */
	public int dayNumber;
	public boolean inPlanDay;
	public OtString dayDescription;
	/**
	 * Assignments of the current plan day, in document order. They are cleared after onPlanDayEnd
	 * at each day's end tag.
	 */
	public final ObjectList2 assignments;
	/**
	 * Holds the open elements. DidStartTag pushes and DidEndTag pops, so the top is always the
	 * innermost open element.
	 */
	public final ObjectStack elementStack;
	public otXmlElement currentElement;
	/**
	 * Used to warn on verse references that are not valid in this versification, and to find a
	 * chapter's last verse for "ff" ends.
	 */
	public final ChapterIndex versification;

	public abstract void onParseComplete();

	protected ReadingTemplateParserBase()
	{
		this.preferredBibles = new ObjectList2(Long.class);
		this.assignments = new ObjectList2(SharedMarker.class);
		this.elementStack = new ObjectStack();
		this.templateId = -1L;
		this.title = null;
		this.abbrTitle = null;
		this.categoryId = 0L;
		this.author = null;
		this.source = null;
		this.sourceContact = null;
		this.copyright = null;
		this.created = 0L;
		this.modified = 0L;
		this.revision = -1L;
		this.type = null;
		this.difficulty = 0L;
		this.description = null;
		this.productId = 0L;
		this.day = 0;
		this.month = 0;
		this.year = 0;
		this.dateSpec = null;
		this.infoTagFound = false;
		this.planTagFound = false;
		this.pendingPlan = null;
		this.dayNumber = 0;
		this.inPlanDay = false;
		this.dayDescription = null;
		this.currentElement = null;
		this.versification = ChapterIndex.getInstance();
	}

	/**
	 * Throws otReadingTemplateParserException when the file lacks either required tag or fails any
	 * validation in the callbacks.
	 */
	public void parseTemplate(final DatabaseStore template_file)
	{
		this.dateSpec = null;
		this.infoTagFound = false;
		this.planTagFound = false;
		this.templateId = -1L;
		this.revision = -1L;
		this.preferredBibles.Clear();
		final AbstractFile input_file = AbstractFile.CreateInstance();
		try
		{
			input_file.SetFileReference(template_file);
			input_file.Open(0);
			final otCoreSaxReader parser = new otCoreSaxReader();
			parser.StartParsing(input_file, this);
			// Both checks run after the reader returns, so a file with no plan section fails here
			// even if its metadata was valid.
			if (!this.infoTagFound)
			{
				throw new otReadingTemplateParserException("Reading Template Info Tag Not Found");
			}
			if (!this.planTagFound)
			{
				throw new otReadingTemplateParserException("Reading Template Plan Tag Not Found");
			}
			this.onParseComplete();
		}
		
		finally
		{
			// Runs even when a parser exception propagates, so the file is always disposed.
			if (input_file != null)
			{
				input_file.Dispose();
			}
		}
	}

	@Override
	public final void DidEndDocument(final otCoreSaxReader reader)
	{
	}

	@Override
	public final void DidEndTag(final otCoreSaxReader reader, final otXmlElement tag)
	{
		if (tag.IsTagNamed("otTemplateInfo"))
		{
			// The info block is checked as a whole only at its end tag, so the child elements may
			// appear in any order.
			if (this.templateId <= 0L)
			{
				throw new otReadingTemplateParserException("Invalid Reading Template ID");
			}
			if (this.revision <= 0L)
			{
				throw new otReadingTemplateParserException("Invalid Revision Number");
			}
			// A missing or empty type defaults to "open". Any value other than "locked" or "open",
			// as compared by equalsWithCase, is rejected.
			if (this.type == null || this.type.value.length() == 0)
			{
				this.type = new OtString("open");
			}
			else if (!this.type.equalsWithCase("locked", true) && !this.type.equalsWithCase("open", true))
			{
				throw new otReadingTemplateParserException("Invalid template type specified");
			}
			// onTemplateInfo runs before `infoTagFound` is set, so the hook sees complete metadata
			// while the parser is still in metadata mode.
			this.onTemplateInfo();
			this.infoTagFound = true;
		}
		else if (tag.IsTagNamed("otReadingPlan"))
		{
			this.planTagFound = true;
		}
		else if (tag.IsTagNamed("otPlanDay") && this.inPlanDay)
		{
			// The hook runs before the reset below, so a subclass still sees the day's number,
			// description, date and assignments.
			this.onPlanDayEnd();
			this.inPlanDay = false;
			this.dayNumber = 0;
			this.dayDescription = null;
			this.assignments.Clear();
			this.day = (this.month = (this.year = 0));
		}
		// Pops the stack on every end tag. DidStartTag pushes every element, so the push and pop
		// counts match and the ended element's parent becomes current again.
		this.elementStack.pop();
		this.currentElement = (otXmlElement)this.elementStack.peek();
	}

	@Override
	public final void DidFindCData(final otCoreSaxReader parser, final String value)
	{
		// CDATA is taken as a day description in both modes, but only inside an otDayDescription
		// element.
		if (this.currentElement.IsTagNamed("otDayDescription"))
		{
			this.dayDescription = new OtString(value);
		}
	}

	@Override
	public final void DidFindComment(final otCoreSaxReader reader, final String value)
	{
	}

	@Override
	public final void DidFindText(final otCoreSaxReader reader, final String value)
	{
		final MutableText the_value = new MutableText(value);
		the_value.trimWhitespace();
		// Whitespace-only text, such as indentation between tags, is ignored.
		if (the_value.buffer.length() == 0)
		{
			return;
		}
		if (this.infoTagFound)
		{
			// In plan mode, text is passed as a candidate day description. processPlanDay keeps it
			// only when the current element is otDayDescription.
			this.processPlanDay(new OtString(the_value));
			return;
		}
		final OtString the_str = new OtString(the_value);
		if (this.currentElement.IsTagNamed("otTemplateId"))
		{
			this.templateId = FormatUtils.parseLeadingLong(the_str.value);
		}
		else if (this.currentElement.IsTagNamed("otTemplateTitle"))
		{
			this.title = the_str;
		}
		else if (this.currentElement.IsTagNamed("otTemplateAbbrTitle"))
		{
			this.abbrTitle = the_str;
		}
		else if (this.currentElement.IsTagNamed("otTemplateCategoryId"))
		{
			this.categoryId = FormatUtils.parseLeadingLong(the_str.value);
		}
		else if (this.currentElement.IsTagNamed("otTemplateAuthor"))
		{
			this.author = the_str;
		}
		else if (this.currentElement.IsTagNamed("otTemplateSource"))
		{
			this.source = the_str;
		}
		else if (this.currentElement.IsTagNamed("otTemplateSourceContact"))
		{
			this.sourceContact = the_str;
		}
		else if (this.currentElement.IsTagNamed("otTemplateCopyright"))
		{
			this.copyright = the_str;
		}
		else if (this.currentElement.IsTagNamed("otTemplateCreated"))
		{
			// Dates are stored as Unix seconds through CalendarDate.
			this.created = (long)new CalendarDate(the_str.value).toUnixSeconds();
		}
		else if (this.currentElement.IsTagNamed("otTemplateModified"))
		{
			this.modified = (long)new CalendarDate(the_str.value).toUnixSeconds();
		}
		else if (this.currentElement.IsTagNamed("otTemplateRevision"))
		{
			// The revision is read with OtString.toInt, unlike the ids, which use
			// parseLeadingLong.
			this.revision = the_str.toInt();
		}
		else if (this.currentElement.IsTagNamed("otTemplateType"))
		{
			this.type = the_str;
		}
		else if (this.currentElement.IsTagNamed("otTemplateDifficulty"))
		{
			this.difficulty = the_str.toInt();
		}
		else if (this.currentElement.IsTagNamed("otTemplateDescription"))
		{
			this.description = the_str;
		}
		else if (this.currentElement.IsTagNamed("otTemplateProductId"))
		{
			this.productId = FormatUtils.parseLeadingLong(the_str.value);
		}
		else if (this.currentElement.IsTagNamed("otTemplatePreferredBible"))
		{
			// One id is added per element, so repeated elements accumulate. The list is cleared at
			// the start of parseTemplate.
			this.preferredBibles.addItem(FormatUtils.parseLeadingLong(the_str.value));
		}
	}

	@Override
	public final void DidStartDocument(final otCoreSaxReader reader)
	{
	}

	@Override
	public final void DidStartTag(final otCoreSaxReader reader, final otXmlElement tag)
	{
		this.currentElement = tag;
		// Every start tag is pushed so the pops in DidEndTag stay balanced.
		this.elementStack.push(this.currentElement);
		if (this.infoTagFound)
		{
			// Passes null so a start tag never overwrites a description already set by text or
			// CDATA.
			this.processPlanDay(null);
		}
	}

	public abstract VerseAssignment findSectionById(final long p0);

	public abstract VerseAssignment findSectionByLocation(final Location2 p0);

	public abstract void onTemplateInfo();

	public abstract DailyReadingAssignment createAssignment(final long p0, final long p1, final long p2, final int p3, final String p4);

	public abstract void onPlanDayEnd();

	public abstract void addSession(final OtString p0);

	/**
	 * Receives each start tag in plan mode (with null) and each non-blank text in plan mode. It
	 * acts according to the current element's tag.
	 */
	public final void processPlanDay(final OtString day_description)
	{
		if (this.currentElement.IsTagNamed("otPlanDay"))
		{
			// Each plan day needs a positive `day` attribute. A missing or non-positive value
			// aborts parsing.
			final String day_attr = this.currentElement.GetAttr("day");
			if (day_attr == null)
			{
				throw new otReadingTemplateParserException("Invalid Reading Day Number Identifier");
			}
			final OtString day_ndx = new OtString(day_attr);
			this.dayNumber = day_ndx.toInt();
			if (this.dayNumber <= 0)
			{
				throw new otReadingTemplateParserException("Invalid Reading Day Number Identifier");
			}
			final OtString date = new OtString(this.currentElement.GetAttr("date"));
			if (date.value.length() > 0)
			{
				// The `date` attribute is split on '.' into month, day and an optional third year
				// part.
				final ObjectList date_components = date.splitByChar('.');
				if (date_components.items.size() >= 2)
				{
					this.month = ((OtString)date_components.getItem(0L)).toInt();
					this.day = ((OtString)date_components.getItem(1L)).toInt();
					final boolean date_has_year = date_components.items.size() > 2;
					if (this.dateSpec == null)
					{
						this.dateSpec = new BooleanJsonValue(date_has_year);
					}
					if (date_has_year)
					{
						this.year = ((OtString)date_components.getItem(2L)).toInt();
						if (this.year <= 0)
						{
							final OtString message = OtString.format("Invalid year component in '%1$s' on day %2$d", date.value, this.dayNumber);
							throw new otReadingTemplateParserException(message);
						}
					}
					// The first dated day fixes the rule for the whole file. If it has a year, a
					// later date without one throws here, and the reverse throws too.
					if (date_has_year != this.dateSpec.value)
					{
						final OtString message = OtString.format("Date '%1$s' on day %2$d: year must be either always or never present", date.value, this.dayNumber);
						throw new otReadingTemplateParserException(message);
					}
				}
				// A date with fewer than two parts leaves month and day at zero, since they are
				// reset at every day end, so it is rejected here.
				if (this.month == 0 || this.day == 0)
				{
					throw new otReadingTemplateParserException(OtString.format("Bad month/day attribute on day %1$d: '%2$s'", this.dayNumber, date.value));
				}
			}
			this.inPlanDay = true;
		}
		else if (this.currentElement.IsTagNamed("otDayDescription"))
		{
			if (day_description != null)
			{
				this.dayDescription = day_description;
			}
		}
		else if (this.currentElement.IsTagNamed("otDayAssignment"))
		{
			// An assignment outside an open plan day is rejected.
			if (!this.inPlanDay || this.dayNumber == 0)
			{
				throw new otReadingTemplateParserException("Reading Plan Day Tag Not Found");
			}
			// The assignment's position within its day, taken before it is added. It feeds both
			// the serial hash and createAssignment.
			final int a_ndx = this.assignments.items.size();
			String begin = this.currentElement.GetAttr("begin");
			Location2 beginning_verse = null;
			if (begin != null)
			{
				final otVerseLocation begin_verse = otVerseLocation.fromString(new OtString(begin));
				beginning_verse = begin_verse;
				if (begin_verse != null && !this.versification.isValidReference(begin_verse.book, begin_verse.chapter, begin_verse.verse))
				{
					// An invalid begin verse only logs a warning; the subclass lookups below
					// decide whether it is usable.
					otLogger.Instance().LogWarning(String.format("Specified begin verse '%1$s' for day %2$d is invalid in KJV versification", begin, this.dayNumber));
				}
			}
			// without a verse reference the begin location comes from the section anchor
			if (beginning_verse == null)
			{
				// An anchor location is built from the section_anchor attribute, scoped to the
				// template's product id.
				begin = this.currentElement.GetAttr("section_anchor");
				if (begin != null)
				{
					beginning_verse = new otEPubWordLocation(this.productId);
					beginning_verse.setAnchor(new OtString(begin));
				}
			}
			if (beginning_verse == null)
			{
				final MutableText message = new MutableText("Invalid begin assignment location");
				message.appendString(": Day: ");
				message.appendInt(this.dayNumber);
				message.appendString(", Assignment Value: ");
				message.appendString(begin);
				throw new otReadingTemplateParserException(message.buffer.toString());
			}
			// Each location is looked up by id first, then by location. If neither finds a
			// section, an otException is thrown rather than a parser exception.
			VerseAssignment asn = this.findSectionById(beginning_verse.getLocationId());
			if (asn == null)
			{
				asn = this.findSectionByLocation(beginning_verse);
			}
			if (asn == null)
			{
				throw new otException(String.format("Failed to create begin template assignment location '%1$s' for reading day %2$d", begin, this.dayNumber));
			}
			// asType gives null when the begin location is an anchor rather than a verse.
			final otVerseLocation start_verse = ComparableObject.asType(beginning_verse, otVerseLocation.class);
			final String end_attr = this.currentElement.GetAttr("end");
			OtString end = null;
			Location2 end_verse = null;
			if (end_attr != null)
			{
				end = new OtString(end_attr);
				otVerseLocation end_loc;
				// An end of just "ff" means the last verse of the begin verse's chapter.
				if (end.equalsWithCase("ff", true))
				{
					final int last_verse = this.versification.lastVerseOf(start_verse.book, start_verse.chapter);
					if (last_verse == 0)
					{
						throw new otReadingTemplateParserException(String.format("Unable to find last verse in book %1$d chapter %2$d for day %3$d", start_verse.book, start_verse.chapter, this.dayNumber));
					}
					end_loc = new otVerseLocation(start_verse.book, start_verse.chapter, last_verse);
				}
				else
				{
					// "<ref>ff" runs to the last verse of the referenced chapter
					final int ffx = FormatUtils.indexOfIgnoreCase(0, end.value, "ff");
					// A value of -1 means no "ff" was found. A value of 0 means the end is exactly
					// "ff", which the branch above handles.
					if (ffx > 0)
					{
						final OtString the_end = end.substring(0, ffx);
						final MutableText b = new MutableText(the_end);
						// The text before "ff" gets a 0 appended so it parses as a full reference.
						// That yields the book and chapter; the verse is then replaced by the
						// chapter's last verse.
						b.appendInt(0);
						end_loc = otVerseLocation.fromString(new OtString(b));
						final int last_verse = this.versification.lastVerseOf(end_loc.book, end_loc.chapter);
						if (last_verse == 0)
						{
							throw new otReadingTemplateParserException(String.format("Unable to find last verse in book %1$d chapter %2$d for day %3$d", end_loc.book, end_loc.chapter, this.dayNumber));
						}
						end_loc.verse = last_verse;
						// The row id and cached texts are cleared because they describe the parsed
						// verse 0, not the replaced verse.
						end_loc.rowId = -1L;
						end_loc.cachedShortText = null;
						end_loc.cachedText = null;
					}
					else
					{
						end_loc = otVerseLocation.fromString(end);
					}
				}
				end_verse = end_loc;
				if (end_verse != null && !this.versification.isValidReference(end_loc.book, end_loc.chapter, end_loc.verse))
				{
					otLogger.Instance().LogWarning(String.format("Specified end verse '%1$s' (parsed as %2$s) for day %3$d is invalid in KJV versification", end.value, String.format("%1$d.%2$d.%3$d", end_loc.book, end_loc.chapter, end_loc.verse), this.dayNumber));
				}
			}
			if (end_verse == null)
			{
				// Without an `end` attribute, the end falls back to the same section_anchor used
				// for the begin location.
				end = new OtString(this.currentElement.GetAttr("section_anchor"));
				if (end.value.length() > 0)
				{
					end_verse = new otEPubWordLocation(this.productId);
					end_verse.setAnchor(end);
				}
			}
			if (end_verse == null)
			{
				final MutableText message = new MutableText("Invalid end assignment location");
				message.appendString(": Day: ");
				message.appendInt(this.dayNumber);
				message.appendString(", Assignment Value: ");
				message.appendOTString(end);
				throw new otReadingTemplateParserException(message.buffer.toString());
			}
			asn = this.findSectionById(end_verse.getLocationId());
			if (asn == null)
			{
				asn = this.findSectionByLocation(end_verse);
			}
			if (asn == null)
			{
				throw new otException(String.format("Failed to create end template assignment location '%1$s' for reading day %2$d", end.value, this.dayNumber));
			}
			// the assignment id is derived from its locations, position, day and template
			final long hash1 = HashUtil.hashLong(beginning_verse.getLocationId(), 0L);
			final long hash2 = HashUtil.hashLong(end_verse.getLocationId(), hash1);
			final long hash3 = HashUtil.hashLong(a_ndx, HashUtil.hashLong(this.dayNumber, hash2));
			final long serial = HashUtil.hashLong(this.templateId, hash3);
			final String a_title = this.currentElement.GetAttr("title");
			this.assignments.addItem(this.createAssignment(serial, beginning_verse.getLocationId(), end_verse.getLocationId(), a_ndx, a_title));
		}
		else if (this.currentElement.IsTagNamed("otReadingPlanSession"))
		{
			// Each session needs a non-empty title attribute; otherwise parsing fails.
			final OtString session_title = new OtString(this.currentElement.GetAttr("title"));
			if (session_title.value.length() == 0)
			{
				throw new otException("Session tag with no title");
			}
			this.addSession(session_title);
		}
	}

	@Override
	public final void ParserError(final String error)
	{
		// Reader errors are only logged. Parsing fails only through the exceptions thrown in the
		// callbacks.
		otLogger.Instance().LogError("Reading template parser error: " + error);
	}

}
