package core.otRelatedContent.query;

import unnamed.Listener;
import unnamed.ObjectArray;

/** Query location. */
public interface IRCQueryRanges extends Listener {

    /** Whether two objects are equal. */
    boolean Equals(Object other);

    /** Gets the ranges for the query. */
    ObjectArray GetRanges();

}
