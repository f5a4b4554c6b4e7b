/*
 * A book-level related-content query that counts and lists content for a set of location ranges,
 * filtered by content classes, taken from its provider's content source. Counting is lazy. A count
 * given to the constructor is used as is; otherwise the source is asked once and the answer
 * cached; once a section has been built, its count takes precedence. GetSections builds a single
 * RCItemsSection on its first call and returns that same section afterwards. SetLocation replaces
 * the ranges and clears the cached section and count, so the next call recomputes both. One
 * private lock guards all of this state.
 */
package core.otRelatedContent.items;

import core.otBook.library.otLibrary;
import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.query.IRCContentSource;
import core.otRelatedContent.query.IRCLocationQuery;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQueryRanges;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCItemsSection;

import unnamed.CancelToken;
import unnamed.ContentMarker;
import unnamed.LongValue;
import unnamed.ObjectArray;

public class RCBookResult extends RCBookResultBase implements IRCLocationQuery {
    private Object _lock = new Object();
    private ObjectArray mContentClasses;
    /**
     * The cached or caller-supplied total; null means not yet known, so GetCount must compute it.
     */
    private LongValue mKnownCount;
    private ObjectArray mRanges;
    /**
     * Built once by GetSections; while it is set, GetCount takes its answer from it.
     */
    private RCItemsSection mSection;

    public RCBookResult(IRCQueryBook provider, ObjectArray ranges, ObjectArray contentClasses) {
        // Uses the otLibrary singleton as the resource provider; the base class rejects a null
        // one.
        this(provider, ranges, contentClasses, otLibrary.getInstance());
    }

    public RCBookResult(IRCQueryBook provider, ObjectArray ranges, ObjectArray contentClasses, ContentMarker resourceProvider) {
        super(provider, resourceProvider);

        this.mRanges = ranges;
        this.mContentClasses = contentClasses;
    }

    public RCBookResult(IRCQueryBook provider, ObjectArray ranges, ObjectArray contentClasses, long knownCount) {
        this(provider, ranges, contentClasses, knownCount, otLibrary.getInstance());
    }

    public RCBookResult(IRCQueryBook provider, ObjectArray ranges, ObjectArray contentClasses, long knownCount, ContentMarker resourceProvider) {
        this(provider, ranges, contentClasses, resourceProvider);

        this.mKnownCount = new LongValue(knownCount);
    }

    public ObjectArray GetContentClasses() {
        return this.mContentClasses;
    }

    @Override
    public long GetCount() {
        synchronized (this._lock) {
            // The ranges must be set even when a known count exists; a null range list throws
            // before any cached value is used.
            if (this.mRanges == null) {
                throw new otArgumentNullException("ranges");
            }

            long count;
            if (this.mSection == null) {
                if (this.mKnownCount != null) {
                    count = this.mKnownCount.value;
                } else {
                    IRCContentSource source = this.mProvider.GetContentSource();

                    if (source == null) {
                        // A provider without a content source counts as zero, and that zero is
                        // cached as well.
                        count = 0;
                    } else {
                        count = source.CountContent(this.mRanges, this.mContentClasses);
                    }

                    this.mKnownCount = new LongValue(count);
                }
            } else {
                count = this.mSection.GetCount();
            }

            return count;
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

            if (this.mSection == null) {
                // When the source is missing, an empty array is returned and nothing is cached, so
                // a later call tries again.
                IRCContentSource source = this.mProvider.GetContentSource();

                if (source == null) {
                    return new ObjectArray(IRCSection.class, 0);
                }

                // The section takes the provider's title through the base class GetTitle.
                this.mSection = new RCItemsSection(this.GetTitle());

                ObjectArray content = source.GetContent(this.mRanges, this.mContentClasses);

                for (IRCContent item : (Iterable<IRCContent>) content) {
                    this.mSection.Append(item);
                }

                return new ObjectArray(IRCSection.class, new IRCSection[] {
                        this.mSection
                }, 1, false);
            }

            return new ObjectArray(IRCSection.class, new IRCSection[] {
                    this.mSection
            }, 1, false);
        }
    }

    @Override
    public boolean SetLocation(IRCQueryRanges location) {
        if (location == null) {
            throw new otArgumentNullException("location");
        }

        synchronized (this._lock) {
            ObjectArray ranges = location.GetRanges();

            // Clearing both the section and the count makes GetCount and GetSections query again
            // with the new ranges.
            this.mRanges = ranges;
            this.mSection = null;
            this.mKnownCount = null;
        }

        return true;
    }
}
