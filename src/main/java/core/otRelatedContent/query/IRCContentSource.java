package core.otRelatedContent.query;

import core.otBook.location.otVerseLocation;
import core.otRelatedContent.entity.RCEntity;

import unnamed.CancelToken;
import unnamed.Listener;
import unnamed.ObjectArray;

/** Source of content items. */
public interface IRCContentSource extends Listener {

    /** Counts Related Content items in the specified verse or range. */
    long CountContent(otVerseLocation start, otVerseLocation end, ObjectArray contentClasses);

    /** Counts Related Content items in the specified verse ranges. */
    long CountContent(ObjectArray ranges, ObjectArray contentClasses);

    /** Gets Related Content items for the specified verse range. */
    ObjectArray GetContent(otVerseLocation start, otVerseLocation end, ObjectArray contentClasses);
    /** Gets Related Content items for the specified verse range.
     * The given token may be used to cancel the task. */
    ObjectArray GetContent(otVerseLocation start, otVerseLocation end, ObjectArray contentClasses, CancelToken token);

    /** Gets Related Content items of the given entity. */
    ObjectArray GetContent(RCEntity entity);
    /** Gets Related Content items of the given entity.
     * The given token may be used to cancel the task. */
    ObjectArray GetContent(RCEntity entity, CancelToken token);

    /** Gets content items with the specified ranges and content IDs. */
    ObjectArray GetContent(ObjectArray ranges, ObjectArray contentClasses);
    /** Gets content items in the specified ranges with the specified content
     * classes.
     * The given token may be used to cancel the task. */
    ObjectArray GetContent(ObjectArray ranges, ObjectArray contentClasses, CancelToken token);

    /** Whether the content has entities. */
    boolean HasEntities();

}
