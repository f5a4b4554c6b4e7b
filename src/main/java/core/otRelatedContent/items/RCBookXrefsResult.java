/*
 * A book-level query that groups cross-reference content by verse. GetSections runs once per set
 * of ranges. When the provider's resource has verse info, each range is expanded into its verses
 * and the content source is asked about one verse at a time, with a section for each verse that
 * has content. Otherwise all ranges are fetched together into one untitled section. Sections are
 * cached. GetCount sums their counts lazily unless a known count was supplied. SetLocation swaps
 * the ranges and clears both caches, and one lock guards all of this state.
 */
package core.otRelatedContent.items;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.query.IRCContentSource;
import core.otRelatedContent.query.IRCLocationQuery;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQueryRanges;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCItemsSection;

import java.util.ArrayList;

import unnamed.Book;
import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.ElementList;
import unnamed.LongValue;
import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.OtString;
import unnamed.ReadableRecord;
import unnamed.ReadingLocation;
import unnamed.VerseRepository;

public class RCBookXrefsResult extends RCBookResultBase implements IRCLocationQuery {
    private Object _lock = new Object();
    /**
     * Starts as the count given to the constructor; SetLocation resets it to null, and it is then
     * rebuilt from the sections.
     */
    private LongValue mKnownCount;
    private ObjectArray mRanges;
    private ObjectArray mSections;

    public RCBookXrefsResult(IRCQueryBook provider, ObjectArray knownRanges, long knownCount) {
        super(provider);

        this.mRanges = knownRanges;
        this.mKnownCount = new LongValue(knownCount);
    }

    @Override
    public long GetCount() {
        synchronized (this._lock) {
            if (this.mKnownCount == null) {
                // Before any sections exist the count is 0, and this 0 is not cached, so a call
                // made after GetSections sums the real sections.
                if (this.mSections == null) {
                    return 0;
                }

                long count = 0;

                for (IRCSection s : (Iterable<IRCSection>) this.mSections) {
                    RCItemsSection section = ComparableObject.asType(s, RCItemsSection.class);

                    if (section == null) {
                        // If any section is not an RCItemsSection, the total becomes -1 and that
                        // value is cached.
                        count = -1;
                        break;
                    }

                    // Example: sections holding 3 and 2 items give a cached count of 5.
                    count += section.GetCount();
                }

                this.mKnownCount = new LongValue(count);
            }

            return this.mKnownCount.value;
        }
    }

    @Override
    public IRCQueryRanges GetLocation() {
        return null;
    }

    @Override
    public ObjectArray GetSections(CancelToken token) {
        if (token == null) {
            throw new otArgumentNullException("token");

        }

        synchronized (this._lock) {
            if (this.mRanges == null) {
                throw new otArgumentNullException("ranges");
            }

            if (this.mSections == null) {
                IRCContentSource source = this.mProvider.GetContentSource();

                if (source == null) {
                    return new ObjectArray(IRCSection.class, 0);
                }

                ObjectList2 sections = new ObjectList2(IRCSection.class);

                // This single-class filter is used in both branches below.
                ObjectArray contentClasses = new ObjectArray(Integer.class, new Integer[] {
                        10
                }, 1, false);

                ReadableRecord bible = this.mProvider.GetResource();
                // A missing resource, or one without verse info, selects the single-section
                // fallback; the resource must be a Book for the cast to succeed.
                VerseRepository builder = bible == null ? null : ((Book) bible).getVerseInfo();

                if (builder != null) {
                    for (otLocationRange range : (Iterable<otLocationRange>) this.mRanges) {
                        // Both ends of each range are converted to reading locations, so the verse
                        // repository can list every verse between them.
                        ReadingLocation start = ReadingLocation.convertLocation(range.start);
                        ReadingLocation end = ReadingLocation.convertLocation(range.end);

                        ElementList locations = builder.getLocationsInRange(start.getVerseLocation(), end.getVerseLocation());

                        for (otVerseLocation location : (ArrayList<otVerseLocation>) locations.items) {
                            // Each verse section is titled with the verse's string form, made with
                            // true passed to toOtString.
                            OtString title = location.toOtString(true);
                            RCItemsSection section = new RCItemsSection(title.value);

                            // A range whose start equals its end asks for the content of just this
                            // verse.
                            otLocationRange sectionRange = new otLocationRange(location, location);

                            ObjectArray content = source.GetContent(new ObjectArray(otLocationRange.class, new otLocationRange[] {
                                    sectionRange
                            }, 1, false), contentClasses);

                            for (IRCContent item : (Iterable<IRCContent>) content) {
                                section.Append(item);
                            }

                            // Verses without content get no section; for example, a range of 5
                            // verses where only 2 have references yields 2 sections.
                            if (section.GetCount() > 0) {
                                sections.addItem(section);
                            }
                        }
                    }
                } else {
                    ObjectArray content = source.GetContent(this.mRanges, contentClasses);

                    RCItemsSection section = new RCItemsSection("");

                    for (IRCContent item : (Iterable<IRCContent>) content) {
                        section.Append(item);
                    }

                    if (section.GetCount() > 0) {
                        sections.addItem(section);
                    }
                }

                // The typed array is cached, so repeated calls return the same sections until
                // SetLocation clears them; a missing source above returns an empty array without
                // caching it.
                this.mSections = sections.toTypedList();
            }

            return this.mSections;
        }
    }

    @Override
    public boolean SetLocation(IRCQueryRanges location) {
        if (location == null) {
            throw new otArgumentNullException("location");
        }

        synchronized (this._lock) {
            ObjectArray ranges = location.GetRanges();

            this.mRanges = ranges;
            // Because the count is cleared as well, GetCount reports 0 until GetSections rebuilds
            // the sections for the new ranges.
            this.mSections = null;
            this.mKnownCount = null;
        }

        return true;
    }
}
