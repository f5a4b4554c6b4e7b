/*
 * Wraps a stored annotation, identified by its id, as a related-content item. The title and
 * subtitle reload the annotation through the provider on every call instead of caching it, so they
 * follow its current state. A missing annotation gives an empty title but a null subtitle. A
 * missing location, or one with no book, gives an empty subtitle.
 */
package core.otRelatedContent.items;

import core.otBook.location.otVerseLocation;

import unnamed.ComparableObject;
import unnamed.Annotation;
import unnamed.AnnotationManager;
import unnamed.OtString;
import unnamed.ReaderHandle;
import unnamed.ReadingLocation;

public class RCAnnotation extends ComparableObject implements IRCItem {
    private long mAnnotationId;
    /**
     * Must be an AnnotationManager at run time, because every lookup casts it to one.
     */
    private ReaderHandle mProvider;

    public RCAnnotation(ReaderHandle provider, long annotationId) {
        this.mProvider = provider;
        this.mAnnotationId = annotationId;
    }

    public Annotation GetAnnotation() {
        return ((AnnotationManager) this.mProvider).loadAnnotation(this.mAnnotationId);
    }

    public long GetAnnotationId() {
        return this.mAnnotationId;
    }

    @Override
    public String GetSubtitle() {
        OtString loc;
        otVerseLocation location;

        // A fresh load on each call; when the id no longer resolves, the subtitle is null rather
        // than empty.
        Annotation annotation = ((AnnotationManager) this.mProvider).loadAnnotation(this.mAnnotationId);
        if (annotation == null) {
            return null;
        }

        ReadingLocation rl = annotation.getFirstLocation();
        location = rl == null ? null : rl.getVerseLocation();

        // A location with no book is treated as no location.
        if (location == null || location.book <= 0) {
            loc = null;
        } else {
            loc = location.toOtString(true);
        }

        return loc == null ? "" : loc.value;
    }

    @Override
    public String GetTitle() {
        OtString title;

        Annotation annotation = ((AnnotationManager) this.mProvider).loadAnnotation(this.mAnnotationId);
        if (annotation != null) {
            title = annotation.getTitle();
        } else {
            title = null;
        }

        // A missing annotation or a missing title both give an empty string, so callers never
        // receive a null title.
        return title == null ? "" : title.value;
    }
}
