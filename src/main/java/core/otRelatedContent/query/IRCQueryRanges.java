package core.otRelatedContent.query;

import unnamed.Listener;
import unnamed.ObjectArray;

/** Query location. */
public interface IRCQueryRanges extends Listener {

    /** Whether two objects are equal. */
    boolean Equals(Object obj2);

    /** Gets the ranges for the query. */
    ObjectArray GetRanges();

}
