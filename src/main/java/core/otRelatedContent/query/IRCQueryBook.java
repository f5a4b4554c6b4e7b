package core.otRelatedContent.query;

import unnamed.Listener;
import unnamed.ReadableRecord;
import unnamed.RelatedContentItem;

/** Source of Related Content for documents. */
public interface IRCQueryBook extends Listener {

    /** Gets the content access level of the book. */
    int AccessLevel();

    /** Gets the content source.  This can be null. */
    IRCContentSource GetContentSource();

    /** Gets or builds the document for this book. */
    RelatedContentItem GetDocument();

    /** Gets the book product ID. */
    long GetProductId();

    /** Gets the book resource. */
    ReadableRecord GetResource();

    /** Gets the content type title. */
    String GetTitle();

    /** Whether this book is enabled. */
    boolean IsEnabled();

}
