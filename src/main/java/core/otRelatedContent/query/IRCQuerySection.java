package core.otRelatedContent.query;

import unnamed.IndexedSequence;
import unnamed.Listener;
import unnamed.ObjectArray;

/** Section configuration. */
public interface IRCQuerySection extends Listener {

    /** Gets the book collection for book content sections. */
    IndexedSequence GetBooks();

    /** Gets the content class IDs for this section. */
    ObjectArray GetContentClasses();

    /** Gets the section type. */
    int GetSectionType();

    /** Gets the section title. */
    String GetTitle();

    /** Whether this section is enabled. */
    boolean IsEnabled();

    /** Whether this section should show books with empty hits. */
    boolean IsShowEmptyHits();

}
